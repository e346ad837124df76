/*
 * Shows a student's fees for one academic year in three tabs and runs online payment for them.
 * Selecting a year posts the school and student ids to the fee endpoint, and loadFees fills two
 * one-time panels (mobile app usage and monthly full payment) and two grouped lists from the JSON
 * reply. A payment starts either from a panel's pay button through startPayment or from
 * FeeAdapter's onPayNow callback. In both cases a pre-request registers the payment on the server,
 * its reply launches PayActivity, and onActivityResult posts the gateway's result back to the
 * server. selectedFeeIds and selectedAmounts carry the pending payment across these steps, and
 * each new payment clears and refills them.
 */
package com.pridevio.worldone.FeeModuleNew;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.atom.mobilepaymentsdk.PayActivity;
import com.pridevio.worldone.BaseActivity;
import com.pridevio.worldone.ConnectionChecker;
import com.pridevio.worldone.R;
import com.pridevio.worldone.api.ApiEndpoints;
import com.pridevio.worldone.callback.ResponseListener;
import com.pridevio.worldone.network2.HttpPostTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements FeeAdapter.PayNowListener so that a pay tap on a row in either list reaches onPayNow;
 * each adapter this activity creates is given the activity as its listener.
 */
public class FeeActivity_new extends BaseActivity implements FeeAdapter.PayNowListener {

    /**
     * Loaded in onCreate from the first row of the SchoolParent table, along with the user and
     * student fields below.
     */
    String muteFlag = "";
    String ulogin = "";
    /**
     * userEmail prefixes every mer_txn value, and together with studentName it is passed to the
     * gateway in the optional fields.
     */
    String studentName = "",userEmail = "";
    Spinner academicYearSpinner;
    /**
     * Parallel lists: the spinner shows academicYears, and the entry at the same index in
     * academicYearIds is posted as academic_year.
     */
    ArrayList<String> academicYearIds;
    ArrayList<String> academicYears;

    /**
     * feeItems backs feesList with the feeDetails groups, and termItems backs termList with the
     * termwiseFeeDetails groups; each FeeItem is one group that holds its rows as sub-items.
     */
    ArrayList<FeeItem> feeItems, termItems;
    ListView feesList, termList;
    /**
     * Reassigned in loadFees for each list it builds, so after a load that has termwise data it
     * refers to the termList adapter.
     */
    FeeAdapter feeAdapter;
    TextView totalAmountLabel,tvOnetime,tvTermwise,tvMonthly,tvMobileAppUsage,tvMonthlyBalanceValue,tvMonthlyFeeHead,tvBalanceValue,tvTotalAmountValue,tvTotalMonthlyValue;
    Button btMobilePay,btMonthlyFeePay;
    LinearLayout layMobileAppUsage,layMonthlyFee;
    /**
     * The last parsed MobileAppUsage and MonthlyFeeFullPayment objects. They stay null until a
     * reply contains those keys, and the Onetime tab reads them to decide which panels to show.
     */
    JSONObject mobileAppUsage,monthlyFeeFullPayment;

    /**
     * transactionId is the server's id from the pre-request reply and is posted back in
     * onActivityResult; merTxnId is the merchant id handed to the gateway as txnid.
     */
    String transactionId = "";
    String merTxnId = "";
    String studentId;
    String schoolId;
    /**
     * Set to "Yes" or "No" depending on whether the reply's gateway_details is false, and copied
     * into every group FeeItem through setBalance.
     */
    String gatewayEnabled = "";
    /**
     * Fee detail ids and the monthly balance string used by the two one-time pay buttons; they are
     * set while loadFees parses the panels.
     */
    String monthlyFeeDtsId,mobileFeeDtsId,monthlyBalance;
    /**
     * Null until a reply carries a gateway_details object. startPayment refuses to pay while it is
     * null, and launchPayGateway reads the credentials and product id from it.
     */
    JSONObject gatewayDetails = null;

    /**
     * Set to 2 when the payment update reply is empty and a wait dialog is shown.
     */
    int dialogState = 0;
    /**
     * Static, so the path computed in onCreate is shared by all instances; tableName also serves
     * as the database file name.
     */
    private static String dbDirPath = "";
    private static String tableName = "SchoolParent";
    SQLiteDatabase db;
    String dbFilePath;
    ProgressDialog progressDialog;
    CountDownTimer countDownTimer;
    String selectedTxnId = "";
    /**
     * Total for a row payment. onPayNow sets it, and every successful fee load resets it to zero.
     */
    double selectedAmount = 0.00;
    /**
     * Fee ids and their amounts for the payment in progress. They are filled when a payment starts
     * and joined into comma lists both for the onPayNow pre-request and for the result upload in
     * onActivityResult.
     */
    ArrayList<String> selectedFeeIds = new ArrayList<>();
    ArrayList<String> selectedAmounts = new ArrayList<>();

