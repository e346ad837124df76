/*
 * Feeds a ViewPager one page per image URL. instantiateItem inflates image_item, loads the URL
 * into its ImageView with Glide, showing the background placeholder until the bitmap arrives, and
 * adds the page to the container; destroyItem removes it again. The inflated page view is also the
 * key object the pager hands back.
 */
package com.pridevio.worldone.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.pridevio.worldone.R;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {
    Context context;
    ArrayList<String> imageUrls;
    LayoutInflater inflater;

    public ImagePagerAdapter(Context context, ArrayList<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The cast holds only while image_item's root is a LinearLayout, because instantiateItem
        // returns that root as the page key.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = inflater.inflate(R.layout.image_item, container,
                false);
        final ImageView imageView = (ImageView) itemView.findViewById(R.id.imageview5);
        Glide.with(context)
                .asBitmap()
                .load(imageUrls.get(position))
                .placeholder(R.drawable.background)
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        imageView.setImageBitmap(resource);

                    }
                });




        // The page is added to the container before it is returned, as the pager expects of
        // instantiateItem.
        container.addView(itemView);

        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // position is zero-based, so the toast numbers from 1: tapping the third page says
                // "you clicked image 3".
                Toast.makeText(context, "you clicked image " + (position+1), Toast.LENGTH_LONG).show();
            }
        });


        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same root view that instantiateItem added, again assuming a LinearLayout
        // root.
        container.removeView(((LinearLayout) object));
    }
}
