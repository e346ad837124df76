/*
 * Collects admission enquiry details for a student, checks that five required fields are filled
 * and posts them as JSON to the enquiry endpoint. On success it opens the payment screen with the
 * gateway details the server returns. onCreate binds views and listeners and reads the school id,
 * the father's phone and the enquiry id from the launching intent; when the enquiry id is
 * non-empty it fetches the stored enquiry to prefill the form. The birth date is kept twice:
 * dobDisplay in dd/MM/yyyy for the field and dobIso in yyyy-MM-dd for the request.
 */
package com.pridevio.worldone.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.pridevio.worldone.BaseActivity;
import com.pridevio.worldone.R;
import com.pridevio.worldone.ApiConfig;
import com.pridevio.worldone.callback.ResponseListener;
import com.pridevio.worldone.network2.HttpPostTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AdmissionFormActivity extends BaseActivity {

    /**
     * enquiryId starts from the intent and is replaced by the id returned on a successful submit,
     * so a later submit from this screen includes it.
     */
    String schoolId, enquiryId, dobDisplay, dobIso;
    EditText studentNameField, fatherNameField, classOptedField, fatherMobileField,
            motherNameField, motherMobileField, dobField, addressField, bloodGroupField;
    Button submitButton;
    /**
     * Set to today's date on each tap of the date field and passed to the picker as its starting
     * date.
     */
    int pickerYear, pickerMonth, pickerDay;
    Boolean dobValid, nameValid, fatherNameValid, classValid, mobileValid,
            flagA, flagB, flagC;

    /**
     * Must run before setListeners, which attaches listeners to these fields.
     */
    private void bindViews()
    {
        studentNameField = (EditText) findViewById(R.id.student_name);
        classOptedField = (EditText) findViewById(R.id.class_opted);
        bloodGroupField= (EditText) findViewById(R.id.blood_group);
        fatherNameField = (EditText) findViewById(R.id.father_name);
        fatherMobileField = (EditText) findViewById(R.id.father_mob);
        motherNameField = (EditText) findViewById(R.id.mom_name);
        motherMobileField = (EditText) findViewById(R.id.mom_number);
        addressField = (EditText) findViewById(R.id.address);
        dobField = (EditText) findViewById(R.id.student_dob);
        submitButton = (Button) findViewById(R.id.submit_application);
    }

    private void setListeners()
    {


        // Tapping the birth-date field opens a date picker.
        dobField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                final Calendar c = Calendar.getInstance();
                pickerYear = c.get(Calendar.YEAR);
                pickerMonth = c.get(Calendar.MONTH);
                pickerDay = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(AdmissionFormActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day)
                    {

                        // month is zero-based here
                        if (month < 9)
                        {
                            // ++month inside the concatenation turns the zero-based month into 1
                            // to 12 once, and the following lines use the incremented value. Day
                            // 5, month index 2 and year Y become "05/03/Y" and "Y-03-05".
                            dobDisplay=  day + "/" + "0"+ ++month + "/" + year;
                            dobIso = year + "-0" + month + "-" + day;
                            if (day < 10)
                            {
                                dobDisplay=  "0"+day + "/" +"0"+ month + "/" + year;
                                dobIso = year + "-0" + month + "-" + "0"+day;
                            }
                        }
                        else
                        {
                            // Month indexes 9 to 11 already have two digits after the increment:
                            // day 12, month index 9 and year Y give "12/10/Y" and "Y-10-12".
                            dobDisplay=  day + "/" + ++month + "/" + year;
                            dobIso = year + "-" + month + "-" + day;
                            if (day < 10)
                            {
                                dobDisplay=  "0"+day + "/" + month + "/" + year;
                                dobIso = year + "-" + month + "-" + "0"+day;
                            }
                        }
                        // Submit resets this flag and then judges the field text instead.
                        dobValid= true;
                        dobField.setText(dobDisplay);
                    }
                }, pickerYear, pickerMonth, pickerDay);

                // The latest selectable date is today's day and month one year back, so a birth
                // date within the past year cannot be picked.
                Calendar calendar1 = Calendar.getInstance();
                calendar1.set(Calendar.DAY_OF_MONTH,pickerDay);
                calendar1.set(Calendar.MONTH,pickerMonth);
                calendar1.set(Calendar.YEAR,pickerYear-1);
                datePickerDialog.getDatePicker().setMaxDate(calendar1.getTimeInMillis());
                datePickerDialog.show();
            }
        });


        submitButton.setOnClickListener(new View.OnClickListener() {



            @Override
            public void onClick(View v) {

                // All five flags restart at false on each tap, so a field that was valid and later
                // cleared is caught; every empty required field gets its own error, not just the
                // first.
                nameValid = dobValid = fatherNameValid = classValid = mobileValid = false;
                if (!studentNameField.getText().toString().isEmpty())
                {
                    nameValid = true;
                }
                else
                {
                    studentNameField.setError("Cannot be Empty");
                }

                if (!dobField.getText().toString().isEmpty())
                {
                    dobValid = true;
                }
                else
                {
                    dobField.setError("Cannot be Empty");
                }
                if (!fatherNameField.getText().toString().isEmpty())
                {
                    fatherNameValid = true;
                }
                else
                {
                    fatherNameField.setError("Cannot be Empty");
                }

                if (!classOptedField.getText().toString().isEmpty())
                {
                    classValid = true;
                }
                else {
                    classOptedField.setError("Cannot be Empty");
                }

                if (!fatherMobileField.getText().toString().isEmpty())
                {
                    mobileValid = true;
                }
                else
                {
                    fatherMobileField.setError("Cannot be Empty");
                }

                // Mother's name and mobile, blood group and address are optional and are sent as
                // typed, possibly empty.
                if (nameValid.equals(true) && dobValid.equals(true) && fatherNameValid.equals(true) && classValid.equals(true) && mobileValid.equals(true))
                {
                    JSONObject obj = new JSONObject();
                    try
                    {
                        obj.put("school_id", schoolId);
                        obj.put("student_name", studentNameField.getText().toString());
                        obj.put("father_name", fatherNameField.getText().toString());
                        obj.put("mother_name", motherNameField.getText().toString());
                        obj.put("mobile", fatherMobileField.getText().toString());
                        obj.put("admission_opted_for", classOptedField.getText().toString());
                        // dobIso comes from the picker or from the loaded enquiry, never from the
                        // field text.
                        obj.put("dob", dobIso);
                        obj.put("mother_mobile", motherMobileField.getText().toString());
                        obj.put("blood_group", bloodGroupField.getText().toString());
                        obj.put("address", addressField.getText().toString());

                        // enquiry_id is added only when known; enquiryId must be non-null here,
                        // which holds when the launching intent supplied the extra.
                        if (!enquiryId.equals(""))
                        {
                            obj.put("enquiry_id", enquiryId);
                        }
                        submitEnquiry(obj);
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * Logs the outgoing payload, then posts it to the base URL from settings joined with the
     * addEnquiry endpoint; the listener receives the raw response text.
     */
    private void submitEnquiry(JSONObject obj)
    {
        Log.e("Enquiry_Sending", obj.toString());
        new HttpPostTask(this, obj, (settings.getUrl() + ApiConfig.ApiEndpoints.addEnquiry), new ResponseListener() {
            @Override
            public void onResponse(String data)
            {
                try {
                    JSONObject object = new JSONObject(data);
                    String status = object.getString("status");

                    Log.e("with_data", data);
                    // On success the response must contain enquiry_id, enquiry_number and
                    // gateway_details; a missing key throws JSONException, which the catch below
                    // reports as the connection message.
                    if (status.equals("success"))
                    {
                        String enquiry_id = object.getString("enquiry_id");
                        String enquiry_number = object.getString("enquiry_number");
                        JSONObject gateway_details = object.getJSONObject("gateway_details");

                        // Kept so that a return to this screen and another submit refer to the
                        // same enquiry.
                        enquiryId=enquiry_id;

                        // Passes the gateway details as a JSON string, plus the enquiry id and
                        // number, to the payment screen.
                        startActivity(new Intent(AdmissionFormActivity.this, Payment_Activity.class).putExtra("gateway_details", gateway_details.toString()).putExtra("enquiry_id", enquiry_id).putExtra("enquiry_number",enquiry_number));
                    }
                    else
                    {
                        Toast.makeText(AdmissionFormActivity.this, "Something Went Wrong, Please Try Again", Toast.LENGTH_SHORT).show();
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(AdmissionFormActivity.this, "Unable to contact server.Please Try Again", Toast.LENGTH_SHORT).show();
                }

            }
        }).execute();
    }



    /**
     * Fetches a stored enquiry by id and school and copies its fields into the form; a non-success
     * status leaves the form as it was, and JSON errors are only logged.
     */
    private void loadEnquiryDetails(String enquiryId, String schoolId)
    {

        JSONObject object = new JSONObject();
        try
        {
            object.put("enquiry_id",enquiryId);
            object.put("school_id",schoolId);

            new HttpPostTask(this, object, settings.getUrl() + ApiConfig.ApiEndpoints.enquiry, new ResponseListener() {
                @Override
                public void onResponse(String data)
                {
                    try
                    {
                        JSONObject object = new JSONObject(data);
                        String status = object.getString("status");

                        if(status.equals("success"))
                        {
                            JSONObject data_details = object.getJSONObject("enquiry_details");
                            String ward_name = data_details.getString("ward_name");
                            // Keeps the server's text as is, so a later submit resends it unless
                            // the picker replaces it.
                            dobIso = data_details.getString("dob");


                            // Converts yyyy-MM-dd to the dd/MM/yyyy format the picker also writes;
                            // if parsing fails, the field is left unchanged while dobIso still
                            // holds the server text.
                            SimpleDateFormat fmt  = new java.text.SimpleDateFormat("yyyy-MM-dd");
                            try
                            {
                                Date date = fmt.parse(dobIso);
                                fmt.applyPattern("dd/MM/yyyy");

                                String strdob = fmt.format(date);
                                dobField.setText(strdob);

                            }
                            catch (ParseException e)
                            {
                                e.printStackTrace();
                            }
                            String class_opted = data_details.getString("admission_opted_for");
                            String blood_group = data_details.getString("blood_group");
                            String tel =data_details.getString("mobile");
                            String father_name =data_details.getString("father_name");
                            String mother_name =data_details.getString("mother_name");
                            String mom_number =data_details.getString("mother_mobile");
                            String address =data_details.getString("address");

                            studentNameField.setText(ward_name);
                            classOptedField.setText(class_opted);
                            bloodGroupField.setText(blood_group);
                            fatherMobileField.setText(tel);
                            fatherNameField.setText(father_name);
                            motherNameField.setText(mother_name);
                            motherMobileField.setText(mom_number);
                            addressField.setText(address);
                        }

                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admission_form);

        getSupportActionBar().hide();

        bindViews();
        setListeners();

        Intent rec_intent = this.getIntent();
        schoolId = rec_intent.getStringExtra("school_id");
        String fatherPhone = rec_intent.getStringExtra("father_mobile");
        // Callers pass an empty string for a new enquiry; the equals check below needs a non-null
        // value.
        enquiryId = rec_intent.getStringExtra("enquiry_id");

        fatherMobileField.setText(fatherPhone);

        dobValid = false;
        nameValid = false;
        fatherNameValid = false;
        classValid = false;
        mobileValid = false;
        flagA = false;
        flagB = false;
        flagC =false;

        // A non-empty enquiry id means an existing enquiry, so its stored details are loaded into
        // the form.
        if (!enquiryId.equals(""))
        {
            loadEnquiryDetails(enquiryId, schoolId);
        }

    }
}
