// Stand-in for the Atom payment SDK's com.atom.mobilepaymentsdk.PayActivity (a billing service no
// registry serves). It accepts the extras the app's payment screens put (merchantId, txnscamt,
// loginid, password, prodid, txncurr, clientcode, custacc, amt, txnid, date, customerEmailID, ru,
// customerMobileNo, optionalUdf9, optionalUdf10, discriminator, signature_request,
// signature_response), charges nothing and always answers UNPAID: a failed transaction, in the
// form the callers' onActivityResult reads -- "status", and the gateway's answer as the parallel
// arrays "responseKeyArray" / "responseValueArray" (f_code "F"), returned with RESULT_CANCELED.
// It has no paid answer; a test that needs one builds it in the test code.
package com.atom.mobilepaymentsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] keys = {"mmp_txn", "mer_txn", "amt", "prod", "date", "bank_txn", "f_code", "clientcode",
                "bank_name", "merchant_id", "discriminator", "CardNumber", "surcharge", "udf1", "udf2", "udf3",
                "udf4", "udf5", "udf6", "udf9", "ipg_txn_id", "auth_code", "desc", "signature"};
        String[] values = {"", extra("txnid"), extra("amt"), extra("prodid"), extra("date"), "", "F", extra("clientcode"),
                "", extra("merchantId"), extra("discriminator"), "", "NO", extra("customerEmailID"),
                extra("customerMobileNo"), "", "", "", "", extra("optionalUdf9"), "", "",
                "Transaction Failed", ""};
        Intent result = new Intent()
                .putExtra("status", "Transaction Failed!")
                .putExtra("responseKeyArray", keys)
                .putExtra("responseValueArray", values);
        setResult(RESULT_CANCELED, result);
        finish();
    }

    private String extra(String name) {
        String value = getIntent().getStringExtra(name);
        return value == null ? "" : value;
    }
}
