package com.pridevio.worldone.OnlineClasses.Attendance;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.pridevio.worldone.R;

public class OnlineViewAttendanceActivity extends AppCompatActivity {
    RecyclerView attendanceList;
    private ShimmerFrameLayout shimmerLayout;

    private void initViews() {
        attendanceList = findViewById(R.id.rvAttendanceOnline);
        shimmerLayout = findViewById(R.id.shimmerFrame);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_attendance);
        ActionBar ab = getSupportActionBar();
        ab.u(new ColorDrawable(c.g.e.a.d(this, R.color.ab_bg)));
        ab.I("Online Attendance");
        ab.z(true);
        ab.A(true);
        ab.E(new ColorDrawable(Color.TRANSPARENT));
        ab.B(true);
        ab.C(R.drawable.ic_left_arrow);
        ab.x(true);
        initViews();
        shimmerLayout.c();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            this.onBackPressed();
        return super.onOptionsItemSelected(item);
    }

}
