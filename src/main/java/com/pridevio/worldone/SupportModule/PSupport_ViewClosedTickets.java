/*
 * Shows a parent's closed support tickets. onCreate reads the school and student ids from the
 * local SchoolParent SQLite database and then, if the device is online, posts them with status 3
 * to the support tickets endpoint through loadClosedTickets. A successful reply is turned into
 * ProfileData entries and shown in a RecyclerView by a TicketListAdapter in CLOSED mode, and the
 * search box filters that adapter as the user types. Any other status hides the list and shows the
 * no-data layout, and an empty reply only shows a retry toast.
 */
package com.pridevio.worldone.SupportModule;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.worldone.BaseActivity;
import com.pridevio.worldone.ConnectionChecker;
import com.pridevio.worldone.GridActivity;
import com.pridevio.worldone.R;
import com.pridevio.worldone.ResponseListener;
import com.pridevio.worldone.api.ApiEndpoints;
import com.pridevio.worldone.network2.LoadingHttpTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PSupport_ViewClosedTickets extends BaseActivity {
    Button homeButton;
    LinearLayout composeLayout;
    TextView titleView;
    EditText searchBox;
    RecyclerView ticketsView;
    TicketListAdapter adapter;
    ArrayList<ProfileData> tickets = new ArrayList<>();
    ProfileData ticket;
    LinearLayoutManager layoutManager;
    SQLiteDatabase database;
    String userType;
    String schoolId;
    String studentId;
    LinearLayout shimmerLayout;
    LinearLayout noDataLayout;
    /**
     * databaseDir is static, so the path chosen in onCreate is shared by every instance of this
     * activity.
     */
    private static String databaseName = "SchoolParent";
    private static String databaseDir = "";
    String databasePath;

    /**
     * Sends request to the URL url through LoadingHttpTask and handles the string passed back
     * to the listener. A null or empty reply counts as failure and only shows a toast, leaving the
     * loading view as it was.
     */
    private void loadClosedTickets(JSONObject request, String url) {
        new LoadingHttpTask(this, request, url, new ResponseListener() {
            @Override
            public void onResponse(String jsonResponse) {
                JSONObject json;
                if (jsonResponse == null || jsonResponse.equals("")) {
                    // handle error
                    Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_SHORT).show();
                } else {
                    // parse JSON response
                    try {
                        json = new JSONObject(jsonResponse);
                        Log.e("closedticketsResponse",jsonResponse);
                        String status = json.getString("status");
                        if (status.equals("success")) {
                            // The views are switched before parsing, so if parsing throws, the
                            // shimmer is already hidden.
                            searchBox.setVisibility(View.VISIBLE);
                            ticketsView.setVisibility(View.VISIBLE);
                            shimmerLayout.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.GONE);
                            JSONArray queries = json.getJSONArray("support_queries");
                            // The list is cleared first so that a repeated load replaces the
                            // tickets instead of adding to them.
                            tickets.clear();
                            for (int i = 0; i < queries.length(); i++) {
                                JSONObject jsonObject2 = queries.getJSONObject(i);
                                ticket = new ProfileData();

                                // The JSON keys go into ProfileData setters with unrelated names,
                                // for example id into setSubjectName and status into setSchoolId.
                                // Any code that reads these tickets must use the same mapping.
                                ticket.setSubjectName(jsonObject2.getString("id"));
                                ticket.setSubjectId(jsonObject2.getString("description"));
                                ticket.setFileName(jsonObject2.getString("reference_id"));
                                ticket.setSchoolId(jsonObject2.getString("status"));
                                ticket.setStudentId(jsonObject2.getString("student_id"));
                                ticket.setClassId(jsonObject2.getString("support_category_id"));
                                ticket.setStudentName(jsonObject2.getString("feedback"));
                                ticket.setDate(jsonObject2.getString("first_name"));

                                // Only the text before the first comma of upload_file is kept as
                                // the created date. For example, "a,b" keeps "a", and a value with
                                // no comma is kept whole.
                                String createdAt = jsonObject2.getString("upload_file");
                                String[] splitTime = createdAt.split(",");
                                ticket.setCreatedDate(splitTime[0]);

                                ticket.setComments(jsonObject2.getString("class_name"));
                                ticket.setFilePath(jsonObject2.getString("custom_date"));
                                ticket.setTitle(jsonObject2.getString("category_name"));
                                ticket.setImageUrl(json.getString("images_path"));


                                // The full path joins the top-level images_path and the ticket's
                                // image name, but it is stored only when the name is not empty.
                                // Otherwise the category is an empty string rather than a path
                                // ending in a slash.
                                String imagePath = json.getString("images_path") + "/" + jsonObject2.getString("image");
                                if (!jsonObject2.getString("image").equals("")) {
                                    ticket.setCategory(imagePath);
                                } else {
                                    ticket.setCategory("");
                                }
                                tickets.add(ticket);
                            }
                            // A new layout manager and adapter are created on every successful
                            // load, and the adapter shares the tickets list with this activity.
                            layoutManager = new LinearLayoutManager(PSupport_ViewClosedTickets.this,
                                    LinearLayoutManager.VERTICAL, false);
                            ticketsView.setLayoutManager(layoutManager);
                            ticketsView.setHasFixedSize(true);

                            adapter = new TicketListAdapter(PSupport_ViewClosedTickets.this, tickets,"CLOSED");
                            ticketsView.setAdapter(adapter);
                            adapter.setTickets(tickets);
                        } else {
                            shimmerLayout.setVisibility(View.GONE);
                            searchBox.setVisibility(View.GONE);
                            ticketsView.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }).execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ps_view_open_tickets_new);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        actionBar.setTitle("CLOSED TICKETS");
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        homeButton = (Button) findViewById(R.id.homebutton);
        composeLayout = findViewById(R.id.layCompose);
        titleView = findViewById(R.id.tvTitle);
        titleView.setText("Closed Tickets Not Available");
        searchBox = findViewById(R.id.search_box);
        ticketsView = findViewById(R.id.rv_tickets);
        noDataLayout = findViewById(R.id.nodataLay);
        shimmerLayout =findViewById(R.id.shimmerFrame);
        try {

            // Both branches resolve to the databases folder inside the app's data directory.
            if (Build.VERSION.SDK_INT >= 17) {
                PSupport_ViewClosedTickets.databaseDir = getApplicationInfo().dataDir + "/databases/";
            } else {
                PSupport_ViewClosedTickets.databaseDir = getFilesDir().getParentFile().getPath() + "/databases/";
            }

            databasePath = databaseDir + databaseName;
            database = SQLiteDatabase.openOrCreateDatabase(databasePath, null);

            // Only the first row of SchoolParent is read. If the table is empty, no row is read,
            // and if it is missing the exception is caught; either way the three ids stay null.
            Cursor checkReport = database.rawQuery("select school_id,utype,student_id from SchoolParent", null);
            if (checkReport.moveToFirst()) {

            schoolId = checkReport.getString(checkReport.getColumnIndex("school_id"));
            userType = checkReport.getString(checkReport.getColumnIndex("utype"));
            studentId = checkReport.getString(checkReport.getColumnIndex("student_id"));
            }
            checkReport.close();
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = getIntent();
        // The compose button shows only when create is "true", and without the extra its
        // visibility stays as the layout sets it.
        if (intent.hasExtra("create")) {
            if (intent.getStringExtra("create").equals("true")) {
                composeLayout.setVisibility(View.VISIBLE);
            } else {
                composeLayout.setVisibility(View.GONE);
            }
        }
        boolean isInternetConnected = new ConnectionChecker(PSupport_ViewClosedTickets.this).isConnected();

        if (isInternetConnected) {
            JSONObject jsonObject = new JSONObject();
            try {
                // org.json drops a key whose value is null, so ids that could not be read from the
                // database are left out of the request rather than sent as null.
                jsonObject.put("school_id", schoolId);
                jsonObject.put("student_id", studentId);
                jsonObject.put("status", "3");
                Log.e("closedTicketsJson",jsonObject.toString());
                loadClosedTickets(jsonObject, settings.getBaseUrl() + ApiEndpoints.parentSupportTickets);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
        }

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // adapter is assigned only after a successful load, so filtering depends on that
                // load having finished.
                if (adapter != null) {
                    adapter.filter(sequence.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        composeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PSupport_ViewClosedTickets.this, ParentSupportActivity.class);
                startActivity(intent);
            }
        });

        // The home button starts GridActivity as a new activity and does not finish this one.
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PSupport_ViewClosedTickets.this, GridActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // After going back, the home case still falls through to the superclass call.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
