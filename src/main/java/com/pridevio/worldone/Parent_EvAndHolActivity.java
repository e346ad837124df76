/*
 * Shows events and holidays as two swipeable pages with matching action bar tabs. MainTabsAdapter
 * supplies the ViewPager pages; selecting a tab moves the pager to that position, and swiping
 * selects the tab at the new page, so tabs and pages stay in step by index. Back and the up arrow
 * both open GridActivity.
 */
package com.pridevio.worldone;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.pridevio.worldone.adapter.MainTabsAdapter;

public class Parent_EvAndHolActivity extends AppCompatActivity implements
		ActionBar.TabListener {

	private ViewPager pager;
	private MainTabsAdapter pagerAdapter;
	private ActionBar actionBar;
	/**
	 * The order must match the adapter's page order, because tab position is used directly as the
	 * page index.
	 */
	private String[] tabTitles = { " EVENTS", " HOLIDAYS" };

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mytabactivity);
		pager = (ViewPager) findViewById(R.id.pager);
		actionBar = getSupportActionBar();
		ColorDrawable color = new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg));
		actionBar.setBackgroundDrawable(color);
		actionBar.setTitle("EVENTS & HOLIDAYS");
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setHomeAsUpIndicator(R.drawable.back_arrow);
		actionBar.setDisplayHomeAsUpEnabled(true);

		pagerAdapter = new MainTabsAdapter(getSupportFragmentManager());

		pager.setAdapter(pagerAdapter);

		actionBar.setHomeButtonEnabled(true);
		// tabs navigation mode
		actionBar.setNavigationMode(2);

		// Each tab reports to this activity; the first tab added becomes selected, which moves the
		// pager to page 0.
		for (int i = 0; i < tabTitles.length; i++) {
			actionBar.addTab(actionBar.newTab().setText(tabTitles[i]).setTabListener(this));
		}

		/**
		 * on swiping the viewpager make respective tab selected
		 * */
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int position) {

			}

			@Override
			public void onPageSelected(int position) {
				// on changing the page

				// make respected tab selected

				actionBar.setSelectedNavigationItem(position);

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}
		});
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

		// Tab position doubles as page index; the page-change listener then selects the same tab
		// again, which closes the loop without further change.
		pager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// There is no break, so the home item runs onBackPressed and still returns the superclass
		// result.
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Opens GridActivity without finishing this one, so this activity stays on the back stack.
		Intent intent = new Intent(this, GridActivity.class);
		startActivity(intent);
	}

}
