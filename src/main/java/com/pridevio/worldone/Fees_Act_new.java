/*
 * Shows the bank reference number and payment link for the signed-in student's school fees.
 * onCreate reads the student's details from the first row of the local SchoolParent SQLite table,
 * then posts school_id and student_id to the fee-bank endpoint when a connection is available. A
 * successful reply puts bank_reference_number into rollNoView and stores pg_url in paymentUrl. The
 * copy button copies the shown number to the clipboard, dims the screen and opens a dialog whose
 * pay button opens paymentUrl. paymentUrl is filled asynchronously, so the pay button checks for
 * null before using it.
 */
package com.pridevio.worldone;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.pridevio.worldone.api.ApiEndpoints;
import com.pridevio.worldone.callback.ResponseListener;
import com.pridevio.worldone.network2.HttpPostTask;

import org.json.JSONObject;

public class Fees_Act_new extends BaseActivity {

    /**
     * Filled from the first row of SchoolParent in onCreate; only schoolId and studentId are sent
     * to the server. paymentUrl stays null until a reply with status "success" arrives.
     */
    String mute = "", userLogin = "", studentName = "", schoolId, studentId, userEmail = "", copiedRollNo, paymentUrl;
    Button copyButton;
    /**
     * The file name is joined to the app's databases directory in onCreate to get
     * databaseFullPath.
     */
    private static String databaseName = "SchoolParent";
    private static String databasePath = "";
    String databaseFullPath;
    SQLiteDatabase database;
    TextView rollNoView;
    ClipboardManager clipboardManager;
    LinearLayout layout;

    /**
     * Posts object to url and expects a reply shaped like
     * {"status":"success","student_details":{...}}. A null or empty reply shows "Please Retry".
     * Any other status, a missing key or a parse error shows the generic error toast, and
     * paymentUrl and the shown number are left unchanged.
     */
    private void requestFeeBankUrl(JSONObject object, String url) {
        HttpPostTask task = new HttpPostTask(this, object, url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                Log.e("getFeeBankUrlResponse", response);
                if (response != null && !response.equals("")) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        if (obj.getString("status").equals("success")) {
                            JSONObject details = obj.getJSONObject("student_details");
                            String id = details.getString("student_id");
                            String refNo = details.getString("bank_reference_number");
                            // paymentUrl is set before the number is shown; the pay button in the
                            // dialog reads this field.
                            paymentUrl = details.getString("pg_url");
                            rollNoView.setText(refNo);

                        } else {
                            Toast.makeText(getApplicationContext(), "Something Went Wrong, Please Try Again", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Something Went Wrong, Please Try Again", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(Fees_Act_new.this, "Please Retry", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The request starts here and the reply arrives later through onResponse, so onCreate goes
        // on without waiting for it.
        task.execute();


    }

    @Override
    public void onBackPressed() {
        // The default handling finishes this screen, and GridActivity is then started explicitly.
        super.onBackPressed();
        startActivity(new Intent(this, GridActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fees__act_new);

        ActionBar ab = getSupportActionBar();
        ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg));
        rollNoView = (TextView) findViewById(R.id.tv_rollNo);
        copyButton = (Button) findViewById(R.id.btn_copy);
        layout = findViewById(R.id.layout);
        ab.setBackgroundDrawable(colorDrawable);
        ab.setTitle("FEE");
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setIcon(new ColorDrawable(Color.TRANSPARENT));
        ab.setDisplayUseLogoEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        ab.setDisplayHomeAsUpEnabled(true);

        // The finally block closes the cursor and the database on every path, including the early
        // return in the catch.
        Cursor c = null;
        try {
            // On API 17 and above the data directory comes from ApplicationInfo; on older versions
            // it is the parent of the files directory. Both paths end in "/databases/".
            if (Build.VERSION.SDK_INT >= 17) {
                databasePath = this.getApplicationInfo().dataDir + "/databases/";
            } else {
                databasePath = this.getFilesDir().getParentFile().getPath() + "/databases/";
            }

            databaseFullPath = databasePath + databaseName;

            database = SQLiteDatabase.openOrCreateDatabase(this.databaseFullPath, null);
            c = database
                    .rawQuery(
                            "select uemail,student_name,mute,ulogin,school_id,student_id from SchoolParent",
                            null);
            // Only the first row is read. If the table is empty, getString throws, and the catch
            // shows a toast and returns.
            c.moveToFirst();
            userEmail = c.getString(c.getColumnIndex("uemail"));
            studentName = c.getString(c.getColumnIndex("student_name"));
            mute = c.getString(c.getColumnIndex("mute"));
            userLogin = c.getString(c.getColumnIndex("ulogin"));
            studentId = c.getString(c.getColumnIndex("student_id"));
            schoolId = c.getString(c.getColumnIndex("school_id"));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(Fees_Act_new.this, "Something Went Wrong, Please Try Again", Toast.LENGTH_SHORT).show();
            // Returning here skips both the fee request and the copy-button listener, so the
            // button then does nothing.
            return;
        } finally {
            if (c != null) {
                c.close();
            }
            if (database != null) {
                database.close();
            }
        }
        // Without a connection only a toast is shown, but the copy listener below is still
        // attached.
        ConnectionChecker connectionChecker = new ConnectionChecker(Fees_Act_new.this);
        if (connectionChecker.isConnected()) {
            try {
                JSONObject object = new JSONObject();
                object.put("school_id", schoolId);
                object.put("student_id", studentId);
                // The full URL is the base URL from the inherited settings followed by the
                // fee-bank endpoint constant.
                requestFeeBankUrl(object, settings.getBaseUrl() + ApiEndpoints.ExtraEndpoints.feeBankUrlPayments);
            } catch (Exception e) {
                Log.e("Exception", e.toString());
            }
        } else {
            Toast.makeText(Fees_Act_new.this, "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
        }
        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies whatever rollNoView shows at the moment of the click. Before a successful
                // reply, that is the layout's initial text.
                copiedRollNo = rollNoView.getText().toString();
                ClipData clipData = ClipData.newPlainText("copied_text", copiedRollNo);
                clipboardManager.setPrimaryClip(clipData);
                copyButton.setText("Copied");
                // The background is dimmed to 20% while the dialog is open, and the close icon
                // sets it back to 1.
                layout.setAlpha(0.20f);
                showPaymentDialog();
            }

            private void showPaymentDialog() {
                final Dialog dialog = new Dialog(Fees_Act_new.this);
                dialog.setContentView(R.layout.custom_popup);
                // Back and outside touches cannot dismiss the dialog, so only the close icon
                // closes it and restores the alpha.
                dialog.setCancelable(false);

                final Button btnPay = (Button) dialog.findViewById(R.id.btn_pay);
                ImageView btnCancel = (ImageView) dialog.findViewById(R.id.btn_cancel);

                btnPay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = paymentUrl;
                        // paymentUrl is still null if the fee request has not succeeded, whether
                        // because it was never sent, failed or has not yet returned.
                        if (url == null) {
                            Toast.makeText(Fees_Act_new.this, "Please Retry", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // An ACTION_VIEW intent hands the payment URL to whichever installed app
                        // handles it.
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    }
                });

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        layout.setAlpha(1);
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // The Up button goes through onBackPressed, so it also opens GridActivity.
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
