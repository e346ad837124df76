/*
 * Binds fee due entries, carried in Announcement objects, to the rows of a RecyclerView. Each row
 * shows a term name, a due date, an amount prefixed with the rupee sign, and a status badge whose
 * colour and wording show whether the entry is before or after its due date. The list passed in is
 * kept as the same object, so changes to it show only once the owner notifies the adapter.
 */
package com.pridevio.worldone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.worldone.f.Announcement;

import java.util.ArrayList;

public class FeeDueAdapter extends RecyclerView.Adapter<FeeDueAdapter.DueViewHolder>
{
    ArrayList<Announcement> items = new ArrayList<>();
    Context context;

    /**
     * The GridActivity is kept as the context used to load the badge drawables.
     */
    public FeeDueAdapter(GridActivity gridActivity, ArrayList<Announcement> dueList) {
        context = gridActivity;
        items = dueList;
    }

    @Override
    public void onBindViewHolder(DueViewHolder dueViewHolder, int i)
    {
        // The Announcement fields are reused for fee data: name holds the term, description the
        // due date, category the amount, and date the day count.
        dueViewHolder.termName.setText(items.get(i).getName());
        dueViewHolder.dueDate.setText(items.get(i).getDescription());
        dueViewHolder.dueAmount.setText(""+ "\u20B9 " + items.get(i).getCategory());

        // A mime type of "positive" means the due date is still ahead, and any other value is
        // shown as past due. Example: "positive" with date "5" gives "Due in 5 Days" on the normal
        // border; otherwise it gives "Past Due 5 Days" on the red one.
        if(items.get(i).getMimeType().equals("positive"))
        {
            dueViewHolder.dueStatus.setBackground(context.getResources().getDrawable(R.drawable.border2_new));
            dueViewHolder.dueStatus.setText("Due in " + items.get(i).getDate() + " Days");
        }
        else
        {
            dueViewHolder.dueStatus.setBackground(context.getResources().getDrawable(R.drawable.border2_new_red));
            dueViewHolder.dueStatus.setText("Past Due " + items.get(i).getDate() + " Days");
        }
    }

    @Override
    public DueViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.feedue_child_lay,viewGroup,false);
        return new DueViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class DueViewHolder extends RecyclerView.ViewHolder
    {
        TextView termName,dueDate,dueAmount,dueStatus;

        public DueViewHolder(View itemView)
        {
            super(itemView);

            termName = itemView.findViewById(R.id.tvTermName);
            dueDate = itemView.findViewById(R.id.tvDueDate);
            dueAmount = itemView.findViewById(R.id.tvDueAmount);
            dueStatus = itemView.findViewById(R.id.tvDueStatus);
        }
    }
}
