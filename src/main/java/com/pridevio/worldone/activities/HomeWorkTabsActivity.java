/*
 * Hosts the homework and assignment fragments in a view pager with a tab strip. onCreate installs
 * a two-page adapter, links the tabs to the pager and gives each tab a custom icon-and-label view.
 * If the launching intent carries any extras at all, the pager is switched to a single assignment
 * page, the tabs are hidden and the title becomes ASSIGNMENTS. Back and the up arrow both lead to
 * GridActivity.
 */
package com.pridevio.worldone.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.StrictMode;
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
import com.pridevio.worldone.GridActivity;
import com.pridevio.worldone.R;
import com.pridevio.worldone.assignment.AssignmentFragment;
import com.pridevio.worldone.assignment.HomeworkFragment;

import java.util.ArrayList;
import java.util.List;

public class HomeWorkTabsActivity extends AppCompatActivity {
	private int[] tabIcons = {R.drawable.ic_inbox, R.drawable.ic_sent };

	RelativeLayout composeLayout;
	private ViewPager viewPager;
	private TabLayout tabLayout;
	@Override
	public void onBackPressed() {

		// Finishes this screen and opens GridActivity, rather than returning to whatever launched
		// this one.
		finish();
		Intent intent = new Intent(this, GridActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_view_icon_text_tabs);
		// Replaces the process-wide VM policy with one built with no detections set.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
		actionBar.setTitle("HOMEWORK");
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
		actionBar.setDisplayHomeAsUpEnabled(true);
		viewPager = findViewById(R.id.viewpager);
		// The adapter must be on the pager before setupWithViewPager, which creates tabs from its
		// page titles. setupTabIcons runs after that because it looks up tabs 0 and 1.
		setupPagerWithTabs(viewPager);
		tabLayout =  findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(viewPager);
		setupTabIcons();
		composeLayout = findViewById(R.id.compose_rlay);
		// Always hidden on this screen.
		composeLayout.setVisibility(View.GONE);
		Intent intent = getIntent();

		// Any extras trigger assignment mode; the check does not depend on the value of type.
		if (intent.getExtras() != null) {
			String type = intent.getStringExtra("type");
			// This runs after the two tabs were customised, then the whole tab strip is hidden, so
			// only the single assignment page is reachable.
			setupAssignmentPager( viewPager);
			tabLayout.setVisibility(View.GONE);
			actionBar.setTitle("ASSIGNMENTS");

		}

	}

	/**
	 * The order of addFragment calls sets the page order: homework is 0 and assignment is 1, which
	 * setupTabIcons relies on.
	 */
	private void setupPagerWithTabs(ViewPager viewpager) {
		TabsPagerAdapter adapter = new TabsPagerAdapter(getSupportFragmentManager());

		adapter.addFragment(new HomeworkFragment(), "HOMEWORK");
		adapter.addFragment(new AssignmentFragment(), "ASSIGNMENT");
		viewpager.setAdapter(adapter);
	}

	private void setupAssignmentPager(ViewPager viewpager) {
		TabsPagerAdapter adapter = new TabsPagerAdapter(getSupportFragmentManager());
		adapter.addFragment(new AssignmentFragment(), "ASSIGNMENT");
		viewpager.setAdapter(adapter);
	}

	/**
	 * Inflates the same custom_tab layout twice, one copy per tab. getTabAt(1) exists because the
	 * two-page adapter is installed before this runs.
	 */
	private void setupTabIcons() {
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(HomeWorkTabsActivity.this).inflate(R.layout.custom_tab,
				null);
		TextView tab = view.findViewById(R.id.tab);
		tab.setText("HOMEWORK");
		tab.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_work, 0, 0, 0);
		tabLayout.getTabAt(0).setCustomView(view);
		RelativeLayout view1 = (RelativeLayout) LayoutInflater.from(HomeWorkTabsActivity.this).inflate(R.layout.custom_tab,
				null);
		TextView tab1 = view1.findViewById(R.id.tab);
		tab1.setText("ASSIGNMENTS");
		tab1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.assign, 0, 0, 0);
		tabLayout.getTabAt(1).setCustomView(view1);


	}

	/**
	 * Keeps the fragments and titles in two parallel lists. addFragment appends to both, so an
	 * index refers to the same page in each.
	 */
	class TabsPagerAdapter extends FragmentPagerAdapter {

		private final List<Fragment> fragments = new ArrayList<>();
		private final List<String> titles = new ArrayList<>();

		public TabsPagerAdapter(FragmentManager manager) {
			super(manager);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The position is 0 to getCount()-1, which matches both lists.
			return titles.get(position);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		/**
		 * All pages are added before setAdapter. The adapter never calls notifyDataSetChanged, so
		 * pages added afterwards would not be announced to the pager.
		 */
		public void addFragment(Fragment fragment, String title) {
			fragments.add(fragment);
			titles.add(title);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow follows the same path as back, and the item is still passed to the
		// superclass.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}

		return super.onOptionsItemSelected(item);
	}


}
