/*
 * Presents homework sections as an expandable list in which each SectionGroup header is one group
 * and all of that group's items render together inside one nested list child. getGroupView builds
 * the header and restores its open or closed look from expandedGroups, which the header's touch
 * listener updates. getChildView builds the single child, whose AssignmentAdapter shows every item
 * of the group. Because getChildrenCount is always 1, a group's items never become separate
 * children of the outer list.
 */
package com.pridevio.worldone.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridevio.worldone.ExpandableHeightListView;
import com.pridevio.worldone.R;
import com.pridevio.worldone.activities.AssignmentAdapter;
import com.pridevio.worldone.f.SectionGroup;

import java.util.ArrayList;

public class HomeworkExpandableAdapter extends BaseExpandableListAdapter {
    private LayoutInflater inflater;
    ArrayList<SectionGroup> groups;
    Context context;
    /**
     * Groups whose header section is currently shown open; contains and remove match by
     * SectionGroup.equals, and this state lives only in the adapter, so it is lost when a new
     * adapter is created.
     */
    ArrayList<SectionGroup> expandedGroups = new ArrayList<>();

    public HomeworkExpandableAdapter(Context con, ArrayList<SectionGroup> group) {
        inflater = LayoutInflater.from(con);
        context = con;
        groups = group;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public Object getChild(int arg0, int arg1) {

        // The child index is ignored and the group's whole item list is returned, which fits the
        // single child each group has.
        return groups.get(arg0).getItems();
    }

    @Override
    public long getChildId(int arg0, int arg1) {

        // With one child per group the child index is always 0 here.
        return arg1;
    }

    @Override
    public View getChildView(int grp, int arg1, boolean ard2, View arg3, ViewGroup arg4) {

            // convertView is not reused: each call inflates a fresh layout and builds a fresh
            // AssignmentAdapter, so the nested list is rebuilt whenever the child is redrawn.
            ArrayList children = groups.get(grp).getItems();
            Log.e("childchild", children.size()+"    "+grp);
            View inflater = this.inflater.inflate(R.layout.child_main_layout_hw_assgn, arg4, false);
            ExpandableHeightListView rv_child = inflater.findViewById(R.id.list);
            AssignmentAdapter assignmentAdapter = new AssignmentAdapter(context, children);
            rv_child.setAdapter(assignmentAdapter);

        return inflater;
    }

    @Override
    public int getChildrenCount(int childPosition) {
        // Exactly one child per group, holding the nested list of all its items; an empty group
        // still gets one child row whose list is empty.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        Log.i("Parent", groupPosition + "=  getGroup ");

        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final SectionGroup group = groups.get(groupPosition);
        // A new header is inflated on every call instead of reusing convertView, which is why the
        // expanded look is re-applied from expandedGroups just below.
        convertView = this.inflater.inflate(R.layout.p_homewrk_listitem, parent, false);
        try {
            ((TextView) convertView.findViewById(R.id.textViewName)).setText(group.getTitle());
        } catch (Exception e) {
            e.printStackTrace();
        }
        final RelativeLayout linearFirst = (RelativeLayout) convertView.findViewById(R.id.linearFirst);
        final ImageView imageFirstArrow = convertView.findViewById(R.id.imageFirstArrow);
        final LinearLayout linear_scroll = convertView.findViewById(R.id.linear_scroll);

        // Groups missing from expandedGroups draw collapsed with the right arrow and linear_scroll
        // hidden; members draw with the down arrow and linear_scroll visible.
        if (!expandedGroups.contains(group)) {
            linear_scroll.setVisibility(View.GONE);
            imageFirstArrow.setImageResource(R.drawable.ic_right_arrow);
        } else {
            linear_scroll.setVisibility(View.VISIBLE);
            imageFirstArrow.setImageResource(R.drawable.ic_down_arrow);
        }
        // Toggles the group in expandedGroups and updates the arrow and linear_scroll on this view
        // directly, so the change shows without a data refresh.
        linearFirst.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (!expandedGroups.contains(group)) {
                    expandedGroups.add(group);
                    imageFirstArrow.setImageResource(R.drawable.ic_down_arrow);
                    linear_scroll.setVisibility(View.VISIBLE);
                } else {
                    expandedGroups.remove(group);
                    imageFirstArrow.setImageResource(R.drawable.ic_right_arrow);
                    linear_scroll.setVisibility(View.GONE);
                }
                // Returning false leaves the touch unconsumed, so the list's own click and expand
                // handling still receives it.
                return false;
            }
        });
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }

    @Override
    public boolean isEmpty() {
        // A null group list counts as empty here instead of throwing.
        return groups == null || groups.isEmpty();
    }

    @Override
    public void notifyDataSetChanged() {
        // Only forwards to the base class; expandedGroups is not cleared, so groups that compare
        // equal stay open across a refresh.
        super.notifyDataSetChanged();
    }
}
