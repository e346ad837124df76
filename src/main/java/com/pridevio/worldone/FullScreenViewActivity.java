package com.pridevio.worldone;

import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class FullScreenViewActivity extends BaseActivity {

    private Parent_Showcase showcase;
    private ViewPager pager;
    private String showcaseText;
    private String imagesUrl;
    ArrayList<String> imagePaths = new ArrayList<String>();
    StringBuilder pathBuilder = new StringBuilder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imagesUrl = settings.getBaseUrl() + "get-post-images.php" ;
        setContentView(R.layout.activity_fullscreen_view);
        pager = (ViewPager) findViewById(R.id.pager);

        showcase = new Parent_Showcase();
        Intent i = getIntent();
        final int position = i.getIntExtra("position", 0);
        final String showcaseJson = i.getStringExtra("showcase");
        showcaseText = showcase.schoolId.toString();

    }
}
