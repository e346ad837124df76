/*
 * Feeds a two-page ViewPager with the PDF upload fragment at position 0 and the photo upload
 * fragment at position 1.
 */
package com.pridevio.worldone.OnlineExams;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class ExamPagerAdapter extends FragmentPagerAdapter {
    public ExamPagerAdapter(FragmentManager fm) {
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
                return new UploadExamPdfFragment();
            case 1:
                return new UploadExamPhotosFragment();
        }
        // Any other position gets null; a getCount of 2 keeps the pager from asking for one.
        return null;
    }
}
