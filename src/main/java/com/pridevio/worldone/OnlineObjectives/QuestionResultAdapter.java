/*
 * Lists each question of a finished exam with its label, a status badge, an optional reference
 * image and a nested list of its options. The status text picks the badge colour. A non-empty
 * image URL is loaded into the image view through Glide; otherwise any earlier load on the
 * recycled view is cleared and the view hidden. On every bind the options JSON is parsed into
 * fresh QuestionResult objects and handed to a new ResultOptionsAdapter inside the row's own
 * RecyclerView.
 */
package com.pridevio.worldone.OnlineObjectives;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pridevio.worldone.R;

import java.util.ArrayList;

import org.json.JSONException;

public class QuestionResultAdapter extends RecyclerView.Adapter<QuestionResultAdapter.QuestionResultViewHolder> {
    ArrayList<QuestionResult> results;
    /**
     * Scratch fields reused by each bind; they keep whatever the last bound row put in them.
     */
    LinearLayoutManager layoutManager;
    ResultOptionsAdapter optionsAdapter;
    ArrayList<QuestionResult> options = new ArrayList<>();
    Context context;

    public QuestionResultAdapter(Context context, ArrayList<QuestionResult> results){
        this.context = context;
        this.results = results;
    }
    @NonNull
    @Override
    public QuestionResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.qnsresult,parent,false);
        return new QuestionResultViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull QuestionResultViewHolder holder, int position) {
        holder.questionText.setText(results.get(position).getQuestionText());
        holder.circleText.setText(results.get(position).getLabel());
        holder.statusText.setText(results.get(position).getStatus());
        // Any status other than the three checked leaves the badge with the colour from the
        // layout, or from the row this view showed before.
        if(results.get(position).getStatus().equals("Incorrect")){
            holder.statusText.setBackgroundColor(context.getResources().getColor(R.color.red));
        }else if(results.get(position).getStatus().equals("Missed")){
            holder.statusText.setBackgroundColor(context.getResources().getColor(R.color.blue));
        }else if(results.get(position).getStatus().equals("Correct")){
            holder.statusText.setBackgroundColor(context.getResources().getColor(R.color.green));
        }

        if(!results.get(position).getImageUrl().equals("")){
            holder.referenceImage.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .asBitmap()
                    .load(results.get(position).getImageUrl())
                    .into(holder.referenceImage);
        }else{
            // Clearing matters on recycled rows: without it, a pending load for a previous
            // question could still paint into this hidden view.
            Glide.with(context).clear(holder.referenceImage);
            holder.referenceImage.setVisibility(View.GONE);
        }
        // each question row gets its own list so other rows do not overwrite it
        options = new ArrayList<>();
        // Builds one QuestionResult per JSON option. An element missing any of the three keys
        // throws, is logged and skipped, so the nested list can be shorter than the JSON array.
        for(int j=0;j<results.get(position).getOptions().length();j++){
            try {
                QuestionResult results1 = new QuestionResult();
                String optionText = results.get(position).getOptions().getJSONObject(j).getString("option");
                String user_answer = results.get(position).getOptions().getJSONObject(j).getString("user_answer");
                String correct_answer = results.get(position).getOptions().getJSONObject(j).getString("correct_answer");
                results1.setOptionText(optionText);
                results1.setCorrectAnswer(correct_answer);
                results1.setUserAnswer(user_answer);
                options.add(results1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The layout manager and adapter are rebuilt after each option is parsed, always over
            // the same growing list. For four options the nested adapter is created four times,
            // and the last one holds all four.
            layoutManager = new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false);
            holder.optionsList.setLayoutManager(layoutManager);
            holder.optionsList.setHasFixedSize(true);
            optionsAdapter = new ResultOptionsAdapter(context,options);
            holder.optionsList.setAdapter(optionsAdapter);
        }

    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    public class QuestionResultViewHolder extends RecyclerView.ViewHolder {
        TextView questionText,circleText,statusText;
        RecyclerView optionsList;
        ImageView referenceImage;
        public QuestionResultViewHolder(@Nullable View itemView) {
            super(itemView);
            questionText = itemView.findViewById(R.id.tvQns);
            optionsList = itemView.findViewById(R.id.rvResultOptions);
            circleText = itemView.findViewById(R.id.tvCircle);
            referenceImage = itemView.findViewById(R.id.ivQnsRef);
            statusText = itemView.findViewById(R.id.tvQnsStatus);

        }
    }

}
