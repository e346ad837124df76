/*
 * Binds each Announcement in feeItems to a fee row showing term, amounts, paid state, due date and
 * discount offer, and forwards pay clicks to the PaymentListener from setPaymentListener.
 * Announcement fields carry fee data: getTag is the total, getTag minus getCategory the row
 * amount, getAuthor the pending fee, getImageUrl the discount percent, getStatus the paid state
 * and getDescription the due date. getView sets visibility from getMimeType and getStatus first,
 * then the discount block may override it, so their order decides what is shown. Tapping the terms
 * text reads school details from the local SchoolParent database into a terms dialog.
 */
package com.pridevio.worldone.adapter;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;

import com.pridevio.worldone.R;
import com.pridevio.worldone.f.Announcement;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/*****************************************************************
 * This class handles the display of fee list and payment.
 */
public class FeeListAdapter extends BaseAdapter {
    /**
     * Backing list read by index in every getView call; getCount returns its size.
     */
    ArrayList<Announcement> feeItems;
    Context context;
    /**
     * Static, so every FeeListAdapter shares it; each terms click rebuilds it from the app's data
     * directory before use.
     */
    private static String databasePath = "";
    /**
     * Names both the database file under databases/ and the table queried for school details.
     */
    private static String databaseName = "SchoolParent";
    String databaseFilePath;
    /**
     * Opened on each terms click and closed in that click's finally block, so it is not held open
     * between clicks.
     */
    SQLiteDatabase database;
    /**
     * schoolName, schoolId and studentId are filled by the terms click; if the query fails they
     * keep their earlier values, or "" before any successful read.
     */
    String schoolName = "";
    String schoolId = "";
    String studentId = "";
    /**
     * Must be set through setPaymentListener before a pay click; the click handler calls it
     * directly inside a try that only prints any exception.
     */
    PaymentListener paymentListener;

    static {
        // Runs once when the class loads and lets AppCompat inflate vector drawables referenced
        // from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public FeeListAdapter(Context context, ArrayList<Announcement> feeItems) {
        this.context = context;
        this.feeItems = feeItems;
    }

    public void setPaymentListener(PaymentListener listener) {
        this.paymentListener = listener;
    }

