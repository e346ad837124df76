/*
 * Two-tab notifications screen. onCreate styles the action bar and fills a ViewPager with an
 * "inbox" and a "sent" NotifListFragment through TabsAdapter. It then binds the TabLayout to the
 * pager and swaps each tab's default view for an inflated custom_tab with a label and an icon. A
 * compose area opens ComposeNotf. Back and home both finish this screen and start GridActivity.
 */
package com.pridevio.worldone;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class NotifTabsActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    RelativeLayout composeLayout;

    private int[] tabIcons = {
            R.drawable.ic_inbox,
            R.drawable.ic_sent};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_view_icon_text_tabs);
        ActionBar ab = getSupportActionBar();
        ab.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        ab.setTitle("NOTIFICATIONS");
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setIcon(new ColorDrawable(Color.TRANSPARENT));
        ab.setDisplayUseLogoEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        ab.setDisplayHomeAsUpEnabled(true);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter must be set before setupWithViewPager, because the TabLayout builds its tabs
        // from the adapter's page count and titles.
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // Must run after setupWithViewPager: it fetches tabs 0 and 1, which exist only once the
        // two pages are bound.
        addCustomTabs();

        composeLayout = findViewById(R.id.compose_rlay);
        composeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NotifTabsActivity.this, ComposeNotf.class));
            }
        });

    }

    /**
     * Builds one custom_tab view per tab and sets it on the tab at the matching position. The
     * INBOX/SENT order here must match the page order in setupViewPager.
     */
    private void addCustomTabs() {
        // Inflated with a null parent, so the root's layout parameters from the XML are not
        // applied; the TabLayout sizes the view itself.
        RelativeLayout tabOne = (RelativeLayout) LayoutInflater.from(
                this).inflate(R.layout.custom_tab,
                null);

        TextView title = tabOne
                .findViewById(R.id.tab);
        title.setText("INBOX");
        // Puts the icon at the start (left) of the label; the zeros leave the top, end and bottom
        // drawable slots empty.
        title.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_inbox, 0, 0, 0);
        tabLayout.getTabAt(0).setCustomView(
                tabOne);
        RelativeLayout tabTwo = (RelativeLayout) LayoutInflater.from(
                this).inflate(R.layout.custom_tab,
                null);

        TextView title2 = tabTwo
                .findViewById(R.id.tab);
        title2.setText("SENT");
        title2.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_sent, 0, 0, 0);
        tabLayout.getTabAt(1).setCustomView(tabTwo);
    }

    @Override
    public void onBackPressed() {
        // The screen finishes before GridActivity starts, so this screen is not kept on the back
        // stack.
        finish();
        startActivity(new Intent(NotifTabsActivity.this, GridActivity.class));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupViewPager(ViewPager viewPager) {
        // Insertion order fixes the positions: 0 is inbox and 1 is sent, matching the tab indices
        // used in addCustomTabs.
        TabsAdapter adapter = new TabsAdapter(
                getSupportFragmentManager());
        adapter.addFragment(com.pridevio.worldone.NewNotifications.NotifListFragment.newInstance("inbox"), "INBOX");
        adapter.addFragment(com.pridevio.worldone.NewNotifications.NotifListFragment.newInstance("sent"), "SENT");
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps fragments and titles in two parallel lists indexed by page position.
     */
    class TabsAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragmentList = new ArrayList<>();
        private final List<String> titleList = new ArrayList<>();

        public TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Valid positions are 0 to getCount()-1. Both lists always have equal length because
            // addFragment appends to each of them.
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleList.get(position);
        }

        /**
         * Pages are added before setAdapter; nothing here tells the pager about pages added later.
         */
        public void addFragment(Fragment fragment, String title) {
            fragmentList.add(fragment);
            titleList.add(title);
        }
    }
}
