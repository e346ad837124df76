/*
 * Hosts the homework upload screen as a ViewPager with matching action bar tabs. onCreate builds
 * one page, an UploadHwFragment, for each title, adds a tab for each title, and wires the two so
 * each follows the other. onTabSelected moves the pager to the tapped tab. The page listener
 * selects the tab for a swiped page. Back and Up both finish the activity.
 */
package com.pridevio.worldone.HomeWorkReply;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.pridevio.worldone.R;
import com.pridevio.worldone.adapter.PlaceholderTabsAdapter;

public class HwReplyTabAct extends AppCompatActivity implements ActionBar.TabListener {
    /**
     * pageTitles and pageIcons are parallel arrays indexed by tab position. pageTitles.length
     * drives both getCount and the tab loop, so each added title needs an icon at the same index
     * or pageIcons[i] throws.
     */
    private String[] pageTitles = new String[]{" Images Uploads"};
    private int[] pageIcons = new int[]{
            R.drawable.photos
    };

    ViewPager viewPager;
    private ActionBar actionBar;
    PlaceholderTabsAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hw_reply_tab);
        viewPager = findViewById(R.id.pager);
        actionBar = getSupportActionBar();
        ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setTitle("Upload HomeWork");
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        // getItem ignores position and builds a new UploadHwFragment for every page, so more
        // titles would give identical upload pages.
        pagerAdapter = new PlaceholderTabsAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return pageTitles.length;
            }

            @Override
            public Fragment getItem(int position) {
                return new UploadHwFragment();
            }
        };
        viewPager.setAdapter(pagerAdapter);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // Each tab shares this activity as its listener, so onTabSelected maps any tab to the
        // pager page at the same index.
        for (int i = 0; i < pageTitles.length; i++) {
            actionBar.addTab(
                    actionBar.newTab().setText(pageTitles[i])
                            .setIcon(pageIcons[i])
                            .setTabListener((ActionBar.TabListener) this));
        }
        // Only onPageSelected does anything: it keeps the highlighted tab in step when the user
        // swipes rather than taps.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int i) {
                actionBar.setSelectedNavigationItem(i);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back leaves the screen at once with finish(), whatever page is showing.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow goes through onBackPressed and so also finishes. The superclass handler
        // still runs afterwards for every item.
        if (item.getItemId() == android.R.id.home)
            this.onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }
}
