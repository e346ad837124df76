/*
 * Shows the stored user's appointments in a vertical list. onCreate reads the school id, the
 * student id and the user type from the first row of the local SchoolParent SQLite table. If
 * ConnectionChecker reports a connection, it then posts school_id and user_id to the
 * myAppointments endpoint through HttpPostTask. The response callback refills the shared
 * appointments list and builds a fresh AppointmentAdapter, or shows the empty-state text instead.
 * Tapping the date label opens a picker whose choice updates the label and repeats the same
 * request, and the new-request button opens CreateAppointmentReqAct.
 */
package com.pridevio.worldone.AppointmentModuleNew;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.worldone.BaseActivity;
import com.pridevio.worldone.ConnectionChecker;
import com.pridevio.worldone.R;
import com.pridevio.worldone.ApiConfig;
import com.pridevio.worldone.callback.ResponseListener;
import com.pridevio.worldone.network2.HttpPostTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentActivity extends BaseActivity {
    Button newRequestButton;
    TextView dateView,emptyView;
    RecyclerView appointmentsList;
    /**
     * selectedApiDate starts as today in yyyy-MM-dd, while selectedDisplayDate stays null until a
     * date is picked; todayDisplayDate is today in dd/MM/yyyy and is what the label first shows.
     */
    String userId, schoolId, selectedDisplayDate, selectedApiDate, todayDisplayDate,userType;
    SimpleDateFormat displayDateFormat, apiDateFormat;
    LinearLayoutManager layoutManager;
    AppointmentAdapter appointmentAdapter;
    ActionBar actionBar;
    AppointmentItem appointment;
    /**
     * The same list object is reused across responses: each response that parses clears and
     * refills it before a new adapter is built on it.
     */
    ArrayList<AppointmentItem> appointments= new ArrayList<>();

    /**
     * This is static, so the last computed directory is shared by every instance; onCreate
     * rebuilds it each time before use.
     */
    private static String databasePath = "";
    private static String databaseName = "SchoolParent";
    String databaseFilePath;
    SQLiteDatabase database;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment);

        //ToolBar view
        actionBar = getSupportActionBar();
        ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setTitle(" Appointments");
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);

        newRequestButton = (Button) findViewById(R.id.btn_newReq);
        dateView = (TextView) findViewById(R.id.tv_date);
        emptyView = (TextView) findViewById(R.id.data);
        // The empty-state text stays hidden until a request finds no data or cannot be made.
        emptyView.setVisibility(View.GONE);
        appointmentsList = (RecyclerView) findViewById(R.id.rv_appointments);

        // These are two formats of the same date: dd/MM/yyyy for the on-screen label and
        // yyyy-MM-dd for selectedApiDate.
        displayDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        apiDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        todayDisplayDate = displayDateFormat.format(new Date());
        selectedApiDate = apiDateFormat.format(new Date());

        dateView.setText(todayDisplayDate);

        Cursor cursor = null;
        try {

            // API 17 and later expose dataDir directly, while older releases reach the same app
            // data folder as the parent of getFilesDir(). Either way the file opened is
            // <dataDir>/databases/SchoolParent.
            if (Build.VERSION.SDK_INT >= 17) {
                databasePath = getApplicationContext().getApplicationInfo().dataDir + "/databases/";
            } else {
                databasePath = getApplicationContext().getFilesDir().getParentFile().getPath() + "/databases/";
            }

            databaseFilePath = databasePath + databaseName;
            // openOrCreateDatabase creates an empty file if none exists. The query below then
            // fails for lack of the table, the exception is caught, and schoolId and userId stay
            // null.
            database = SQLiteDatabase.openOrCreateDatabase(databaseFilePath, null);

            cursor = database.rawQuery("select school_name,school_id,student_id,utype from SchoolParent", null);
            // Only the first row is read. On an empty table moveToFirst returns false and
            // getString throws, which lands in the catch with the ids still null.
            cursor.moveToFirst();
            cursor.getString(cursor.getColumnIndex("school_name"));
            schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
            userId = cursor.getString(cursor.getColumnIndex("student_id"));
            userType = cursor.getString(cursor.getColumnIndex("utype"));
            cursor.close();
            database.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            // This runs after the normal path, where both are already closed so the isClosed and
            // isOpen checks skip them. It also runs after an exception raised partway through the
            // read.
            if (cursor != null && !cursor.isClosed()) cursor.close();
            if (database != null && database.isOpen()) database.close();
        }

        ConnectionChecker internet = new ConnectionChecker(getApplicationContext());
        // Without a connection no request is made, so the list stays empty and emptyView stays
        // hidden; only the toast tells the user.
        if (internet.isConnected()) {
            requestAppointments();
        } else {
            Toast.makeText(getApplicationContext(),"Please Check Your Internet Connection",Toast.LENGTH_SHORT).show();
        }


        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        newRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AppointmentActivity.this,CreateAppointmentReqAct.class));
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled above reports android.R.id.home. It is handled as a back press, and
        // the item is still passed on to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void requestAppointments() {
        // Null ids mean the database read in onCreate failed or found no row. In that case the
        // empty-state text is shown instead of posting a request with missing fields.
        if (schoolId == null || userId == null) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        try {
            JSONObject jsonData = new JSONObject();
            jsonData.put("school_id", schoolId);
            jsonData.put("user_id", userId);
            Log.e("AppointmentsjsonData", jsonData.toString());
            // settings is inherited from BaseActivity, and the endpoint is its base URL plus the
            // ApiConfig path. The reply arrives later in the listener set up by fetchAppointments.
            fetchAppointments(jsonData, settings.getBaseUrl() + ApiConfig.myAppointments);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the payload and handles the reply in the listener. The reply is expected to hold
     * status, count and a myAppointments array, whose object keys map one-to-one onto
     * AppointmentItem setters; status is read as an int, every other field as a string.
     */
    private void fetchAppointments(JSONObject jsonData, String url) {
        new HttpPostTask(this, jsonData, url, new ResponseListener() {
            @Override
            public void onResponse(String result) {
                if (result != null && !result.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // status and count are read before the list is cleared. A reply lacking
                        // either key throws JSONException and leaves the previous list and views
                        // as they were.
                        String status = jsonObject.getString("status");
                        int count = jsonObject.getInt("count");
                        appointments.clear();
                        if (status.equals("success")) {
                            // count only picks the branch; the loop walks the array's own length.
                            // A count that disagrees with the array therefore matters only when it
                            // is zero.
                            if (count != 0) {
                                emptyView.setVisibility(View.GONE);
                                appointmentsList.setVisibility(View.VISIBLE);
                                JSONArray jsonArray = jsonObject.getJSONArray("myAppointments");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject json = jsonArray.getJSONObject(i);
                                    // Any missing key makes getString or getInt throw
                                    // JSONException. That abandons the rest of the array and skips
                                    // building the adapter.
                                    appointment = new AppointmentItem();
                                    appointment.setId(json.getString("id"));
                                    appointment.setEmployeeId(json.getString("employee_id"));
                                    appointment.setEmployeeSlotId(json.getString("employee_slot_id"));
                                    appointment.setDate(json.getString("date"));
                                    appointment.setReason(json.getString("reason"));
                                    appointment.setAgenda(json.getString("agenda"));
                                    appointment.setUserType(json.getString("user_type"));
                                    appointment.setCancelReason(json.getString("cancel_reason"));
                                    appointment.setEmployeeFeedBack(json.getString("employee_feed_back"));
                                    appointment.setUserFeedBack(json.getString("user_feed_back"));
                                    appointment.setTime(json.getString("time"));
                                    appointment.setFirstName(json.getString("first_name"));
                                    appointment.setStatus(json.getInt("status"));

                                    appointments.add(appointment);

                                }
                                // A new layout manager and adapter are set on every successful
                                // response, rather than notifying an existing adapter. The adapter
                                // also receives schoolId and userId.
                                layoutManager = new LinearLayoutManager(AppointmentActivity.this, RecyclerView.VERTICAL,false);
                                appointmentsList.setLayoutManager(layoutManager);
                                appointmentsList.setHasFixedSize(true);
                                appointmentAdapter = new AppointmentAdapter(AppointmentActivity.this,appointments,schoolId,userId );
                                appointmentsList.setAdapter(appointmentAdapter);
                            }
                            else
                                {
                                    emptyView.setVisibility(View.VISIBLE);
                                    appointmentsList.setVisibility(View.GONE);
                            }
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                            appointmentsList.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else
                    {
                        // A null or empty reply shows the empty-state text.
                        emptyView.setVisibility(View.VISIBLE);
                }
            }
        }).execute();
    }


    /**
     * Opens a date picker that always starts on today, not on the last chosen date.
     */
    private void showDatePicker() {
        Calendar calendar = Calendar.getInstance();

        int defaultYear = calendar.get(Calendar.YEAR);
        int defaultMonth = calendar.get(Calendar.MONTH);
        int defaultDay = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {

                // DatePicker months are zero-based, so 1 is added before formatting. For month
                // index 2 and day 5 in year Y, the label becomes 05/03/Y and selectedApiDate
                // becomes Y-03-05.
                month = month + 1;
                String printable_day = String.valueOf(day), printable_month = String.valueOf(month);

                if (month < 10)
                    printable_month = "0" + month;

                if (day < 10)
                    printable_day = "0" + day;

                selectedDisplayDate = printable_day + "/" + printable_month + "/" + year;
                selectedApiDate = year + "-" + printable_month + "-" + printable_day;

                dateView.setText(selectedDisplayDate);
                // Every confirmed pick repeats the request with the stored school and user ids.
                requestAppointments();

            }
        }, defaultYear, defaultMonth, defaultDay);

        dialog.show();
    }
}
