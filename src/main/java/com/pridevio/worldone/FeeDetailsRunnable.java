/*
 * Parses a fee-details reply and rebuilds the fee list held in Fees_Act. It hides the shimmer,
 * records whether a payment gateway is configured, turns each fee row into an Announcement and
 * attaches a new FeeListAdapter with the activity as payment listener. On a mode "1" load it may
 * send a second request for academic year id "8" with mode "2", and the list is rebuilt again when
 * that reply arrives. Any parse failure lands in the outer catch, which shows "Please Retry".
 */
package com.pridevio.worldone;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.pridevio.worldone.f.Announcement;
import com.pridevio.worldone.adapter.FeeListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

// Fills the fee list from a fee-details response
class FeeDetailsRunnable implements Runnable {

    /**
     * Gives access to the owning activity, and to the mode and academic year of the request that
     * produced this reply.
     */
    final FeeDetailsCallback callback;

    final String response;

    FeeDetailsRunnable(FeeDetailsCallback callback, String response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        this.callback.activity.shimmerFrame.setVisibility(View.GONE);
        try {
            JSONObject json = new JSONObject(this.response);
            if (json.getString("status").equals("success")) {
                this.callback.activity.totalDue = 0.0d;
                JSONArray feeDetails = json.getJSONArray("feeDetails");
                int i;
                // First load with no fee rows: switch to year "8"
                if (feeDetails.isNull(0) && this.callback.mode.equals("1")) {
                    // Setting loadMode before moving the spinner makes this and later spinner
                    // selections request mode "2" instead of mode "1".
                    this.callback.activity.loadMode = 1;
                    Fees_Act fees_Act = this.callback.activity;
                    if (new ConnectionChecker(fees_Act).isConnected()) {
                        try {
                            JSONObject object;
                            object = new JSONObject();
                            object.put("school_id", this.callback.activity.schoolId);
                            object.put("student_id", this.callback.activity.studentId);
                            this.callback.activity.yearSpinner.setSelection(1);
                            object.put("academic_year", "8");
                            this.callback.activity.fetchFeeDetails(object, this.callback.activity.settings.getBaseUrl() + "get-fee-details.php", "8", "2");


                        } catch (Exception e) {
                            Log.e("Exception", e.toString());
                        }
                    } else {
                        Toast.makeText(this.callback.activity, "Your not connected to internet", Toast.LENGTH_SHORT).show();
                    }
                }
                // gateway_details is either the literal false or an object of gateway credentials;
                // any other value makes getJSONObject throw into the outer catch.
                if (json.get("gateway_details").equals(Boolean.valueOf(false))) {
                    this.callback.activity.hasGateway = "No";
                } else {
                    this.callback.activity.hasGateway = "Yes";
                    this.callback.activity.gatewayDetails = json.getJSONObject("gateway_details");
                }
                // The three lists are emptied before rows are read; feeDtsIds and feeAmounts are
                // refilled only by onPayRequested.
                this.callback.activity.feeItems.clear();
                this.callback.activity.feeDtsIds.clear();
                this.callback.activity.feeAmounts.clear();
                // With no rows, the existing adapter is refreshed over the now-empty list, and a
                // toast appears only for year ids "7" and "8".
                if (feeDetails.length() == 0) {
                    if (this.callback.activity.feeAdapter != null) {
                        this.callback.activity.feeAdapter.notifyDataSetChanged();
                    }
                    if (this.callback.academicYear.equals("8")) {
                        Toast.makeText(this.callback.activity, "No Data Found!", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (this.callback.academicYear.equals("7")) {
                        Toast.makeText(this.callback.activity, "No Data Found!", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        return;
                    }
                }
                // The sum of the rows' integer balances decides below whether a first load of id
                // "7" has anything due.
                int balance = 0;
                for (i = 0; i < feeDetails.length(); i++) {
                    JSONObject jsonObject = feeDetails.getJSONObject(i);
                    Announcement item = new Announcement();
                    item.setFileName(jsonObject.getString("fee_dts_id"));
                    item.setName(jsonObject.getString("fee_head") + "/ " + jsonObject.getString("term_name"));
                    item.setDescription(jsonObject.getString("term_date"));
                    item.setMimeType(this.callback.activity.hasGateway);
                    item.setTag(jsonObject.getString("total_fee"));

                    balance = balance + jsonObject.getInt("balance");
                    // Author carries a paid flag: "1" when the row's balance is zero, "2"
                    // otherwise.
                    if (jsonObject.getInt("balance") == 0) {
                        item.setAuthor("1");
                    } else {
                        item.setAuthor("2");
                    }

                    // Integer math truncates: balance 999 with discount 5 gives 4995 / 100 = 49 in
                    // Summary, and a payable 999 - 49 = 950 in Url.
                    item.setSummary(String.valueOf((jsonObject.getInt("balance")) * (jsonObject.getInt("discount")) / 100));
                    int payableAmount = jsonObject.getInt("balance") - (jsonObject.getInt("balance") * jsonObject.getInt("discount") / 100);
                    item.setUrl(String.valueOf(payableAmount));
                    item.setImageUrl(String.valueOf(jsonObject.getInt("discount")));
                    item.setCategory(jsonObject.getString("balance"));

                    this.callback.activity.feeItems.add(item);
                }
                if (this.callback.mode.equals("1")) {
                    this.callback.activity.loadMode = 1;
                    // Nothing due for year "7": switch to year "8"
                    if (balance <= 0 && this.callback.academicYear.equals("7")) {
                        try {
                            JSONObject websiteObject = new JSONObject();
                            websiteObject.put("school_id", this.callback.activity.schoolId);
                            websiteObject.put("student_id", this.callback.activity.studentId);
                            websiteObject.put("academic_year", "8");
                            this.callback.activity.yearSpinner.setSelection(1);
                            this.callback.activity.fetchFeeDetails(websiteObject, this.callback.activity.settings.getBaseUrl() + "get-fee-details.php", "8", "2");
                        } catch (Exception e) {
                            Log.e("Exception", e.toString());
                        }
                    }
                }
                // A fresh adapter is built for each non-empty reply and replaces any earlier one
                // on the list.
                this.callback.activity.feeAdapter = new FeeListAdapter(this.callback.activity, this.callback.activity.feeItems);
                this.callback.activity.feeAdapter.setPaymentListener(this.callback.activity);
                this.callback.activity.feesList.setAdapter(this.callback.activity.feeAdapter);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            Toast.makeText(this.callback.activity, "Please Retry", Toast.LENGTH_SHORT).show();
        }
    }
}
