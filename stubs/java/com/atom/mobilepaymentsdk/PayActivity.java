// Stand-in for the Atom payment SDK's com.atom.mobilepaymentsdk.PayActivity (a billing service no
// registry serves). It accepts the extras the app's payment screens put (merchantId, txnscamt,
// loginid, password, prodid, txncurr, clientcode, custacc, amt, txnid, date, customerEmailID, ru,
// customerMobileNo, optionalUdf9, optionalUdf10, discriminator, signature_request,
// signature_response), charges nothing and always answers UNPAID: a failed transaction, in the
// form the callers' onActivityResult reads -- "status", and the gateway's answer as the parallel
// arrays "responseKeyArray" / "responseValueArray" (f_code "F"), returned with RESULT_CANCELED.
// Nothing in the app sets it to paid: answerPaidForTests is the only hook, false by default,
// meant to be set by test code alone.
package com.atom.mobilepaymentsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
    /** Test hook, read when the activity answers; only tests may set it. Default: unpaid. */
    public static volatile boolean answerPaidForTests = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean paid = answerPaidForTests;
        String txnId = extra("txnid");
        String stamp = String.valueOf(System.currentTimeMillis());
        String[] keys = {"mmp_txn", "mer_txn", "amt", "prod", "date", "bank_txn", "f_code", "clientcode",
                "bank_name", "merchant_id", "discriminator", "CardNumber", "surcharge", "udf1", "udf2", "udf3",
                "udf4", "udf5", "udf6", "udf9", "ipg_txn_id", "auth_code", "desc", "signature"};
        String[] values = {paid ? "STAND-IN-" + stamp : "", txnId, extra("amt"), extra("prodid"), extra("date"),
                paid ? "BANK-" + stamp : "", paid ? "Ok" : "F", extra("clientcode"),
                "", extra("merchantId"), extra("discriminator"), "", "NO", extra("customerEmailID"),
                extra("customerMobileNo"), "", "", "", "", extra("optionalUdf9"), "", "",
                paid ? "Transaction Successful" : "Transaction Failed", ""};
        Intent result = new Intent()
                .putExtra("status", paid ? "Transaction Successful!" : "Transaction Failed!")
                .putExtra("responseKeyArray", keys)
                .putExtra("responseValueArray", values);
        setResult(paid ? RESULT_OK : RESULT_CANCELED, result);
        finish();
    }

    private String extra(String name) {
        String value = getIntent().getStringExtra(name);
        return value == null ? "" : value;
    }
}
