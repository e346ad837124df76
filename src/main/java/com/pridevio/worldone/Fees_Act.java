/*
 * Shows a student's fees per academic year and runs the payment flow for a single fee row.
 * onCreate reads the student's identifiers from a local SQLite table, and fetchAcademicYears fills
 * the year spinner, whose selections call fetchFeeDetails. FeeDetailsCallback and
 * FeeDetailsRunnable handle the replies and write back into this activity's fields. A pay tap goes
 * through onPayRequested and sendTransaction to register the transaction with the server;
 * startPayment opens the payment SDK screen, and onActivityResult passes its result to
 * confirmTransaction. Merchant transaction ids awaiting confirmation are kept in the "mer_txns"
 * preference, so they outlive the activity.
 */
package com.pridevio.worldone;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.atom.mobilepaymentsdk.PayActivity;
import com.pridevio.worldone.activities.Collections;
import com.pridevio.worldone.activities.FeeReceiptActivity;
import com.pridevio.worldone.adapter.FeeListAdapter;
import com.pridevio.worldone.api.ApiEndpoints;
import com.pridevio.worldone.callback.ResponseListener;
import com.pridevio.worldone.f.Announcement;
import com.pridevio.worldone.network2.HttpPostTask;
import com.pridevio.worldone.network2.LoadingHttpTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As FeeListAdapter's payment listener, this activity receives each row's pay tap in
 * onPayRequested.
 */
public class Fees_Act extends BaseActivity implements FeeListAdapter.PaymentListener
{
    SharedPreferences prefs;
    Spinner yearSpinner;
    String schoolId, studentId, userLogin, userEmail;
    String studentName, transactionId, discountAmounts, feeDtsIdInput, pendingTxnId;
    /**
     * feeDtsIds and feeAmounts hold the row and amount being paid. They are rendered as comma
     * lists in both the payment request and the confirmation, so they must stay unchanged between
     * the two.
     */
    ArrayList<String> academicYearIds, academicYearLabels, feeDtsIds, feeAmounts;
    /**
     * Merchant transaction ids sent for payment but not yet confirmed, mirrored in the "mer_txns"
     * preference as the list's toString text.
     */
    List<String> pendingTxnIds;
    ListView feesList;
    FeeListAdapter feeAdapter;
    ArrayList<Announcement> feeItems;
    /**
     * "Yes" or "No", set by FeeDetailsRunnable from gateway_details and copied into each row's
     * MimeType.
     */
    String hasGateway;
    /**
     * Credentials for the payment SDK; this stays null until a fee reply carries an object under
     * gateway_details.
     */
    JSONObject gatewayDetails = null;
    private static String dbDirectory = "";
    private static String dbName = "SchoolParent";
    SQLiteDatabase database;
    String dbPath;
    String mute = "";
    LinearLayout shimmerFrame;
    Button payNowButton;

    /**
     * 0 until FeeDetailsRunnable handles a mode "1" reply; while it is 0, spinner selections
     * request mode "1", and afterwards mode "2".
     */
    int loadMode;
    double totalDue = 0.0;

    public Fees_Act()
    {
        this.feeDtsIds = new ArrayList<>();
        this.feeAmounts = new ArrayList<>();
        this.pendingTxnIds = new ArrayList<>();
        this.loadMode = 0;
        this.mute = "";
        this.userLogin = "";
        this.studentName = "";
        this.userEmail = "";
        this.transactionId = "";
        this.feeDtsIdInput = "";
        this.hasGateway = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fees_);
        this.yearSpinner = findViewById(R.id.academic_year);
        this.shimmerFrame = findViewById(R.id.shimmerFrame);
        this.payNowButton = findViewById(R.id.paynow);
        this.academicYearIds = new ArrayList();
        this.academicYearLabels = new ArrayList();
        this.prefs = getSharedPreferences("Users", Context.MODE_PRIVATE);
        // The preference holds a list's toString text, such as "[a1, b2]"; stripping the brackets
        // and splitting on ", " gives a1 and b2. Values of two characters or fewer, such as "" or
        // "[]", are skipped.
        String storedTxns = this.prefs.getString("mer_txns", "");
        if (storedTxns.length() > 2) {
            this.pendingTxnIds.addAll(Arrays.asList(storedTxns.substring(1, storedTxns.length() - 1).split(", ")));
        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        actionBar.setTitle("VIEW FEE");
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);

