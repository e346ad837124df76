/*
 * Feeds an ExpandableListView from a caller-owned list of EventGroup objects. Each group gives a
 * header row through getTitle, and each group's EventDetail items give the two-line child rows.
 * Row views come from the platform's simple list layouts and are reused when passed back in. Group
 * and child ids are plain positions.
 */
package com.pridevio.worldone.calenderModule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.pridevio.worldone.f.EventDetail;

import java.util.ArrayList;

// Calendar events by group: the group's title, then one row per event with its label and title
// (location, before the type after the comma) and its description (priority).
public class ExpandableEventsAdapter extends BaseExpandableListAdapter {
    private LayoutInflater inflater;
    /**
     * Held by reference, so the caller's changes show after notifyDataSetChanged.
     */
    ArrayList<EventGroup> groups;

    public ExpandableEventsAdapter(Context context, ArrayList<EventGroup> groups) {
        inflater = LayoutInflater.from(context);
        this.groups = groups;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // getItems must not be null for any group; an empty list gives a header with no children.
        return groups.get(groupPosition).getItems().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getItems().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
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
            convertView = inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(groups.get(groupPosition).getTitle());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        EventDetail event = groups.get(groupPosition).getItems().get(childPosition);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(event.getLocation().split(",")[0]);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(event.getPriority());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are selectable, so child-click listeners on the list receive taps.
        return true;
    }
}
