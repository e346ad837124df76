/*
 * Binds a list of FeeItem objects to fee_listitem rows in a ListView. Each row shows the term,
 * total and balance, a PAID or UNPAID status, a nested list of sub-items through
 * FeeSubListAdapter, and a pay button. A click on a payable row is forwarded to the PayNowListener
 * set through setPayListener. Row views are reused through a ViewHolder stored in the view tag.
 */
package com.pridevio.worldone.FeeModuleNew;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;

import com.pridevio.worldone.R;

import java.util.ArrayList;

public class FeeAdapter extends BaseAdapter {
    ArrayList<FeeItem> feeItems;
    Context context;
    FeeAdapter.PayNowListener payListener;

    static {
        // Runs once when the class loads. It lets vector drawables referenced from resources be
        // used on older Android versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }


    public interface PayNowListener {
        /**
         * Implemented by the hosting screen to start a payment for the clicked row. It receives
         * the position plus six string fields of that FeeItem.
         */
        void onPayNow(int position,String name,String feeStructureMasterId,String pfiMasterId,String ptiId,String tuid,String termId);
    }

    public void setPayListener(final PayNowListener payNowListener) {
        this.payListener = payNowListener;
    }

    public FeeAdapter(Context context, ArrayList<FeeItem> feeItems) {
        this.context = context;
        this.feeItems = feeItems;
    }

    @Override
    public int getCount() {
        return feeItems.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the FeeItem.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        View v = null;
        final FeeAdapter.ViewHolder viewHolder1;

        // A new row is inflated and its child views are cached in a ViewHolder only when no
        // recycled view is offered. Otherwise, the holder is read back from the tag.
        if (convertView == null) {
            viewHolder1 = new FeeAdapter.ViewHolder();
            LayoutInflater layoutInflater = LayoutInflater.from(context);


            v = layoutInflater.inflate(R.layout.fee_listitem, viewGroup, false);

            viewHolder1.termView = (TextView) v.findViewById(R.id.term);
            viewHolder1.amountView = (TextView) v.findViewById(R.id.amount);
            viewHolder1.statusView = (TextView) v.findViewById(R.id.status);
            viewHolder1.totalAmountView = (TextView) v.findViewById(R.id.total_amount);
            viewHolder1.balanceView = (TextView) v.findViewById(R.id.balance);
            viewHolder1.payNowButton = v.findViewById(R.id.paynow);
            viewHolder1.feeInfoList = v.findViewById(R.id.feeInfo);

            v.setTag(viewHolder1);
        } else {
            v = convertView;
            viewHolder1 = (FeeAdapter.ViewHolder) convertView.getTag();
        }

        viewHolder1.termView.setText(feeItems.get(position).getName());
        // The total column shows getSubject and the balance column shows getCategory, each
        // prefixed with the rupee sign.
        viewHolder1.totalAmountView.setText("\u20B9 " + feeItems.get(position).getSubject());
        viewHolder1.balanceView.setText("\u20B9 " + feeItems.get(position).getCategory());

        // If getBalance is "No", the status depends only on code "2" (UNPAID), and the button is
        // hidden. Otherwise the button is shown: code "2" gives a yellow "PAY NOW" and any other
        // code gives a grey "PAID". For example, balance "Yes" with code "2" gives UNPAID and PAY
        // NOW.
        if (feeItems.get(position).getBalance().equals("No")){

            if (feeItems.get(position).getCode().equals("2")) {
                viewHolder1.statusView.setText("UNPAID");
            } else {
                viewHolder1.statusView.setText("PAID");
            }
            viewHolder1.payNowButton.setVisibility(View.GONE);

        } else {
            if (feeItems.get(position).getCode().equals("2")){
                viewHolder1.statusView.setText("UNPAID");
                viewHolder1.payNowButton.setVisibility(View.VISIBLE);
                viewHolder1.payNowButton.setText("PAY NOW");
                viewHolder1.payNowButton.setBackgroundColor(Color.parseColor("#ffc300"));

            } else {
                viewHolder1.statusView.setText("PAID");
                viewHolder1.payNowButton.setVisibility(View.VISIBLE);
                viewHolder1.payNowButton.setText("PAID");
                viewHolder1.payNowButton.setBackgroundColor(Color.parseColor("#777777"));
            }
        }

        // A fresh sub-adapter is built on every bind, so the nested list always matches the
        // current position, even in a recycled row.
        FeeSubListAdapter feeSubListAdapter=new FeeSubListAdapter(context,feeItems.get(position).getSubItems());
        viewHolder1.feeInfoList.setAdapter(feeSubListAdapter);

        viewHolder1.payNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // The button's current label decides the action: only "PAY NOW" reaches the
                    // listener, and any other label shows the no-dues toast.
                    if (viewHolder1.payNowButton.getText().toString().equals("PAY NOW")) {

                        // Arguments go in this order: name gets getCategory, feeStructureMasterId
                        // gets getTerm, both pfiMasterId and ptiId get getName, tuid gets getDate
                        // and termId gets getTermId. A listener must be set first, or the call
                        // throws and the catch only prints the trace.
                        payListener.onPayNow(position,feeItems.get(position).getCategory(),feeItems.get(position).getTerm(),feeItems.get(position).getName(),feeItems.get(position).getName(),feeItems.get(position).getDate(),feeItems.get(position).getTermId());
                    } else {
                        Toast.makeText(context, "You don\'t have any  dues", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });

        return v;
    }

    /**
     * Holds the row's child views found at inflation time, so getView can rebind without calling
     * findViewById again.
     */
    static class ViewHolder {
        TextView termView, amountView, statusView, totalAmountView,balanceView;
        Button payNowButton;
        ListView feeInfoList;
    }
}
