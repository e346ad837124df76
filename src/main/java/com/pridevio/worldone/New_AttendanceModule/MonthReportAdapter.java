/*
 * Binds each DayAttendance to a row that shows the date reformatted for display and the status
 * text coloured green or red. Rows come from month_report_frame and keep their two text views in
 * DateViewHolder, so binding only sets text and colour.
 */
package com.pridevio.worldone.New_AttendanceModule;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.worldone.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class MonthReportAdapter extends RecyclerView.Adapter<MonthReportAdapter.DateViewHolder> {

    Context context;
    ArrayList<DayAttendance> items;

    public MonthReportAdapter (MonthReport context, ArrayList<DayAttendance> arrayList) {
        this.context = context;
        this.items = arrayList;

    }


    @Override
    public MonthReportAdapter.DateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.month_report_frame, parent, false);
        DateViewHolder holder = new DateViewHolder(view);
        return holder;
    }

    /**
     * Parses datestring with oldformat and prints it again with newformat, both in the device
     * locale. If parsing fails, the error is logged and an empty string is returned, so the row
     * shows a blank date.
     */
    private String formatDate(String oldformat, String newformat,String datestring) {
        String strDate = "";
        SimpleDateFormat sdfInput = new SimpleDateFormat(oldformat, Locale.getDefault());
        SimpleDateFormat sdfOutput = new SimpleDateFormat(newformat, Locale.getDefault());

        try {
            Date date = sdfInput.parse(datestring);
            strDate = sdfOutput.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return strDate;
    }


    @Override
    public void onBindViewHolder(MonthReportAdapter.DateViewHolder holder, final int position) {

        //date formatting
        String oldformat = "yyyy-MM-dd";
        // A server date of year-month-day becomes day, abbreviated month name, year; for example,
        // month 04 prints as Apr in an English locale.
        String newformat = "dd-MMM-yyyy";
        String date = formatDate(oldformat, newformat, items.get(position).getDate());

        //set status colour
        holder.presentText.setText(items.get(position).getStatus());
        holder.dateText.setText(date);
        String status = items.get(position).getStatus();
        // Only the exact lowercase text present turns green; any other status, including other
        // casing, turns red. Both branches set a colour, so a recycled row never keeps the colour
        // of the previous one.
        if(status.equals("present")){
            holder.presentText.setTextColor(Color.parseColor("#008000"));
        }
        else{
            holder.presentText.setTextColor(Color.parseColor("#FF0000"));
        }


    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public class DateViewHolder extends RecyclerView.ViewHolder {

        TextView dateText, presentText;


        public DateViewHolder(View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.date_txt);
            presentText = itemView.findViewById(R.id.present_txt);

        }
    }

}
