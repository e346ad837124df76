/*
 * Lists student enquiries in a RecyclerView, each row showing a class and a name, and opens
 * AdmissionFormActivity for the tapped row. Values come from UserProfile getters: getPhone fills
 * the class text, getAvatar the name, and getName, getAddress and getRole supply the school id,
 * enquiry id and father's mobile passed as extras.
 */
package com.pridevio.worldone.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.worldone.R;
import com.pridevio.worldone.activities.AdmissionFormActivity;
import com.pridevio.worldone.f.UserProfile;

import java.util.ArrayList;

public class StudentAdapter extends RecyclerView.Adapter<StudentAdapter.StudentViewHolder> {
    Context context;
    ArrayList<UserProfile> students;

    public StudentAdapter(Context c, ArrayList<UserProfile> students) {
        this.context = c;
        this.students = students;
    }

    @Override
    public StudentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StudentViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.students_item, parent, false));
    }

    @Override
    public void onBindViewHolder(StudentViewHolder holder, int position) {

        // Final locals let the click listener capture this row's values at bind time; a recycled
        // holder gets a new listener with fresh values on its next bind.
        final String school_id, engg_id, father_mobile;

        holder.classOpted.setText(students.get(position).getPhone());
        holder.studentName.setText(students.get(position).getAvatar());
        school_id = students.get(position).getName();
        engg_id = students.get(position).getAddress();
        father_mobile = students.get(position).getRole();

        holder.studentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // NEW_TASK allows starting the form when context is not an Activity; the three
                // extras carry the values read at bind time.
                context.startActivity(new Intent(context, AdmissionFormActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("school_id", school_id)
                .putExtra("enquiry_id", engg_id)
                .putExtra("father_mobile",father_mobile));

            }
        });

    }

    @Override
    public int getItemCount() {
        // One row per profile in the list given to the constructor.
        return students.size();
    }

    /**
     * Views looked up once per inflated students_item and reused across binds.
     */
    public class StudentViewHolder extends RecyclerView.ViewHolder {
        TextView classOpted;
        TextView studentName;
        LinearLayout studentLayout;

        public StudentViewHolder(View view) {
            super(view);

            classOpted = view.findViewById(R.id.class_opted);
            studentName = view.findViewById(R.id.student_name);
            studentLayout = view.findViewById(R.id.students_lay);

        }
    }
}
