/*
 * Turns each EventDetail into a list row with a first-letter badge and one nested text line for
 * each non-empty note, inflating every row fresh and using the position as the item id.
 */
package com.pridevio.worldone.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridevio.worldone.R;
import com.pridevio.worldone.f.EventDetail;
import com.pridevio.worldone.views.RoundedLetterView;

import java.util.ArrayList;

// One day's homework: a row per subject (startTime) with its homework (endTime) and
// classwork (notes) texts, laid out as Parent_Homework lays out its subjects.
public class AssignmentAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    ArrayList<EventDetail> items;

    public AssignmentAdapter(Context context, ArrayList<EventDetail> items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a fresh row is inflated each time, so note lines added to the
        // inner layout never build up from an earlier binding.
        View row = inflater.inflate(R.layout.p_homework_listitem1, parent, false);
        RoundedLetterView letterView = row.findViewById(R.id.rlv_name_view);
        TextView subjectView = row.findViewById(R.id.textViewTitle);
        LinearLayout notesLayout = row.findViewById(R.id.linear_scroll_third);

        EventDetail item = items.get(position);
        String subject = item.getStartTime();
        subjectView.setText(subject);
        // An empty subject gets the letter "A"; otherwise the badge is the first character in
        // upper case, so "maths" gives "M".
        letterView.setTitleText(subject.length() == 0 ? "A" : subject.substring(0, 1).toUpperCase());
        // The homework text comes before the classwork text, and an empty one adds no line, so a
        // row has zero, one or two note lines.
        for (String note : new String[]{item.getEndTime(), item.getNotes()}) {
            if (!note.isEmpty()) {
                View noteRow = inflater.inflate(R.layout.p_homework_listitem2, notesLayout, false);
                ((TextView) noteRow.findViewById(R.id.textViewItemName)).setText(note);
                notesLayout.addView(noteRow);
            }
        }
        return row;
    }
}
