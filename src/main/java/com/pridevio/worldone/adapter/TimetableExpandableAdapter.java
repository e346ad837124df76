/*
 * Feeds an ExpandableListView from a list of Section objects. Group counts and header rows come
 * from the day list, and child counts and period rows come from each day's entries. Both kinds of
 * row use the platform's built-in list layouts. The list is held by reference, so the caller's
 * changes appear after notifyDataSetChanged.
 */
package com.pridevio.worldone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.pridevio.worldone.f.Link;
import com.pridevio.worldone.f.Section;

import java.util.ArrayList;

// The class timetable: one group per day, one child per period. A period's Link holds the
// subject in url, the teacher in label, the start time in type and the end time in icon.
public class TimetableExpandableAdapter extends BaseExpandableListAdapter {
    private LayoutInflater inflater;
    ArrayList<Section> days;

    public TimetableExpandableAdapter(Context context, ArrayList<Section> days) {
        inflater = LayoutInflater.from(context);
        this.days = days;
    }

    @Override
    public int getGroupCount() {
        return days.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return days.get(groupPosition).getEntries().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return days.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return days.get(groupPosition).getEntries().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so an id names the same day only while the day list keeps its
        // order.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only the platform layout's text1 view is used, so a recycled view needs no holder.
            convertView = inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(days.get(groupPosition).getTitle());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        Link period = days.get(groupPosition).getEntries().get(childPosition);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(period.getUrl());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(period.getLabel() + "   " + period.getType() + " - " + period.getIcon());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are selectable, so child-click listeners on the list receive taps on periods.
        return true;
    }
}
