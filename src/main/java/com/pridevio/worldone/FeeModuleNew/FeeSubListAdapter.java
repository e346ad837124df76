/*
 * Feeds a ListView with one row per FeeItem. Each row shows the fee name with its date reordered
 * from year-month-day to day/month/year, and the amount after a rupee sign. Rows are recycled
 * through a view holder kept in each row's tag.
 */
package com.pridevio.worldone.FeeModuleNew;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.pridevio.worldone.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FeeSubListAdapter extends BaseAdapter {
    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    ArrayList<FeeItem> feeItems;
    Context context;

    public FeeSubListAdapter(Context context, ArrayList<FeeItem> feeItems) {
        this.context = context;
        this.feeItems = feeItems;
    }

    @Override
    public int getCount() {
        return feeItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index, not the FeeItem; code that needs the entry must look it up in
        // feeItems.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FeeSubListViewHolder viewHolder;
        // With no recycled row, a new one is inflated and its two text views are cached in the
        // tag, so later reuse skips findViewById.
        if (convertView == null) {
            viewHolder = new FeeSubListViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.fee_sublist_item, parent, false);

            // populate view holder
            viewHolder.feeNameView = (TextView) convertView.findViewById(R.id.feeName);
            viewHolder.amountView = (TextView) convertView.findViewById(R.id.amount);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FeeSubListViewHolder) convertView.getTag();
        }

        // binds
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd");

        try {
            Date t = ft.parse(feeItems.get(position).getDate());
            // Reuses the same formatter with the display pattern, so the parsed year, month and
            // day are only reordered and joined with slashes.
            ft.applyPattern("dd/MM/yyyy");
            String date = ft.format(t);

            viewHolder.feeNameView.setText(feeItems.get(position).getName() + " ( " + date + " ) ");
        } catch (ParseException e) {
            e.printStackTrace();
            viewHolder.feeNameView.setText(feeItems.get(position).getName() + " ( " + feeItems.get(position).getDate() + " ) ");
        }

        // amount
        viewHolder.amountView.setText("₹ " + Integer.parseInt(feeItems.get(position).getAmount()));
        return convertView;
    }


    static class FeeSubListViewHolder {

        TextView feeNameView;
        TextView amountView;
    }

}
