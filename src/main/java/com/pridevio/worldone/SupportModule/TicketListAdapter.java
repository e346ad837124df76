/*
 * Lists support tickets and lets the user narrow them with a text filter, open one, or open its
 * attachment. Two lists back it. tickets is what is shown and is the caller's own list object.
 * allTickets is a private snapshot taken in the constructor or in setTickets, and filter rebuilds
 * tickets from it. Each row binds ProfileData fields to its views and loads a picture with Glide.
 * A tap opens ViewPSupport_Ticket with the ticket id and view mode, and the download icon opens
 * Showcase_image_gallery when an attachment name is set.
 */
package com.pridevio.worldone.SupportModule;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.pridevio.worldone.R;
import com.pridevio.worldone.Showcase_image_gallery;
import com.pridevio.worldone.views.CircularImageView;

import java.util.ArrayList;
import java.util.Locale;

public class TicketListAdapter extends RecyclerView.Adapter<TicketListAdapter.TicketViewHolder> {

    ArrayList<ProfileData> tickets;
    String  viewMode;
    Context context;
    ArrayList<String> imageUrls = new ArrayList<>();

    public TicketListAdapter(Context context, ArrayList<ProfileData> tickets, String mode) {
        this.context = context;
        this.tickets = tickets;
        this.viewMode = mode;
        // Field initializers run before the constructor body, so allTickets, declared below,
        // already exists here. It receives the list's contents and is a separate list from
        // tickets.
        allTickets.addAll(tickets);
    }

    private ArrayList<ProfileData> allTickets = new ArrayList<ProfileData>();

    /**
     * Performs a case-insensitive substring search over comments, date, filePath and title, with
     * both sides lowercased in the default locale. Empty text restores every snapshot item. For
     * example, "FEE" becomes "fee" and keeps an item whose title is "School fee delay".
     */
    public void filter(String text) {
        text = text.toLowerCase(Locale.getDefault());
        // Clears the shown list in place. This is the same object the caller passed in or set, so
        // the caller sees the filtered contents too.
        tickets.clear();
        if (text.length() == 0) {
            ((ArrayList<ProfileData>) tickets).addAll(allTickets);
        } else {

            for (ProfileData itemVO : allTickets) {

                if (itemVO.getComments().toLowerCase(Locale.getDefault()).contains(text) ||
                        itemVO.getDate().toLowerCase(Locale.getDefault()).contains(text) ||
                        itemVO.getFilePath().toLowerCase(Locale.getDefault()).contains(text) ||
                        itemVO.getTitle().toLowerCase(Locale.getDefault()).contains(text))
                {
                    tickets.add(itemVO);
                }
            }
        }
        // Refreshes the whole list, since any set of rows can disappear or reappear.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder( TicketViewHolder holder,  int pos) {
        // The listeners below look up tickets at this index when tapped, not the item bound at
        // this moment.
        final int position = pos;
        holder.studentName.setText(tickets.get(position).getDate());
        holder.className.setText(tickets.get(position).getComments());
        holder.description.setText(tickets.get(position).getSubjectId());
        holder.date.setText(tickets.get(position).getFilePath());
        holder.issue.setText(tickets.get(position).getTitle());
        holder.date.setText(tickets.get(position).getFilePath());

        // category holds the avatar picture URL, createdDate holds the attachment name, and
        // imageUrl holds the attachment base path handed to the gallery.
        String imageUrl = tickets.get(position).getCategory();
        String fileUrl = tickets.get(position).getCreatedDate();
        String filePath = tickets.get(position).getImageUrl();

        imageUrls.add(tickets.get(position).getCreatedDate());
        Log.e("SupportdownloadFile",tickets.get(position).getCreatedDate());

        // Loads the picture as a bitmap into the circular view and shows the duser drawable as a
        // placeholder until it arrives.
        RequestBuilder<Bitmap> imageRequest = com.bumptech.glide.Glide.with(context).asBitmap().load(imageUrl).placeholder(R.drawable.duser);
        imageRequest.into(new com.bumptech.glide.request.target.BitmapImageViewTarget(holder.studentImage) {
            @Override
            protected void setResource(Bitmap resource) {
                super.setResource(resource);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ViewPSupport_Ticket reads "id" as the ticket id, taken here from subjectName,
                // and "view" to decide which buttons to show and where Back leads.
                context.startActivity(new Intent(context,ViewPSupport_Ticket.class).putExtra("view",viewMode)
                .putExtra("id",tickets.get(position).getSubjectName()));
            }
        });


        // The icon is hidden when there is no attachment name. Visibility is set in both branches
        // because recycled rows keep their last state.
        if (fileUrl.equals("") || fileUrl.isEmpty()){
            holder.downloadButton.setVisibility(View.GONE);
        } else {
            holder.downloadButton.setVisibility(View.VISIBLE);
        }

        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v)
            {

                Intent imageGallery = new Intent(context, Showcase_image_gallery.class);
                // The gallery gets the attachment name and its base path as separate extras.
                imageGallery.putExtra("images", tickets.get(position).getCreatedDate())
                        .putExtra("Image_url", filePath)
                        .putExtra("title_head", "TICKET IMAGE")
                        .putExtra("title", tickets.get(position).getTitle());
                v.getContext().startActivity(imageGallery);

            }
        });

    }

    @Override
    public int getItemCount() {
        return tickets.size();
    }



    @Override
    public TicketViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.support_ticket_item, parent, false);
        return new TicketViewHolder(v);
    }

    public class TicketViewHolder extends RecyclerView.ViewHolder {

        CircularImageView studentImage;
        TextView studentName, date, className, issue, description;
        ImageView downloadButton;

        public TicketViewHolder(View itemView) {
            super(itemView);

            studentImage = (CircularImageView) itemView.findViewById(R.id.cirImageView);
            studentName = (TextView) itemView.findViewById(R.id.tv_studentName);
            date = (TextView) itemView.findViewById(R.id.tv_date);
            className = (TextView) itemView.findViewById(R.id.tv_classname);
            issue = (TextView) itemView.findViewById(R.id.tv_issue);
            description = (TextView) itemView.findViewById(R.id.tv_desc);
            downloadButton = (ImageView) itemView.findViewById(R.id.download);
        }
    }

    /**
     * Shows blist itself and re-snapshots its contents, so a later filter clears and refills
     * blist.
     */
    public void setTickets(final ArrayList<ProfileData> blist) {
        allTickets.clear();
        tickets = blist;
        allTickets.addAll(blist);
        notifyDataSetChanged();
    }
}
