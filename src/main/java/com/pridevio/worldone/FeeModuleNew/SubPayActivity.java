/*
 * Runs one payment through the Atom mobile payment SDK. The gateway credentials and payment fields
 * arrive as intent extras and are passed on to the SDK's PayActivity, which is started with
 * request code 1. When it returns, the SDK's parallel key and value arrays are merged with the
 * school, student, transaction and fee ids and the amount into one JSON object, which is posted to
 * the payment-response endpoint. The activity finishes once that post replies.
 */
package com.pridevio.worldone.FeeModuleNew;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.atom.mobilepaymentsdk.PayActivity;
import com.pridevio.worldone.BaseActivity;
import com.pridevio.worldone.R;
import com.pridevio.worldone.api.ApiEndpoints;
import com.pridevio.worldone.callback.ResponseListener;
import com.pridevio.worldone.network2.HttpPostTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SubPayActivity extends BaseActivity {
    JSONObject gatewayDetails;
    String amount, datetime, merchantTxnId, feeId, transactionId, studentId, schoolId,studentName,userEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_pay);

        Intent intent = getIntent();
        try {
            // gateway_details must be a JSON string. A parse failure is only printed, leaving
            // gatewayDetails null.
            gatewayDetails = new JSONObject(intent.getStringExtra("gateway_details"));
            amount = intent.getStringExtra("amount");
            schoolId = intent.getStringExtra("school_id");
            studentId = intent.getStringExtra("student_id");
            studentName = intent.getStringExtra("student_name");
            userEmail = intent.getStringExtra("userEmail");
            merchantTxnId = intent.getStringExtra("mer_txn");
            transactionId = intent.getStringExtra("transaction_id");
            datetime = intent.getStringExtra("datetime");
            feeId = intent.getStringExtra("feeID");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The merchant transaction id from "mer_txn" is passed as the SDK's txnid. The separate
        // transaction_id extra is reported only later, in the update post.
        startPayment(amount, datetime, merchantTxnId);
    }

    /**
     * Each gateway field is read with getString, which throws JSONException when the key is
     * missing. That case shows a toast and closes the screen without launching the SDK.
     */
    private void startPayment(String amount, String datetime, String transactionId) {
        try {
            Intent passIntent = new Intent(SubPayActivity.this, PayActivity.class);// launching sdk activity
            passIntent.putExtra("merchantId", gatewayDetails.getString("login"));
            passIntent.putExtra("txnscamt", "0");
            passIntent.putExtra("loginid", gatewayDetails.getString("login"));
            passIntent.putExtra("password", gatewayDetails.getString("password"));
            passIntent.putExtra("prodid", gatewayDetails.getString("product_id"));
            passIntent.putExtra("txncurr", "INR");
            passIntent.putExtra("clientcode", "007");
            passIntent.putExtra("custacc", gatewayDetails.getString("account_number"));
            passIntent.putExtra("amt", amount);
            passIntent.putExtra("txnid", transactionId);
            passIntent.putExtra("date", datetime);
            passIntent.putExtra("customerEmailID", "");
            passIntent.putExtra("ru", "https://payment.atomtech.in/mobilesdk/param");
            passIntent.putExtra("customerMobileNo", "");
            passIntent.putExtra("optionalUdf9", userEmail);
            passIntent.putExtra("optionalUdf10", studentName);

            passIntent.putExtra("discriminator", "All");
            passIntent.putExtra("signature_request", gatewayDetails.getString("request_hash_key"));
            passIntent.putExtra("signature_response", gatewayDetails.getString("response_hash_key"));
            // Request code 1 is the value onActivityResult checks to recognise the SDK's reply.
            startActivityForResult(passIntent, 1);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(SubPayActivity.this, "Unable to start payment", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    public void postPaymentUpdate(JSONObject jsonObject, String url) {
        // Whatever the reply, the activity finishes after the toast, so this post is the last step
        // of the flow.
        HttpPostTask httpPostTask = new HttpPostTask(this, jsonObject, url, new ResponseListener() {
            @Override
            public void onResponse(String result) {
                Log.e("Payment_update", result);
                if (result.isEmpty()) {
                    Toast.makeText(SubPayActivity.this, "Unable to contact server.Please Try Again", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(SubPayActivity.this, "Data Updated", Toast.LENGTH_SHORT).show();
                }
                finish();
            }
        });
        httpPostTask.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            if (data != null) {
                data.getStringExtra("status");
                String[] reskey = data.getStringArrayExtra("responseKeyArray");
                String[] resValue = data.getStringArrayExtra("responseValueArray");

                // Keys and values are paired by index, so the two arrays from the SDK are expected
                // to line up one to one.
                if (reskey != null && resValue != null) {
                    JSONObject transactionObject = new JSONObject();
                    String fcode = "";
                    for (int i = 0; i < reskey.length; i++) {
                        if (reskey[i].equals("f_code"))
                            fcode = resValue[i];
                        try {
                            transactionObject.put(reskey[i], resValue[i]);
                            Log.e("dtaaar", reskey[i] + " resValue : " + resValue[i] + "kkkkk   "+fcode);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    try {
                        // These fields are added after the SDK pairs, so any SDK key with the same
                        // name is overwritten by the app's value.
                        transactionObject.put("school_id", schoolId);
                        transactionObject.put("student_id", studentId);
                        transactionObject.put("transaction_id", transactionId);
                        Log.e("transaction_id_sending", transactionId);
                        transactionObject.put("fee_dts_id", feeId);
                        transactionObject.put("amounts",amount);

                        // The target URL is the configured base URL plus the payment-response
                        // path.
                        postPaymentUpdate(transactionObject, (settings.getBaseUrl()
                                + ApiEndpoints.paymentResponse));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Any return from the stopped state finishes the activity, so this screen is not shown
        // again after it has been left.
        finish();
    }
}
