/*
 * Lets a parent set a new password. onCreate reads school_id and student_id from the first
 * SchoolParent row and keeps a second database handle, writeDb, open for later. A submit needs
 * both fields filled and a connection present at start; it then sends both entries and the IDs to
 * the change password endpoint. On a success reply sendPasswordChange stores the new password in
 * column upwd of row id 1, closes writeDb and opens GridActivity. onDestroy closes writeDb if it
 * is still open.
 */
package com.pridevio.worldone;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.pridevio.worldone.api.ApiEndpoints;
import com.pridevio.worldone.callback.ResponseListener;
import com.pridevio.worldone.network2.HttpPostTask;

import org.json.JSONObject;

public class Changepassword extends BaseActivity{

    EditText newPassword;
    EditText confirmPassword;
    TextView submitText,backText;



    String dbFullPath;
    String dbDir = "";
    String dbName = "SchoolParent";


    String schoolId;
    String studentId;
    String password;
    String cpassword;

    /**
     * readDb is closed right after the ID query; writeDb stays open until a successful change or
     * onDestroy.
     */
    SQLiteDatabase readDb,writeDb;
    /**
     * Set once in onCreate; when it is false, a submit tap does nothing and shows no message.
     */
    boolean internetAvailable;

    String pendingValue = "";



    /**
     * Posts the prepared JSON to url and handles the reply asynchronously. On success the local
     * copy is written from the current text of newPassword, not from the request object.
     */
    public void sendPasswordChange(JSONObject jsonObject, String url) {
        try {
            Log.e("url", url);

            HttpPostTask httpPostTask = new HttpPostTask(Changepassword.this, jsonObject, url, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    try {
                        if (response == null || TextUtils.isEmpty(response)) {
                            Toast.makeText(Changepassword.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
                            return;
                        }

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The status key name comes from a string resource; any value other
                            // than "success" is shown to the user as a toast.
                            String resp = jsonObject.getString(getString(R.string.resp));
                            Log.e("Values", resp);
                            if (resp.equals("success")) {
                                // The reply must contain school_id, password and cpassword;
                                // otherwise getString throws and the catch only logs, so nothing
                                // is stored.
                                schoolId = jsonObject.getString("school_id");
                                password = jsonObject.getString("password");
                                cpassword = jsonObject.getString("cpassword");
                                String nPwd = newPassword.getText().toString().trim();
                                // Only the upwd column of row id 1 is changed, and it gets the
                                // trimmed field text.
                                ContentValues cv = new ContentValues();
                                cv.put("upwd", nPwd.toString().trim());

                                writeDb.update("SchoolParent", cv, "id=1", null);
                                // writeDb is closed here, which is why onDestroy checks isOpen
                                // before closing it.
                                writeDb.close();
                                Toast.makeText(getApplicationContext(), "Password changed successfully!", Toast.LENGTH_SHORT).show();
                                Intent i = new Intent(Changepassword.this, GridActivity.class);
                                startActivity(i);
                            } else {
                                Toast.makeText(getApplicationContext(), "" + resp, Toast.LENGTH_SHORT).show();
                                Log.e("else", resp);
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("Catch", e.toString());
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            httpPostTask.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Back opens the launcher home screen without finishing this activity.
     */
    @Override
    public void onBackPressed()
    {

        Intent intent = new Intent(Intent.ACTION_MAIN);

        intent.addCategory(Intent.CATEGORY_HOME);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);


    }
    @Override
    protected void onDestroy() {
        if (writeDb != null && writeDb.isOpen()) {
            writeDb.close();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.changepw);
        ActionBar ab = getSupportActionBar();
        ab.hide();


        newPassword = (EditText) findViewById(R.id.textView2);
        confirmPassword = (EditText) findViewById(R.id.textView3);
        submitText = (TextView) findViewById(R.id.textView4);
        backText= (TextView) findViewById(R.id.back);

        ConnectionChecker connection = new ConnectionChecker(getApplicationContext());
        internetAvailable = connection.isConnected();

        dbDir = android.os.Build.VERSION.SDK_INT >= 17 ? getApplicationInfo()

                .dataDir + "/databases/" : getFilesDir().getParentFile().getPath()

                + "/databases/";

        dbFullPath = dbDir + dbName;

        // Two handles are opened on the same file; readDb serves only the ID query below.
        readDb = SQLiteDatabase.openOrCreateDatabase(dbFullPath, null);

        writeDb = SQLiteDatabase.openOrCreateDatabase(dbFullPath ,null);



        Cursor c = readDb.rawQuery("select school_id, student_id from SchoolParent", null);


        c.moveToFirst();

        schoolId = c.getString(c.getColumnIndex("school_id"));

        studentId = c.getString(c.getColumnIndex("student_id"));





        c.close();



        readDb.close();





        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The back text opens GridActivity without finishing this screen.
                Intent i = new Intent(Changepassword.this, GridActivity.class);
                startActivity(i);
            }
        });
        submitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {



                if (internetAvailable) {
                    // Only exactly empty fields are rejected, so whitespace counts as input; the
                    // two entries are sent as typed and are not compared here.
                    if (newPassword.getText().toString().equals("") || confirmPassword.getText().toString().equals("")) {
                        Toast.makeText(getApplicationContext(), "Fields should not be empty", Toast.LENGTH_SHORT).show();
                    } else {
                        password = newPassword.getText().toString();
                        cpassword = confirmPassword.getText().toString();
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("password", password);
                            jsonObject.put("cpassword", cpassword);
                            jsonObject.put("school_id", schoolId);
                            jsonObject.put("student_id", studentId);
                            // Both entries and the stored IDs go to the base URL plus the change
                            // password endpoint.
                            String url = settings.getBaseUrl() + ApiEndpoints.parentChangePassword;
                            sendPasswordChange(jsonObject, url);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }


            }
        });

    }
}
