/*
 * Shows a vertical list of plain strings, one per row, each set into the assignedto TextView of
 * the assignedto layout. ViewPSupport_Ticket builds these strings from assigned employees' names
 * and roles and passes the list in. The adapter keeps that list object, not a copy.
 */
package com.pridevio.worldone.SupportModule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.worldone.R;

import java.util.List;

public class AssignedEmployeeAdapter extends RecyclerView.Adapter<AssignedEmployeeAdapter.AssigneeViewHolder> {

    private List<String> assignees;
    Context context;

    public AssignedEmployeeAdapter( ViewPSupport_Ticket context, List<String> assignees) {
        this.context = context;
        this.assignees = assignees;
    }

    @Override
    public void onBindViewHolder(AssigneeViewHolder holder, int position) {
        // The position indexes straight into the list, so the list's size must match the count
        // returned by getItemCount.
        holder.assigneeName.setText(assignees.get(position));
    }

    @Override
    public AssigneeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.assignedto, parent, false);
        return new AssigneeViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return assignees.size();
    }

    public class AssigneeViewHolder extends RecyclerView.ViewHolder {

        TextView assigneeName;

        public AssigneeViewHolder(View itemView) {
            super(itemView);

            assigneeName = (TextView) itemView.findViewById(R.id.assignedto);
        }
    }
}
