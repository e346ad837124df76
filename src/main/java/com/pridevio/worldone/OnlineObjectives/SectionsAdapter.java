/*
 * Lists the sections of an online exam, each with its title, an answered/total count and a start
 * control. Tapping start opens SingleSectionActivity with the section's title, id, description and
 * image URL. It also passes the section's questions serialised to a JSON string, so the next
 * screen gets them through the Intent extras.
 */
package com.pridevio.worldone.OnlineObjectives;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.worldone.R;

import java.util.ArrayList;

public class SectionsAdapter extends RecyclerView.Adapter<SectionsAdapter.SectionViewHolder> {
    ArrayList<SectionItem> sections;
    Context context;

    public SectionsAdapter(Context context,ArrayList<SectionItem> sections){
        this.context = context;
        this.sections = sections;
    }

    @NonNull
    @Override
    public SectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.onlineexam_obj,parent,false);
        return new SectionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SectionViewHolder holder,final int position) {
        holder.titleText.setText(sections.get(position).getTitle());
        // Counts are joined as text, so an answered count of 3 and a total of 10 show as 3/10; a
        // null count shows as the word null.
        holder.countText.setText(sections.get(position).getAnsweredCount()+"/"+sections.get(position).getTotalQuestions());

                holder.startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FLAG_ACTIVITY_NEW_TASK lets the start succeed even when the Context is not an
                // Activity, and setFlags replaces any other flags on this Intent. The whole
                // questions array travels as one string extra rather than as a JSONArray.
                context.startActivity(new Intent(context,SingleSectionActivity.class)
                .putExtra("section_title",sections.get(position).getTitle())
                        .putExtra("section_id",sections.get(position).getSectionId())
                        .putExtra("description",sections.get(position).getDescription())
                        .putExtra("imageUrl",sections.get(position).getImageUrl())
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("QuestionsArray",sections.get(position).getQuestions().toString()));
            }
        });

    }

    @Override
    public int getItemCount() {
        return sections.size();
    }

    public class SectionViewHolder extends RecyclerView.ViewHolder {
        TextView startButton,countText,titleText;
        public SectionViewHolder(@Nullable View itemView) {
            super(itemView);
            startButton = itemView.findViewById(R.id.tvStart);
            countText = itemView.findViewById(R.id.tvQnsAnsCount);
            titleText = itemView.findViewById(R.id.tvSectionsTitle);
        }
    }

}
