/*
 * Shows every student saved in the user_data preference, with fresh details fetched from the
 * server. onCreate collects the student_id of each record in that JSON array, joins the ids with
 * commas and posts them with the school id to the bulk student details endpoint. fetchStudents
 * turns each returned entry into a StudentItem and shows the list through ChildrenAdapter.
 */
package com.pridevio.worldone.MobileLogin;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.worldone.BaseActivity;
import com.pridevio.worldone.R;
import com.pridevio.worldone.api.ApiEndpoints;
import com.pridevio.worldone.callback.ResponseListener;
import com.pridevio.worldone.network2.HttpPostTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All Children that are linked to the Parent are Loaded in this Activity.
 * To get the List of Students that are Linked to this parent
 */

public class UserSwitchActivity extends BaseActivity {
    RecyclerView switchList;
    ChildrenAdapter adapter;
    LinearLayoutManager layoutManager;
    SharedPreferences prefs;
    /**
     * Only ever appended to in fetchStudents, never cleared.
     */
    ArrayList<StudentItem> students = new ArrayList<>();
    /**
     * Ids read from user_data, in the order they were stored.
     */
    ArrayList<String> studentIds = new ArrayList<>();
    /**
     * Posts sentObject and, when the reply's status is "success", adds one StudentItem per entry
     * in student_details and sets a new adapter. Any other status leaves the list empty and shows
     * no message. A JSON error, including a missing field in any entry, shows the long toast and
     * sets no adapter, but items added before the error stay in students.
     */
    private void fetchStudents(JSONObject sentObject, String uri){
        Log.e("SendingData",sentObject.toString());
        HttpPostTask task = new HttpPostTask(UserSwitchActivity.this, sentObject, uri, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                JSONObject jResponse;
                try {
                    jResponse = new JSONObject(response);
                    String status = jResponse.getString("status");
                    if(status.equals("success")){
                        // Photo URLs are the reply's images_path, a slash and the image name, so a
                        // path P and image a.jpg give P/a.jpg.
                        String baseUri = jResponse.getString("images_path");
                        JSONArray jArray = jResponse.getJSONArray("student_details");
                        for(int i = 0; i<jArray.length();i++){

                            JSONObject object = jArray.getJSONObject(i);
                            String childName = object.getString("first_name");
                            String Schoolid = object.getString("school_id");
                            String stclass_id = object.getString("class_id");
                            String stutype = object.getString("user_type");
                            String stclType = object.getString("class_type");
                            String stStudId = object.getString("student_id");
                            String stStudRegId = object.getString("student_reg_id");
                            String stschool = object.getString("school_name");

                            String childClass = object.getString("class_name");
                            String profile_photo = baseUri+"/"+object.getString("image");

                            // status and schoolTel are not set here, so they stay null on these
                            // items.
                            StudentItem item = new StudentItem();
                            item.setName(childName);
                            item.setClassName(childClass);
                            item.setStudentId(stStudId);
                            item.setPhotoUrl(profile_photo);
                            item.setSchoolId(Schoolid);
                            item.setClassId(stclass_id);
                            item.setUserType(stutype);
                            item.setClassType(stclType);
                            item.setRegId(stStudRegId);
                            item.setSchoolName(stschool);
                            students.add(item);

                        }
                        layoutManager = new LinearLayoutManager(UserSwitchActivity.this,LinearLayoutManager.VERTICAL,false);
                        switchList.setLayoutManager(layoutManager);
                        switchList.setHasFixedSize(true);
                        adapter = new ChildrenAdapter(UserSwitchActivity.this,students);
                        switchList.setAdapter(adapter);

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(UserSwitchActivity.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
                }
            }
        });
        task.execute();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_choosing);
        // This screen runs without an action bar.
        getSupportActionBar().hide();
        prefs = getSharedPreferences(
                "Users", MODE_PRIVATE);
        switchList = (RecyclerView)findViewById(R.id.rvStudentSwitch);

        try {
            // A missing user_data reads as an empty string, which JSONArray rejects. The catch
            // below then skips the request, and the list stays empty.
            JSONArray jArray = new JSONArray(prefs.getString("user_data",""));
            for(int i=0;i<jArray.length();i++){
                JSONObject jobject = jArray.getJSONObject(i);
                String studentID = jobject.getString("student_id");
                studentIds.add(studentID);

            }
            JSONObject sentObject = new JSONObject();
            sentObject.put("school_id",prefs.getString("school_id",""));
            // ids 101 and 205 print as "[101, 205]" and are sent as "101,205".
            sentObject.put("student_id",studentIds.toString().replace("[","").replace("]","").replace(" ",""));
            // The request goes to the base URL followed by the bulkStudentDetails path.
            fetchStudents(sentObject,settings.getBaseUrl()+ ApiEndpoints.bulkStudentDetails);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
