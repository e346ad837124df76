/*
 * Shows the answer choices of one question as a list, letters the first five rows A to E, and
 * keeps one row highlighted. The highlighted row comes from selectedPosition. That index is seeded
 * from an Option whose selected flag is set, then moved by taps. Each pick is also written under
 * the key selected_option in the ol_exam preferences file, so other code reading that file sees
 * the current answer value. The adapter itself never reads that key back.
 */
package com.pridevio.worldone.OnlineObjectives;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.worldone.R;

import java.util.ArrayList;

public class OptionsAdapter extends RecyclerView.Adapter<OptionsAdapter.OptionViewHolder> {
    private ArrayList<Option> options;
    private Context context;
    /**
     * Index of the highlighted row, or -1 for none, so rows start grey until an option is
     * preselected or tapped.
     */
    int selectedPosition = -1;
    SharedPreferences prefs;

    public OptionsAdapter(Context context,ArrayList<Option> options){
        this.context = context;
        this.options = options;
        prefs = context.getSharedPreferences("ol_exam", Context.MODE_PRIVATE);
    }

    @NonNull
    @Override
    public OptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_options_item,parent,false);
        return new OptionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OptionViewHolder holder, final int position) {
        holder.optionText.setText(options.get(position).getText());
        // Only the first five rows get a letter here; for a sixth row and beyond circleText is
        // left untouched.
        if (position == 0){
            holder.circleText.setText("A");
        }else if (position == 1){
            holder.circleText.setText("B");
        }else if (position == 2){
            holder.circleText.setText("C");
        }else if (position == 3){
            holder.circleText.setText("D");
        }else if (position == 4){
            holder.circleText.setText("E");
        }

        // A preselected Option moves the highlight here and stores its value. Its flag is then
        // cleared, so later rebinds of this row follow selectedPosition alone instead of seeding
        // it again.
        if(options.get(position).isSelected()){
            holder.container.setBackgroundColor(context.getResources().getColor(R.color.green2));
            holder.optionText.setTextColor(context.getResources().getColor(R.color.quantum_black_100));
            prefs.edit().putString("selected_option",options.get(position).getValue()).apply();
            selectedPosition = position;
            options.get(position).setSelected(false);
        }
        if (selectedPosition == position){
            holder.container.setBackgroundColor(context.getResources().getColor(R.color.green2));
        }else{
            holder.container.setBackgroundColor(context.getResources().getColor(R.color.btn_gray));
        }
        holder.optionText.setTextColor(context.getResources().getColor(R.color.quantum_black_100));
        // A tap updates the shared index and the stored value, then redraws every row so the old
        // highlight turns grey. The position used is the one captured at this bind.
        holder.optionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefs.edit().putString("selected_option","").apply();
                selectedPosition = position;
                prefs.edit().putString("selected_option",options.get(position).getValue()).apply();
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    public class OptionViewHolder extends RecyclerView.ViewHolder {
        TextView optionText,circleText;
        LinearLayout container;
        public OptionViewHolder(@Nullable View itemView) {
            super(itemView);
            optionText = itemView.findViewById(R.id.optionsItem);
            circleText = itemView.findViewById(R.id.tvCircle);
            container = itemView.findViewById(R.id.Ll_optionlay);
        }
    }

}
