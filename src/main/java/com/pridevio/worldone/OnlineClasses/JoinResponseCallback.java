/*
 * Reacts to the attendance reply. On a "success" status it opens the tapped class's description as
 * a link; if the description lacks "http", it shows a non-cancelable alert that
 * DismissDialogListener closes. Any other status does nothing, and a malformed reply is only
 * logged.
 */
package com.pridevio.worldone.OnlineClasses;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.pridevio.worldone.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

class JoinResponseCallback implements ResponseListener {
    private final JoinClickListener clickListener;

    JoinResponseCallback(JoinClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject object = new JSONObject(response);

            if (object.getString("status").equals("success")) {

                // The class description holds the meeting link
                if (clickListener.adapter.classes.get(clickListener.position).getDescription().contains("http")) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(clickListener.adapter.classes.get(clickListener.position).getDescription()));
                    // FLAG_ACTIVITY_NEW_TASK lets the adapter's stored Context start the viewer
                    // even when that context is not an Activity.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    clickListener.adapter.context.startActivity(i);
                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(clickListener.adapter.context);
                    alert.setMessage("Invalid Url, Please contact School Admin");
                    alert.setPositiveButton("Okay", new DismissDialogListener(this));
                    alert.setCancelable(false);
                    alert.show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
