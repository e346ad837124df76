/*
 * Shows a parent's open support tickets. onCreate reads school_id, utype and student_id from the
 * first row of a local SQLite table and, when connected, posts school_id, student_id and status
 * "2" to the parent support tickets endpoint. The response is handled after the loader_delay wait,
 * parsed into ProfileData items and handed to TicketListAdapter, which the search box filters as
 * the user types. The compose area opens ParentSupportActivity, the action-bar menu opens the
 * closed-tickets screen, and back or up navigation starts GridActivity. The listeners share fields
 * filled in onCreate and in the response callback, so adapter stays null until a successful
 * response arrives.
 */
package com.pridevio.worldone.SupportModule;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class PSupport_ViewOpenTickets extends BaseActivity {
    ArrayList<String> ticket_names = new ArrayList<>();
    /**
     * Sent as the string extra "create" whenever the closed-tickets screen is opened from the
     * menu.
     */
    String create_flag="true";
    TicketListAdapter adapter;
    EditText search_box;
   LinearLayout compose_layout,no_data_layout;
    RecyclerView tickets_list;
    LinearLayoutManager layoutManager;
    String school_id;
    Button home;
    LinearLayout shimmer_layout;
    /**
     * Static, so it is shared by every instance; onCreate overwrites it with the app's databases
     * directory before it is used.
     */
    private static String DATABASE_PATH = "";
    /**
     * Serves as both the database file name and the table name in the query in onCreate.
     */
    private static String DATABASE_NAME = "SchoolParent";
    SQLiteDatabase db;
    String path;
    /**
     * Cleared and refilled on each successful response; the same list object is handed to the
     * adapter.
     */
    ArrayList<ProfileData> tickets = new ArrayList<>();
    ProfileData tickets_obj;
    String user_type;
    String student_id;
    @Override
    public void onBackPressed(){
        Intent intent=new Intent(this,GridActivity.class);
        startActivity(intent);

    }
    /**
     * LoadingHttpTask posts params to apiUrl and delivers the raw body, or null, to the listener;
     * all view updates happen in the delayed Runnable below.
     */
    private void fetchOpenTickets(JSONObject params,String apiUrl){
        new LoadingHttpTask(this, params, apiUrl, new ResponseListener() {
            @Override
            public void onResponse(final String response) {
                // The Handler is tied to the looper of the thread running onResponse. The delay
                // comes from Long.parseLong on the loader_delay string, so that resource must hold
                // a plain integer such as "1500".
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Show the result after the configured loader delay
                        if(response!=null&&!response.equals("")){
                            try{
                                JSONObject obj=new JSONObject(response);
                                Log.e("openticketsResponse",response);
                                // Only a "success" status shows the list. Any other status falls
                                // to the else branch and shows the no-data layout.
                                if(obj.getString("status").equals("success")){
                                    shimmer_layout.setVisibility(View.GONE);
                                    search_box.setVisibility(View.VISIBLE);
                                    tickets_list.setVisibility(View.VISIBLE);
                                    no_data_layout.setVisibility(View.GONE);
                                    home.setVisibility(View.GONE);
                                    compose_layout.setVisibility(View.VISIBLE);
                                    // A missing support_queries key throws, which sends control to
                                    // the catch block below.
                                    JSONArray tops   = obj.getJSONArray("support_queries");
                                    tickets.clear();
                                    // Each getString throws if its key is absent, which stops the
                                    // loop midway. tickets is then left partly refilled and the
                                    // adapter is not touched.
                                    for (int i = 0; i < tops.length(); i++) {
                                        JSONObject top = tops.getJSONObject(i);
                                        tickets_obj =new ProfileData();
                                        tickets_obj.setSubjectName(top.getString("id"));
                                        tickets_obj.setSubjectId(top.getString("description"));
                                        tickets_obj.setFileName(top.getString("reference_id"));
                                        tickets_obj.setSchoolId(top.getString("status"));
                                        tickets_obj.setStudentId(top.getString("student_id"));
                                        tickets_obj.setClassId(top.getString("support_category_id"));
                                        tickets_obj.setStudentName(top.getString("feedback"));
                                        tickets_obj.setDate(top.getString("first_name"));
                                        // Only the first comma-separated entry of upload_file is
                                        // kept: "a.jpg,b.jpg" gives "a.jpg". An empty string
                                        // splits into [""], so index 0 always exists.
                                        String[] created_date= top.getString("upload_file").split(",");
                                        tickets_obj.setCreatedDate(created_date[0]);
                                        tickets_obj.setComments(top.getString("class_name"));
                                        tickets_obj.setFilePath(top.getString("custom_date"));
                                        tickets_obj.setTitle(top.getString("category_name"));
                                        // Every item gets the same top-level images_path.
                                        tickets_obj.setImageUrl(obj.getString("images_path"));
                                        // Builds images_path + "/" + image. For example, "uploads"
                                        // and "a.png" give "uploads/a.png".
                                        String images_path=obj.getString("images_path")+"/"+top.getString("image");
                                        // An empty image stores "" rather than a path that ends in
                                        // "/".
                                        if(!top.getString("image").equals("")){
                                            tickets_obj.setCategory(images_path);
                                        }else {
                                            tickets_obj.setCategory("");
                                        }
                                        tickets.add(tickets_obj);
                                    }
                                    // The layout manager and adapter are built again on every
                                    // successful response rather than once in onCreate.
                                    layoutManager = new LinearLayoutManager(PSupport_ViewOpenTickets.this, LinearLayoutManager.VERTICAL, false);
                                    tickets_list.setLayoutManager(layoutManager);
                                    tickets_list.setHasFixedSize(true);
                                    adapter = new TicketListAdapter(PSupport_ViewOpenTickets.this, tickets, "OPENED");
                                    tickets_list.setAdapter(adapter);
                                    // Gives the adapter the same tickets list it was just
                                    // constructed with.
                                    adapter.setTickets(tickets);
                                }else {
                                    // The failure status hides the search box and list but leaves
                                    // compose_layout and home at their current visibility.
                                    shimmer_layout.setVisibility(View.GONE);
                                    search_box.setVisibility(View.GONE);
                                    tickets_list.setVisibility(View.GONE);
                                    no_data_layout.setVisibility(View.VISIBLE);
                                }

                            }
                            catch (Exception e){
                                e.printStackTrace();
                                // A parse error shows the no-data layout and a toast; the search
                                // box and list keep whatever visibility they had.
                                shimmer_layout.setVisibility(View.GONE);
                                no_data_layout.setVisibility(View.VISIBLE);
                                Toast.makeText(getApplicationContext(),"Please try again",Toast.LENGTH_SHORT).show();
                            }
                        }
                        else {
                            Toast.makeText(getApplicationContext(),"Please try again",Toast.LENGTH_SHORT).show();
                        }

                    }
                },Long.parseLong(getString(R.string.loader_delay)));

            }
        }).execute();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ps_view_open_tickets_new);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(PSupport_ViewOpenTickets.this, R.color.ab_bg)));
        actionBar.setTitle("OPEN TICKETS");
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        compose_layout=findViewById(R.id.layCompose);
        home=findViewById(R.id.homebutton);
        shimmer_layout=findViewById(R.id.shimmerFrame);
        no_data_layout=findViewById(R.id.nodataLay);
        search_box=findViewById(R.id.search_box);
        tickets_list=findViewById(R.id.rv_tickets);
        // Declared outside the try so the catch block can close it if the query fails partway.
        Cursor cursor = null;
        try {
            int currentapiVersion = android.os.Build.VERSION.SDK_INT;
            // From API 17, dataDir is used; older versions derive the same directory from the
            // parent of getFilesDir(). Either way the path ends in "/databases/".
            if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                DATABASE_PATH = getApplicationInfo().dataDir + "/databases/";
            } else{
                DATABASE_PATH = getFilesDir().getParentFile().getPath() + "/databases/";
            }
            path = DATABASE_PATH + DATABASE_NAME;
            // openOrCreateDatabase creates an empty file if none exists. The query on the next
            // line then throws, and school_id, user_type and student_id stay null.
            db = SQLiteDatabase.openOrCreateDatabase(path, null);
            cursor = db.rawQuery("select school_id,utype,student_id from "+DATABASE_NAME,null);
            // Only the first row is read. On an empty table getString throws and the catch block
            // runs.
            cursor.moveToFirst();
            // getColumnIndex returns -1 for a missing column, which makes getString throw.
            school_id=cursor.getString(cursor.getColumnIndex("school_id"));
            user_type=cursor.getString(cursor.getColumnIndex("utype"));
            student_id=cursor.getString(cursor.getColumnIndex("student_id"));
            cursor.close();
            db.close();
        }
        catch (Exception E){
            E.printStackTrace();
            if (cursor != null) cursor.close();
            // db is still open here when the query or a read threw after the database opened.
            if (db != null) db.close();
        }

        ConnectionChecker cd=new ConnectionChecker(this);
        boolean ISNET=cd.isConnected();
        // When offline, only a toast is shown: no request is made and the shimmer stays visible.
        if (ISNET) {
            try {
                JSONObject params = new JSONObject();
                params.put("school_id", school_id);
                params.put("student_id", student_id);
                // The same status value "2" is sent with every request from this screen, with the
                // ids read from the database above, which may be null.
                params.put("status", "2");
                Log.e("openTicketsJson",params.toString());
                // settings comes from BaseActivity and supplies the base URL that the endpoint
                // path is appended to.
                fetchOpenTickets(params, settings.getBaseUrl()+ApiEndpoints.parentSupportTickets);

            }catch (Exception e){
                e.printStackTrace();
            }

        }
        else {
            Toast.makeText(getApplicationContext(),"Please Check your internet connection", Toast.LENGTH_LONG).show();
        }


        // Typing filters only after a successful response has created the adapter; before that,
        // each keystroke is ignored.
        search_box.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (adapter != null)
                    adapter.filter(s.toString());

            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Opens the raise-ticket form. This screen stays underneath it.
        compose_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(PSupport_ViewOpenTickets.this,ParentSupportActivity.class);
                startActivity(intent);
            }
        });
        // home is hidden on success; its visibility otherwise comes from the layout, since the
        // failure paths leave it unchanged.
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), GridActivity.class);
                startActivity(intent);

            }
        });

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The closed item uses a custom action view, so its clicks are handled by the listener set
        // below, not by onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.closedtickets, menu);

        MenuItem viewAllMenuItem = menu.findItem(R.id.closed);
        // The cast requires the menu's action view for R.id.closed to be a LinearLayout.
        LinearLayout viewAll = (LinearLayout) viewAllMenuItem.getActionView();
        viewAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(PSupport_ViewOpenTickets.this,PSupport_ViewClosedTickets.class);
                i.putExtra("create",create_flag);
                startActivity(i);

            }
        });

        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // The up arrow goes through onBackPressed, so it behaves exactly like back and launches
        // GridActivity.
        if(item.getItemId()==android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
