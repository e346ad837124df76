package com.pridevio.worldone.OnlineExams;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.pridevio.worldone.R;

public class OnlineExamSubmissionAct extends AppCompatActivity implements ActionBar.TabListener {
    private String[] pageTitles = new String[]{" Pdf Uploads"," Images Uploads"};
    private int[] pageIcons = new int[]{
            R.drawable.pdf_icon,
            R.drawable.photos

    };

    ViewPager viewPager;
    private ActionBar actionBar;
    ExamPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_exam_submission);
        viewPager=findViewById(R.id.pager);
        actionBar=getSupportActionBar();
        ColorDrawable colorDrawable= new ColorDrawable(c.g.e.a.d(this,R.color.ab_bg));
        actionBar.u(colorDrawable);
        actionBar.I("Submissions");
        actionBar.A(true);
        actionBar.C(R.drawable.ic_left_arrow);
        actionBar.x(true);
        actionBar.B(true);
        pagerAdapter=new ExamPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        actionBar.D(true);
        actionBar.F(ActionBar.NAVIGATION_MODE_TABS);
        for (int i = 0; i < pageTitles.length; i++) {
            actionBar.g(
                    actionBar.o().i(pageTitles[i])
                            .g(pageIcons[i])
                            .setTabListener((ActionBar.TabListener) this));
        }
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void b(int i) {

            }

            @Override
            public void c(int i) {
                actionBar.G(i);
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId()==android.R.id.home)
            this.onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void i(ActionBar.Tab tab, FragmentTransaction ft) {
        viewPager.setCurrentItem(tab.d());

    }

    @Override
    public void f(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    @Override
    public void h(ActionBar.Tab tab, FragmentTransaction ft) {

    }
}
