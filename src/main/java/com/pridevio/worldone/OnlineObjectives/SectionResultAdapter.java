/*
 * Binds each SectionResult into a row showing the title, question count, correct and incorrect
 * counts and percentage, all as unchanged text. A View button is shown only when viewFlag equals
 * yes. Tapping it opens QnsResultActivity with the row's section id in the extra
 * selected_section_id, started from the Context given to the constructor.
 */
package com.pridevio.worldone.OnlineObjectives;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.worldone.R;

import java.util.ArrayList;

public class SectionResultAdapter extends RecyclerView.Adapter<SectionResultAdapter.SectionResultViewHolder> {
    ArrayList<SectionResult> results;
    Context context;
    public SectionResultAdapter(Context context,ArrayList<SectionResult> results){
        this.context = context;
        this.results = results;
    }

    @NonNull
    @Override
    public SectionResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.section_result_item,parent,false);
        return new SectionResultViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SectionResultViewHolder holder, final int position) {
        holder.titleText.setText(results.get(position).getTitle());
        holder.questionCountText.setText(results.get(position).getQuestionCount());
        holder.correctCountText.setText(results.get(position).getCorrectCount());
        holder.incorrectCountText.setText(results.get(position).getIncorrectCount());
        holder.percentageText.setText(results.get(position).getPercentage());

        // Both branches are needed because rows are recycled: a row hidden for one section must be
        // shown again for the next, and the other way round.
        if (results.get(position).getViewFlag().equals("yes")){
            holder.viewButton.setVisibility(View.VISIBLE);
        }else{
            holder.viewButton.setVisibility(View.GONE);
        }
        // The listener is set on every bind, even when the button is hidden, and it uses this
        // bind's position to look up the section id on tap.
        holder.viewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This Intent carries no new-task flag, so the constructor's Context has to be one
                // that can start activities that way, such as an Activity.
                context.startActivity(new Intent(context,QnsResultActivity.class).putExtra("selected_section_id",results.get(position).getSectionId()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    public class SectionResultViewHolder extends RecyclerView.ViewHolder{
        TextView titleText,questionCountText,correctCountText,incorrectCountText,percentageText;
        Button viewButton;
        public SectionResultViewHolder(@Nullable View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tvSectionsTitle);
            questionCountText = itemView.findViewById(R.id.tvQnsCount);
            correctCountText = itemView.findViewById(R.id.tvCorrectAnsCount);
            incorrectCountText = itemView.findViewById(R.id.tvIncorrectCount);
            percentageText = itemView.findViewById(R.id.tvPercentage);
            viewButton = itemView.findViewById(R.id.btnView);
        }
    }
}
