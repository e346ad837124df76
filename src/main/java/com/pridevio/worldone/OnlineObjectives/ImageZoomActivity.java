/*
 * Shows one image, whose URL arrives in the "imageUrl" extra, in a TouchImageView. The Up arrow
 * returns to the previous screen.
 */
package com.pridevio.worldone.OnlineObjectives;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.pridevio.worldone.R;
import com.pridevio.worldone.TouchImageView;

public class ImageZoomActivity extends AppCompatActivity {
    TouchImageView zoomImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_zoom);
        String imageUrl = getIntent().getStringExtra("imageUrl");

        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(ImageZoomActivity.this, R.color.ab_bg)));
        actionBar.setTitle("Online Exams");
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);

        zoomImageView = findViewById(R.id.ivZoomImage);
        // Caps the view's zoom at 4 before the image loads.
        zoomImageView.setMaxZoom(4f);
        // Glide loads the bitmap into the view and shows the background drawable until it arrives.
        // It uses the application context, so the load is not bound to this activity's lifecycle.
        Glide.with(getApplicationContext()).asBitmap().load(imageUrl).placeholder(R.drawable.background).into(zoomImageView);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The Up arrow acts like Back, and the superclass handler still runs afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
