/*
 * Lets a parent raise a support ticket by choosing an issue category, entering a description and
 * attaching images. onCreate binds the views and, when online, reads school_id and student_id from
 * the "Users" shared preferences. It then loads the school's categories into the spinner and
 * builds a name-to-id map that the spinner listener uses to set category_id. Images picked through
 * Pix are decoded into selected_images, which the grid adapter shows. On submit, each image is
 * JPEG-compressed, Base64-encoded and comma-joined into upload_file. A successful post opens
 * PSupport_ViewOpenTickets and clears the "CategoryId" preferences.
 */
package com.pridevio.worldone.SupportModule;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.fxn.pix.Options;
import com.fxn.pix.Pix;
import com.pridevio.worldone.BaseActivity;
import com.pridevio.worldone.ConnectionChecker;
import com.pridevio.worldone.GridActivity;
import com.pridevio.worldone.R;
import com.pridevio.worldone.api.ApiEndpoints;
import com.pridevio.worldone.callback.ResponseListener;
import com.pridevio.worldone.network2.HttpPostTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lucasr.twowayview.TwoWayView;

public class ParentSupportActivity extends BaseActivity {
    private Spinner categorySpinner;
    ArrayList<String> issue_types=new ArrayList<>();
    EditText description;
    /**
     * category_id is set by the spinner listener; school_id and student_id are set by loadUserData
     * and stay null if that fails.
     */
    String category_id,school_id,description_text,description1,student_id;
    Button submit;
    ImageView imageupload;
    TwoWayView images_list_view;
    BitmapGridAdapter images_adapter;
    /**
     * Bitmaps from every picker result are appended here and shared with images_adapter; nothing
     * in this class removes them.
     */
    ArrayList<Bitmap> selected_images=new ArrayList<>();
    /**
     * Maps category name to id. If two categories share a name, the id that came later in the
     * response wins.
     */
    HashMap<String,String> cat_id_map=new HashMap<>();
    /**
     * Index 0 always holds the "Select Type of Issue" placeholder, which loadCategories adds
     * first.
     */
    List<String> categories = new ArrayList<String>();
    /**
     * Must run after setContentView, because onCreate's later code uses the views found here.
     */
    private void bindViews(){
        categorySpinner=findViewById(R.id.spinner);
        description=findViewById(R.id.et_desc);
        submit=findViewById(R.id.submit);
        imageupload=findViewById(R.id.imageupload);
        images_list_view=findViewById(R.id.images_list);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final List<String> selected_images_array=new ArrayList<>();
                description_text =description.getText().toString().trim();
                // The text is trimmed first, so a whitespace-only description counts as empty.
                if (description_text.isEmpty()) {
                    description.setError("Description Cannot be Empty");
                    return;
                }
                else {
                    description1=description_text;
                }
                JSONObject issue = new JSONObject();
                try {
                    // getSelectedItem is null until loadCategories has set an adapter. toString
                    // then throws, and the generic catch below swallows it without any message.
                    String setType=categorySpinner.getSelectedItem().toString().trim();
                    // Matches the placeholder string that loadCategories puts at position 0.
                    if(setType.equals("Select Type of Issue"))
                    {
                        Toast.makeText(ParentSupportActivity.this, "Please Select type of issue", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    else {
                        final ProgressDialog mdialog=new ProgressDialog(ParentSupportActivity.this);
                        mdialog.setMessage("Uploading..");
                        mdialog.show();
                        selected_images_array.clear();
                        // Encodes the images in order, on the UI thread, before the request is
                        // built.
                        for (int i=0;i<selected_images.size();i++)
                        {
                            selected_images_array.add(encodeBase64(selected_images.get(i)));
                        }
                        mdialog.dismiss();
                        // category_id is null when the chosen name was not in cat_id_map; org.json
                        // then leaves the id key out.
                        issue.put("id", category_id);
                    }
                    issue.put("student_id",student_id);
                    issue.put("school_id",school_id);
                    // List.toString gives "[AAA, BBB]". Removing brackets and spaces yields
                    // "AAA,BBB", and no images yield "". This works because NO_WRAP Base64
                    // contains no spaces or brackets.
                    issue.put("upload_file",selected_images_array.toString().replace("[","").replace("]","").replace(" ",""));
                    issue.put("description", description1);
                   String url1 = settings.getBaseUrl() + ApiEndpoints.raiseSupportTicket;
                    Log.e("RaiseTicketJson","  "+ url1+"   "+issue);

                    // HttpPostTask posts the issue JSON and passes the body, or null on failure,
                    // to the listener.
                    new HttpPostTask(ParentSupportActivity.this, issue, url1,
                            new ResponseListener() {
                                @Override
                                public void onResponse(String response) {
                                    if(response==null)
                                    {
                                        Toast.makeText(ParentSupportActivity.this, "Please Try Again", Toast.LENGTH_SHORT).show();
                                    }
                                    else
                                    {
                                        Log.e("Response", response);
                                        JSONObject res;
                                        try {
                                            res=new JSONObject(response);
                                            // Only a "success" status navigates away. Any other
                                            // status leaves the form as it is without a message.
                                            if(res.getString("status").equals("success"))
                                            {
                                                Toast.makeText(ParentSupportActivity.this, "Issue Raised Successfully", Toast.LENGTH_SHORT).show();
                                                Intent intent=new Intent(getApplicationContext(),PSupport_ViewOpenTickets.class);
                                                startActivity(intent);
                                                // Clears the "CategoryId" preferences after the next
                                                // screen has been started.
                                                SharedPreferences selected_categories=getSharedPreferences("CategoryId", Context.MODE_PRIVATE);
                                                selected_categories.edit().clear().apply();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }).execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Posts school to the issue-categories endpoint and rebuilds the spinner from
     * category_details.
     */
    private void loadCategories(String school){
        try{
            JSONObject params = new JSONObject();
            params.put("school_id",school);
            String url=super.settings.getBaseUrl()+ ApiEndpoints.issueCategories;
            new HttpPostTask(ParentSupportActivity.this, params, url, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    // The list is reset to just the placeholder before the null check. A null
                    // response therefore leaves only the placeholder, and no spinner adapter is
                    // set.
                    categories.clear();
                    categories.add("Select Type of Issue");
                    if (response == null) {
                        return;
                    }
                    Log.e("CategoriesResult",response);
                    try {
                        JSONObject obj = new JSONObject(response);
                        JSONArray tops   = obj.getJSONArray("category_details");
                        for (int i = 0; i < tops.length(); i++) {
                            JSONObject top = tops.getJSONObject(i);
                            String class_name=top.getString("category_name");
                            String id=top.getString("id");
                            // Records the id for each name so the spinner listener can turn the
                            // chosen name back into an id.
                            cat_id_map.put(class_name,id);
                            categories.add(class_name);
                        }

                        // Creating adapter for spinner
                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, categories);
                        // Drop down layout style - list view with radio button
                        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        // attaching data adapter to spinner
                        categorySpinner.setAdapter(dataAdapter);
                    } catch (JSONException err) {

                        err.printStackTrace();
                    }
                }
            }).execute();

        }catch (JSONException e){
            e.printStackTrace();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * user_data is expected to be a JSON array. Only its first object supplies the ids. The ""
     * default, or malformed data, throws JSONException, so the ids stay null and no categories are
     * loaded.
     */
    private void loadUserData() {
        SharedPreferences userPrefs=getSharedPreferences("Users", Context.MODE_PRIVATE);
        String userData=userPrefs.getString("user_data","");
        try {
            JSONArray tops   = new JSONArray(userData);
            JSONObject top = tops.getJSONObject(0);
            school_id=top.getString("school_id");
            student_id=top.getString("student_id");
            loadCategories(school_id);

        }catch (JSONException e){
            e.printStackTrace();
        }
    }
    /**
     * Handled in onRequestPermissionsResult, where it reopens the image picker.
     */
    private static final int MY_PERMISSIONS_REQUEST_CODE = 24;




    @Override
    public void onBackPressed(){
            // Neither super nor finish() is called, so this form is not closed; back and up both
            // launch GridActivity on top of it.
            Intent intent=new Intent(this,GridActivity.class);
            startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_support);
        bindViews();
        ActionBar actionBar=getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this,R.color.ab_bg)));
        actionBar.setTitle("Parent Support");
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);
        ConnectionChecker cd = new ConnectionChecker(this);
        Boolean ISNET = cd.isConnected();
        // Only when online are user data and categories loaded. Otherwise a dialog offers the
        // Wi-Fi settings or exits.
        if (ISNET) {
            loadUserData();
        }
        else {
                // Building an alert dialog to enable network
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                // Setting Dialog Message
                alertDialogBuilder.setMessage("Do You want to Check?");
                alertDialogBuilder.setTitle("No Internet Connection");
                // Setting Positive "Yes" Button
                alertDialogBuilder.setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(
                                        android.provider.Settings.ACTION_WIFI_SETTINGS));
                            }
                        });
                alertDialogBuilder.setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // finishAffinity finishes this activity and the ones below it in
                                // the task that share its affinity.
                                finishAffinity();
                            }
                        });
                alertDialogBuilder.show();
        }
        // Also fires for the initial selection once loadCategories sets the adapter.
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {
                String no = arg0.getItemAtPosition(position).toString();
                boolean t=no.equals("Select Issue Category");
                if(t){
                    category_id=null;

                }
                else {
                    // Names not found in cat_id_map, including the placeholder that loadCategories
                    // adds, give a null category_id.
                    String selected_cat=categorySpinner.getSelectedItem().toString();
                    category_id=cat_id_map.get(selected_cat);
                    Log.e("selected_issue",selected_cat+""+category_id);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });


        imageupload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImagePicker();

            }
        });
        // Shares the selected_images list, so additions in onActivityResult reach the grid through
        // updateData.
        images_adapter=new BitmapGridAdapter(this,R.layout.selected_images_model_lay,selected_images,"");
        images_list_view.setAdapter(images_adapter);
        images_list_view.setItemMargin(10);


    }
    private void openImagePicker()
    {
        // Request code 1234 must match the check in onActivityResult. Selection is capped at 100
        // images, and videos are excluded.
        Options options = Options.init()
                .setRequestCode(1234)                                           //Request code for activity results
                .setCount(100)                                                   //Number of images to restrict selection count
                .setFrontfacing(false)                                         //Front Facing camera on start
                .setExcludeVideos(true)                                        //Pictures only
                .setVideoDurationLimitinSeconds(30)                            //Duration for video recording
                .setScreenOrientation(1)                                       //Portrait orientation
                .setPath("/pix/images");                                        //Custom Path For media Storage
        Pix.start(this, options);
    }
    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled picks are ignored.
        if (resultCode == RESULT_OK && requestCode == 1234)
        {
            ArrayList<String> imgPath_Array2=data.getStringArrayListExtra(Pix.IMAGE_RESULTS);
            Log.e("SelectedImages",imgPath_Array2.toString());
            for (int i = 0; i <imgPath_Array2.size(); i++) {
                // The grid is shown only when the result holds at least one path.
                images_list_view.setVisibility(View.VISIBLE);
                Bitmap image=decodeBitmap(imgPath_Array2.get(i));
                // Paths that fail to decode are skipped rather than added as null.
                if (image != null) {
                    selected_images.add(image);
                }
            }
            // Refreshes the grid with the full accumulated list, including images from earlier
            // picks.
            images_adapter.updateData(this,selected_images);
        }
    }
    /**
     * JPEG quality 90. NO_WRAP keeps the Base64 output on one line with no line breaks, which the
     * comma join in submit relies on.
     */
    public String encodeBase64(Bitmap bitmap){
        ByteArrayOutputStream bOutput = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bOutput);
        byte[] b = bOutput.toByteArray();
        return Base64.encodeToString(b,Base64.NO_WRAP);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        if(item.getItemId()==android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any result for code 24 opens the picker without inspecting grantResults; other codes do
        // nothing.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CODE: {
                openImagePicker();
                return;
            }
        }
    }
    /**
     * Decodes at full resolution in ARGB_8888, which takes 4 bytes per pixel: a 4000×3000 photo
     * needs about 48 MB. Returns null when the file cannot be decoded or an exception is caught.
     */
    public Bitmap decodeBitmap(String path) {
        try {
            File f = new File(path);
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inPreferredConfig = Bitmap.Config.ARGB_8888;
            return BitmapFactory.decodeFile(f.getAbsolutePath(), o2);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
