/*
 * Binds circulars to rows showing a title, a date and a thumbnail, and opens each one on tap.
 * Category "1" loads its image URL with Glide and opens the gallery activity with the item's file
 * list. Category "2" shows a fixed drawable and opens its URL with an ACTION_VIEW intent. The
 * displayed list is the caller's own list object: setCirculars copies it into allCirculars, and
 * filter rebuilds the displayed list from that copy. Opening the gallery first checks the
 * write-storage permission and requests it if it is missing.
 */
package com.pridevio.worldone.CircularsModule;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.pridevio.worldone.R;
import com.pridevio.worldone.Showcase_image_gallery;

import java.util.ArrayList;
import java.util.Locale;

public class CircularsAdapter extends RecyclerView.Adapter<CircularsAdapter.ItemViewHolder> {
    String imagesUrl;
    Context context;
    /**
     * circulars is the list shown on screen and is edited in place by filter; allCirculars is the
     * unfiltered copy made by setCirculars.
     */
    ArrayList<CircularItem> circulars,allCirculars = new ArrayList<>();
    /**
     * Holds one entry per loaded circular; only its size is used here, as the gallery's total.
     */
    ArrayList<String>files;

    /**
     * The constructor leaves allCirculars empty, so setCirculars must be called before filter, or
     * any query would empty the list.
     */
    public CircularsAdapter(Context context, ArrayList<CircularItem> circulars, ArrayList<String> files, String imagesPath) {
        this.context = context;
        this.circulars = circulars;
        this.files = files;
        this.imagesUrl = imagesPath;
    }
    @Override
    public int getItemCount() {
        return circulars.size();
    }

    /**
     * Rebuilds the displayed list from allCirculars. An empty query copies everything back;
     * otherwise an item is kept when its lowercased title or date contains the lowercased text, so
     * "exam" matches the title "Exam Schedule".
     */
    public void filter(String text) {
        text = text.toLowerCase(Locale.getDefault());
        circulars.clear();
        if (text.length() == 0) {
            circulars.addAll(allCirculars);
            notifyDataSetChanged();
        } else {
            circulars.clear();
            for (CircularItem circular : allCirculars) {
                if (circular.getTitle().toLowerCase(Locale.getDefault())
                        .contains(text) ||
                        circular.getDate().toLowerCase(Locale.getDefault())
                                .contains(text)) {
                    circulars.add(circular);
                }
            }
            notifyDataSetChanged();
        }
    }



    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        holder.titleView.setText(circulars.get(position).getTitle());
        holder.dateView.setText(circulars.get(position).getDate());
        // The category decides both the thumbnail source and what a tap does.
        if(circulars.get(position).getCategory().equals("1")){
            RequestBuilder request = (RequestBuilder) com.bumptech.glide.Glide.with(context)
                .asBitmap() // Load the image as a Bitmap
                    .load(circulars.get(position).getImage())
                .placeholder(R.drawable.background);
            request.into(new BitmapImageViewTarget(holder.imageView) {
            @Override
            protected void setResource(Bitmap resource) {
                super.setResource(resource);
            }
        });
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasStoragePermission()) {
                        Intent intent = new Intent(context, Showcase_image_gallery.class);
                        // Sends the item's comma-separated file names and the base URL. The
                        // position extra is one-based, and Total is the size of the shared files
                        // list.
                        intent.putExtra("images", circulars.get(position).getFiles());
                        intent.putExtra("title_head", "CIRCULARS");
                        intent.putExtra("Image_url", imagesUrl);
                        intent.putExtra("title", circulars.get(position).getTitle());
                        intent.putExtra("Total", files.size());
                        intent.putExtra("position", position + 1);
                        context.startActivity(intent);

                } else {
                    // Without the permission, the tap only requests it, with request code 0, and
                    // does not open the gallery.
                    requestStoragePermission();
                }
            }
        });
    } else if (circulars.get(position).getCategory().equals("2")) {
            RequestBuilder request = (RequestBuilder) com.bumptech.glide.Glide.with(context)
                    .asBitmap().load(R.drawable.pdf_bg)
                    .placeholder(R.drawable.background);
            request.into(new BitmapImageViewTarget(holder.imageView) {
                @Override
                protected void setResource(Bitmap resource) {
                    super.setResource(resource);
                }
            });
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The stored URL is parsed into a Uri and handed to whatever app handles
                    // ACTION_VIEW for it.
                    String pdfUrl = circulars.get(position).getFileUrl();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pdfUrl));
                    v.getContext().startActivity(intent);
                }
            });
        }

    }
    private boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView dateView;
        ImageView imageView;
        public ItemViewHolder(View itemView) {
            super(itemView);
            dateView = (TextView) itemView.findViewById(R.id.date_created);
            imageView = (ImageView) itemView.findViewById(R.id.ivImage);
            titleView = (TextView) itemView.findViewById(R.id.tvTitle);
        }
    }
    @Override
    public CircularsAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.circular_item, parent, false);
        return new CircularsAdapter.ItemViewHolder(view);
    }
    /**
     * Points the adapter at the given list and snapshots its contents into allCirculars; clearing
     * first stops a second call from duplicating entries.
     */
    public void setCirculars(ArrayList<CircularItem> circulars) {
        this.allCirculars.clear();
        this.circulars = circulars;
        allCirculars.addAll(circulars);
        notifyDataSetChanged();
    }
    private void requestStoragePermission() {
        ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Casting context to Activity requires the adapter to be built with an activity, as
        // CircularsActivity does.
        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
    }

}
