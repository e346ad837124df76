/*
 * Shows a student's fee payment history as a list. On creation it reads the school and student ids
 * from the first row of the local SchoolParent SQLite table. If a connection is available, it then
 * posts those ids to the collection-history endpoint. The response callback turns each entry of
 * collection_details into a SessionInfo row and hands the finished list to an InvoiceAdapter on
 * the list view. A non-success or empty result shows a dialog whose only button closes the screen.
 * loadFeeHistory relies on onCreate having already set schoolId, studentId, feeListView and
 * feeHistoryItems.
 */
package com.pridevio.worldone.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.pridevio.worldone.BaseActivity;
import com.pridevio.worldone.ConnectionChecker;
import com.pridevio.worldone.R;
import com.pridevio.worldone.adapter.InvoiceAdapter;
import com.pridevio.worldone.api.ApiEndpoints;
import com.pridevio.worldone.callback.ResponseListener;
import com.pridevio.worldone.f.SessionInfo;
import com.pridevio.worldone.network2.HttpPostTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class Collections extends BaseActivity {


    /**
     * File name only; onCreate joins it onto databaseDir to build databasePath.
     */
    private static String databaseName = "SchoolParent";

    /**
     * Static, so it is shared across instances, but onCreate always rewrites it before building
     * databasePath.
     */
    private static String databaseDir = "";
    /**
     * Created empty in onCreate before loadFeeHistory runs, because the response callback appends
     * to it; the callback never clears it.
     */
    ArrayList<SessionInfo> feeHistoryItems;
    ListView feeListView;
    InvoiceAdapter historyAdapter;
    String databasePath;
    SQLiteDatabase database;
    String mute = "";
    String userLogin = "";
    String schoolId;
    String studentId;

    /**
     * Builds a body holding school_id and student_id and posts it through HttpPostTask; the rows
     * arrive later in onResponse, not on return. An exception while building the request is only
     * printed. A null id is dropped from the body, because JSONObject.put with a null value
     * removes the key.
     */
    public void loadFeeHistory() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("school_id", schoolId);
            jsonObject.put("student_id", studentId);
            String uri = settings.getBaseUrl() + ApiEndpoints.studentCollectionHistory;
            HttpPostTask httpTask = new HttpPostTask(Collections.this, jsonObject, uri, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    try {
                        // A null or empty reply counts as an unreachable server: the user sees
                        // only a toast, and the screen stays open with an empty list.
                        if (response == null || TextUtils.isEmpty(response)) {
                            Toast.makeText(Collections.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
                        } else {
                            Log.e("FeeHistory", response);
                            try {
                                JSONObject resp = new JSONObject(response);
                                // Success means the field named by the R.string.resp resource
                                // equals "1". Any other value shows the no-receipts dialog. A
                                // missing field throws and is only printed by the surrounding
                                // catch.
                                boolean status = resp.getString(getString(R.string.resp)).equals("1");
                                if (status) {
                                    JSONArray jsonArray = resp.getJSONArray("collection_details");
                                    // isNull(0) is also true for an empty array, so zero entries
                                    // take the no-receipts branch instead of showing an empty
                                    // list.
                                    if (!jsonArray.isNull(0)) {
                                        int i = 0;
                                        while (i < jsonArray.length()) {
                                            JSONObject invoiceHistory = jsonArray.getJSONObject(i);
                                            SessionInfo feeItem;
                                            feeItem = new SessionInfo();
                                            feeItem.setFirstName(invoiceHistory.getString("first_name"));
                                            feeItem.setSchoolInvoiceId(invoiceHistory.getString("school_invoice_id"));

                                            // A new formatter is made for each entry because
                                            // applyPattern below turns it into the output pattern.
                                            // Reusing it would parse the next entry with
                                            // dd/MM/yyyy. A value in year-month-day form comes out
                                            // as day/month/year.
                                            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
                                            Date date = null;
                                            try {
                                                date = fmt.parse(invoiceHistory.getString("payment_date"));
                                                fmt.applyPattern("dd/MM/yyyy");
                                                String finalDate = fmt.format(date);
                                                feeItem.setPaymentDate(finalDate);
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                            // Prefixes the rupee sign and a space, so an amount of
                                            // "500" shows as "₹ 500".
                                            feeItem.setTotalAmount("\u20B9 " + invoiceHistory.getString("total_amount"));
                                            // The top-level download_pdf_url is joined directly to
                                            // this entry's invoice_id with no separator. For
                                            // example, base "B" and id "42" give "B42".
                                            feeItem.setDownloadUrl(resp.getString("download_pdf_url") + invoiceHistory.getString("invoice_id"));
                                            feeItem.setFileName(invoiceHistory.getString("invoice_id") + ".pdf");
                                            // If any getString in this loop throws, the whole loop
                                            // stops and the adapter below is never set, so rows
                                            // added so far are not shown.
                                            feeHistoryItems.add(feeItem);
                                            i++;
                                        }
                                        // The adapter is built once, after every row has been
                                        // appended.
                                        historyAdapter = new InvoiceAdapter(Collections.this, R.layout.feehistorylistitem, feeHistoryItems);
                                        feeListView.setAdapter(historyAdapter);
                                    } else {
                                        // The dialog cannot be cancelled, so back or an outside
                                        // tap cannot close it; Okay is the only way out, and it
                                        // also finishes the activity.
                                        final AlertDialog alertDialog = new AlertDialog.Builder(Collections.this).create();
                                        alertDialog.setMessage("No Receipts Found");
                                        alertDialog.setButton("Okay",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        finish();
                                                    }
                                                }
                                        );
                                        alertDialog.setCancelable(false);
                                        alertDialog.show();
                                    }
                                } else {
                                    // A non-"1" status gets the same closing dialog as an empty
                                    // array.
                                    final AlertDialog alertDialog = new AlertDialog.Builder(Collections.this).create();
                                    alertDialog.setMessage("No Receipts Found");
                                    alertDialog.setButton("Okay",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    finish();
                                                }
                                            }
                                    );
                                    alertDialog.setCancelable(false);
                                    alertDialog.show();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The request body and URL come through the constructor, so no execute arguments are
            // needed.
            httpTask.execute(new String[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * The order matters: the database read must come before loadFeeHistory, because the request
     * uses schoolId and studentId. The list view and item list must also exist before any response
     * arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collections);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new
                ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        actionBar.setTitle(
                "Fees History");
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setIcon(
                new
                        ColorDrawable(
                        Color.TRANSPARENT));
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);
        Cursor cursor = null;
        try {
            // API 17 and above take the data directory from ApplicationInfo; older devices use the
            // parent of the files directory. Both paths end in the app's databases/ folder.
            if (Build.VERSION.SDK_INT >= 17) {
                databaseDir = getApplicationInfo().dataDir +
                        "/databases/";
            } else {
                databaseDir = getFilesDir().getParentFile().getPath() +
                        "/databases/";
            }
            databasePath = databaseDir + databaseName;
            // openOrCreateDatabase creates an empty file if none exists. The query that follows
            // then throws, the catch only prints it, and the ids stay null.
            database = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
            cursor = database.rawQuery("select mute,ulogin,school_id,student_id from SchoolParent", null);
            // Only the first row is read. With an empty table, getString throws, and the ids keep
            // their earlier values (null for schoolId and studentId).
            cursor.moveToFirst();
            mute = cursor.getString(cursor.getColumnIndex("mute"));
            userLogin = cursor.getString(cursor.getColumnIndex("ulogin"));
            studentId = cursor.getString(cursor.getColumnIndex("student_id"));
            schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        feeListView = (ListView) findViewById(R.id.feeHistory);
        feeHistoryItems = new ArrayList();
        // Connectivity is checked only once. When offline, a toast is shown, the list stays empty
        // and no retry is made.
        if (new ConnectionChecker(Collections.this).isConnected()) {
            try {
                loadFeeHistory();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(Collections.this, "Your not connected to internet", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * The up arrow is routed to onBackPressed, and the item is still passed on to the superclass
     * afterwards.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
