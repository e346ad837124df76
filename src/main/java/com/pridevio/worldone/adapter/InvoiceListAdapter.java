/*
 * Lists invoices as rows with a title and a fixed PDF background image; tapping the image hands
 * the row position to an InvoiceClickListener, which downloads the file. openFile takes a local
 * File, turns it into a Uri other apps can read and launches a viewer picked from the file's
 * extension. InvoiceClickListener reads the package-private context and invoices fields directly.
 */
package com.pridevio.worldone.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.pridevio.worldone.R;
import com.pridevio.worldone.f.Contact;

import java.io.File;
import java.util.ArrayList;

public class InvoiceListAdapter extends BaseAdapter {
    Context context;
    ArrayList<Contact> invoices;

    static {
        // Runs once when the class loads and turns on AppCompat's loading of vector drawables from
        // resources for the whole app.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public InvoiceListAdapter(Context context, ArrayList<Contact> invoices){
        this.context=context;
        this.invoices=invoices;
    }

    @Override
    public int getCount() {
        return invoices.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, rather than the Contact.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InvoiceViewHolder viewHolder;
        View layout;
        // New rows inflate the layout and store their holder in the view tag; recycled rows take
        // the holder back from the tag, skipping the findViewById calls.
        if (convertView == null) {
            viewHolder = new InvoiceViewHolder();
            layout= LayoutInflater.from(context).inflate(R.layout.progress_new_item,
                    parent, false);
            viewHolder.title = layout.findViewById(R.id.showcase_title);
            viewHolder.thumbnail = layout.findViewById(R.id.img);
            viewHolder.image = layout.findViewById(R.id.showcase_image);
            layout.setTag(viewHolder);
        } else {
            layout=convertView;
            viewHolder = (InvoiceViewHolder) layout.getTag();
        }
        viewHolder.title.setText(invoices.get(position).getName());
        // Every row shows the same pdf_bg drawable; nothing from the invoice selects the image.
        Glide.with(context).asBitmap()
                .load(R.drawable.pdf_bg)
                .into(new BitmapImageViewTarget(viewHolder.image) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        super.setResource(resource);


                    }
                });

        // A fresh listener is attached on each bind, replacing the one for the row's previous
        // position, so a recycled row downloads its current invoice.
        viewHolder.image.setOnClickListener(new InvoiceClickListener(this, position));
        return layout;
    }

    final void openFile(File url) {
        try {


            Uri uri;
            // Below API 24 a plain file Uri is used; from API 24 on, file Uris passed to other
            // apps are rejected, so FileProvider builds a content Uri under the
            // GenericFileProvider authority.
            if (Build.VERSION.SDK_INT < 24) {
                uri = Uri.fromFile(url);
            } else {
                uri = FileProvider.getUriForFile(context, "com.pridevio.worldone.GenericFileProvider", url);
            }

            Log.e("URL", uri.toString());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Lets the receiving viewer read the content Uri without holding storage permission
            // itself.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Pick the MIME type from the file's extension
            String newType;
            // Checks use contains on the whole path, not its ending, and run top to bottom, so the
            // first match wins: /x/report.pdf.txt is sent as application/pdf.
            if (url.toString().contains(".doc") || url.toString().contains(".docx")) {
                // Word document
                newType = "application/msword";
            } else if (url.toString().contains(".pdf")) {
                // PDF file
                newType = "application/pdf";
            } else if (url.toString().contains(".ppt") || url.toString().contains(".pptx")) {
                // Powerpoint file
                newType = "application/vnd.ms-powerpoint";
            } else if (url.toString().contains(".xls") || url.toString().contains(".xlsx")) {
                // Excel file
                newType = "application/vnd.ms-excel";
            } else if (url.toString().contains(".zip") || url.toString().contains(".rar")) {
                // Both extensions share this branch, and the ternary picks zip or rar by the same
                // substring test.
                newType = url.toString().contains(".zip") ? "application/zip" : "application/x-rar-compressed";
            } else if (url.toString().contains(".rtf")) {
                // RTF file
                newType = "application/rtf";
            } else if (url.toString().contains(".wav") || url.toString().contains(".mp3")) {
                // Audio file
                newType = "audio/x-wav";
            } else if (url.toString().contains(".gif")) {
                // GIF file
                newType = "image/gif";
            } else if (url.toString().contains(".jpg") || url.toString().contains(".jpeg") || url.toString().contains(".png")) {
                // Image file
                newType = "image/jpeg";
            } else if (url.toString().contains(".txt")) {
                // Text file
                newType = "text/plain";
            } else if (url.toString().contains(".3gp") || url.toString().contains(".mpg") ||
                    url.toString().contains(".mpeg") || url.toString().contains(".mpe") || url.toString().contains(".mp4") || url.toString().contains(".avi")) {
                // Video files
                newType = "video/*";
            } else {
                // Unknown extension: let the user pick any application
                newType = "*/*";
            }
            // Setting data and type together is required, since setting only one of them clears
            // the other.
            intent.setDataAndType(uri, newType);
            // NEW_TASK allows starting the viewer when context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
           // No installed app accepts the type, so the user sees a toast instead of a crash.
           Toast.makeText(context, "No application found which can open the file", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Views looked up once per inflated row and kept in the row's tag.
     */
    static class InvoiceViewHolder {
        TextView title;
        TextView thumbnail;
        ImageView image;
    }
}
