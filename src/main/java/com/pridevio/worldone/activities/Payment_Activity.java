/*
 * Starts the payment SDK's PayActivity for an enquiry, using gateway details passed as a JSON
 * string in the intent, and reports the result to the server. onCreate parses the extras and calls
 * startPayment at once. The SDK result comes back in onActivityResult under request code 1. There
 * the returned key and value arrays become a JSON object, which is tagged with the enquiry id,
 * number and amount and posted by postPaymentUpdate, whose callback closes the screen.
 */
package com.pridevio.worldone.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.atom.mobilepaymentsdk.PayActivity;
import com.pridevio.worldone.BaseActivity;
import com.pridevio.worldone.R;
import com.pridevio.worldone.callback.ResponseListener;
import com.pridevio.worldone.network2.HttpPostTask;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Payment_Activity extends BaseActivity {
    JSONObject gatewayDetails;
    /**
     * Kept as fields because onActivityResult needs enquiryId, enquiryNumber and amount after the
     * SDK returns.
     */
    String amount, datetime, enquiryId, enquiryNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        Intent intent = getIntent();
        try {
            gatewayDetails = new JSONObject(intent.getStringExtra("gateway_details"));
            enquiryId = intent.getStringExtra("enquiry_id");
            enquiryNumber = intent.getStringExtra("enquiry_number");
            amount = gatewayDetails.getString("amount");
            // The format is day/month/four-digit year followed by 24-hour time, in the device's
            // default time zone. If "amount" is missing, the JSONException also skips this line,
            // so amount and datetime both stay null, and startPayment is still called with them.
            datetime = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The enquiry number is passed as the transaction id.
        startPayment(amount, datetime, enquiryNumber);
    }

    private void startPayment(String amount, String datetime, String transactionId) {
        try {
            Intent passIntent = new Intent(Payment_Activity.this, PayActivity.class);// launching sdk activity
            // The same "login" value fills both merchantId and loginid.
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
            passIntent.putExtra("optionalUdf9", "");
            passIntent.putExtra("optionalUdf10", "");

            passIntent.putExtra("discriminator", "All");
            passIntent.putExtra("signature_request", gatewayDetails.getString("request_hash_key"));
            passIntent.putExtra("signature_response", gatewayDetails.getString("response_hash_key"));
            // Request code 1 is the code that onActivityResult checks for.
            startActivityForResult(passIntent, 1);
        } catch (JSONException e) {
            // A missing gateway key ends up here before the SDK is launched, so nothing starts and
            // this screen stays open.
            e.printStackTrace();
        }
    }

    public void postPaymentUpdate(JSONObject jsonObject, String url) {
        HttpPostTask httpPostTask = new HttpPostTask(this, jsonObject, url, new ResponseListener() {
            @Override
            public void onResponse(String result) {
                Log.e("Payment_update", result);
                // Both branches end in finish(), so the screen closes after one update attempt.
                if (result.isEmpty()) {
                    Toast.makeText(Payment_Activity.this, "Unable to contact server.Please Try Again", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(Payment_Activity.this, "Data Updated", Toast.LENGTH_SHORT).show();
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

                // Nothing is posted unless both arrays came back.
                if (reskey != null && resValue != null) {
                    JSONObject transactionObject = new JSONObject();
                    // Keys and values are paired by index, so keys {a,b} and values {x,y} give
                    // {"a":"x","b":"y"}. A repeated key keeps its last value, and the per-pair
                    // catch lets one bad pair be skipped while the rest are kept.
                    for (int i = 0; i < reskey.length; i++) {
                        try {
                            transactionObject.put(reskey[i], resValue[i]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        // These three keys are added after the response pairs, so they replace any
                        // key of the same name from the SDK.
                        transactionObject.put("enquiry_id", enquiryId);
                        transactionObject.put("enquiry_number", enquiryNumber);
                        transactionObject.put("amounts", amount);

                        postPaymentUpdate(transactionObject, (settings.getBaseUrl()
                                + "enquiryPaymentResponse.php"));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    protected void onRestart() {
        // Any return to this activity from the stopped state closes it.
        super.onRestart();
        finish();
    }
}
