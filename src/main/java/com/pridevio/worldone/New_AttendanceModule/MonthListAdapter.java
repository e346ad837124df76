/*
 * Shows one row per month with its present, percentage and working-day figures, and opens
 * MonthReport when the month name is tapped. onCreateViewHolder inflates newattend_list rows, and
 * onBindViewHolder fills each row from the first AttendanceStats entry of that month. The tap
 * sends the month name and its raw report JSON to the next screen as Intent extras.
 */
package com.pridevio.worldone.New_AttendanceModule;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.worldone.R;

import java.util.ArrayList;

public class MonthListAdapter extends RecyclerView.Adapter<MonthListAdapter.MonthViewHolder> {

    Context context;
    ArrayList<MonthAttendance> months;
    ArrayList<AttendanceStats> details;

    /**
     * These are shared by all rows: each holder creation and each bind overwrites them with the
     * views of the row in hand, so they point only at the most recent row.
     */
    public TextView  monthView, presentView, percentageView, workingDaysView;


    public MonthListAdapter (NewAttendanceActivity context, ArrayList<MonthAttendance> months, ArrayList<AttendanceStats> details) {
        this.context = context;
        this.months = months;
        this.details = details;
    }


    @Override
    public void onBindViewHolder(MonthListAdapter.MonthViewHolder holder, final int position) {

        final MonthAttendance month = months.get(position);
        // A null month leaves a recycled row showing whatever it last displayed.
        if (month != null) {
            final ArrayList<AttendanceStats> stats = month.getDays();

            // bind to the views of the holder being shown
            monthView = holder.itemView.findViewById(R.id.month);
            presentView = holder.itemView.findViewById(R.id.present);
            percentageView = holder.itemView.findViewById(R.id.percentage);
            workingDaysView = holder.itemView.findViewById(R.id.totlworking);

            monthView.setText(month.getMonthName());
            // Only the first stats entry of the month is used, so each month needs at least one.
            presentView.setText(stats.get(0).getPresent());
            percentageView.setText(stats.get(0).getPercentage());
            workingDaysView.setText(stats.get(0).getWorkingDays());

            monthView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MonthReport.class);
                    // The keys "months" and "monthreport" must match the ones MonthReport reads.
                    intent.putExtra("months", month.getMonthName());
                    intent.putExtra("monthreport", stats.get(0).getMonthReport());
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public MonthListAdapter.MonthViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.newattend_list, parent, false);
        MonthViewHolder holder = new MonthViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {

        // One row per month; months is the same list the caller passed in.
        return months.size();
    }


    public class MonthViewHolder extends RecyclerView.ViewHolder {


        public MonthViewHolder(View itemView) {
            super(itemView);
            monthView = itemView.findViewById(R.id.month);
            presentView = itemView.findViewById(R.id.present);
            percentageView = itemView.findViewById(R.id.percentage);
            workingDaysView = itemView.findViewById(R.id.totlworking);

        }

    }
}
