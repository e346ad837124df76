/*
 * Binds homework entries to list rows. Each row shows the subject name, the date, an optional
 * teacher remark and an attachment thumbnail whose click action depends on the item's type code:
 * "1" opens an image gallery screen, "2" previews or downloads a document into the external cache
 * and opens it in another app, "3" opens a video player and "4" opens the attachment as a URL.
 * setItems keeps a full copy in allItems so filterBySubject can rebuild the displayed list from
 * it. Document opening always ends in openFile, which picks a MIME type from the file name.
 */
package com.pridevio.worldone.ViewHwRemarks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.pridevio.worldone.R;
import com.pridevio.worldone.Showcase_image_gallery;
import com.pridevio.worldone.Video_player;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public  class HwRemarksAdapter extends RecyclerView.Adapter<HwRemarksAdapter.ViewHolder>
{

    /**
     * Page used for document previews; it stays 0 in the shown code, so the first page is the one
     * drawn.
     */
    int pageIndex = 0;

    /**
     * Master copy filled only by setItems; filterBySubject reads from it, so a filter applied
     * before any setItems call empties the displayed list.
     */
    ArrayList<HomeworkItem> allItems = new ArrayList<>();
    String imageUrl;
    Context context;
    /**
     * List the rows come from; filterBySubject clears and refills this same object, so a list
     * handed in by the caller is changed in place.
     */
    ArrayList<HomeworkItem> displayedItems;
    ArrayList<String> subjectNames;
    /**
     * Overwritten by each bind that renders a document preview; it holds only the latest one.
     */
    Drawable previewDrawable;
    /**
     * Created once in the constructor and reused for every preview render.
     */
    PdfiumCore pdfiumCore;
    /**
     * Shared by all download taps; each tap replaces it, so the download callbacks dismiss
     * whichever dialog was shown last.
     */
    private ProgressDialog progressDialog;


    /**
     * Looks up the row's views once per inflated row so onBindViewHolder can fill them on every
     * rebind without searching the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView subjectView, dateView, remarksView;
        ImageView attachmentView;


        public ViewHolder(View v) {
            super(v);
            // Find IDs for TextViews and the ImageView within the HWRemarks layout
            subjectView = v.findViewById(R.id.tvSubjectname);
            attachmentView = v.findViewById(R.id.ivCircular);
            dateView = v.findViewById(R.id.tvCircularDate);
            remarksView = v.findViewById(R.id.tvRemarks);
        }
    }


    /**
     * imageUrl is only passed on to the gallery screen for type "1" items; the context also shows
     * dialogs and starts activities, and requestStoragePermission casts it to Activity.
     */
    public HwRemarksAdapter(Context context, ArrayList<HomeworkItem> displayedItems, ArrayList<String> subjectNames, String imageUrl)
    {
        this.context = context;
        this.displayedItems = displayedItems;
        this.subjectNames = subjectNames;
        this.imageUrl = imageUrl;
        pdfiumCore = new PdfiumCore(context);
    }

    @Override
    public int getItemCount() {
        return displayedItems.size();
    }

    /**
     * Filtering runs only when homeworkcode is "1"; any other code leaves the list untouched. An
     * item is kept when its lowercased subject contains the argument as given, so "math" keeps
     * "Mathematics" while "Math" would not, because the argument is not lowercased.
     */
    public void filterBySubject(String subject, String homeworkcode)
    {
        if (homeworkcode.equals("1"))
        {
            displayedItems.clear();
            for (HomeworkItem item : allItems)
            {
                if (item.getSubject().toLowerCase(Locale.getDefault()).contains(subject))
                {
                    displayedItems.add(item);
                }

                notifyDataSetChanged();
            }
            // The toast appears only after the whole scan, when nothing matched.
            if (displayedItems.size() == 0) {
                Toast.makeText(this.context, "No HomeWork for Selected Subject", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position)
    {


        holder.subjectView.setText(displayedItems.get(position).getSubjectName());
        holder.dateView.setText(displayedItems.get(position).getDate());

        // A missing remark may arrive as Java null or as the literal text "null"; both hide the
        // remark view. Both branches set visibility because recycled rows keep the previous item's
        // state.
        if (displayedItems.get(position).getRemarks() == null || displayedItems.get(position).getRemarks().equals("null")) {
            holder.remarksView.setVisibility(View.GONE);
        } else {
            // If remark is not null, make it visible
            holder.remarksView.setVisibility(View.VISIBLE);
            holder.remarksView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog shows the full remark of the item at this position, read at the
                    // moment of the tap.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Teacher Remarks");
                    builder.setMessage(displayedItems.get(position).getRemarks());
                    builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            });
        }


        // Type codes are compared as strings; a code other than "1" to "4" leaves the attachment
        // view as this bind found it.
        if (displayedItems.get(position).getType().equals("1"))
        {
            // Image thumbnail comes from the item's thumbnail URL, with the background drawable
            // shown until it arrives.
            Glide
                    .with(context)
                    .asBitmap()
                    .load(displayedItems.get(position).getThumbnailUrl())
                    .placeholder(R.drawable.background)
                    .into(
                            new BitmapImageViewTarget(holder.attachmentView) {
                                @Override
                                protected void setResource(Bitmap resource) {
                                    super.setResource(resource);
                                }
                            });


            holder.attachmentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The gallery opens only while write-storage permission is held; otherwise the
                    // tap just asks for it, and the user must tap again after granting.
                    if (hasStoragePermission()) {
                        // Extras carry the attachment value as "images", the base imageUrl, a
                        // fixed heading and the item's date as the title.
                        Intent i = new Intent(context, Showcase_image_gallery.class);
                        i.putExtra("images", displayedItems.get(position).getAttachment());
                        i.putExtra("title_head", "HOMEWORK VIEW");
                        i.putExtra("Image_url", imageUrl);
                        i.putExtra("title", displayedItems.get(position).getDate());
                        v.getContext().startActivity(i);
                    } else {
                        requestStoragePermission();
                    }
                }
            });
        }
        else if (displayedItems.get(position).getType().equals("2"))
        {
            // Hidden while the preview is prepared; the last line of this branch makes it visible
            // again on every path.
            holder.attachmentView.setVisibility(View.GONE);
            String directoryurl = displayedItems.get(position).getFileUrl();
            String FileName = displayedItems.get(position).getAttachment();
            // Cache path is external cache dir + /Pridevio/HwRemarks/ + attachment name, the same
            // place the download below writes to, so a file fetched once is previewed on later
            // binds.
            File file = new File(context.getExternalCacheDir()+"/Pridevio/HwRemarks/"+FileName);

            if (file.exists())
            {
                holder.attachmentView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        openFile(file);
                    }
                });

                // try-with-resources closes the descriptor after rendering and also when Pdfium
                // throws.
                try (ParcelFileDescriptor fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE)) {

                    PdfDocument pdfDocument = pdfiumCore.newDocument(fileDescriptor);
                    pdfiumCore.openPage(pdfDocument, pageIndex);

                    // Page size is in PDF points and is used directly as the pixel size: a 612 by
                    // 792 point page gives a 612 by 792 bitmap, which at 2 bytes per RGB_565 pixel
                    // is about 969 KB.
                    int width = pdfiumCore.getPageWidthPoint(pdfDocument, pageIndex);
                    int height = pdfiumCore.getPageHeightPoint(pdfDocument, pageIndex);

                    Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

                    pdfiumCore.renderPageBitmap(pdfDocument, bmp, pageIndex, 0, 0,
                            width, height);
                    previewDrawable = new BitmapDrawable(context.getResources(), bmp);
                    BitmapDrawable drawable = (BitmapDrawable) previewDrawable;
                    holder.attachmentView.setImageDrawable(drawable);
                    holder.attachmentView.setVisibility(View.VISIBLE);

                    // The bitmap is complete at this point, so the document is no longer needed.
                    pdfiumCore.closeDocument(pdfDocument);


                } catch (IOException e) {
                    e.printStackTrace();
                    // Any open or render failure falls back to the generic document image.
                    holder.attachmentView.setImageResource(R.drawable.pdf_bg);
                }
            }
            else
            {
                // No cached copy yet: show the generic document image and download on tap.
                Glide
                        .with(context)
                        .asBitmap()
                        .load(R.drawable.pdf_bg)
                        .into(holder.attachmentView);

                holder.attachmentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Built from the tapped view's context so the dialog attaches to the
                        // visible window.
                        progressDialog = new ProgressDialog(view.getContext());
                        progressDialog.setMessage("Downloading...");
                        progressDialog.show();

                        // The downloader is configured and initialized on every tap, right before
                        // its download starts; the enabled database lets it persist download
                        // state.
                        PRDownloaderConfig config = PRDownloaderConfig
                                .newBuilder()
                                .setDatabaseEnabled(true)
                                .build();
                        PRDownloader.initialize(context.getApplicationContext(), config);

                        // Writes into the same cache folder and name that the bind checks, so the
                        // next bind of this row finds the file and renders a preview.
                        PRDownloader.download(directoryurl, context.getExternalCacheDir()+"/Pridevio/HwRemarks", FileName)
                                .build()
                                .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                                    // The start, pause, cancel and progress callbacks are empty;
                                    // only completion and error touch the UI.
                                    @Override
                                    public void onStartOrResume()
                                    {

                                    }
                                })
                                .setOnPauseListener(new OnPauseListener() {
                                    @Override
                                    public void onPause() {

                                    }
                                }).setOnCancelListener(new com.downloader.OnCancelListener() {
                                    @Override
                                    public void onCancel() {

                                    }
                                })
                                .setOnProgressListener(new OnProgressListener() {
                                    @Override
                                    public void onProgress(com.downloader.Progress progress)
                                    {


                                    }
                                })
                                .start(new OnDownloadListener() {
                                    @Override
                                    public void onDownloadComplete()
                                    {
                                        // Rebuilds the path from the same folder and name passed
                                        // to the download call.
                                        File file = new File(context.getExternalCacheDir()+"/Pridevio/HwRemarks", FileName);
                                        progressDialog.dismiss();
                                        openFile(file);
                                    }

                                    @Override
                                    public void onError(com.downloader.Error error)
                                    {
                                        // Any download error dismisses the dialog and shows a
                                        // generic connection message.
                                        progressDialog.dismiss();
                                        Toast.makeText(context, "Unable to contact server.Please Try Again", Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                });
            }
            holder.attachmentView.setVisibility(View.VISIBLE);
        }
        else if(displayedItems.get(position).getType().equals("3"))
        {
            // The video thumbnail is scaled to fit inside the view.
            Glide.with(context)
                    .asBitmap()
                    .load(displayedItems.get(position).getThumbnailUrl())
                    .fitCenter()
                    .placeholder(R.drawable.background)
                    .into(
                            new BitmapImageViewTarget(holder.attachmentView) {
                                @Override
                                protected void setResource(Bitmap resource) {
                                    super.setResource(resource);
                                }
                            });
            holder.attachmentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {

                    // The attachment value goes to the player as its "code" extra.
                    String videoId= displayedItems.get(position).getAttachment();
                    view.getContext().startActivity(new Intent(context, Video_player.class).putExtra("code",videoId));
                }
            });
        }
        else if (displayedItems.get(position).getType().equals("4"))
        {
            // Link items show the url drawable as a placeholder while the thumbnail loads.
            Glide.with(context)
                    .asBitmap()
                    .load(displayedItems.get(position).getThumbnailUrl())
                    .placeholder(R.drawable.url)
                    .into(
                            new BitmapImageViewTarget(holder.attachmentView) {
                                @Override
                                protected void setResource(Bitmap resource) {
                                    super.setResource(resource);
                                }
                            });
            holder.attachmentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {

                    // The attachment is treated as a URL, and ACTION_VIEW lets the system pick the
                    // app that handles it.
                    String url =displayedItems.get(position).getAttachment();
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    view.getContext().startActivity(i);
                }
            });
        }
    }

    @Override
    public HwRemarksAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.hwremarks_item, parent, false);
        return new HwRemarksAdapter.ViewHolder(v);
    }

    /**
     * Checks WRITE_EXTERNAL_STORAGE only; the result decides whether the image gallery opens.
     */
    private boolean hasStoragePermission() {
        int result = ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Casts context to Activity, so it throws ClassCastException if the adapter was built with any
     * other Context; request code 0 is what the activity's permission-result callback receives.
     */
    private void requestStoragePermission()
    {
        ActivityCompat.shouldShowRequestPermissionRationale(
                (Activity) context,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE );

        ActivityCompat.requestPermissions(
                (Activity) context,
                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                0);
    }

    /**
     * displayedItems becomes the given list object while allItems gets a separate copy of its
     * contents, so later filtering can clear displayedItems without losing the full set.
     */
    public void setItems(ArrayList<HomeworkItem> newDisplayedItems) {
        // Re-initialize allItems and displayedItems
        allItems.clear();
        displayedItems = newDisplayedItems;

        // Add all items to allItems
        allItems.addAll(this.displayedItems);

        // Notify the Adapter that the data set has changed
        notifyDataSetChanged();
    }

    private void openFile(File path)
    {
        try
        {
            Uri u;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                u = Uri.fromFile(path);
            } else {
                u = FileProvider.getUriForFile(context, context.getPackageName() + ".GenericFileProvider", path);
            }

            // Matching is by substring anywhere in the full path and the first hit wins, so
            // "lesson.docx" takes the ".doc" branch and "notes.pdf.zip" gets application/pdf.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Pick the mime type by comparing the path with known extensions,
            // so Android knows what application to use to open the file
            if (path.toString().contains(".doc") || path.toString().contains(".docx"))
                // Word document
                intent.setDataAndType(u, "application/msword");

            else if (path.toString().contains(".pdf"))
                // PDF file
                intent.setDataAndType(u, "application/pdf");

            else if (path.toString().contains(".ppt") || path.toString().contains(".pptx"))
                // Powerpoint file
                intent.setDataAndType(u, "application/vnd.ms-powerpoint");
            else if (path.toString().contains(".xls") || path.toString().contains(".xlsx"))
                // Excel file
                intent.setDataAndType(u, "application/vnd.ms-excel");

            else if (path.toString().contains(".zip") || path.toString().contains(".rar"))
                // ZIP or RAR archive
                intent.setDataAndType(u, path.toString().contains(".zip") ? "application/zip" : "application/x-rar-compressed");

            else if (path.toString().contains(".rtf"))
                // RTF file
                intent.setDataAndType(u, "application/rtf");

            else if (path.toString().contains(".wav") || path.toString().contains(".mp3"))
                // WAV audio file
                intent.setDataAndType(u, "audio/x-wav");

            else if (path.toString().contains(".gif"))
                // GIF file
                intent.setDataAndType(u, "image/gif");

            else if (path.toString().contains(".jpg") || path.toString().contains(".jpeg") || path.toString().contains(".png"))
                // JPG file
                intent.setDataAndType(u, "image/jpeg");

            else if (path.toString().contains(".txt"))
                // Text file
                intent.setDataAndType(u, "text/plain");

            else if (path.toString().contains(".3gp") || path.toString().contains(".mpg") ||
                    path.toString().contains(".mpeg") || path.toString().contains(".mpe") || path.toString().contains(".mp4") || path.toString().contains(".avi"))
                // Video files
                intent.setDataAndType(u, "video/*");

            else
                // Unknown extension: Android will show all installed applications
                // so the user can choose which one to use
                intent.setDataAndType(u, "*/*");

            // NEW_TASK lets startActivity work from a non-Activity context; the read grant lets
            // the receiving app open the content URI.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_GRANT_READ_URI_PERMISSION);

            context.startActivity(intent);
        }
        catch (ActivityNotFoundException exception)
        {
            // Raised when no installed app handles the chosen type, so the user gets a toast
            // instead of a crash.
            Toast.makeText(context, "No application found which can open the file", Toast.LENGTH_SHORT).show();
        }
    }
}
