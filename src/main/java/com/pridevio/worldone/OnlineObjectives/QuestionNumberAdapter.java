/*
 * Draws a strip of numbered buttons, one per question, and colours each by state: yellow for the
 * current question, green for answered, grey otherwise. A tap reports the item's text, value and
 * position to the SelectionListener supplied by the host. It then marks the item selected and
 * redraws the whole list.
 */
package com.pridevio.worldone.OnlineObjectives;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.worldone.R;

import java.util.ArrayList;

public class QuestionNumberAdapter extends RecyclerView.Adapter<QuestionNumberAdapter.NumberViewHolder> {
    private ArrayList<QuestionNumber> items;
    private Context context;
    /**
     * Current question index, or -1 until a bound item has its selected flag set or a button is
     * tapped.
     */
    int selectedPosition = -1;
    private SelectionListener listener;

    public QuestionNumberAdapter(Context context,ArrayList<QuestionNumber> items,SelectionListener listener){
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public NumberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_number_item,parent,false);
        return new NumberViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NumberViewHolder holder, final int position) {
        holder.numberButton.setText(items.get(position).getValue());
        // An item whose selected flag is set, whether by a tap below or by the host beforehand,
        // takes over selectedPosition when it is bound.
        if(items.get(position).selected){
            selectedPosition = position;
        }
        // The highlight wins over answered, so the current question shows yellow even if it
        // already has an answer.
        if(selectedPosition == position){
            holder.numberButton.setBackgroundColor(context.getResources().getColor(R.color.yello));
        } else if(items.get(position).answered){
            holder.numberButton.setBackgroundColor(context.getResources().getColor(R.color.green));
        }else {
            holder.numberButton.setBackgroundColor(context.getResources().getColor(R.color.quantum_grey));
        }

        holder.numberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told first. Then the item is flagged and the whole list redrawn,
                // so the earlier highlight is repainted with its answered or grey colour.
                listener.onSelected(items.get(position).getText(),items.get(position).getValue(),position);
                items.get(position).setSelected(true);
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });
    }

    public class NumberViewHolder extends RecyclerView.ViewHolder {
        Button numberButton;
        public NumberViewHolder(@NonNull View itemView) {
            super(itemView);
            numberButton = itemView.findViewById(R.id.NumberItem);
        }
    }
}
