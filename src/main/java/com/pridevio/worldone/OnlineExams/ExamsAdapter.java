/*
 * Binds exam groups to rows that expand in place. Each row shows the group name and, when the
 * group's expanded flag is set, a nested vertical list built by OnlineExamAdapter from that
 * group's JSON items, together with the school id, overall result and images path given here.
 * Tapping the name records the group's name under "exam_name" in the "ol_exam" preferences, flips
 * the flag on the ExamGroup, and rebuilds or hides the nested list. Because the flag lives on the
 * group rather than the holder, the open state survives scrolling and row reuse.
 */
package com.pridevio.worldone.OnlineExams;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.worldone.R;

import java.util.ArrayList;

public class ExamsAdapter extends RecyclerView.Adapter<ExamsAdapter.ExamViewHolder> {
    private Context context;
    private ArrayList<ExamGroup> exams;
    String schoolId;
    String imagesPath;
    OnlineExamAdapter nestedAdapter;
    SharedPreferences prefs;
    LinearLayoutManager layoutManager;
    String overallResult;

    public ExamsAdapter(Context context, ArrayList<ExamGroup> exams, String schoolId, String overall_result, String imagesPath) {
        this.context = context;
        this.exams = exams;
        this.schoolId = schoolId;
        this.overallResult=overall_result;
        this.imagesPath=imagesPath;
        // This is the same "ol_exam" preferences file that OnlineExamsActivity clears and then
        // fills with the student and school ids.
        prefs=context.getSharedPreferences("ol_exam",0);

    }

    @Override
    public int getItemCount() {
        return exams.size();
    }

    @Override
    public void onBindViewHolder(ExamViewHolder holder, int position) {
        final ExamGroup group = exams.get(position);
        holder.examName.setText(exams.get(position).getName());
        // Expanded groups get a fresh nested adapter on every bind, since a reused holder may
        // still hold another group's list.
        if (group.isExpanded()) {
            holder.examInfoList.setLayoutManager(new LinearLayoutManager(context, LinearLayout.VERTICAL, false));
            holder.examInfoList.setAdapter(new OnlineExamAdapter(context, group.getItems(), schoolId, group.getName(), overallResult, imagesPath));
        }
        // Visibility is set on every bind, collapsed or not, to reset whatever a reused holder
        // showed before.
        holder.examInfoList.setVisibility(group.isExpanded() ? View.VISIBLE : View.GONE);

        holder.examName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is saved before the toggle, so it is written on both expanding and
                // collapsing taps.
                prefs.edit().putString("exam_name",exams.get(position).getName()).apply();
                group.setExpanded(!group.isExpanded());
                if (group.isExpanded()) {
                    group.setExpanded(true);
                    layoutManager = new LinearLayoutManager(context, LinearLayout.VERTICAL, false);
                    holder.examInfoList.setLayoutManager(layoutManager);
                    holder.examInfoList.setHasFixedSize(true);
                    // Each expand builds a new nested adapter; the nestedAdapter field refers only
                    // to the latest one.
                    nestedAdapter = new OnlineExamAdapter(context, exams.get(position).getItems(),schoolId,exams.get(position).getName(),overallResult,imagesPath);
                    holder.examInfoList.setAdapter(nestedAdapter);
                    holder.examInfoList.setVisibility(View.VISIBLE);
                } else {
                    group.setExpanded(false);
                    holder.examInfoList.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public ExamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ExamViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.online_exam_namesitem, parent, false));
    }

    public class ExamViewHolder extends RecyclerView.ViewHolder {


        TextView examName;
        RecyclerView examInfoList;

        public ExamViewHolder(View itemView) {
            super(itemView);
            examName = itemView.findViewById(R.id.tvExamName);
            examInfoList = itemView.findViewById(R.id.rvExaminfo);
        }
    }


}
