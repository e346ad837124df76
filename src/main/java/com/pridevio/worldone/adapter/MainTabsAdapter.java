/*
 * Backs a two-page tab pager: page 0 is a new EventsFragment and page 1 a new HolidaysFragment.
 */
package com.pridevio.worldone.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.pridevio.worldone.EventsFragment;
import com.pridevio.worldone.HolidaysFragment;

public class MainTabsAdapter extends FragmentPagerAdapter {
    public MainTabsAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new EventsFragment();
            case 1:
                return new HolidaysFragment();
            default:
                // Not reached while getCount reports only 2 pages.
                return null;
        }
    }
}