    @Override
    public int getCount() {
        return feeItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the Announcement, so callers must index feeItems
        // to get the item; getItemId does the same.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    // View elements structure to recycle and increase scrolling performance
    static class FeeViewHolder {
        TextView termText;
        TextView amountText;
        TextView dueDateText;
        TextView pendingFeeText;
        TextView statusText;
        TextView totalAmountText;
        TextView termsText;
        Button payNowButton;
        TextView discountLabelText;
        TextView discountAmountText;
        TextView payDiscountText;
    }

    /*****************************************************************
     * overriding method for rendering the list
     ******************************************************************/
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates and caches view lookups only when no recycled row is passed; a recycled row may
        // still carry another fee's visibility and colors, which is why every branch below sets
        // them again.
        FeeViewHolder holder;
        View row = convertView;
        if (row == null) {
            holder = new FeeViewHolder();
            row = LayoutInflater.from(context).inflate(R.layout.fee_list_item_row, parent, false);
            holder.termText = (TextView) row.findViewById(R.id.term);
            holder.amountText = (TextView) row.findViewById(R.id.amount);
            holder.dueDateText = (TextView) row.findViewById(R.id.due_date);
            holder.pendingFeeText = (TextView) row.findViewById(R.id.pendingFee);
            holder.statusText = (TextView) row.findViewById(R.id.status);
            holder.totalAmountText = (TextView) row.findViewById(R.id.total_amount);
            holder.termsText = (TextView) row.findViewById(R.id.tandc);
            holder.payNowButton = (Button) row.findViewById(R.id.paynow);
            holder.discountLabelText = (TextView) row.findViewById(R.id.disAmount);
            holder.discountAmountText = (TextView) row.findViewById(R.id.discountAmount);
            holder.payDiscountText = (TextView) row.findViewById(R.id.tvPay_Discount);
            row.setTag(holder);
        } else {
            holder = (FeeViewHolder) row.getTag();
        }

        // to show the fee terms and amounts

        holder.termText.setText(feeItems.get(position).getName());
        // Row amount is the total minus getCategory, both parsed as int: total "5000" and category
        // "500" give "₹ 4500"; a non-numeric value throws NumberFormatException out of getView.
        holder.amountText.setText("₹ " + (Integer.parseInt(feeItems.get(position).getTag()) - Integer.parseInt(feeItems.get(position).getCategory())));
        holder.pendingFeeText.setText("₹ " + feeItems.get(position).getAuthor());
        holder.totalAmountText.setText("₹ " + feeItems.get(position).getTag());
        // With getImageUrl "10" this reads "PAY NOW and Get 10% DISCOUNT"; the text is hidden
        // further down when the percent is "0".
        holder.payDiscountText.setText("PAY NOW and Get " + feeItems.get(position).getImageUrl() + "% DISCOUNT");
        // Tapping the offer runs the pay button's listener through callOnClick, which works even
        // while the button is GONE, as it is whenever a discount is offered.
        holder.payDiscountText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                holder.payNowButton.callOnClick();
            }
        });
        // getMimeType "No" hides the pay button and terms whatever the status; status "2" is the
        // only value treated as unpaid, so any other string shows PAID.
        if (feeItems.get(position).getMimeType().equals("No")) {
            if (feeItems.get(position).getStatus().equals("2")) {

                holder.statusText.setText("UNPAID");

                holder.payNowButton.setVisibility(View.GONE);

                holder.termsText.setVisibility(View.GONE);
                holder.dueDateText.setVisibility(View.VISIBLE);

                holder.dueDateText.setTextColor(Color.RED);

            } else {
                holder.statusText.setText("PAID");

                holder.payNowButton.setVisibility(View.GONE);

                holder.termsText.setVisibility(View.GONE);
                holder.dueDateText.setVisibility(View.VISIBLE);

                holder.dueDateText.setTextColor(context.getResources().getColor(R.color.card_text_color));
            }

        } else {
            // Any mime type other than "No" shows the pay button and terms for unpaid fees; the
            // discount block below can still hide the button.
            if (feeItems.get(position).getStatus().equals("2")) {
                holder.statusText.setText("UNPAID");

                holder.payNowButton.setVisibility(View.VISIBLE);

                holder.termsText.setVisibility(View.VISIBLE);
                holder.dueDateText.setVisibility(View.VISIBLE);

                holder.dueDateText.setTextColor(Color.RED);
            } else {
                holder.statusText.setText("PAID");

                holder.payNowButton.setVisibility(View.GONE);

                holder.termsText.setVisibility(View.GONE);
                holder.dueDateText.setVisibility(View.VISIBLE);

                holder.dueDateText.setTextColor(context.getResources().getColor(R.color.card_text_color));
            }
        }
        // fee due date logics
        DateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        // The due date is parsed as yyyy-MM-dd and shown as dd-MM-yyyy in the device locale; the
        // status color is set here and again in the catch so both paths color it.
        try {
            Date d = f.parse(feeItems.get(position).getDescription());
            long milliseconds = d.getTime();
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            String formattedDate = formatter.format(d);
            holder.dueDateText.setText("Due Date : " + formattedDate);
            // The parsed date is midnight at the start of the due day, so an unpaid fee turns red
            // from the first moment of its due day, not after that day ends.
            if (d.getTime() < Calendar.getInstance().getTimeInMillis() && !holder.statusText.getText().toString().equals("PAID")) {
                holder.dueDateText.setTextColor(Color.RED);
            }
            if (holder.statusText.getText().toString().trim().equals("PAID")) {
                holder.statusText.setTextColor(Color.parseColor("#0c903e"));
            } else {
                holder.statusText.setTextColor(Color.RED);
            }
        } catch (ParseException e) {
            // An unparseable date leaves the due date blank but still colors the status green for
            // PAID and red otherwise.
            e.printStackTrace();
            holder.dueDateText.setText("");
            holder.statusText.setTextColor(holder.statusText.getText().toString().trim().equals("PAID") ? Color.parseColor("#0c903e") : Color.RED);
        }
        // Each click reopens the database to read school details, then shows the terms dialog even
        // when that read failed.
        holder.termsText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // below code is to fetch school details
                Cursor q = null;
                try {
                    // On API 17 and later the data directory comes from ApplicationInfo; older
                    // versions use the parent of the files directory; both end in /databases/.
                    databasePath = Build.VERSION.SDK_INT >= 17 ? context.getApplicationInfo().dataDir + "/databases/"
                            : context.getFilesDir().getParentFile().getPath() + "/databases/";
                    databaseFilePath = databasePath + databaseName;
                    // openOrCreateDatabase creates an empty file if none exists; the query then
                    // throws for the missing table and the catch leaves the school fields
                    // unchanged.
                    database = SQLiteDatabase.openOrCreateDatabase(databaseFilePath, null);
                    String Query = "select school_name,school_id,student_id,gcm_id from SchoolParent";

                    q = database.rawQuery(Query, null);
                    Log.e("schol name", DatabaseUtils.dumpCursorToString(q));
                    // The cursor starts before the first row, so moveToFirst is needed; only the
                    // first row is read, and an empty table makes getString throw into the catch.
                    q.moveToFirst();

                    schoolName = q.getString(q.getColumnIndex("school_name"));
                    schoolId = q.getString(q.getColumnIndex("school_id"));
                    studentId = q.getString(q.getColumnIndex("student_id"));
                } catch (Exception e) {
                    e.printStackTrace();

                } finally {
                    if (q != null) {
                        q.close();
                    }
                    if (database != null && database.isOpen()) {
                        database.close();
                    }
                }
                // now show the terms and conditions
                final Dialog d = new Dialog(context);
                d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                d.setContentView(R.layout.activity_terms__condicctions);
                Button accept = (Button) d.findViewById(R.id.accept);
                TextView dec = (TextView) d.findViewById(R.id.descc);
                dec.setText("1." + schoolName + "will not store any of your Bank credentials / Card details, the system will redirect you to concerned Bank pages only to complete your transaction.\n\n" +
                        "2. There is No refund(s) / No Cancellations / No charge backs are allowed for the transactions done through this channel.\n\n" +
                        "3. In case of any dispute regarding the payments, you are requested to contact school administrator.\n\n" +
                        "4. Transaction fees charged would be borne by cardholder for any payment.\n\n" +
                        "5.Transaction fees charged would not be refunded/ reversed for any refund or reversal and chargeback of any transaction.\n");
                accept.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        d.dismiss();
                    }
                });
                Window window = d.getWindow();
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                window.setGravity(Gravity.CENTER);

                window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                d.show();
            }
        });

        // for showing more discounts for this fee type
        if (feeItems.get(position).getImageUrl().equals("0")) {
            // A discount percent of "0" hides all discount views; status "1" then hides the pay
            // button and mime type "yes" (lowercase, unlike the "No" test above) shows it. Any
            // other percent shows getSummary in the discount label and hides the pay button,
            // leaving the offer text as the way to pay.
            holder.payDiscountText.setVisibility(View.GONE);
            if (feeItems.get(position).getStatus().equals("1")) {
                holder.payNowButton.setVisibility(View.GONE);
            } else if (feeItems.get(position).getMimeType().equals("yes")) {
                holder.payNowButton.setVisibility(View.VISIBLE);
            }
            holder.discountLabelText.setVisibility(View.GONE);
            holder.discountAmountText.setVisibility(View.GONE);
        } else {
            holder.discountAmountText.setVisibility(View.VISIBLE);
            holder.discountLabelText.setText("₹ " + feeItems.get(position).getSummary());
            holder.payDiscountText.setVisibility(View.VISIBLE);
            holder.payNowButton.setVisibility(View.GONE);
            holder.discountLabelText.setVisibility(View.VISIBLE);
        }

        holder.payNowButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                try {
                    // The no-dues toast shows only when the amount text is exactly "0".
                    if (!holder.amountText.getText().toString().equals("0")) {
                        // With a discount percent present the pending fee (getAuthor) is sent as
                        // the amount; with an empty percent getCategory is sent instead. Both
                        // calls pass getName as term and student name, getDescription as start
                        // date, getFileName as session id and getSummary as request id.
                        if (!feeItems.get(position).getImageUrl().equals("")) {
                            paymentListener.onPayRequested(position, feeItems.get(position).getAuthor(), feeItems.get(position).getName(), feeItems.get(position).getName(), feeItems.get(position).getDescription(), feeItems.get(position).getFileName(), feeItems.get(position).getSummary());
                        } else {
                            // no discounts
                            paymentListener.onPayRequested(position, feeItems.get(position).getCategory(), feeItems.get(position).getName(), feeItems.get(position).getName(), feeItems.get(position).getDescription(), feeItems.get(position).getFileName(), feeItems.get(position).getSummary());
                        }
                    } else {
                        Toast.makeText(context, "You don't have any  dues", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    // Any exception, including one thrown by the listener, is printed and the
                    // click ends without feedback.
                    e.printStackTrace();
                }

            }
        });

        return row;
    }

    /**
     * Implemented by the caller of setPaymentListener; position is the row index in feeItems.
     */
    public interface PaymentListener {
        void onPayRequested(int position, String amount,
                            String termName, String studentName,
                            String startDate, String sessionId,
                            String reqId);
    }

}
