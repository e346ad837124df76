/*
 * Reports two pages to FragmentPagerAdapter, yet getItem supplies no Fragment for any position, so
 * this adapter creates no page content.
 */
package com.pridevio.worldone.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class PlaceholderTabsAdapter extends FragmentPagerAdapter {
    public PlaceholderTabsAdapter(FragmentManager fm) {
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
                return null;
            case 1:
                return null;
            default:
                return null;
        }
    }
}
