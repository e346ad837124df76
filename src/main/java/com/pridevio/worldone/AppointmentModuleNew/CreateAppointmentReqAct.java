/*
 * Lets the user book an appointment with a school employee for a chosen date and time slot.
 * onCreate reads the school, student, user type and class ids from the first SchoolParent row,
 * then posts school_id to the employeesBySlots endpoint to fill the employee spinner. Choosing an
 * employee or a date calls loadSlots, which resets the chosen slot and posts school_id, date and
 * employee_id to the employeeSlots endpoint; the returned slots appear in a three-column grid. The
 * chosen slot id arrives through a local broadcast. Submit posts the full request to
 * saveAppointment once a slot and an agenda are present.
 */
package com.pridevio.worldone.AppointmentModuleNew;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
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
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TimeSlotViewHolder.SlotSelectionListener, but the slot id used for submission is
 * assigned only by slotReceiver and loadSlots.
 */
public class CreateAppointmentReqAct extends BaseActivity implements TimeSlotViewHolder.SlotSelectionListener {

    TextView dateView;
    Button submitButton;
    EditText reasonInput,agendaInput;
    Spinner employeeSpinner;
    RecyclerView slotsList;
    /**
     * slotId uses the sentinel "noId" to mean no slot is chosen. Submit refuses to proceed while
     * it holds that value, and loadSlots restores it whenever the slot list is refetched.
     */
    String  userId,schoolId,slotId="noId",employeeId,selectedDisplayDate,selectedApiDate,todayDisplayDate,userType;
    /**
     * Maps each spinner label, formatted role_name(first_name), back to its employee id.
     * employeeNames keeps the same labels in reply order for the spinner adapter.
     */
    HashMap<String, String> employeeIds = new HashMap<>();
    ArrayList<String> employeeNames = new ArrayList<>();
    SimpleDateFormat displayDateFormat, apiDateFormat;
    ArrayList<TimeSlot> timeSlots = new ArrayList<>();
    TimeSlotAdapter slotAdapter;
    TimeSlot timeSlot;
    /**
     * These hold the last picked date with a 1-based month. A selectedYear of 0 means nothing has
     * been picked yet, and the picker then opens on today.
     */
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    private Calendar calendar;
    ActionBar actionBar;
    private static String databasePath = "";
    private static String databaseName = "SchoolParent";
    String classId="";
    String databaseFilePath;
    SQLiteDatabase database;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_appointment_req);

        actionBar = getSupportActionBar();
        ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setTitle("Schedule Appointment");
        actionBar.setDisplayShowTitleEnabled(true);
        // The custom up arrow is applied only from API 18; earlier releases keep the default
        // indicator.
        if(Build.VERSION.SDK_INT>=18)
        {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);

        dateView = (TextView) findViewById(R.id.tv_date);
        agendaInput = (EditText) findViewById(R.id.agenda) ;
        reasonInput = (EditText) findViewById(R.id.reason);
        employeeSpinner = (Spinner) findViewById(R.id.sp_to);
        submitButton = (Button) findViewById(R.id.submit);
        slotsList = (RecyclerView) findViewById(R.id.recyclerView);
        // Shows three slots per row.
        slotsList.setLayoutManager(new GridLayoutManager(getApplicationContext(),3));
        slotsList.setHasFixedSize(true);

        Cursor cursor = null;
        try
        {

            if (Build.VERSION.SDK_INT >= 17) {
                databasePath = getApplicationContext().getApplicationInfo().dataDir + "/databases/";
            } else {
                databasePath = getApplicationContext().getFilesDir().getParentFile().getPath() + "/databases/";
            }

            databaseFilePath = databasePath + databaseName;
            database = SQLiteDatabase.openOrCreateDatabase(databaseFilePath, null);

            // Same first-row read as AppointmentActivity, plus class_id. On an empty table or a
            // failed query the exception is caught, and any field not yet assigned keeps its
            // initial value: null ids, or "" for classId.
            cursor = database.rawQuery("select school_name,school_id,student_id,utype,class_id from SchoolParent", null);
            cursor.moveToFirst();
            cursor.getString(cursor.getColumnIndex("school_name"));
            schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
            userId = cursor.getString(cursor.getColumnIndex("student_id"));
            userType = cursor.getString(cursor.getColumnIndex("utype"));
            classId = cursor.getString(cursor.getColumnIndex("class_id"));
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            // The cursor and database are closed only here, after success or failure.
            if (cursor != null) cursor.close();
            if (database != null) database.close();
        }

        Log.e("dbValues",schoolId+userType+" "+userId);

        ConnectionChecker internet =  new ConnectionChecker(getApplicationContext());
        if(internet.isConnected())
        {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("school_id",schoolId);
                Log.e("professionJson",jsonObject.toString());
                // The spinner is empty until this reply arrives. Filling it is what lets a first
                // employee be selected and slots be loaded.
                fetchEmployees(jsonObject,settings.getBaseUrl()+ ApiConfig.employeesBySlots);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else{
            Toast.makeText(getApplicationContext(),"Please Check Your Internet Connection",Toast.LENGTH_SHORT).show();

        }


        // selectedApiDate starts as today, so slots for today can load as soon as an employee is
        // selected, before any date is picked.
        displayDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        apiDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        todayDisplayDate = displayDateFormat.format(new Date());
        selectedApiDate = apiDateFormat.format(new Date());

        dateView.setText(todayDisplayDate);

        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                calendar = Calendar.getInstance();
                // Reopens on the last picked date when there is one. selectedMonth is stored
                // 1-based, so 1 is subtracted for the picker's zero-based month.
                int defaultYear = selectedYear != 0 ? selectedYear : calendar.get(Calendar.YEAR);
                int defaultMonth = selectedYear != 0 ? selectedMonth - 1 : calendar.get(Calendar.MONTH);
                int defaultDay = selectedYear != 0 ? selectedDay : calendar.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dialog = new DatePickerDialog(CreateAppointmentReqAct.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {

                        // Example: month index 2, day 5 and year Y give selectedMonth 3, the label
                        // 05/03/Y and selectedApiDate Y-03-05.
                        selectedMonth = month + 1;
                        selectedYear= year;
                        selectedDay = day;

                        String selectedDayForUI = String.valueOf(selectedDay), selectedMonthForUI = String.valueOf(selectedMonth);

                        if (selectedMonth < 10) {
                            selectedMonthForUI = "0" + String.valueOf(selectedMonth);
                        }

                        if (selectedDay < 10) {
                            selectedDayForUI = "0" + String.valueOf(selectedDay);
                        }

                        selectedDisplayDate = selectedDayForUI + "/" + selectedMonthForUI + "/" + selectedYear;
                        selectedApiDate = selectedYear + "-" + selectedMonthForUI + "-" + selectedDayForUI;

                        dateView.setText(selectedDisplayDate);
                        // A new date refetches slots for the current employee. Unlike the spinner
                        // path, this call does not check connectivity first.
                        loadSlots();


                    }
                }, defaultYear, defaultMonth, defaultDay);
                // Past days cannot be picked; today stays selectable.
                dialog.getDatePicker().setMinDate(System.currentTimeMillis());
                dialog.show();
            }
        });

        // A Spinner fires this for its initial item once an adapter is set, and again on each
        // change. Slots therefore load for the first employee without any user action.
        employeeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String selectedEmployee = employeeSpinner.getSelectedItem().toString();
                // Labels come from employeeNames, and every entry there is also a key in
                // employeeIds, so the lookup finds an id. With duplicate labels, every such entry
                // maps to the id stored last.
                employeeId = employeeIds.get(selectedEmployee).trim();
                Log.e("selected_employee",selectedEmployee+"     "+employeeId);

                ConnectionChecker internet = new ConnectionChecker(getApplicationContext());

                if(internet.isConnected())
                {
                    loadSlots();
                }
                else {
                    Toast.makeText(getApplicationContext(),"Please Check Your Internet Connection",Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Registered here and removed in onDestroy, so slot ids are accepted for the activity's
        // whole lifetime. Only intents with the action "custom-message" reach slotReceiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(slotReceiver,new IntentFilter("custom-message"));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: a slot must be chosen, then the agenda text must not be
                // empty (spaces alone pass). The reason is optional and is sent as typed, even
                // when blank.
                if (!slotId.equals("noId")) {
                    if (!agendaInput.getText().toString().equals("")) {
                        ConnectionChecker internet = new ConnectionChecker(getApplicationContext());
                        if (internet.isConnected()) {
                            submitAppointment();
                        } else {
                            Toast.makeText(getApplicationContext(),"Please Check Your Internet Connection",Toast.LENGTH_SHORT).show();

                        }
                    }
                    else{
                        agendaInput.setError("Please Enter Agenda");
                    }

                }
                else {
                    Toast.makeText(getApplicationContext(),"Please Select Required Time Slot",Toast.LENGTH_SHORT).show();

                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the save payload from values set earlier: ids from the database, employeeId from the
     * spinner, slotId from the broadcast, and selectedApiDate from the picker or today.
     */
    private void submitAppointment() {
        try {
            JSONObject jsonData = new JSONObject();
            jsonData.put("school_id", schoolId);
            jsonData.put("date", selectedApiDate);
            jsonData.put("employee_id", employeeId);
            jsonData.put("employee_slot_id", slotId);
            jsonData.put("user_id", userId);
            jsonData.put("user_type",userType);
            jsonData.put("agenda",agendaInput.getText().toString());
            jsonData.put("reason",reasonInput.getText().toString());

            Log.e("SaveJson_data", jsonData.toString());
            postAppointment(jsonData, settings.getBaseUrl() + ApiConfig.saveAppointment);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the booking. On a status of "success" it starts AppointmentActivity with
     * FLAG_ACTIVITY_CLEAR_TOP, so if that activity is already in the task, this screen above it is
     * closed.
     */
    private void postAppointment(JSONObject jsonData, String url) {
        new HttpPostTask(this, jsonData, url, new ResponseListener() {
            @Override
            public void onResponse(String result) {
                Log.e("AppointmentResult", result.toString());
                // Any other status, or an empty reply, shows the same retry toast. A reply that is
                // not valid JSON only has its stack trace printed.
                if (!result.isEmpty()) {
                    try {
                        JSONObject json = new JSONObject(result);
                        String status = json.getString("status");
                        if (status.equals("success")) {
                            Toast.makeText(getApplicationContext(), "Appointment Scheduled Successfuly", Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(CreateAppointmentReqAct.this,AppointmentActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        } else {
                            Toast.makeText(getApplicationContext(), "Appointment Scheduling is Not done,Please Try Again Later", Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Appointment Scheduling is Not done,Please Try Again Later", Toast.LENGTH_SHORT).show();

                }

            }
        }).execute();
    }

    /**
     * Resets slotId first, so a slot chosen for another employee or date cannot be submitted with
     * the new pair; a slot must be picked again from the refreshed grid.
     */
    private void loadSlots() {
        slotId = "noId";
        try {
            JSONObject jsonData = new JSONObject();
            jsonData.put("school_id", schoolId);
            jsonData.put("date", selectedApiDate);
            jsonData.put("employee_id", employeeId);
            Log.e("Slotsjson_data", jsonData.toString());
            fetchSlots(jsonData,settings.getBaseUrl() + ApiConfig.employeeSlots);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void fetchSlots(JSONObject jsonData, String url)
    {
        new HttpPostTask(this, jsonData, url, new ResponseListener() {
            @Override
            public void onResponse(String result) {
                Log.e("SlotsResult", result);

                // The grid is cleared and hidden before parsing. It stays hidden unless the reply
                // has a success status with a count above zero.
                timeSlots.clear();
                slotsList.setVisibility(View.GONE);
                if (result != null && !result.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String status = jsonObject.getString("status");
                        if (status.equals("success")) {
                            int count = jsonObject.getInt("count");
                            if (count > 0 ) {
                                slotsList.setVisibility(View.VISIBLE);
                                // Slots are listed under the key "employees". Each entry gives id,
                                // employee_id, an integer day, time, role_id and slot_status.
                                JSONArray jsonArray = jsonObject.getJSONArray("employees");
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject json = jsonArray.getJSONObject(i);
                                    timeSlot = new TimeSlot();
                                    timeSlot.setId(json.getString("id"));
                                    timeSlot.setEmployeeId(json.getString("employee_id"));
                                    timeSlot.setDay(json.getInt("day"));
                                    timeSlot.setTime(json.getString("time"));
                                    timeSlot.setRoleId(json.getString("role_id"));
                                    timeSlot.setSlotStatus(json.getString("slot_status"));

                                    timeSlots.add(timeSlot);

                                }

                                // A fresh adapter is built for each reply over the shared
                                // timeSlots list. Its click callback does nothing here; the chosen
                                // slot id comes through slotReceiver.
                                slotAdapter = new TimeSlotAdapter(getApplicationContext(), timeSlots) {
                                    @Override
                                    public void onSlotClicked(SelectedSlot slot) {


                                    }
                                };
                                slotsList.setAdapter(slotAdapter);
                            } else {
                                slotsList.setVisibility(View.GONE);
                                Toast.makeText(getApplicationContext(),"Slots not available for Selected Date", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            // A non-success status gets this generic toast. A success with a count
                            // of zero gets the "not available" toast instead.
                            Toast.makeText(getApplicationContext(), "Something Went Wrong Please Try Again", Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }).execute();
    }


    /**
     * Fills the spinner from the employee list. emp_reg_id and role_id are read and discarded, yet
     * a missing one still throws JSONException and stops the loop before the adapter is set.
     * Example: role_name "Teacher" with first_name "A" gives the label "Teacher(A)".
     */
    private void fetchEmployees(JSONObject jsonData, String url) {
        new HttpPostTask(this, jsonData, url, new ResponseListener() {
            @Override
            public void onResponse(String result) {
                Log.v("professionsResult", result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");


                    // Any status other than success leaves the spinner empty, so no employee can
                    // be selected and no slots are loaded.
                    if (status.equals("success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("employees");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            String id = json.getString("employee_id");
                            json.getString("emp_reg_id");
                            String profession = json.getString("first_name");
                            json.getString("role_id");
                            String role_name = json.getString("role_name");
                            role_name = role_name + "("+profession+")";
                            employeeIds.put(role_name, id);
                            employeeNames.add(role_name);
                        }

                        // The adapter wraps employeeNames directly, in the order the employees
                        // appear in the reply.
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, employeeNames);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        employeeSpinner.setAdapter(adapter);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).execute();
    }

    /**
     * Takes the slot id from the "slot_id" extra of each broadcast. The value is stored as sent
     * and is checked against "noId" on submit.
     */
    public BroadcastReceiver slotReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            slotId = intent.getStringExtra("slot_id");

        }
    };

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so the receiver no longer refers to this
        // activity after it is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(slotReceiver);
        super.onDestroy();
    }

    @Override
    public void onSlotClicked(SelectedSlot slot) {

    }
}