        try {
            // The databases folder is located under the app's data directory, read from
            // ApplicationInfo.dataDir where that API level allows.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                dbDirectory = this.getApplicationInfo().dataDir + "/databases/";
            } else {
                dbDirectory = this.getFilesDir().getParentFile().getPath() + "/databases/";
            }
            dbPath = dbDirectory + dbName;
            database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
            // The table has the same name as the database, and only its first row is read, giving
            // the school and student ids sent with the requests below.
            Cursor cursor = database.rawQuery("select uemail,student_name,mute,ulogin,school_id,student_id from " + dbName, null);
            try {
            cursor.moveToFirst();
            userEmail = cursor.getString(cursor.getColumnIndex("uemail"));
            studentName = cursor.getString(cursor.getColumnIndex("student_name"));

            mute = cursor.getString(cursor.getColumnIndex("mute"));

            userLogin = cursor.getString(cursor.getColumnIndex("ulogin"));
            studentId = cursor.getString(cursor.getColumnIndex("student_id"));
            schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }
        this.feeItems = new ArrayList();
        // No fee details are requested here; they follow from the spinner selection once the year
        // list has arrived.
        if (new ConnectionChecker(this).isConnected()) {
            try {
                JSONObject jsonObyearList = new JSONObject();
                jsonObyearList.put("school_id", this.schoolId);
                fetchAcademicYears(jsonObyearList, this.settings.getBaseUrl() + "get-academic-years.php");
            } catch (Exception exception) {
                Log.e("Exception", exception.toString());
            }
        }
        else {
            Toast.makeText(this, "Your not connected to internet", Toast.LENGTH_SHORT).show();
        }
        this.feesList = findViewById(R.id.fees_list);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.fee_history, menu);
        // The menu item uses a custom action view, so clicks are caught on that layout itself to
        // open the Collections screen.
        LinearLayout badgeLayout = (LinearLayout) menu.findItem(R.id.fee_history).getActionView();
        badgeLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Fees_Act.this, Collections.class));
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow in the action bar behaves as back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts school_id to the academic-years endpoint; on status "success" it installs the spinner
     * adapter and selection listener, and any other status is shown as a toast.
     */
    private void fetchAcademicYears(JSONObject object, String url) {
        LoadingHttpTask loadingHttpTask = new LoadingHttpTask(this, object, url, new ResponseListener()
        {
            @Override
            public void onResponse(String response)
            {
                if (response == null || response.equals("")) {
                    Toast.makeText(Fees_Act.this, "Please Retry", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONObject jSONObject = new JSONObject(response);
                        String status = jSONObject.getString("status");
                        if (status.equals("success"))
                        {
                            JSONArray academicYearArray = jSONObject.getJSONArray("academicYears");
                            Fees_Act.this.academicYearIds.clear();
                            Fees_Act.this.academicYearLabels.clear();

                            // The spinner always offers these two years; the server's list is only read
                            Fees_Act.this.academicYearLabels.add("2020-2021");
                            Fees_Act.this.academicYearIds.add("7");
                            Fees_Act.this.academicYearLabels.add("2021-2022");
                            Fees_Act.this.academicYearIds.add("8");

                            // Each element is only fetched as a JSONObject; a non-object element
                            // throws into the catch and leaves the spinner without an adapter or
                            // listener.
                            for (int i = 0; i < academicYearArray.length(); i++) {
                                academicYearArray.getJSONObject(i);
                            }
                            Fees_Act.this.yearSpinner.setAdapter(new ArrayAdapter(Fees_Act.this, android.R.layout.simple_list_item_1, Fees_Act.this.academicYearLabels));
                            Fees_Act.this.yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                            {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    if (Fees_Act.this.loadMode == 0) {
                                        if (new ConnectionChecker(Fees_Act.this).isConnected()) {
                                            try {
                                                JSONObject obyearList = new JSONObject();
                                                obyearList.put("school_id", Fees_Act.this.schoolId);
                                                obyearList.put("student_id", Fees_Act.this.studentId);
                                                obyearList.put("academic_year", Fees_Act.this.academicYearIds.get(i));
                                                Fees_Act.this.fetchFeeDetails(obyearList, Fees_Act.this.settings.getBaseUrl() + "get-fee-details.php", Fees_Act.this.academicYearIds.get(i), "1");
                                            } catch (Exception exception) {
                                                Log.e("Exception", exception.toString());
                                            }
                                        } else {
                                            Toast.makeText(Fees_Act.this, "Your not connected to internet", Toast.LENGTH_SHORT).show();
                                        }
                                        return;
                                    }
                                    if (new ConnectionChecker(Fees_Act.this).isConnected()) {
                                        try {
                                            JSONObject obyearList = new JSONObject();
                                            obyearList.put("school_id", Fees_Act.this.schoolId);
                                            obyearList.put("student_id", Fees_Act.this.studentId);
                                            obyearList.put("academic_year", Fees_Act.this.academicYearIds.get(i));
                                            Fees_Act.this.fetchFeeDetails(obyearList, Fees_Act.this.settings.getBaseUrl() + "get-fee-details.php", Fees_Act.this.academicYearIds.get(i), "2");
                                        } catch (Exception exception2) {
                                            Log.e("Exception", exception2.toString());
                                        }
                                    } else {
                                        Toast.makeText(Fees_Act.this, "Your not connected to internet", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {
                                }
                            });

                        } else {
                            Toast.makeText(Fees_Act.this, "" + status, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        loadingHttpTask.execute(new String[0]);
    }

    /**
     * Shows the shimmer loader, which FeeDetailsRunnable hides, and posts the body. arg becomes
     * the callback's mode, and academicyear is kept for the empty-list and balance checks.
     */
    final void fetchFeeDetails(JSONObject object, String url, String academicyear, String arg) {
        this.shimmerFrame.setVisibility(View.VISIBLE);
        new LoadingHttpTask(this, object, url, new FeeDetailsCallback(this, arg, academicyear)).execute(new String[0]);
    }

    /**
     * Builds the SDK request from gatewayDetails; a missing key throws JSONException, and the
     * payment screen then never opens. Request code 1 is the value onActivityResult checks for.
     */
    private void startPayment(String totalAmount, String currentDate, String merTxn, String mobile, String amail) {
        try {
            Intent intent = new Intent(this, PayActivity.class);
            // The gateway's login value fills both merchantId and loginid.
            intent.putExtra("merchantId", this.gatewayDetails.getString("login"));
            intent.putExtra("txnscamt", "0");
            intent.putExtra("loginid", this.gatewayDetails.getString("login"));
            intent.putExtra("password", this.gatewayDetails.getString("password"));
            intent.putExtra("prodid", this.gatewayDetails.getString("product_id"));
            intent.putExtra("txncurr", "INR");
            intent.putExtra("clientcode", "007");
            intent.putExtra("custacc", this.gatewayDetails.getString("account_number"));
            intent.putExtra("amt", totalAmount);
            intent.putExtra("txnid", merTxn);

            intent.putExtra("date", currentDate);

            intent.putExtra("customerEmailID", amail);
            intent.putExtra("ru", "https://payment.atomtech.in/mobilesdk/param");

            intent.putExtra("customerMobileNo", mobile);

            intent.putExtra("optionalUdf9", this.userEmail);
            intent.putExtra("optionalUdf10", this.studentName);
            intent.putExtra("discriminator", "All");
            intent.putExtra("signature_request", this.gatewayDetails.getString("request_hash_key"));
            intent.putExtra("signature_response", this.gatewayDetails.getString("response_hash_key"));
            startActivityForResult(intent, 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPayRequested(int position, String paidAmount, String feeHead, String term, String dueDate, String feeDtsId, String discountAmount) {
        this.feeDtsIds.clear();
        this.feeAmounts.clear();
        this.feeDtsIdInput = feeDtsId;
        this.discountAmounts = discountAmount;
        this.feeDtsIds.add(feeDtsId);
        this.feeAmounts.add(paidAmount);
        // paidAmount must be a whole-number string; this parse sits outside the try, so a
        // NumberFormatException reaches the caller.
        int amount = Integer.parseInt(paidAmount);
        if (new ConnectionChecker(this).isConnected()) {
            Date date;
            String merTxn;
            String currentDate;
            try {
                date = new Date();
                // One instant yields two values: a 14-digit yyyyMMddHHmmss stamp, prefixed with
                // userEmail to form mer_txn, and the dd/MM/yyyy HH:mm:ss date later passed to
                // startPayment.
                merTxn = (new SimpleDateFormat("yyyyMMddHHmmss")).format(date);
                currentDate = (new SimpleDateFormat("dd/MM/yyyy HH:mm:ss")).format(date);

                JSONObject jSONObject = new JSONObject();
                jSONObject.put("date", currentDate);
                jSONObject.put("surcharge", "NO");
                jSONObject.put("CardNumber", "");
                jSONObject.put("prod", this.gatewayDetails.getString("product_id"));
                jSONObject.put("clientcode", "001");
                jSONObject.put("mmp_txn", "");
                jSONObject.put("signature", "");
                jSONObject.put("udf5", "");
                jSONObject.put("amt", "" + amount);
                jSONObject.put("udf6", "");
                jSONObject.put("udf3", "");
                jSONObject.put("merchant_id", this.gatewayDetails.getString("login"));
                jSONObject.put("udf4", "");
                jSONObject.put("udf1", "");
                jSONObject.put("udf2", "");
                jSONObject.put("auth_code", "");
                jSONObject.put("discriminator", "All");
                jSONObject.put("mer_txn", this.userEmail + merTxn);
                jSONObject.put("bank_txn", "");
                jSONObject.put("udf9", "");
                jSONObject.put("ipg_txn_id", "");
                jSONObject.put("bank_name", "");
                jSONObject.put("desc", "");
                jSONObject.put("f_code", "");
                jSONObject.put("school_id", this.schoolId);
                jSONObject.put("student_id", this.studentId);
                // With one element, [1234] becomes 1234; a list such as [12, 13] would become
                // 12,13 once spaces are dropped.
                jSONObject.put("fee_dts_id", this.feeDtsIds.toString().replace("[", "").replace("]", "").replace(" ", ""));
                jSONObject.put("amounts", this.feeAmounts.toString().replace("[", "").replace("]", "").replace(" ", ""));
                jSONObject.put("discount_amounts", this.discountAmounts);
                // paidAmount and currentDate travel with the request, so the SDK intent is built
                // with the same amount and date.
                sendTransaction(jSONObject, this.settings.getBaseUrl() + ApiEndpoints.paymentRequest, paidAmount, currentDate);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "Please try again", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "Please check your internet connectivity !", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        // Only results for startPayment's request code are handled, and only when both the key
        // array and the value array come back.
        if (reqCode == 1 && data != null) {
            data.getStringExtra("status");
            String[] responseArray = data.getStringArrayExtra("responseKeyArray");
            String[] responseValue = data.getStringArrayExtra("responseValueArray");
            if (responseArray != null && responseValue != null) {
                String failureCode = "";
                JSONObject jsonObject = new JSONObject();
                // Keys and values pair by index, so the value array must be at least as long as
                // the key array; the value under f_code is kept in failureCode for the log.
                for (int i = 0; i < responseArray.length; i++) {
                    if (responseArray[i].equals("f_code")) {
                        failureCode = responseValue[i];
                    }
                    try {
                        jsonObject.put(responseArray[i], responseValue[i]);
                        Log.e("dtaaar", responseArray[i] + " resValue : " + responseValue[i] + failureCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The gateway's fields are merged with the ids and amounts captured in
                // onPayRequested and with the transaction_id stored by sendTransaction.
                try {
                    jsonObject.put("school_id", this.schoolId);
                    jsonObject.put("student_id", this.studentId);
                    jsonObject.put("discount_amounts", this.discountAmounts);
                    jsonObject.put("transaction_id", this.transactionId);
                    jsonObject.put("fee_dts_id", this.feeDtsIds.toString().replace("[", "").replace("]", "").replace(" ", ""));
                    jsonObject.put("amounts", this.feeAmounts.toString().replace("[", "").replace("]", "").replace(" ", ""));
                    confirmTransaction(jsonObject, this.settings.getBaseUrl() + ApiEndpoints.paymentResponse);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Registers the transaction with the server. On status 1 it stores the server's transaction_id
     * for confirmTransaction and starts the payment with the mer_txn, phone and email the server
     * returns.
     */
    public void sendTransaction(JSONObject sendJsonObj, String url, final String amount, final String currentDate) {
        HttpPostTask task = new HttpPostTask(this, sendJsonObj, url, new ResponseListener()
        {
            @Override
            public void onResponse(String response)
            {
                Log.e("Transaction_Sending", sendJsonObj.toString());
                Log.e("Transaction_Response", response);
                if (!response.equals("")) {
                    try {
                        JSONObject jSONObject = new JSONObject(response);
                        if (jSONObject.getInt("status") == 1)
                        {
                            Fees_Act.this.transactionId = jSONObject.getString("transaction_id");
                            String merTxn = jSONObject.getString("mer_txn");
                            String mobile = jSONObject.getString("residence_phone");
                            String email = jSONObject.getString("parent_email");
                            Fees_Act.this.startPayment(amount, currentDate, merTxn, mobile, email);
                            // The id is written to preferences just after the payment screen is
                            // launched, and it stays listed as pending until confirmTransaction
                            // removes it.
                            Fees_Act.this.pendingTxnId = merTxn;
                            Fees_Act.this.pendingTxnIds.add(merTxn);
                            Fees_Act.this.prefs.edit().putString("mer_txns", Fees_Act.this.pendingTxnIds.toString()).apply();
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                } else {
                    Toast.makeText(Fees_Act.this, "Please try again", Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.execute(new String[0]);
    }

    /**
     * Sends the merged gateway result and reads status: 1 opens the receipt for invoice_id, and
     * any other value reloads this screen and shows a failure toast.
     */
    public void confirmTransaction(JSONObject sendJsonObj, String endUrl) {
        HttpPostTask httpPostTask = new HttpPostTask(this, sendJsonObj, endUrl, new ResponseListener()
        {
            @Override
            public void onResponse(String response) {
                Log.e("SucessResponse", response);
                try {
                    JSONObject jSONObject = new JSONObject(response);
                    if (jSONObject.getInt("status") == 1)
                    {
                        // Both outcomes drop the current merchant id from the pending list; an
                        // emptied list is stored as "" rather than "[]", which onCreate's length
                        // check skips.
                        Fees_Act.this.pendingTxnIds.remove(Fees_Act.this.pendingTxnId);
                        Fees_Act.this.prefs.edit().putString("mer_txns", Fees_Act.this.pendingTxnIds.size() == 0 ? "" : Fees_Act.this.pendingTxnIds.toString()).apply();
                        String invoiceId = jSONObject.getString("invoice_id");
                        // Because this screen finishes before the receipt starts, back from the
                        // receipt does not return to the fee list.
                        Fees_Act.this.finish();
                        Fees_Act.this.startActivity(new Intent(Fees_Act.this.getApplicationContext(), FeeReceiptActivity.class).putExtra("invoice_id", invoiceId));
                    } else {
                        Fees_Act.this.pendingTxnIds.remove(Fees_Act.this.pendingTxnId);
                        Fees_Act.this.prefs.edit().putString("mer_txns", Fees_Act.this.pendingTxnIds.size() == 0 ? "" : Fees_Act.this.pendingTxnIds.toString()).apply();
                        // Relaunching its own intent without animation and finishing reloads the
                        // years and fees from scratch, with loadMode back at 0.
                        Fees_Act.this.startActivity(Fees_Act.this.getIntent().addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                        Fees_Act.this.finish();
                        Toast.makeText(Fees_Act.this, "Transaction failed / Cancelled by You", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });
        httpPostTask.execute(new String[0]);
    }
}
