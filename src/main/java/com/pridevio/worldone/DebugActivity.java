/*
 * Lets a user pick the server and package name the app will use. loadServers fetches a server list
 * with Volley and fills the spinner; the submit button then saves the chosen server, the trimmed
 * package name and a debug flag of "1" into settings, and restarts at SplashActivity. serverNames
 * backs the spinner adapter, and serverIds is kept at matching indexes.
 */
package com.pridevio.worldone;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.pridevio.worldone.network.JsonPostRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DebugActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {


    Spinner serverSpinner;
    Button submitButton;
    EditText packageField;

    /**
     * Parallel lists: index i in serverIds is the id for the server text at index i in
     * serverNames. Each successful reply appends without clearing.
     */
    ArrayList<String> serverIds = new ArrayList<>();
    List<String> serverNames = new ArrayList<>();

    ArrayAdapter<String> serverAdapter;

    String selectedUrl;

    /**
     * Posts an empty JSON object to the address from the ServersListUrl setting, passing the
     * built-in address as getByKey's second argument.
     */
    private void loadServers() {
        JSONObject object = new JSONObject();

        Request<JSONObject> sendRequest = new JsonPostRequest(settings.getByKey("ServersListUrl", "https://portal.example/schoolapp-updated/getServersList.php"), object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("Response", response.toString());

                try {

                    // Only a status of success fills the lists; any other status leaves the
                    // spinner empty with no message, while a missing key throws and shows the
                    // toast.
                    if (response.getString("status").equals("success")) {

                        JSONArray jsonArray = response.getJSONArray("servers");
                        String id, url;

                        for (int i = 0; i < jsonArray.length(); i++) {
                            id = jsonArray.getJSONObject(i).getString("id");
                            url = jsonArray.getJSONObject(i).getString("server");

                            serverNames.add(url);
                            serverIds.add(id);

                        }
                        // serverAdapter wraps serverNames itself, so notifying it shows the
                        // appended entries; the adapter is created later in onCreate and must
                        // exist before this reply is handled.
                        serverAdapter.notifyDataSetChanged();


                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Error in WebService", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, "Error in WebService", Toast.LENGTH_SHORT).show();
            }
        });

        // Caching is turned off so each call fetches a fresh list.
        sendRequest.setShouldCache(false);

        // A new request queue is created on every call.
        Volley.newRequestQueue(this).add(sendRequest);
    }

    private void bindViews() {
        serverSpinner = (Spinner) findViewById(R.id.spUrls);
        submitButton = (Button) findViewById(R.id.btn_click);
        packageField = (EditText) findViewById(R.id.etPackage);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);

        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        bindViews();
        loadServers();

        // Preset to the app's own package so the field is never blank unless the user clears it.
        packageField.setText("com.pridevio.worldone");


        serverAdapter = new ArrayAdapter<>(DebugActivity.this, android.R.layout.simple_spinner_item, serverNames);
        serverAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        serverSpinner.setAdapter(serverAdapter);



        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Object selectedServer = serverSpinner.getSelectedItem();
                // The selection is null while the list is empty, such as before the reply arrives
                // or after a failed request, so nothing is saved then.
                if (selectedServer == null) {
                    Toast.makeText(context, "Error in WebService", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The server text, not its id from serverIds, is what gets stored.
                settings.setServer(selectedServer.toString());
                settings.setPackageName(packageField.getText().toString().trim());
                settings.setDebugFlag("1");

                // Finishing before starting the splash removes this screen, so Back from the
                // splash does not return here.
                finish();
                startActivity(new Intent(getApplicationContext(), SplashActivity.class));
            }
        });

    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

        selectedUrl = serverSpinner.getSelectedItem().toString();

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

}
