/*
 * Base for the app's activities. On creation it loads LocalPreferences into settings, shows a
 * toast when the stored mode is "1", and checks connectivity. With no active network it shows a
 * dialog whose Retry button starts SplashActivity and finishes the current activity. Subclasses
 * that read settings need this onCreate to have run first.
 */
package com.pridevio.worldone;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pridevio.worldone.storage.LocalPreferences;

public abstract class BaseActivity extends AppCompatActivity
{

    public Context context = this;
    public LocalPreferences settings;

    private Dialog alertDialog = null;

    // checking network connection

    protected boolean isNetworkAvailable()
    {
        // Returns true only when the system reports an active network. When there is none it also
        // shows a toast, so offline onCreate shows both the toast and the dialog.
        ConnectivityManager conMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if (netInfo == null) {
            showToast("Check your internet connection");
        }

        return (conMgr.getActiveNetworkInfo() != null);
    }

    protected void showToast(String message)
    {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.settings = new LocalPreferences(this.context);

        // equals is called on the result of getMode, so that value must not be null.
        if (this.settings.getMode().equals("1")) {
            showToast("Ur on Debug Mode");
        }

        if(!isNetworkAvailable())
        {
            AlertDialog alert = new AlertDialog.Builder(context).create();

            alert.setTitle("Info");
            alert.setMessage("Internet not available, Please check your internet connectivity and try again");
            alert.setIcon(android.R.drawable.ic_dialog_alert);

            alert.setButton("Retry",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(context,SplashActivity.class);
                    startActivity(intent);
                    finish();
                }
            });

            // Back and outside taps cannot dismiss the dialog, so Retry, which restarts from the
            // splash screen, is the only way out.
            alert.setCancelable(false);
            alert.show();
        }

    }

}
