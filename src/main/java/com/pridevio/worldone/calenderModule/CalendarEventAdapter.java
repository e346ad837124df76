/*
 * Binds each calendar Event's EventDetail payload into a list row. The location text is split on a
 * comma: the part before it becomes the row title and the part after it is a type code that picks
 * the colour marker. The priority text fills an optional second line, and a subject of "2"
 * switches the row to a filled, white-text style. The activity swaps in new lists through
 * updateEvents and moves the highlight through highlightDate; both refresh every row.
 */
package com.pridevio.worldone.calenderModule;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.github.sundeepk.compactcalendarview.domain.Event;
import com.pridevio.worldone.R;
import com.pridevio.worldone.f.EventDetail;

import java.util.List;

public class CalendarEventAdapter extends RecyclerView.Adapter<CalendarEventAdapter.EventViewHolder> {

    /**
     * Used to look up the marker drawables; updateEvents can replace it.
     */
    Context context;


    /**
     * Rendered as given. Each element's getData() must be an EventDetail or the casts in
     * onBindViewHolder and highlightDate throw.
     */
    public List<Event> events;

    public class EventViewHolder extends RecyclerView.ViewHolder {
        TextView titleView,descriptionView;
        View colorView;
        LinearLayout containerView;

        public EventViewHolder(View convertView) {
            super(convertView);
            titleView = (TextView) convertView.findViewById(R.id.event_description);
            colorView = (View) convertView.findViewById(R.id.event_color);
           containerView=(LinearLayout)convertView.findViewById(R.id.linear);
            descriptionView=(TextView)convertView.findViewById(R.id.tvDescription);
        }
    }

    public CalendarEventAdapter(Context context, List<Event> events) {
        this.events=events;
        this.context=context;
    }


    @Override
    public void onBindViewHolder(@NonNull EventViewHolder holder, int position) {
        Event calendarEvent = events.get(position);
        EventDetail data = (EventDetail) events.get(position).getData();
        // An empty priority hides the line with GONE so it takes no space. A null priority would
        // throw here.
        if(!data.getPriority().equals("")){
            holder.descriptionView.setVisibility(View.VISIBLE);
            holder.descriptionView.setText(data.getPriority());
        }
        else {
            holder.descriptionView.setVisibility(View.GONE);
        }

        // Example: location "<dd-MMM-yyyy>\nExam - Maths,4" gives the title "<dd-MMM-yyyy>\nExam -
        // Maths" and the type code "4", which selects the blue marker.
        holder.titleView.setText(data.getLocation().split(",")[0]);
        // Codes 1 to 4 match the four event types built by the activity. Any other code leaves
        // whatever background the recycled view already had.
        if(data.getLocation().split(",")[1].equals("1")){
            holder.colorView.setBackground(context.getResources().getDrawable(R.drawable.event_shape_yellow));
        }else if(data.getLocation().split(",")[1].equals("2")){
            holder.colorView.setBackground(context.getResources().getDrawable(R.drawable.event_shape_red));
        }else if(data.getLocation().split(",")[1].equals("3")){
            holder.colorView.setBackground(context.getResources().getDrawable(R.drawable.event_shape_green));
        }else if(data.getLocation().split(",")[1].equals("4")){
            holder.colorView.setBackground(context.getResources().getDrawable(R.drawable.event_shape_blue));
        }
        // Both branches set the container colour and both text colours, so a recycled row never
        // keeps the previous item's style.
        if (data.getSubject().equals("2")) {
            holder.containerView.setBackgroundColor(calendarEvent.getColor());
            holder.titleView.setTextColor(Color.WHITE);
            holder.descriptionView.setTextColor(Color.WHITE);
        } else {
            holder.containerView.setBackgroundColor(Color.TRANSPARENT);
            holder.titleView.setTextColor(Color.parseColor("#0f243f"));
            holder.descriptionView.setTextColor(Color.parseColor("#0f243f"));
        }


    }


    @NonNull
    @Override
    public EventViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.calendar_event_list_item, parent, false);
        final EventViewHolder vh = new EventViewHolder(v);

        return vh;
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    @Override
    public void onViewRecycled(@NonNull EventViewHolder holder) {
        super.onViewRecycled(holder);
    }

    /**
     * Stores the list reference it is given and rebinds every row.
     */
    public void updateEvents(Context context,List<Event> events) {
        this.context = context;
        this.events = events;
        notifyDataSetChanged();
    }

    // Marks events on the clicked date as selected ("2"), the rest as normal ("1")
    public void highlightDate(int index, String dateClicked) {
        for (int i = 0; i < events.size(); i++) {
            EventDetail event = (EventDetail) events.get(i).getData();
            if (event.getRoom().equals(dateClicked)) {
                event.setSubject("2");
            } else {
                event.setSubject("1");
            }
            // Rewraps the updated detail in a new Event with the same colour and time, and puts it
            // back in the same slot of the shared list.
            Event triggerEvent = new Event(events.get(i).getColor(), events.get(i).getTimeInMillis(), event);
            events.set(i, triggerEvent);
        }
        notifyDataSetChanged();
    }

    @Override
    public void registerAdapterDataObserver(@NonNull RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
    }



}
