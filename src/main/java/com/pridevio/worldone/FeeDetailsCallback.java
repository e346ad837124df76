/*
 * Checks a fee-details reply and, if it is non-empty, hands it to FeeDetailsRunnable after the
 * delay in the loader_delay string resource, so the shimmer loader stays visible that long.
 */
package com.pridevio.worldone;

import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

// Receives fee details and shows them after the loader delay
class FeeDetailsCallback implements ResponseListener {

    final Fees_Act activity;

    final String academicYear;

    // "1" on the first load, "2" otherwise
    final String mode;

    FeeDetailsCallback(Fees_Act activity, String mode, String academicYear) {
        this.activity = activity;
        this.mode = mode;
        this.academicYear = academicYear;
    }

    @Override
    public void onResponse(String response) {
        if (response == null || response.equals("")) {
            Toast.makeText(this.activity, "Please Retry", Toast.LENGTH_SHORT).show();
            return;
        }
        Log.e("fee_details", response);
        // The resource must parse as a long in milliseconds, and the Handler posts to the calling
        // thread's looper.
        new Handler().postDelayed(new FeeDetailsRunnable(this, response), Long.parseLong(this.activity.getString(R.string.loader_delay)));
    }
}
