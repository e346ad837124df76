/*
 * Renders ticket comments as rows of a header line above a body text, read from ProfileData items
 * whose fields are reused for comment data. ViewPSupport_Ticket puts the commenter's first name in
 * date, the comment's custom date in filePath and the comment text in title, then hands over the
 * list, which the adapter holds by reference.
 */
package com.pridevio.worldone.SupportModule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.worldone.R;

import java.util.ArrayList;

public class CommentListAdapter extends RecyclerView.Adapter<CommentListAdapter.CommentViewHolder> {

    ArrayList<ProfileData> comments;
    Context context;

    public CommentListAdapter(ViewPSupport_Ticket context, ArrayList<ProfileData> comments) {
        this.context = context;
        this.comments = comments;
    }

    @Override
    public void onBindViewHolder( CommentViewHolder holder, int position) {
        // The header is the name followed by the date in parentheses: date A and filePath d1 give
        // "A (d1)".
        holder.nameText.setText(comments.get(position).getDate() + " (" + comments.get(position).getFilePath() + ")");
        holder.commentText.setText(comments.get(position).getTitle());
    }

    @Override
    public CommentViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.support_comment_item, parent, false);
        return new CommentViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    public class CommentViewHolder extends RecyclerView.ViewHolder {

        TextView nameText, commentText;

        public CommentViewHolder(View itemView) {
            super(itemView);

            commentText = (TextView) itemView.findViewById(R.id.tv_comment);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
        }

    }
}
