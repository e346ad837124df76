/*
 * Binds Notification2 rows into the inboxlist_latest layout and handles row actions: tapping a row
 * opens Parent_NotificationView with extras that depend on the folder, and tapping the download
 * icon, once storage permission is granted, fetches the attachment and hands it to openFile, which
 * picks a MIME type from the file name and asks the system for a viewer. Two lists are kept:
 * notifications is what is shown and is the caller's own list, while allNotifications is a private
 * copy made by setNotifications that filter rebuilds from. setNotifications therefore has to run
 * before filter, or filter empties the view.
 */
package com.pridevio.worldone.NewNotifications;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.pridevio.worldone.Parent_NotificationView;
import com.pridevio.worldone.R;

import com.downloader.Error;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.downloader.Progress;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder>{

    private Context context;
    private ArrayList<Notification2> notifications;
    /**
     * Private snapshot of the full list; empty until setNotifications is called.
     */
    private ArrayList<Notification2> allNotifications =new ArrayList<>();
    String currentUserId;

    /**
     * Keeps the passed list itself, not a copy, so changes made here are visible to the caller and
     * the reverse.
     */
    public NotificationAdapter( Context context, ArrayList<Notification2> notifications, String currentUserId) {
        this.context=context;
        this.notifications = notifications;
        this.currentUserId = currentUserId;
    }


    /**
     * The last path segment of the filename string is the name of the saved file under Brightdesk/downloads in
     * the external cache; the onDownloadComplete() override of the OnDownloadListener rebuilds that exact path, passes it
     * to openFile and reports the folder in a toast, and onError shows a toast. The other listener
     * overrides have empty bodies.
     */
    private void downloadFile(String filename)
    {
        Date date = new Date() ;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddhhmmssMs") ;
        dateFormat.format(date) ;

        PRDownloaderConfig config = PRDownloaderConfig.newBuilder().setDatabaseEnabled(true).build();

        PRDownloader.initialize(context, config);

        // The file name doubles as the download URL
        PRDownloader.download(
                filename,
                context.getExternalCacheDir()+"/Brightdesk/downloads",
                filename.substring(filename.lastIndexOf('/') + 1)).build()
                .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                    @Override
                    public void onStartOrResume() {

                    }
                })
                .setOnPauseListener(new OnPauseListener() {
                    @Override
                    public void onPause() {

                    }
                })
                .setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel() {

                    }
                })
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {

                    }
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        File file =new File(context.getExternalCacheDir()+"/Brightdesk/downloads",filename.substring(filename.lastIndexOf('/') + 1));
                        NotificationAdapter.this.openFile(file);
                        Toast.makeText(context,"File Downloaded to " + context.getExternalCacheDir() + "/Brightdesk/downloads",Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onError(Error error) {
                        Toast.makeText(context, "Unable to contact server.Please Try Again", Toast.LENGTH_SHORT).show();
                    }
                });

    }



    //Runtime Permissions
    private boolean hasStoragePermission() {
        // True only when the check for WRITE_EXTERNAL_STORAGE returns PERMISSION_GRANTED; the
        // download click uses it to choose between downloading and requesting.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only asks; the click that led here does not retry the download, so the user taps the icon
     * again after granting. A result callback would see request code 0x10, and the casts require
     * context to be an Activity.
     */
    private void requestStoragePermission() {
        ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityCompat.requestPermissions((Activity) context, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, 0x10);
    }


    private void openFile(File filepath)
    {
        File urlString = filepath;
        try
        {
            Uri path;

            // Below API 24 a plain file Uri is used; from 24 on, the Uri comes from FileProvider.getUriForFile
            // with the authority made of the package name plus .GenericFileProvider.
            if(Build.VERSION.SDK_INT < 24)
            {
                path = Uri.fromFile(urlString);
            }else {
                path = FileProvider.getUriForFile(context, context.getPackageName()+".GenericFileProvider",urlString);
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            String mime="*/*";
            // Extensions are tested with contains on the whole path and the first match wins, so
            // order matters: report.docx already matches .doc, slides.pptx matches .ppt, and a
            // name such as notes.pdf.txt is opened as PDF.
            if (urlString.toString().contains(".doc") || urlString.toString().contains(".docx"))
            {
                // Word document
                mime= "application/msword";
            }
            else if (urlString.toString().contains(".pdf"))
            {
                // PDF file
                mime= "application/pdf";
            }
            else if (urlString.toString().contains(".ppt") || urlString.toString().contains(".pptx") )
            {
                // Powerpoint file
                mime= "application/vnd.ms-powerpoint";
            }
            else if (urlString.toString().contains(".xls") || urlString.toString().contains(".xlsx") )
            {
                // Excel file
                mime= "application/vnd.ms-excel";
            }
            else if (urlString.toString().contains(".zip") || urlString.toString().contains(".rar"))
            {
                // Archive file
                mime= urlString.toString().contains(".zip") ? "application/zip" : "application/x-rar-compressed";
            }
            else if (urlString.toString().contains(".rtf"))
            {
                // RTF file
                mime= "application/rtf";
            }
            else if (urlString.toString().contains(".wav") || urlString.toString().contains(".mp3"))
            {
                // WAV audio file
                mime= "audio/x-wav";
            }
            else if (urlString.toString().contains(".gif"))
            {
                // GIF file
                mime= "image/gif";
            }
            else if (urlString.toString().contains(".jpg") || urlString.toString().contains(".jpeg") || urlString.toString().contains(".png"))
            {
                // JPG or PNG file
                mime= (urlString.toString().contains(".jpg") || urlString.toString().contains(".jpeg")) ? "image/jpeg" : "image/png";
            }
            else if (urlString.toString().contains(".txt"))
            {
                // Text file
                mime= "text/plain";
            }
            else if (urlString.toString().contains(".3gp") || urlString.toString().contains(".mpg") ||
                    urlString.toString().contains(".mpeg") || urlString.toString().contains(".mpe") ||
                    urlString.toString().contains(".mp4") || urlString.toString().contains(".avi"))
            {
                // Video files
                mime= "video/*";
            }
            else
            {
                // Unknown extension: let the user choose any application
                mime= "*/*";
            }
            intent.setDataAndType(path, mime);

            // The read grant lets the chosen app open the Uri, and NEW_TASK allows starting an
            // activity from a context that is not an Activity.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        catch (ActivityNotFoundException e)
        {
            // Only ActivityNotFoundException is caught, raised when no installed app accepts the
            // Uri and type.
            Toast.makeText(context, "No application found which can open the file", Toast.LENGTH_SHORT).show();
        }
    }

    @NonNull
    @Override
    public NotificationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        return new NotificationViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.inboxlist_latest, parent, false));
    }

    @Override
    public void onBindViewHolder(final NotificationViewHolder holder, final int position) {

        holder.tvStudentName.setText(notifications.get(position).getToAddress());
        holder.tvDate.setText(notifications.get(position).getTime());
        holder.tvSubject.setText(notifications.get(position).getSubject());
        holder.tvDescription.setText(notifications.get(position).getMessage());
        // Statuses other than 1 and 2 set no typeface, so a recycled view keeps the weight from
        // its previous row.
        if (notifications.get(position).getStatus() == 1) {
            holder.tvStudentName.setTypeface(holder.tvStudentName.getTypeface(), Typeface.BOLD);
            holder.tvDate.setTypeface(holder.tvDate.getTypeface(), Typeface.BOLD);
            holder.tvSubject.setTypeface(holder.tvSubject.getTypeface(), Typeface.BOLD);
            holder.tvDescription.setTypeface(holder.tvDescription.getTypeface(), Typeface.BOLD);
        }
        else if(notifications.get(position).getStatus()==2) {
            holder.tvStudentName.setTypeface(holder.tvStudentName.getTypeface(), Typeface.NORMAL);
            holder.tvDate.setTypeface(holder.tvDate.getTypeface(), Typeface.NORMAL);
            holder.tvSubject.setTypeface(holder.tvSubject.getTypeface(), Typeface.NORMAL);
            holder.tvDescription.setTypeface(holder.tvDescription.getTypeface(), Typeface.NORMAL);
        }
        // A null file name would throw here; an empty string hides the icon, as for every sent
        // item built by SentItemsActivity.
        if(!(notifications.get(position).getFileName()).equals(""))
        {
            holder.downloadIcon.setVisibility(View.VISIBLE);
        }
        else holder.downloadIcon.setVisibility(View.GONE);

        holder.downloadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Permission is checked at click time, not at bind time, so a grant given later
                // takes effect on the next tap without rebinding.
                if(hasStoragePermission())
                {
                    String fileName=notifications.get(position).getFileName();
                    downloadFile(fileName);
                }
                else
                {
                    requestStoragePermission();
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // folder decides the extras: inbox rows pass only notification_id, while every
                // other folder, sentbox included, passes the to, subject, body and time values
                // directly.
                String type = notifications.get(position).getFolder();

                Intent intent;
                if (type.equals("inbox")) {
                    intent = new Intent(context, Parent_NotificationView.class);
                    intent.putExtra("fromAct", "inbox");
                    intent.putExtra("notification_id", notifications.get(position).getNotificationId());
                } else {
                    intent = new Intent(context, Parent_NotificationView.class);
                    intent.putExtra("fromAct", "sent");
                    intent.putExtra("to", notifications.get(position).getToAddress());
                    intent.putExtra("subject", notifications.get(position).getSubject());
                    intent.putExtra("body", notifications.get(position).getMessage());
                    intent.putExtra("time", notifications.get(position).getTime());
                }

                context.startActivity(intent);
            }
        });

        // Only inbox rows load a profile image; other rows leave profileImage as inflated or as
        // last set on a recycled view.
        if (notifications.get(position).getFolder().equals("inbox"))
        {
            // When currentUserId equals the sender id the request uses R.mipmap.ic_launcher,
            // otherwise the sender's photoUrl; both requests also pass R.drawable.duser.
            if(currentUserId.equals(notifications.get(position).getSenderId()))
            {
                Glide.with(context).asBitmap().load(R.mipmap.ic_launcher).circleCrop().placeholder(R.drawable.duser).into(new BitmapImageViewTarget(holder.profileImage) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        super.setResource(resource);
                    }
                });
            }

            else
            {
                Glide.with(context).asBitmap().load(notifications.get(position).getPhotoUrl()).placeholder(R.drawable.duser).into(new BitmapImageViewTarget(holder.profileImage) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        super.setResource(resource);

                    }
                });

            }

        }
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }



    /**
     * Looks up the six row views once per inflated layout so onBindViewHolder can reuse them; the
     * ids belong to inboxlist_latest.
     */
    public class NotificationViewHolder extends RecyclerView.ViewHolder
    {
        ImageView profileImage,downloadIcon;
        TextView tvStudentName,tvDate,tvSubject,tvDescription;
        public NotificationViewHolder(@NonNull View itemView) {
            super(itemView);
            tvStudentName=(TextView)itemView.findViewById(R.id.tv_studentName);
            tvDate=(TextView)itemView.findViewById(R.id.tv_date);
            tvSubject=(TextView)itemView.findViewById(R.id.tvMsgSub);
            tvDescription=(TextView)itemView.findViewById(R.id.tv_desc);
            downloadIcon=(ImageView)itemView.findViewById(R.id.download);
            profileImage=(ImageView)itemView.findViewById(R.id.ciImageView);

        }
    }

    /**
     * Replaces the shown list by reference and copies it into allNotifications; clearing the copy
     * first keeps repeated calls from piling up rows, and the copy lets filter clear the shown
     * list and still rebuild it.
     */
    public void setNotifications(ArrayList<Notification2> notifications) {
        this.allNotifications.clear();
        this.notifications = notifications;
        allNotifications.addAll(notifications);

    }

    /**
     * Matching is a case-insensitive substring test in the default locale on subject, message,
     * recipient and time; an empty text restores every row. Example: "Exam" becomes "exam" and
     * keeps a row whose subject is "Final Exam Dates". Because notifications is the caller's list,
     * the activity's list changes too, and a null in a tested field can throw.
     */
    public void filter(String text) {
        text = text.toLowerCase(Locale.getDefault());

        notifications.clear();
        if (text.length() == 0) {
            notifications.addAll(allNotifications);
        }
        else {
            for (Notification2 item : allNotifications) {
                if (item.getSubject().toLowerCase(Locale.getDefault()).contains(text) || item.getMessage().toLowerCase(Locale.getDefault()).contains(text)||item.getToAddress().toLowerCase(Locale.getDefault()).contains(text)||item.getTime().toLowerCase(Locale.getDefault()).contains(text)) {
                    notifications.add(item);
                }
            }
        }
        // A full refresh is used since rows can both vanish and return in one call.
        notifyDataSetChanged();
    }
}
