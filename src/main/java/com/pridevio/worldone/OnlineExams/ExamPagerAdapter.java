package com.pridevio.worldone.OnlineExams;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.s;

public class ExamPagerAdapter extends s {
    public ExamPagerAdapter(FragmentManager fm) {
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
                return new UploadExamPdfFragment();
            case 1:
                return new UploadExamPhotosFragment();
        }
        return null;
    }
}
