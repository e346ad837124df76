/*
 * Shows showcase entries in a RecyclerView while keeping two lists: filteredItems is what gets
 * displayed, and allItems is a full copy used to rebuild it whenever filter runs. Each entry's
 * venue code picks the row kind: "2" is a photo album whose tap opens Showcase_image_gallery after
 * the storage permission is granted, and "3" is a video whose tap opens Video_player. images is
 * indexed in step with allItems, so the gallery finds an album by the entry's place in allItems,
 * not its filtered position.
 */
package com.pridevio.worldone.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.pridevio.worldone.R;
import com.pridevio.worldone.Showcase_image_gallery;
import com.pridevio.worldone.Video_player;
import com.pridevio.worldone.f.Venue;

import java.util.ArrayList;
import java.util.Locale;

public class ShowcaseAdapter extends RecyclerView.Adapter<ShowcaseAdapter.ShowcaseViewHolder> {
    Context context;
    /**
     * This is the very list passed to the constructor or setItems; filter clears and refills it in
     * place, so the caller's list changes too.
     */
    ArrayList<Venue> filteredItems;
    String imageUrl;
    /**
     * Separate copy of every entry, kept so filtering can bring hidden entries back.
     */
    ArrayList<Venue> allItems = new ArrayList<>();
    ArrayList<String> images;

    public ShowcaseAdapter(Context c, ArrayList<Venue> maplist, ArrayList<String> images, String imageUrl) {
        this.context = c;
        this.filteredItems = maplist;
        this.allItems.addAll(maplist);
        this.images = images;
        this.imageUrl = imageUrl;
    }

    private boolean hasStoragePermission() {
        int res = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return res == PackageManager.PERMISSION_GRANTED;
    }

    private void requestStoragePermission() {
        // Casting context to Activity requires the adapter to be built with an Activity; the
        // answer goes to that Activity under request code 0, so the user must tap again after
        // granting.
        ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
    }

    @Override
    public ShowcaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ShowcaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.showcase_item, parent, false));
    }


    @Override
    public void onBindViewHolder(ShowcaseViewHolder holder, final int position) {
        holder.titleView.setText(filteredItems.get(position).getTitle());
        holder.timeView.setText(filteredItems.get(position).getDate());

        // Codes other than "2" and "3" match neither branch, leaving the holder's image, video
        // button and click listener as they were.
        if (filteredItems.get(position).getVenue().equals("2")) {
            holder.videoButton.setVisibility(View.GONE);

            Glide.with(context).asBitmap()
                    .load(filteredItems.get(position).getCode())
                    .placeholder(R.drawable.background)
                    .into(new BitmapImageViewTarget(holder.imageView) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            super.setResource(resource);
                        }
                    });

            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (hasStoragePermission()) {
                        // indexOf maps the displayed entry back to its place in allItems to pick
                        // the matching images entry: if filtering leaves only the third entry,
                        // position 0 maps to index 2.
                        context.startActivity(new Intent(context, Showcase_image_gallery.class)
                                .putExtra("images", (images.get(allItems.indexOf(filteredItems.get(position)))))
                                .putExtra("Image_url", imageUrl)
                                .putExtra("title_head", "SHOWCASE")
                                .putExtra("title", filteredItems.get(position).getTitle()));
                    } else {
                        requestStoragePermission();
                    }
                }
            });
        } else if (filteredItems.get(position).getVenue().equals("3")) {
            holder.videoButton.setVisibility(View.VISIBLE);

            Glide.with(context)
                    .asBitmap()
                    .load(filteredItems.get(position).getCode())
                    .placeholder(R.drawable.background)
                    .into(new BitmapImageViewTarget(holder.imageView) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            super.setResource(resource);

                        }
                    });
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The player gets the entry's getTime value as its code, while getCode stays
                    // the thumbnail.
                    context.startActivity(new Intent(context, Video_player.class)
                            .putExtra("code", filteredItems.get(position).getTime()));
                }
            });
        }


    }

    @Override
    public int getItemCount() {
        // Counts only the entries that pass the current filter.
        return filteredItems.size();
    }

    /**
     * Shows the given list and rebuilds allItems as a copy of it, so later filters work from the
     * new data.
     */
    public void setItems(ArrayList<Venue> maplist) {
        allItems.clear();
        filteredItems = maplist;
        allItems.addAll(maplist);
        notifyDataSetChanged();
    }

    public void filter(String charText) {
        // Lowercasing both sides with the default locale makes matching case-insensitive: query
        // "MAR" keeps an entry dated "12 Mar".
        charText = charText.toLowerCase(Locale.getDefault());
        // Clearing in place works because allItems is a separate list still holding every entry.
        filteredItems.clear();
        if (charText.length() == 0) {
            // An empty query restores every entry in its original order.
            filteredItems.addAll(allItems);
        } else {
            filteredItems.clear();

            for (Venue wp : allItems) {
                // An entry stays when its title or its date contains the query anywhere.
                if (wp.getTitle().toLowerCase(Locale.getDefault()).contains(charText) ||
                        wp.getDate().toLowerCase(Locale.getDefault()).contains(charText)) {
                    filteredItems.add(wp);
                }
            }


        }
        notifyDataSetChanged();
    }

    /**
     * Views found once per inflated showcase_item and reused on each bind.
     */
    public class ShowcaseViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView timeView;
        ImageView imageView;
        ImageView videoButton;

        public ShowcaseViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.showcase_title);
            timeView = itemView.findViewById(R.id.showcase_time);
            imageView = itemView.findViewById(R.id.showcase_image);
            videoButton = itemView.findViewById(R.id.video_button);
        }
    }
}
