package com.pridevio.worldone;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.x;
import androidx.viewpager.widget.ViewPager;

import com.pridevio.worldone.adapter.MainTabsAdapter;

public class Parent_EvAndHolActivity extends androidx.appcompat.app.d implements
		androidx.appcompat.app.a.d {

	private ViewPager pager;
	private MainTabsAdapter pagerAdapter;
	private androidx.appcompat.app.a actionBar;
	private String[] tabTitles = { " EVENTS", " HOLIDAYS" };

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mytabactivity);
		pager = (ViewPager) findViewById(R.id.pager);
		actionBar = getSupportActionBar();
		ColorDrawable color = new ColorDrawable(c.g.e.a.d(this, R.color.ab_bg));
		actionBar.u(color);
		actionBar.I("EVENTS & HOLIDAYS");
		actionBar.z(true);
		actionBar.A(true);
		actionBar.E(new ColorDrawable(Color.TRANSPARENT));
		actionBar.B(true);
		actionBar.C(R.drawable.back_arrow);
		actionBar.x(true);

		pagerAdapter = new MainTabsAdapter(getSupportFragmentManager());

		pager.setAdapter(pagerAdapter);

		actionBar.D(true);
		// tabs navigation mode
		actionBar.F(2);

		for (int i = 0; i < tabTitles.length; i++) {
			actionBar.g(actionBar.o().i(tabTitles[i]).h(this));
		}

		/**
		 * on swiping the viewpager make respective tab selected
		 * */
		pager.setOnPageChangeListener(new ViewPager.j() {

			@Override
			public void b(int position) {

			}

			@Override
			public void c(int position) {
				// on changing the page

				// make respected tab selected

				actionBar.G(position);

			}

			@Override
			public void a(int arg0, float arg1, int arg2) {

			}
		});
	}

	@Override
	public void f(androidx.appcompat.app.a.c_2 tab, x ft) {
	}

	@Override
	public void i(androidx.appcompat.app.a.c_2 tab, x ft) {

		pager.setCurrentItem(tab.d());
	}

	@Override
	public void h(androidx.appcompat.app.a.c_2 tab, x ft) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, GridActivity.class);
		startActivity(intent);
	}

}
