package com.pridevio.worldone.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.s;

public class PlaceholderTabsAdapter extends s {
    public PlaceholderTabsAdapter(FragmentManager fm) {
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
                return null;
            case 1:
                return null;
            default:
                return null;
        }
    }
}
