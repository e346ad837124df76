/*
 * Read-only list of one question's options on the result screen; it letters the first five rows A
 * to E and colours each by how it was answered. Each row first gets back the background its layout
 * was inflated with. It then turns red if the student picked it and green if it is the correct
 * answer. The green check runs second, so a correctly picked option ends green.
 */
package com.pridevio.worldone.OnlineObjectives;

import android.content.Context;
import android.graphics.drawable.Drawable;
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

public class ResultOptionsAdapter extends RecyclerView.Adapter<ResultOptionsAdapter.ResultOptionViewHolder> {
    ArrayList<QuestionResult> results;
    Context context;

    public ResultOptionsAdapter(Context context, ArrayList<QuestionResult> results){
        this.context = context;
        this.results = results;
    }

    @NonNull
    @Override
    public ResultOptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_options_item,parent,false);
        return new ResultOptionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ResultOptionViewHolder holder, int position) {
        holder.optionText.setText(results.get(position).getOptionText());
        if(position==0){
            holder.circleText.setText("A");
        }else if(position==1){
            holder.circleText.setText("B");
        }else if(position==2){
            holder.circleText.setText("C");
        }else if(position==3){
            holder.circleText.setText("D");
        }else if(position==4){
            holder.circleText.setText("E");
        }
        // Resetting first stops a recycled row from keeping the red or green of the option it
        // showed before.
        holder.container.setBackground(holder.defaultBg == null ? null : holder.defaultBg.newDrawable());
        // Both flags are compared against the literal selected; any other value leaves that colour
        // off.
        if(results.get(position).getUserAnswer().equals("selected")){
            holder.container.setBackgroundColor(context.getResources().getColor(R.color.red_bg));
        }
        if(results.get(position).getCorrectAnswer().equals("selected")){
            holder.container.setBackgroundColor(context.getResources().getColor(R.color.green2));
        }
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    public class ResultOptionViewHolder extends RecyclerView.ViewHolder{
        TextView optionText,circleText;
        LinearLayout container;
        /**
         * Constant state of the inflated background, captured once per holder so a fresh copy can
         * be restored on every bind; null when the layout sets none.
         */
        Drawable.ConstantState defaultBg;
        public ResultOptionViewHolder(@Nullable View itemView) {
            super(itemView);
            optionText = itemView.findViewById(R.id.optionsItem);
            circleText = itemView.findViewById(R.id.tvCircle);
            container = itemView.findViewById(R.id.Ll_optionlay);
            defaultBg = container.getBackground() == null ? null : container.getBackground().getConstantState();
        }
    }
}