    /**
     * Posts postData to apiUrl and, when the status is success, rebuilds both one-time panels, the
     * gateway state and the two grouped lists from the reply. A missing key or wrong type throws
     * inside the try and is only printed, so the screen keeps whatever was parsed before that
     * point. A null or empty reply shows a retry toast; a non-success status changes nothing.
     */
    private void loadFees(JSONObject postData, String apiUrl) {

        HttpPostTask postTask = new HttpPostTask(this, postData, apiUrl, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                if (response != null && !response.equals("")) {

                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        final String status = jsonObject.getString("status");
                        if (status.equals("success")){
                            // Clears any row amount left from an earlier selection before the new
                            // data is shown.
                            selectedAmount = 0.00;
                            //Adding MobileAppUsage Info
                            if (jsonObject.has("MobileAppUsage")) {
                                    mobileAppUsage = jsonObject.getJSONObject("MobileAppUsage");

                                // An empty object hides the panel. Otherwise total_fee,
                                // fee_dts_id, balance, term_date and fee_head must all be present,
                                // or the rest of the parse is abandoned.
                                if (mobileAppUsage.length() == 0) {
                                    layMobileAppUsage.setVisibility(View.GONE);
                                } else {
                                    layMobileAppUsage.setVisibility(View.VISIBLE);

                                    String totalAmount = String.valueOf(mobileAppUsage.getInt("total_fee"));
                                    mobileFeeDtsId = String.valueOf(mobileAppUsage.getString("fee_dts_id"));
                                    tvTotalAmountValue.setText(totalAmount);
                                    String mobileBalance = String.valueOf(mobileAppUsage.getInt("balance"));
                                    // The button text acts as state, because the click handler in
                                    // onCreate pays only when it reads PAY NOW. A balance of
                                    // exactly 0 marks the button PAID; any other value, including
                                    // a negative one, leaves it as PAY NOW.
                                    if (!mobileBalance.equals("0"))
                                        btMobilePay.setText("PAY NOW");
                                    else {
                                        btMobilePay.setText("PAID");
                                        btMobilePay.setBackgroundColor(Color.parseColor("#ffc300"));
                                    }
                                    // Reformats the term date for display, so 2021-04-01 becomes
                                    // 01/04/2021. If parsing fails the heading text is left
                                    // unchanged, but the balance below is still set.
                                    String dateFrom = mobileAppUsage.getString("term_date");
                                    SimpleDateFormat spf=new SimpleDateFormat("yyyy-MM-dd");
                                    Date newDate= null;
                                    try {
                                        newDate = spf.parse(dateFrom);
                                        spf= new SimpleDateFormat("dd/MM/yyyy");
                                        dateFrom = spf.format(newDate);
                                        tvMobileAppUsage.setText(mobileAppUsage.getString("fee_head") +" - (" + dateFrom + ") ");
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    tvBalanceValue.setText(mobileBalance);
                                }
                            }

                            //AddingMonthly Fee Info
                            if (jsonObject.has("MonthlyFeeFullPayment")) {
                                monthlyFeeFullPayment = jsonObject.getJSONObject("MonthlyFeeFullPayment");

                                if (monthlyFeeFullPayment.length() == 0) {
                                    layMonthlyFee.setVisibility(View.GONE);
                                } else {
                                    layMonthlyFee.setVisibility(View.VISIBLE);

                                    // fee_dts_id and fee_head are required. total_fee,
                                    // total_balance and balance are each optional and update their
                                    // view or field only when present.
                                    monthlyFeeDtsId = monthlyFeeFullPayment.getString("fee_dts_id");
                                    if (monthlyFeeFullPayment.has("total_fee")) {
                                        String totalMonthlyFee = String.valueOf(monthlyFeeFullPayment.getInt("total_fee"));
                                        tvTotalMonthlyValue.setText(totalMonthlyFee);
                                    }
                                    if (monthlyFeeFullPayment.has("total_balance")) {
                                        String totalMonthlyBalance = String.valueOf(monthlyFeeFullPayment.getInt("total_balance"));
                                        tvMonthlyBalanceValue.setText(totalMonthlyBalance);
                                    }
                                    if (monthlyFeeFullPayment.has("balance")){
                                        // Kept as the raw string so it can be sent unchanged as
                                        // the amounts value of a monthly payment, which is type
                                        // "2".
                                        monthlyBalance = monthlyFeeFullPayment.getString("balance");
                                    }
                                    tvMonthlyFeeHead.setText(monthlyFeeFullPayment.getString("fee_head")+" Full Payment");
                                    // This local int shadows the monthlyBalance field. optInt
                                    // returns 0 when total_balance is missing, so a missing total
                                    // marks the button PAID.
                                    int monthlyBalance = monthlyFeeFullPayment.optInt("total_balance");
                                    if (monthlyBalance > 0)
                                        btMonthlyFeePay.setText("PAY NOW");
                                    else {
                                        btMonthlyFeePay.setText("PAID");
                                        btMonthlyFeePay.setBackgroundColor(Color.parseColor("#ffc300"));
                                    }
                                }
                            }

                            // get throws if the key is absent, which ends the parse. A JSON false
                            // equals the boxed false and disables the gateway. Any other value is
                            // read as an object, and getJSONObject throws if it is not one. When
                            // the value is false, gatewayDetails keeps its earlier value.
                            if (jsonObject.get("gateway_details").equals(false)) {
                                gatewayEnabled = "No";
                            } else {
                                gatewayEnabled = "Yes";
                                gatewayDetails = jsonObject.getJSONObject("gateway_details");
                            }
                            // feeItems and the pending selection are reset before the monthly
                            // groups are rebuilt.
                            feeItems.clear();
                            selectedFeeIds.clear();
                            selectedAmounts.clear();
                            // feeDetails must exist, even if it is empty; each key is a group name
                            // that maps to an array of rows.
                            JSONObject dataObject = jsonObject.getJSONObject("feeDetails");

                            // With no groups, the existing adapter, if there is one, is only
                            // notified.
                            if (dataObject.length() == 0) {
                                if (feeAdapter != null)
                                    feeAdapter.notifyDataSetChanged();
                            }  else{
                                if (dataObject.length() != 0) {
                                    Iterator<String> dataKeys = dataObject.keys();

                                    while (dataKeys.hasNext()) {
                                        final String key = dataKeys.next();
                                        final FeeItem feeItem = new FeeItem();
                                        // setBalance carries the gateway flag, not an amount, so
                                        // the adapter gets the flag for each group.
                                        feeItem.setBalance(gatewayEnabled);
                                        feeItem.setName(key);
                                        JSONArray detailArray = dataObject.getJSONArray(key);
                                        ArrayList<FeeItem> subList = new ArrayList<>();
                                        ArrayList<String> myList = new ArrayList<String>();
                                        ArrayList<String> myList1 = new ArrayList<String>();
                                        // balanceCount and feeCount both add up each row's
                                        // balance, so they always end equal, and setCategory and
                                        // setSubject receive the same total.
                                        int balanceCount = 0;
                                        int feeCount = 0;
                                        for (int i = 0; i < detailArray.length(); i++) {
                                            JSONObject itemObject = detailArray.getJSONObject(i);
                                            FeeItem item = new FeeItem();
                                            // The FeeItem setters are reused with other meanings:
                                            // description holds fee_dts_id, subject holds the
                                            // row's total_fee, and amount holds its balance.
                                            item.setDescription(itemObject.getString("fee_dts_id"));
                                            item.setName(itemObject.getString("fee_head"));
                                            item.setDate(itemObject.getString("term_date"));
                                            item.setSubject(itemObject.getString("total_fee"));
                                            balanceCount += itemObject.getInt("balance");
                                            feeCount += itemObject.getInt("balance");
                                            item.setAmount(itemObject.getString("balance"));
                                            myList.add(itemObject.getString("fee_dts_id"));
                                            myList1.add(itemObject.getString("balance"));
                                            subList.add(item);
                                        }
                                        // Code 1 marks a group whose balances sum to zero, and
                                        // code 2 any other sum. For example, balances 500 and 0
                                        // sum to 500, which gives code 2.
                                        if (balanceCount == 0) {
                                            feeItem.setCode("1");
                                        } else {
                                            feeItem.setCode("2");
                                        }
                                        // Joins the ids by stripping the list's brackets and
                                        // spaces, so ids 12 and 15 give "[12, 15]" and then
                                        // "12,15". setTerm gets the balances joined the same way
                                        // and in the same order. Any space or bracket inside a
                                        // value is removed as well.
                                        feeItem.setTermId(myList.toString().replace("[","").replace("]","").replace(" ",""));
                                        feeItem.setTerm(myList1.toString().replace("[", "").replace("]", "").replace(" ", ""));

                                        feeItem.setCategory(balanceCount + "");
                                        feeItem.setSubject(feeCount + "");
                                        feeItem.setSubItems(subList);
                                        feeItems.add(feeItem);
                                    }

                                    // A new adapter is made on each load and registered with this
                                    // activity, so pay taps on rows reach onPayNow.
                                    feeAdapter = new FeeAdapter(FeeActivity_new.this, feeItems);
                                    feeAdapter.setPayListener(FeeActivity_new.this);
                                    feesList.setAdapter(feeAdapter);
                                }
                            }

                            // termwiseFeeDetails is required, like feeDetails. Its groups are
                            // built the same way, except that each row's name comes from term_name
                            // instead of fee_head.
                            JSONObject termwiseFeeDetails = jsonObject.getJSONObject("termwiseFeeDetails");
                            if (termwiseFeeDetails.length() != 0) {
                                Iterator<String> dataKeys = termwiseFeeDetails.keys();

                                while (dataKeys.hasNext()) {
                                    final String key = dataKeys.next();
                                    FeeItem feeItem = new FeeItem();
                                    feeItem.setBalance(gatewayEnabled);
                                    feeItem.setName(key);
                                    JSONArray detailArray = termwiseFeeDetails.getJSONArray(key);
                                    ArrayList<FeeItem> subList = new ArrayList<>();
                                    ArrayList<String> myList = new ArrayList<String>();
                                    ArrayList<String> myList1 = new ArrayList<String>();
                                    int balanceCount = 0;
                                    int feeCount = 0;
                                    for (int i = 0; i < detailArray.length(); i++) {
                                        JSONObject itemObject = detailArray.getJSONObject(i);
                                        FeeItem item = new FeeItem();
                                        item.setDescription(itemObject.getString("fee_dts_id"));
                                        item.setName(itemObject.getString("term_name"));
                                        item.setDate(itemObject.getString("term_date"));
                                        item.setSubject(itemObject.getString("total_fee"));
                                        balanceCount += itemObject.getInt("balance");
                                        feeCount += itemObject.getInt("balance");
                                        item.setAmount(itemObject.getString("balance"));
                                        myList.add(itemObject.getString("fee_dts_id"));
                                        myList1.add(itemObject.getString("balance"));
                                        subList.add(item);
                                    }

                                    if (balanceCount == 0) {
                                        feeItem.setCode("1");
                                    } else {
                                        feeItem.setCode("2");
                                    }
                                    feeItem.setTermId(myList.toString().replace("[","").replace("]","").replace(" ",""));
                                    feeItem.setTerm(myList1.toString().replace("[", "").replace("]", "").replace(" ", ""));

                                    feeItem.setCategory(balanceCount + "");
                                    feeItem.setSubject(feeCount + "");
                                    feeItem.setSubItems(subList);
                                    termItems.add(feeItem);
                                }

                                // feeAdapter now points at the termwise adapter, while feesList
                                // keeps the adapter that was set on it above.
                                feeAdapter = new FeeAdapter(FeeActivity_new.this, termItems);
                                feeAdapter.setPayListener(FeeActivity_new.this);
                                termList.setAdapter(feeAdapter);

                            }
                            
                            // The toast appears only when all four sources are empty. Panel
                            // objects that are still null count as empty, because no reply has
                            // contained them.
                            if ((mobileAppUsage == null || mobileAppUsage.length() == 0) && (monthlyFeeFullPayment == null || monthlyFeeFullPayment.length() == 0) && termwiseFeeDetails.length() == 0 && dataObject.length() == 0){
                                Toast.makeText(FeeActivity_new.this, "Fee Data Not Available", Toast.LENGTH_SHORT).show();
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // Reached when the task delivers null or an empty string.
                    Toast.makeText(FeeActivity_new.this, "Please Retry", Toast.LENGTH_SHORT).show();
                }
            }
        });

        postTask.execute();
    }

    /**
     * Builds the pre-request for a one-time panel payment and hands it to submitPreRequest. Type
     * "2" (monthly) sends the amounts argument with brackets and spaces removed; any other type
     * sends amount itself as amounts. Without gateway details or a connection, it only shows a
     * toast. The caller fills selectedFeeIds and selectedAmounts after this returns, and
     * onActivityResult reads them later.
     */
    private void startPayment(String amount, String feeDtsId, String type, String amounts) {
        if (gatewayDetails == null) {
            Toast.makeText(this, "Online payment is not available", Toast.LENGTH_SHORT).show();
            return;
        }
        ConnectionChecker checker = new ConnectionChecker(this);
        if (checker.isConnected()) {
            JSONObject postData = new JSONObject();

            try {
                Date currentTime = new Date();
                // Two formats of the same moment: the compact yyyyMMddHHmmss form ties mer_txn to
                // the current second, and the dd/MM/yyyy HH:mm:ss form is sent as date and later
                // passed on to the gateway.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                String timeString = sdf.format(currentTime);
                sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                String dateString = sdf.format(currentTime);
                postData.put("date", dateString);

                // Fields the server expects in the request, but whose values are not known yet,
                // are sent as empty strings.
                postData.put("surcharge", "NO");
                postData.put("CardNumber", "");
                // getString throws if product_id or login is missing. That skips submitPreRequest,
                // and the exception is only printed.
                postData.put("prod", gatewayDetails.getString("product_id"));
                postData.put("clientcode", "001");
                postData.put("mmp_txn", "");
                postData.put("signature", "");
                postData.put("udf5", "");
                postData.put("amt", amount);
                postData.put("udf6", "");
                postData.put("udf3", "");
                postData.put("merchant_id", gatewayDetails.getString("login"));
                postData.put("udf4", "");
                postData.put("udf1", "");
                postData.put("udf2", "");
                postData.put("auth_code", "");
                postData.put("discriminator", "All");

                postData.put("mer_txn", userEmail + timeString);
                postData.put("bank_txn", "");
                postData.put("udf9", "");
                postData.put("ipg_txn_id", "");

                postData.put("bank_name", "");
                postData.put("desc", "");
                postData.put("f_code", "");
                postData.put("school_id", schoolId);
                postData.put("student_id", studentId);
                postData.put("fee_dts_id",feeDtsId );

                // For a monthly payment with monthlyBalance "1200", fee_dts_id is the monthly id
                // and amounts is "1200". For the mobile fee, amounts equals amt.
                if (type.equals("2"))
                    postData.put("amounts",amounts.replace("[","").replace("]","").replace(" ",""));
                else
                    postData.put("amounts",amount);

                String url = settings.getBaseUrl() + ApiEndpoints.paymentRequest;

                submitPreRequest(postData, amount, dateString, url);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else
            Toast.makeText(this, "Please check your internet connectivity !", Toast.LENGTH_SHORT).show();
    }

    /**
     * Called by FeeAdapter when a row's pay button is used, and it reads its parameters by
     * position. txnId becomes the single fee id, termWiseId the single amount, and term the total.
     * term must parse as an int, or parseInt throws before anything is sent.
     */
    @Override
    public void onPayNow(final int status,final String term,final String termWiseId,final String month,final String monthWiseId,final String amount, final String txnId) {
        selectedFeeIds.clear();selectedAmounts.clear();
        selectedTxnId = txnId;
        selectedFeeIds.add(txnId);
        selectedAmounts.add(termWiseId);
        // Example: term "1500" gives selectedAmount 1500.0, so amt below is sent as "1500.0",
        // while submitPreRequest later gives the gateway "1500".
        selectedAmount = Integer.parseInt(term);

        ConnectionChecker checker = new ConnectionChecker(this);
        if (checker.isConnected()) {
            JSONObject postData = new JSONObject();
            try {
                Date currentTime = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                String timeString = sdf.format(currentTime);
                sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                String dateString = sdf.format(currentTime);
                postData.put("date", dateString);

                postData.put("surcharge", "NO");
                postData.put("CardNumber", "");
                // If gatewayDetails is null this call throws, the catch prints the exception, and
                // no request is sent.
                postData.put("prod", gatewayDetails.getString("product_id"));
                postData.put("clientcode", "001");
                postData.put("mmp_txn", "");
                postData.put("signature", "");
                postData.put("udf5", "");
                postData.put("amt", selectedAmount+"");
                postData.put("udf6", "");
                postData.put("udf3", "");
                postData.put("merchant_id", gatewayDetails.getString("login"));
                postData.put("udf4", "");
                postData.put("udf1", "");
                postData.put("udf2", "");
                postData.put("auth_code", "");
                postData.put("discriminator", "All");

                postData.put("mer_txn", userEmail + timeString);
                postData.put("bank_txn", "");
                postData.put("udf9", "");
                postData.put("ipg_txn_id", "");

                postData.put("bank_name", "");
                postData.put("desc", "");
                postData.put("f_code", "");
                postData.put("school_id", schoolId);
                postData.put("student_id", studentId);
                // Both lists hold exactly one entry here, so stripping the brackets yields that
                // single value, for example "34".
                postData.put("fee_dts_id", selectedFeeIds.toString().replace("[", "").replace("]", "").replace(" ", ""));
                postData.put("amounts", selectedAmounts.toString().replace("[", "").replace("]", "").replace(" ", ""));

                Log.e("updatedPaymentRequest",postData.toString());
                String url = settings.getBaseUrl() + ApiEndpoints.paymentRequest;

                submitPreRequest(postData, term, dateString, url);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else
            Toast.makeText(this, "Please check your internet connectivity !", Toast.LENGTH_SHORT).show();
    }

    /**
     * Handles the gateway's return for request code 1, the code launchPayGateway uses. Every key
     * and value the gateway sends is copied into the upload. The school, student, server
     * transaction id and the pending fee ids and amounts are then added, and submitPaymentUpdate
     * posts the result. Nothing is sent when the intent or either array is missing. The value
     * array is read at each key's index, so it must be at least as long as the key array.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1) {
            if (intent != null) {
                String result = intent.getStringExtra("status");
                String[] responseKeyArray = intent.getStringArrayExtra("responseKeyArray");
                String[] responseValueArray = intent.getStringArrayExtra("responseValueArray");
                String f_code = "";
                JSONObject postData = new JSONObject();

                if (responseKeyArray != null && responseValueArray != null) {
                    for (int i = 0; i < responseKeyArray.length; i++) {
                        if (responseKeyArray[i].equals("f_code"))
                            f_code = responseValueArray[i];
                        try {
                            postData.put(responseKeyArray[i], responseValueArray[i]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    try {
                        // These keys are written after the gateway pairs, so put replaces any
                        // gateway value that has the same name.
                        postData.put("school_id",schoolId);
                        postData.put("student_id",studentId);

                        // transactionId was set by submitPreRequest when its reply had status 1.
                        postData.put("transaction_id",transactionId);
                        postData.put("fee_dts_id",selectedFeeIds.toString().replace("[", "").replace("]", "").replace(" ", ""));

                        postData.put("amounts",selectedAmounts.toString().replace("[", "").replace("]", "").replace(" ", ""));

                        String url = settings.getBaseUrl() + ApiEndpoints.paymentResponse;
                        submitPaymentUpdate(postData, url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }
    /**
     * Binds the views, wires the three tab headers and both pay buttons, reads the logged-in
     * student from the local database, and sets up the year spinner whose selection triggers the
     * fee load. The database read comes before the spinner setup, so schoolId and studentId are
     * set by the time the first load is posted.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fees_new);

        academicYearSpinner = findViewById(R.id.academic_year);
        totalAmountLabel = findViewById(R.id.total_amount);
        feesList = findViewById(R.id.fees_list);
        termList = findViewById(R.id.fees_term_list);

        tvBalanceValue = findViewById(R.id.tvBalanceValue);
        tvTotalAmountValue = findViewById(R.id.tvTotalAmountValue);
        tvMobileAppUsage = findViewById(R.id.tvMobileAppUsage);
        tvMonthlyBalanceValue = findViewById(R.id.tvMonthlyBalanceValue);
        tvOnetime = findViewById(R.id.tvOnetime);
        btMobilePay = findViewById(R.id.MobilePay);
        btMonthlyFeePay = findViewById(R.id.MonthlyFeePay);


        tvTermwise = findViewById(R.id.tvTermwise);
        tvMonthly = findViewById(R.id.tvMonthly);

        layMobileAppUsage = findViewById(R.id.layMobileAppUsage);
        layMonthlyFee = findViewById(R.id.layMonthlyFee);
        tvMonthlyFeeHead = findViewById(R.id.tvMonthlyFeeHead);
        tvTotalMonthlyValue = findViewById(R.id.tvTotalMonthlyValue);

        // The Onetime tab starts highlighted with its selected colors.
        tvOnetime.callOnClick();
        tvOnetime.setBackgroundColor(getResources().getColor(R.color.feeBt_color));
        tvOnetime.setTextColor(getResources().getColor(R.color.white));
        tvOnetime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The second check runs last and decides the result: the mobile panel ends up
                // visible in every case, and the monthly panel only when monthlyFeeFullPayment has
                // data.
                if (mobileAppUsage == null || mobileAppUsage.length() == 0) {
                    layMobileAppUsage.setVisibility(View.GONE);
                    layMonthlyFee.setVisibility(View.GONE);
                } else {
                    layMobileAppUsage.setVisibility(View.VISIBLE);
                    layMonthlyFee.setVisibility(View.VISIBLE);}
                if (monthlyFeeFullPayment == null || monthlyFeeFullPayment.length() == 0) {
                    layMobileAppUsage.setVisibility(View.VISIBLE);
                    layMonthlyFee.setVisibility(View.GONE);
                } else {
                    layMobileAppUsage.setVisibility(View.VISIBLE);
                    layMonthlyFee.setVisibility(View.VISIBLE);}

                 // The Onetime tab shows only the panels. The Monthly tab shows feesList and the
                 // Termwise tab shows termList. Each tab hides the other views and swaps the
                 // highlight colors.
                 feesList.setVisibility(View.GONE);
                termList.setVisibility(View.GONE);
                tvOnetime.setBackgroundColor(getResources().getColor(R.color.feeBt_color));
                tvOnetime.setTextColor(getResources().getColor(R.color.white));
                tvMonthly.setBackgroundColor(getResources().getColor(R.color.white));
                tvMonthly.setTextColor(getResources().getColor(R.color.ab_bg));
                tvTermwise.setBackgroundColor(getResources().getColor(R.color.white));
                tvTermwise.setTextColor(getResources().getColor(R.color.ab_bg));
            }
        });

        tvMonthly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layMobileAppUsage.setVisibility(View.GONE);
                layMonthlyFee.setVisibility(View.GONE);
                feesList.setVisibility(View.VISIBLE);
                 termList.setVisibility(View.GONE);
                tvMonthly.setBackgroundColor(getResources().getColor(R.color.feeBt_color));
                tvMonthly.setTextColor(getResources().getColor(R.color.white));
                tvOnetime.setBackgroundColor(getResources().getColor(R.color.white));
                tvOnetime.setTextColor(getResources().getColor(R.color.ab_bg));

                tvTermwise.setBackgroundColor(getResources().getColor(R.color.white));
                tvTermwise.setTextColor(getResources().getColor(R.color.ab_bg));
            }
        });

        tvTermwise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layMobileAppUsage.setVisibility(View.GONE);
                layMonthlyFee.setVisibility(View.GONE);
                feesList.setVisibility(View.GONE);
                termList.setVisibility(View.VISIBLE);

                tvTermwise.setBackgroundColor(getResources().getColor(R.color.feeBt_color));
                tvTermwise.setTextColor(getResources().getColor(R.color.white));
                tvOnetime.setBackgroundColor(getResources().getColor(R.color.white));
                tvOnetime.setTextColor(getResources().getColor(R.color.ab_bg));
                tvMonthly.setBackgroundColor(getResources().getColor(R.color.white));
                tvMonthly.setTextColor(getResources().getColor(R.color.ab_bg));

            }
        });

        academicYearIds = new ArrayList<>();
        academicYears = new ArrayList<>();

        // actionbar
        ActionBar actionBar = getSupportActionBar();
        ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setTitle("VIEW FEE");
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setIcon(new ColorDrawable(0));
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setHomeAsUpIndicator( R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);

        try {

            // API 17 and later take the data directory from ApplicationInfo, while older versions
            // derive it from the parent of the files directory. Both paths end in databases/.
            if (Build.VERSION.SDK_INT >= 17) {
                dbDirPath = getApplicationInfo().dataDir + "/databases/";
            } else {
                dbDirPath = getFilesDir().getParentFile().getPath()
                        + "/databases/";
            }
            // The database file is named after the table, SchoolParent.
            dbFilePath = dbDirPath + tableName;
            db = SQLiteDatabase.openOrCreateDatabase(dbFilePath, null);
            // Only the first row is used. If the table is empty or missing, the read throws and
            // the catch prints it, so studentId and schoolId stay null.
            Cursor c = db
                    .rawQuery(
                            "select uemail,student_name,mute,ulogin,school_id,student_id from " + tableName,
                            null);

            c.moveToFirst();
            userEmail = c.getString(c.getColumnIndex("uemail"));
            studentName = c.getString(c.getColumnIndex("student_name"));
            muteFlag = c.getString(c.getColumnIndex("mute"));
            ulogin = c.getString(c.getColumnIndex("ulogin"));
            studentId = c.getString(c.getColumnIndex("student_id"));
            schoolId = c.getString(c.getColumnIndex("school_id"));

            c.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        btMobilePay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button text set in loadFees decides the action; any text other than PAY NOW
                // or PAID does nothing.
                if (btMobilePay.getText().toString().equals("PAY NOW"))
                {
                    selectedFeeIds.clear();
                    selectedAmounts.clear();
                    // The pending selection is cleared before startPayment and filled right after
                    // it, from the same balance text and fee id. The gateway result that reads the
                    // selection can only arrive after the pre-request reply.
                    startPayment(tvBalanceValue.getText().toString(), mobileFeeDtsId,"1","");
                    selectedFeeIds.add(mobileFeeDtsId);
                    selectedAmounts.add(tvBalanceValue.getText().toString());
                } else if (btMobilePay.getText().toString().equals("PAID")){
                    Toast.makeText(FeeActivity_new.this, "The Payment Already Made", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btMonthlyFeePay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (btMonthlyFeePay.getText().toString().equals("PAY NOW")) {
                    selectedFeeIds.clear();
                    selectedAmounts.clear();
                    // Type "2" makes startPayment send monthlyBalance as amounts, while amt comes
                    // from the total balance shown on screen.
                    startPayment(tvMonthlyBalanceValue.getText().toString(), monthlyFeeDtsId, "2",monthlyBalance);
                    selectedFeeIds.add(monthlyFeeDtsId);
                    selectedAmounts.add(monthlyBalance);
                }else if (btMonthlyFeePay.getText().toString().equals("PAID")){
                    Toast.makeText(FeeActivity_new.this, "The Payment Already Made", Toast.LENGTH_SHORT).show();
                }
            }
        });

        feeItems = new ArrayList<>();
        termItems = new ArrayList<>();
        academicYearIds.clear();
        academicYears.clear();
        // Only one academic year is offered, and its id 7 is what the server receives.
        academicYears.add("2020-2021");
        academicYearIds.add("7");
        ArrayAdapter studentAdapter = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, academicYears);
        academicYearSpinner.setAdapter(studentAdapter);
        // Android reports the initial selection once the spinner is laid out, so this listener
        // also performs the first fee load.
        academicYearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    ConnectionChecker checker = new ConnectionChecker(FeeActivity_new.this);
                    if (checker.isConnected()) {
                        try {
                            JSONObject postData = new JSONObject();
                            postData.put("school_id", schoolId);
                            postData.put("student_id", studentId);
                            // i indexes both year lists, which are filled together and stay the
                            // same length.
                            postData.put("academic_year", academicYearIds.get(i));
                            String apiUrl = settings.getBaseUrl() + ApiEndpoints.ExtraEndpoints.customFeeDetails;

                            loadFees(postData, apiUrl);
                        } catch (Exception e) {
                            Log.e("Exception", e.toString());
                        }
                    } else
                        Toast.makeText(FeeActivity_new.this, "Your not connected to internet", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * The fee_history menu item uses a LinearLayout action view, so the click listener is set on
     * that view; clicking it opens Collections_new.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.fee_history, menu);

        MenuItem viewItem = menu.findItem(R.id.fee_history);
        LinearLayout feeView = (LinearLayout) viewItem.getActionView();
        feeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FeeActivity_new.this,Collections_new.class);
                startActivity(intent);
            }
        });

        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
                // The home button acts like the back button, and the call still falls through to
                // the superclass.
                int id = item.getItemId();
                if(id == android.R.id.home){
                            onBackPressed();}
                return super.onOptionsItemSelected(item);}

    /**
     * Starts PayActivity with the merchant credentials, signing keys and product from
     * gatewayDetails, plus the amount, merchant transaction id and date from the pre-request.
     * Request code 1 links its return to onActivityResult. A missing gatewayDetails key throws
     * before startActivityForResult, so the gateway is not opened and the error is only printed.
     */
    public void launchPayGateway(String amount, String transactionId, String dateString) {
        try{
            Intent intent = new Intent(this, PayActivity.class);
            intent.putExtra("merchantId", gatewayDetails.getString("login"));
            intent.putExtra("txnscamt", "0");
            intent.putExtra("loginid", gatewayDetails.getString("login"));
            intent.putExtra("password", gatewayDetails.getString("password"));
            intent.putExtra("prodid", gatewayDetails.getString("product_id"));
            // The currency is fixed to INR.
            intent.putExtra("txncurr", "INR");
            intent.putExtra("clientcode", "007");
            intent.putExtra("custacc", gatewayDetails.getString("account_number"));
            intent.putExtra("amt", amount);
            intent.putExtra("txnid", transactionId);
            intent.putExtra("date", dateString);
            intent.putExtra("customerEmailID", "");
            intent.putExtra("ru", "https://payment.atomtech.in/mobilesdk/param");
            intent.putExtra("customerMobileNo", "");
            // userEmail and studentName are sent as optionalUdf9 and optionalUdf10.
            intent.putExtra("optionalUdf9", userEmail);
            intent.putExtra("optionalUdf10", studentName);
            intent.putExtra("discriminator", "All");
            intent.putExtra("signature_request", gatewayDetails.getString("request_hash_key"));
            intent.putExtra("signature_response", gatewayDetails.getString("response_hash_key"));
            startActivityForResult(intent, 1);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posts the gateway result to the server. Status 1 restarts this activity with its own intent
     * and no animation, then finishes the current instance, so the fee screen reloads with the new
     * balances. Any other status shows the server's message. Parse errors, including a non-numeric
     * status, are only printed.
     */
    public void submitPaymentUpdate(JSONObject postData, final String url) {
        HttpPostTask postTask = new HttpPostTask(this, postData, url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                Log.e("updatedPaymentResponse",response);
                if (!response.equals("")) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        if (jsonObject.getInt("status") == 1) {
                            Intent intent = getIntent();
                            // finish follows startActivity, so the old instance leaves the back
                            // stack and the new one takes its place.
                            startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                            finish();
                            Toast.makeText(FeeActivity_new.this, "Payment made successfully", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(FeeActivity_new.this, ""+jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // An empty reply shows a wait dialog that cannot be cancelled.
                    dialogState = 2;
                    progressDialog = new ProgressDialog(FeeActivity_new.this);
                    progressDialog.setTitle("Please Wait!");
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    // The timer runs for 180000 ms, which is three minutes. onTick is empty, and
                    // only onFinish acts, by dismissing the dialog.
                    countDownTimer = new CountDownTimer(180000, 1000) {
                        @Override
                        public void onTick(long l) {

                        }

                        @Override
                        public void onFinish() {
                            progressDialog.dismiss();
                        }
                    }.start();
                }
            }
        });

        postTask.execute();
    }

    /**
     * Registers the payment with the server before the gateway opens. On status 1 it stores the
     * server's transaction_id for the later result upload and launches the gateway with the
     * server's mer_txn and the caller's amount and date. Other statuses show nothing, and an empty
     * reply shows a retry toast.
     */
    public void submitPreRequest(JSONObject postData, final String amount, final String dateString, final String url) {
        HttpPostTask postTask = new HttpPostTask(this, postData, url,new ResponseListener() {
            @Override
            public void onResponse(String response) {
                Log.e("preSubmit",response);
                if (!response.equals("")) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        if (jsonObject.getInt("status") == 1) {
                            // transaction_id and mer_txn are both required; if either is missing,
                            // the exception is printed and the gateway is not launched.
                            transactionId = jsonObject.getString("transaction_id");
                            merTxnId = jsonObject.getString("mer_txn");
                            launchPayGateway(amount, merTxnId, dateString);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(FeeActivity_new.this, "Please try again", Toast.LENGTH_SHORT).show();
                }
            }
        });
        postTask.execute();
    }
}
