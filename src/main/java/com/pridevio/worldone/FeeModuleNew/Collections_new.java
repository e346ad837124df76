/*
 * Reads the mute flag, login, school id and student id from the first row of the local SQLite
 * table, then, if a connection is available, posts the two ids to the collection-history endpoint
 * and fills a list with one Invoice per returned collection. The database handle opened in
 * onCreate is shared as a field and closed in onDestroy. The request runs asynchronously, so the
 * list is filled later inside the response listener. If no receipts come back, a blocking dialog
 * closes the screen.
 */
package com.pridevio.worldone.FeeModuleNew;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.pridevio.worldone.BaseActivity;
import com.pridevio.worldone.ConnectionChecker;
import com.pridevio.worldone.R;
import com.pridevio.worldone.api.ApiEndpoints;
import com.pridevio.worldone.callback.ResponseListener;
import com.pridevio.worldone.network2.HttpPostTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Collections_new extends BaseActivity {
    String studentId, schoolId;
    /**
     * Static and overwritten on every onCreate with the app's databases directory before it is
     * used.
     */
    private static String databasePath = "";
    private static String databaseName = "SchoolParent";
    ListView feeListView;
    SQLiteDatabase database;
    /**
     * Each of these starts as an empty string and is replaced by values from the first row of the
     * table in onCreate.
     */
    String databaseFilePath, muteStatus = "", userLogin = "", id = "";
    InvoiceAdapter feeAdapter;
    ArrayList<Invoice> feeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collections);

        //finding student id and school id

        try {
            // From API 17 the data directory comes from ApplicationInfo; older devices derive the
            // same directory from the parent of the files directory.
            if (Build.VERSION.SDK_INT >= 17)
                databasePath = getApplicationInfo().dataDir + "/databases/";
            else {
                databasePath = getFilesDir().getParentFile().getPath() + "/databases/";
            }

            databaseFilePath = databasePath + databaseName;

            // If the file does not exist, openOrCreateDatabase creates an empty one. The following
            // query then fails for lack of the table, and the outer catch closes the screen.
            database = SQLiteDatabase.openOrCreateDatabase(databaseFilePath, null);
            Cursor cursor2 = database.rawQuery(
                    "select mute,ulogin,school_id,student_id" + " from " + databaseName, null);
            try {
                // Move to first row
                cursor2.moveToFirst();
                muteStatus = cursor2.getString(cursor2.getColumnIndex("mute"));
                userLogin = cursor2.getString(cursor2.getColumnIndex("ulogin"));
                studentId = cursor2.getString(cursor2.getColumnIndex("student_id"));
                schoolId = cursor2.getString(cursor2.getColumnIndex("school_id"));
            } finally {
                // The finally block releases the cursor even when reading a column throws.
                cursor2.close();
            }

        } catch (Exception e) {
            Log.e("Exception", e.toString());
            Toast.makeText(Collections_new.this, "Something Went Wrong, Please Try Again", Toast.LENGTH_SHORT).show();
            finish();
            // Returning here keeps the list and network code from running with null ids after
            // finish() has been requested.
            return;
        }

        feeListView = findViewById(R.id.feeHistory);
        feeList = new ArrayList<>();
        // When offline, only a toast is shown, and the list stays empty with no adapter set.
        if (new ConnectionChecker(Collections_new.this).isConnected()) {

            try {
                loadFeeHistory();
            } catch (Exception e) {
                Log.e("Exception", e.toString());
            }
        } else {

            Toast.makeText(Collections_new.this, "Your not connected to internet", Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Builds a JSON body with school_id and student_id, logs it and starts an HttpPostTask. All
     * parsing happens in the ResponseListener once the reply arrives, and each failure there is
     * caught and printed.
     */
    public void loadFeeHistory() {
        try {

            JSONObject params = new JSONObject();
            params.put("school_id", schoolId);
            params.put("student_id", studentId);

            String url = settings.getBaseUrl() + ApiEndpoints.studentCollectionHistory;
            Log.e("url", url);
            Log.e("sending", params.toString());
            new HttpPostTask(this, params, url, new ResponseListener() {
                @Override
                public void onResponse(String result) {
                    Log.e("paymentHistory", result);

                    try {

                        // A null or empty reply is reported as a server contact failure.
                        if (result != null && !TextUtils.isEmpty(result)) {

                            try {
                                JSONObject jo = new JSONObject(result);
                                // Only a reply whose status field, named by the resp string
                                // resource, equals "1" is processed. Any other status leaves the
                                // screen unchanged with no message.
                                if (jo.getString(getString(R.string.resp)).equals("1")) {
                                    JSONArray collectionDetails = jo.getJSONArray("collection_details");
                                    // The org.json isNull(0) check is also true for an empty
                                    // array, so zero collections leads to the "No Receipts Found"
                                    // dialog.
                                    if (!collectionDetails.isNull(0)) {

                                        for (int i = 0; i < collectionDetails.length(); i++) {

                                            JSONObject collectionItem = collectionDetails.getJSONObject(i);

                                            Invoice feeHisItem = new Invoice();
                                            feeHisItem.setTitle(collectionItem.getString("first_name"));
                                            feeHisItem.setReceiptNo(collectionItem.getString("invoice_id"));
                                            // The amount is prefixed with the rupee sign, so a
                                            // total_amount of "1500" is shown as "₹ 1500".
                                            feeHisItem.setAmount("\u20b9 " + collectionItem.getString("total_amount"));
                                            // The download link is the top-level download_pdf_url
                                            // with the invoice id appended, and the file name is
                                            // that id plus ".pdf". For example, invoice "42" gives
                                            // the base URL followed by "42" and the file "42.pdf".
                                            feeHisItem.setUrl(jo.getString("download_pdf_url")+ collectionItem.getString("invoice_id"));
                                            feeHisItem.setFileName(collectionItem.getString("invoice_id")+".pdf");
                                            // feeList is never cleared, so a second call to
                                            // loadFeeHistory would append duplicate rows.
                                            feeList.add(feeHisItem);
                                        }

                                        // The adapter is created once, after the whole array has
                                        // been converted.
                                        feeAdapter = new InvoiceAdapter(Collections_new.this, R.layout.feehistorylistitem, feeList);
                                        feeListView.setAdapter(feeAdapter);

                                    } else {


                                        AlertDialog alertDialog = new AlertDialog.Builder(Collections_new.this).create();
                                        alertDialog.setMessage("No Receipts Found");
                                        alertDialog.setButton("Okay", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                finish();
                                            }
                                        });
                                        // The dialog is not cancelable, so the only way out is the
                                        // Okay button, which also finishes the activity.
                                        alertDialog.setCancelable(false);
                                        alertDialog.show();

                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        } else {
                            Toast.makeText(Collections_new.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // database stays null when opening it threw in onCreate, hence the null check.
        if (database != null) {
            database.close();
        }
        super.onDestroy();
    }

}
