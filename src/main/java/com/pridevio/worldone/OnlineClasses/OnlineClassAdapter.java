/*
 * Draws one row per OnlineClass and wires its join button. Rows whose availability is "true" keep
 * the button's own background and get a JoinClickListener; every other row gets a gray border and
 * a toast instead. JoinClickListener and JoinResponseCallback read this adapter's context, class
 * list, ids and urlProvider directly to build the attendance request and open the link.
 */
package com.pridevio.worldone.OnlineClasses;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.worldone.R;
import com.pridevio.worldone.storage.LocalPreferences;

import java.util.ArrayList;

public class OnlineClassAdapter extends RecyclerView.Adapter<OnlineClassAdapter.ClassViewHolder> {

    Context context;

    ArrayList<OnlineClass> classes;

    String schoolId, classId, studentId;


    /**
     * Supplies the base URL for the attendance request; it is built once from the context passed
     * to the constructor.
     */
    LocalPreferences urlProvider;


    /**
     * schoolID and userID are stored as schoolId and studentId, and classList is kept by
     * reference, so clearing it in OnlineActivity empties this adapter's data.
     */
    public OnlineClassAdapter(Context context, ArrayList<OnlineClass> classList, String schoolID, String classId, String userID) {
        this.context = context;
        this.classes = classList;
        this.schoolId = schoolID;
        this.classId = classId;
        this.studentId = userID;
        this.urlProvider = new LocalPreferences(context);
    }


    @Override
    public OnlineClassAdapter.ClassViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.online_class_item, parent, false);

        return new ClassViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OnlineClassAdapter.ClassViewHolder holder, int position) {
        holder.subjectName.setText(classes.get(position).getSubjectName());
        holder.incomingDate.setText(classes.get(position).getStartDate());
        // The start and end times are joined with " - " into a single text.
        holder.teacherName.setText("Teacher : " + classes.get(position).getTeacherName());
        holder.timings.setText(classes.get(position).getStartTime() + " - " + classes.get(position).getEndTime());

        // Holders are reused across rows, so each branch sets both the background and the listener
        // to overwrite whatever an earlier bind left.
        if (classes.get(position).getAvailability().equals("true")) {
            holder.joinButton.setBackground(holder.defaultBackground);
            // A new listener per bind captures this row's position for the request and the reply.
            holder.joinButton.setOnClickListener(new JoinClickListener(this, position));
        } else {
            holder.joinButton.setBackground(context.getResources().getDrawable(R.drawable.border2_gray));
            holder.joinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(context, "Class Not Available / Completed", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        return classes.size();
    }

    public class ClassViewHolder extends RecyclerView.ViewHolder {
        TextView subjectName, incomingDate, timings, teacherName;
        Button joinButton;
        Drawable defaultBackground;

        public ClassViewHolder(View itemView) {
            super(itemView);
            subjectName = itemView.findViewById(R.id.subject_name);
            incomingDate = itemView.findViewById(R.id.incoming_date);
            timings = itemView.findViewById(R.id.timings);
            joinButton = itemView.findViewById(R.id.join_btn);
            // Saved at inflation, before any bind can set the gray border, so reused holders can
            // restore the original background.
            defaultBackground = joinButton.getBackground();
            teacherName = itemView.findViewById(R.id.teacher_name);
        }
    }
}
