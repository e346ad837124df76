/*
 * Adapts a fixed snapshot of child profiles to item views: getCount and getItem index into the
 * copied list, and getView reuses a recycled view when one is passed in, inflating the caller's
 * layout only otherwise.
 */
package com.pridevio.worldone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pridevio.worldone.R;
import com.pridevio.worldone.f.UserProfile;

import java.util.ArrayList;

// The children to switch between on the dashboard: each item shows the child's photo and name,
// or an add icon for the "ADD" item (photo "add").
public class StudentAdapter2 extends BaseAdapter {
    LayoutInflater inflater;
    Context context;
    int layoutResId;
    ArrayList<UserProfile> students;

    String caption;

    /**
     * The list is copied, so later changes to the caller's list don't appear until a new adapter
     * is made; the given layout must contain cvImg and tvChildName.
     */
    public StudentAdapter2(Context context, int layoutResourceId, ArrayList<UserProfile> students, String caption) {
        this.context = context;
        this.students = new ArrayList<>(students); // the children shown when the overlay opened
        this.layoutResId = layoutResourceId;
        this.caption = caption;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return students.size();
    }

    @Override
    public Object getItem(int i) {
        return students.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, parent, false);
        }
        ImageView photo = convertView.findViewById(R.id.cvImg);
        TextView name = convertView.findViewById(R.id.tvChildName);
        UserProfile student = students.get(position);
        // The name text comes from getAvatar.
        name.setText(student.getAvatar());
        // getPhoto must not be null, since equals is called on it; any other value goes to Glide,
        // which shows duser until the image loads.
        if (student.getPhoto().equals("add")) {
            photo.setImageResource(android.R.drawable.ic_input_add);
        } else {
            Glide.with(context)
                    .load(student.getPhoto())
                    .placeholder(R.drawable.duser)
                    .into(photo);
        }
        return convertView;
    }
}
