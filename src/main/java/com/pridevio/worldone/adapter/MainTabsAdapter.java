package com.pridevio.worldone.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.s;

import com.pridevio.worldone.EventsFragment;
import com.pridevio.worldone.HolidaysFragment;

public class MainTabsAdapter extends s {
    public MainTabsAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int d() {
        return 2;
    }

    @Override
    public Fragment t(int position) {
        switch (position) {
            case 0:
                return new EventsFragment();
            case 1:
                return new HolidaysFragment();
            default:
                return null;
        }
    }
}
