/*
 * Shows each StudentItem as a card with name, class and photo, and lets the user pick which
 * siblings to log in as. An item whose status is "2" is selectable: a tap flips its selected flag,
 * shows or hides the tick, adds or removes its student id in the adapter-wide selectedIds list,
 * and passes that list's toString to the ChildSelectionListener. Any other status greys the card,
 * and a tap opens a dialog that offers a dial button when a school phone number is present. Each
 * view holder keeps its layout's card color so that a recycled card can be restored after it was
 * greyed.
 */
package com.pridevio.worldone.MobileLogin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.pridevio.worldone.R;
import com.pridevio.worldone.views.CircularImageView;

import java.util.ArrayList;

/**
 * To Display the List of Siblings present with the same mobile number.
 */
public class ChildAdapter extends RecyclerView.Adapter<ChildAdapter.ChildViewHolder> {
    /**
     * Used for resources, the inactive-student dialog, Glide loads and starting the dial intent.
     */
    Context context;
    /**
     * Kept by reference, not copied. Each item's selected flag lives here, which is why a rebound
     * card shows the right tick.
     */
    ArrayList<StudentItem> items;
    /**
     * Told the current selection after every tap on an active card, so it must be non-null before
     * any such tap.
     */
    private ChildSelectionListener listener;

    public ChildAdapter(Context context,ArrayList<StudentItem> items,ChildSelectionListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Converts dp to pixels with the screen density and drops the fraction: 6 dp is 12 px at
     * density 2.0 and 9 px at density 1.5.
     */
    protected int dpToPixels(int dp) {
        float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources()
                .getDisplayMetrics());
        return (int) pixels;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
    /**
     * Implementing the selection functionality of the child Cards.
     * */
    final ArrayList<String> selectedIds = new ArrayList<>();
    /**
     * Sets all per-row state on each bind, including tick, background color and click listener,
     * because a recycled holder still carries the state of the row it showed before. The
     * selectedIds list is shared by all rows, so it collects ids from every card.
     */
    @Override
    public void onBindViewHolder(final ChildViewHolder holder, final int position) {
        StudentItem item = items.get(position);
        final String studentId = items.get(position).getStudentId();
        holder.name.setText(items.get(position).getName());
        holder.classText.setText(items.get(position).getClassName());
        holder.statusText.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the tick's space in the layout, so the card does not
        // shift when the tick appears.
        holder.tick.setVisibility(item.isSelected() ? View.VISIBLE : View.INVISIBLE);

        // Any status other than the string "2" counts as inactive. Because equals is called on the
        // status, it must not be null.
        if (!items.get(position).getStatus().equals("2")) {
            holder.statusText.setText("Inactive");
            holder.card.setCardBackgroundColor(context.getResources().getColor(R.color.btn_gray));
            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(context);
                    alert.setTitle("Alert!!");
                    alert.setMessage("You Cannot Login with Inactive Student.\nPlease Contact School Admin.");
                    // The number is read when the card is tapped, not when it is bound, and equals
                    // is called on it, so it must be non-null. Both the literal text "null" and an
                    // empty string mean there is no number, and then no Call Now button is added.
                    final String phone = items.get(position).getSchoolTel();
                    if (!phone.equals("null") && !phone.equals("")) {
                        alert.setPositiveButton("Call Now", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // ACTION_DIAL opens the dialer with the number filled in and
                                // leaves placing the call to the user.
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:" + phone));
                                context.startActivity(intent);
                            }
                        });
                    }
                    alert.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    alert.show();
                }
            });

        }else {
            holder.statusText.setVisibility(View.INVISIBLE);
            // Restores the layout's own card color saved in the holder, which undoes grey left by
            // an inactive row this holder showed before.
            holder.card.setCardBackgroundColor(holder.defaultCardColor);
            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flips the flag first and then branches on its new value. For example, if 205
                    // is already chosen, tapping the unselected card with id 101 sets it true,
                    // shows the tick and reports "[205, 101]". Tapping it again removes 101 and
                    // reports "[205]".
                    item.setSelected(!item.isSelected());

                    if(item.isSelected()){
                        item.setSelected(true);
                        holder.tick.setVisibility(View.VISIBLE);
                        selectedIds.add(studentId);
                        listener.onSelectionChanged(selectedIds.toString());
                    }else {
                        holder.tick.setVisibility(View.INVISIBLE);
                        // remove(Object) removes the first entry equal to this id.
                        selectedIds.remove(studentId);
                        item.setSelected(false);
                        listener.onSelectionChanged(selectedIds.toString());
                        holder.tick.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }

        // Glide loads the photo URL into the round image, fitted to center, and shows the duser
        // drawable while it loads.
        RequestBuilder request = (RequestBuilder) ((RequestBuilder) Glide.with(context).load(items.get(position).getPhotoUrl()).fitCenter()).placeholder(R.drawable.duser);
        request.into(holder.photo);
        // The elevations are given in dp and converted, so cards look alike across screen
        // densities.
        holder.card.setMaxCardElevation(dpToPixels(30));
        holder.card.setCardElevation(dpToPixels(6));
    }

    @Override
    public ChildViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ChildViewHolder holder = null;
        // Inflated with attachToRoot set to false because RecyclerView attaches item views itself.
        holder = new ChildViewHolder( LayoutInflater.from(parent.getContext()).inflate(R.layout.childsselect_item, parent, false));
        return holder;
    }
    public class ChildViewHolder extends RecyclerView.ViewHolder{
        TextView name,classText,statusText;
        ImageView tick;
        CardView card;
        ColorStateList defaultCardColor;
        CircularImageView photo;
        public ChildViewHolder(View view){
            super(view);
            name = (TextView)view.findViewById(R.id.tvChildName);
            classText = (TextView)view.findViewById(R.id.tvChildClass);
            photo = (CircularImageView)view.findViewById(R.id.cvImg);
            tick = (ImageView)view.findViewById(R.id.ivTick);
            card = (CardView)view.findViewById(R.id.cardViewClick);
            // Read right after the lookup, before any bind can grey the card, so it holds the
            // color set in the layout.
            defaultCardColor = card.getCardBackgroundColor();
            statusText = (TextView) view.findViewById(R.id.tvStudentStatus);
        }
    }
}
