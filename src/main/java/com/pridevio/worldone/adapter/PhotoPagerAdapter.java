/*
 * Feeds a ViewPager one zoomable PhotoView page per image name. instantiateItem inflates
 * pager_item, starts a Glide load with the background placeholder and adds the page to the
 * container; destroyItem removes it. The inflated root view serves as the page key.
 */
package com.pridevio.worldone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.pridevio.worldone.R;

public class PhotoPagerAdapter extends PagerAdapter {
    Context context;
    LayoutInflater inflater;
    String[] imageNames;
    String folderName, baseUrl;

    public PhotoPagerAdapter(Context a_context, String[] imageNames, String folderName, String baseUrl) {
        this.context = a_context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageNames = imageNames;
        this.folderName = folderName;
        this.baseUrl = baseUrl;
    }

    @Override
    public int getCount() {
        // Page count comes straight from the array of names.
        return imageNames.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Holds only while pager_item's root is a RelativeLayout, since that root is the object
        // instantiateItem returns.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = inflater.inflate(R.layout.pager_item, container,
                false);

        PhotoView imageView = (PhotoView) itemView
                .findViewById(R.id.imageView);



        Glide.with(context)
                .load(baseUrl+"/"+imageNames[position])
                .placeholder(R.drawable.background)
                .into(imageView);

        container.addView(itemView);


        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same root view that instantiateItem added.
        container.removeView(((RelativeLayout) object));
    }

}
