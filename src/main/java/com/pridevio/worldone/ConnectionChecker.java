/*
 * Reports whether the device has an active network that is connected, and keeps the last answer in
 * connected. The context is used only to look up the connectivity service.
 */
package com.pridevio.worldone;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionChecker {
    private Context context;
    boolean connected = false;

    public ConnectionChecker(Context context) {
        this.context = context;
    }

    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        connected = networkInfo != null && networkInfo.isConnected();
        return connected;
    }
}
