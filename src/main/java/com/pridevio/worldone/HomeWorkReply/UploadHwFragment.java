/*
 * Lets a student pick a subject and some photos, then posts the photos as homework. onCreateView
 * reads the stored login row from the local SQLite file "SchoolParent" to fill the school, student
 * and class ids, then requests the subject list. loadSubjects fills the spinner, and its selection
 * sets selectedSubjectId. Both image buttons open the Pix picker, and onActivityResult decodes the
 * returned paths into selectedBitmaps, which back the grid adapter. The upload button JPEG-encodes
 * each bitmap to Base64, joins them into one comma-separated string and sends it through
 * submitHomework, which on success shows a dialog leading to HwRemarksActivity.
 */
package com.pridevio.worldone.HomeWorkReply;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.fxn.pix.Pix;
import com.pridevio.worldone.ConnectionChecker;
import com.pridevio.worldone.R;
import com.pridevio.worldone.SupportModule.BitmapGridAdapter;
import com.pridevio.worldone.ViewHwRemarks.HwRemarksActivity;
import com.pridevio.worldone.api.ApiEndpoints;
import com.pridevio.worldone.callback.ResponseListener;
import com.pridevio.worldone.network2.HttpPostTask;
import com.pridevio.worldone.storage.LocalPreferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lucasr.twowayview.TwoWayView;

public class UploadHwFragment extends Fragment {
    Spinner subjectsSpinner;
    /**
     * subjectNames and subjectIds are parallel lists: both are appended in the same step in
     * loadSubjects, so spinner position i maps to subjectIds.get(i).
     */
    ArrayList<String> subjectNames = new ArrayList<>();
    ArrayList<String> subjectIds = new ArrayList<>();
    BitmapGridAdapter imageAdapter;
    ImageView cameraButton, uploadImageButton;
    /**
     * Static, but recomputed on every onCreateView before it is used.
     */
    private static String dbDirectory = "";
    private static String dbName = "SchoolParent";
    SQLiteDatabase database;
    String dbFilePath;
    /**
     * The first three ids are filled from the first SchoolParent row in onCreateView. If that read
     * fails they stay null, and JSONObject.put with a null value removes the key, so requests are
     * sent without those fields.
     */
    String schoolId, studentId, classId, selectedSubjectId;
    TextView uploadPhotoText, uploadButton;
    TwoWayView imagesList;
    LocalPreferences urlConfig;
    /**
     * This same list instance is handed to BitmapGridAdapter, so appending here and calling
     * updateData refreshes the grid. An entry is null when decodeBitmap fails for a path.
     */
    ArrayList<Bitmap> selectedBitmaps = new ArrayList<>();
    String email, studentName, mute, ulogin;

    public UploadHwFragment() {

    }

    /**
     * Posts the request and handles the reply on the callback. The reply must have "status" and
     * "count". If count is 0 or less, a toast is shown. If count is positive but status is not
     * "success", nothing happens. A missing key throws JSONException, which is only logged.
     */
    private void loadSubjects(JSONObject jsonSubjects, String url) {
        HttpPostTask getSubjects = new HttpPostTask(getActivity(), jsonSubjects, url, new ResponseListener() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    String status = jsonResponse.getString("status");
                    Log.e("getSubjects", response);
                    int count = jsonResponse.getInt("count");
                    if (count > 0) {
                        if (status.equals("success")) {
                            JSONArray jsonArray = jsonResponse.getJSONArray("subjects");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String subject_id = jsonArray.getJSONObject(i).getString("subject_id");
                                String subject_name = jsonArray.getJSONObject(i).getString("subject_name");
                                subjectNames.add(subject_name);
                                subjectIds.add(subject_id);
                                // The adapter and listener are set again on every pass of the
                                // loop, so after the last pass the spinner shows the full list.
                                // selectedSubjectId stays null until the listener fires.
                                subjectsSpinner.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, subjectNames));
                                subjectsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                        // Valid because names and ids were appended at the same
                                        // positions.
                                        selectedSubjectId = subjectIds.get(i);
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {

                                    }
                                });
                            }
                        }
                    } else {
                        Toast.makeText(getActivity(), "Subjects Not Available", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        getSubjects.execute();
    }
    private void openImagePicker() {
        // Request code 1234 must match the check in onActivityResult. setCount caps one pick at
        // 100 images.
        com.fxn.pix.Options options = com.fxn.pix.Options.init()
                .setRequestCode(1234)                                           //Request code checked in onActivityResult
                .setCount(100)
                .setFrontfacing(false)
                .setExcludeVideos(true)
                .setVideoDurationLimitinSeconds(30)
                .setScreenOrientation(1)
                .setPath("/pix/images");

        // Started with the fragment so that the result is delivered to this fragment's
        // onActivityResult rather than only to the activity.
        Pix.start(this, options);
    }

    /**
     * Decodes the file at full size with no sampling into ARGB_8888, which uses 4 bytes per pixel.
     * Any failure, such as a missing file, is logged and returns null.
     */
    public Bitmap decodeBitmap(String imagePath) {
        try {
            File getPath = new File(imagePath);

            BitmapFactory.Options o = new BitmapFactory.Options();

            o.inPreferredConfig = Bitmap.Config.ARGB_8888;

            FileInputStream stream1 = new FileInputStream(getPath);
            Bitmap scaledBitmap = BitmapFactory.decodeStream(stream1, null, o);
            return scaledBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Quality 90 JPEG, then Base64 with NO_WRAP so there are no line breaks. The Base64 alphabet
     * has no commas, spaces or brackets, which keeps the joining in the upload handler
     * unambiguous.
     */
    public String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        byte[] byteArray = baos.toByteArray();
        String encodedImage = Base64.encodeToString(byteArray, Base64.NO_WRAP);
        return encodedImage;
    }

    /**
     * A null or empty reply shows "Please try again". A status of "success" shows a dialog that
     * cannot be cancelled. Any other status shows "Failed to Upload". Parse errors are only
     * logged.
     */
    public void submitHomework(JSONObject jsonData, String url) {
        HttpPostTask submitHw = new HttpPostTask(getActivity(), jsonData, url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                if (response != null && !response.equals("")) {
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        String status = jsonResponse.getString("status");
                        if (status.equals("success")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            builder.setMessage("Your HomeWork/Assignment is Submitted Successfully");
                            builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The host activity is finished first, then HwRemarksActivity
                                    // is started as a new task, so back does not return to this
                                    // upload screen.
                                    getActivity().finish();
                                    Intent hwDetail = new Intent(getContext(), HwRemarksActivity.class);
                                    startActivity(hwDetail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                }
                            });
                            builder.setCancelable(false);
                            builder.show();
                        } else {
                            Toast.makeText(getActivity(), "Failed to Upload", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else
                    Toast.makeText(getActivity(), "Please try again", Toast.LENGTH_SHORT).show();
            }
        });
        submitHw.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's result is handled, and only when it was confirmed.
        if (resultCode == Activity.RESULT_OK && requestCode == 1234) {
            // Pix returns file paths, not bitmaps, so each one is decoded here.
            ArrayList<String> resultList = data.getStringArrayListExtra(Pix.IMAGE_RESULTS);
            Log.e("SelectedImages", resultList.toString());
            for (int i = 0; i < resultList.size(); i++) {
                Bitmap bitmapimage = decodeBitmap(resultList.get(i));
                selectedBitmaps.add(bitmapimage);
            }
            // New picks are appended to earlier ones rather than replacing them.
            imageAdapter.updateData(getActivity(), selectedBitmaps);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.uploadhwphotos, container, false);
        uploadPhotoText = (TextView) rootView.findViewById(R.id.txtupphoto);
        uploadButton = (TextView) rootView.findViewById(R.id.upload);
        urlConfig = new LocalPreferences(getActivity());
        subjectsSpinner = (Spinner) rootView.findViewById(R.id.spSubjects);
        imagesList = (TwoWayView) rootView.findViewById(R.id.users_list);
        imageAdapter = new BitmapGridAdapter(getActivity(), R.layout.selected_images_model_lay, selectedBitmaps, "");
        imagesList.setAdapter(imageAdapter);
        imagesList.setItemMargin(10);
        cameraButton = (ImageView) rootView.findViewById(R.id.imgcamera);
        uploadImageButton = (ImageView) rootView.findViewById(R.id.imageupload);
        Cursor cursor = null;
        try {
            // Both branches resolve to the app's databases folder. This is the same file that
            // ChooseStudentActivity creates and fills with openOrCreateDatabase("SchoolParent").
            if (Build.VERSION.SDK_INT >= 17) {
                dbDirectory = getActivity().getApplicationInfo().dataDir + "/databases/";
            } else {
                dbDirectory = getActivity().getFilesDir().getParentFile().getPath() + "/databases/";
            }
            dbFilePath = dbDirectory + dbName;
            database = SQLiteDatabase.openOrCreateDatabase(dbFilePath, null);
            // Only the first row is read. With an empty table, moveToFirst returns false and
            // getString throws; the exception is caught, leaving every field null.
            cursor = database.rawQuery("select uemail,student_name,mute,ulogin,class_id,student_id,school_id from SchoolParent", null);
            cursor.moveToFirst();
            email = cursor.getString(cursor.getColumnIndex("uemail"));
            studentName = cursor.getString(cursor.getColumnIndex("student_name"));
            mute = cursor.getString(cursor.getColumnIndex("mute"));
            ulogin = cursor.getString(cursor.getColumnIndex("ulogin"));
            classId = cursor.getString(cursor.getColumnIndex("class_id"));
            studentId = cursor.getString(cursor.getColumnIndex("student_id"));
            schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The database is closed here, so the database field is not usable after onCreateView.
            if (cursor != null) cursor.close();
            if (database != null && database.isOpen()) database.close();
        }
        // Subjects are requested only if the device is connected when the view is created.
        // Otherwise the spinner stays empty until the view is created again.
        if (new ConnectionChecker(getActivity()).isConnected()) {
            try {
                JSONObject jsonSubjects = new JSONObject();
                jsonSubjects.put("school_id", schoolId);
                jsonSubjects.put("student_id", studentId);
                loadSubjects(jsonSubjects, urlConfig.getUrl() + ApiEndpoints.subjects);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getActivity(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
        }
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConnectionChecker checker = new ConnectionChecker(getActivity());
                if (checker.isConnected()) {
                    try {
                        // The dialog is shown and dismissed on the main thread around the encoding
                        // loop, so it closes before the request is sent.
                        ProgressDialog progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setMessage("Uploading..");
                        progressDialog.show();
                        final ArrayList<String> base64Images = new ArrayList<>();
                        base64Images.clear();
                        for (int i = 0; i < selectedBitmaps.size(); i++) {
                            String imageStr = encodeBitmap(selectedBitmaps.get(i));
                            base64Images.add(imageStr);
                        }
                        progressDialog.dismiss();
                        // List toString gives "[AAA, BBB]". Removing the brackets gives "AAA,
                        // BBB", and removing the spaces gives "AAA,BBB", which is sent as one
                        // "files" string. With no images selected this becomes "".
                        String removeBrackets = base64Images.toString().replace("[", "").replace("]", "");
                        String removeSpace = removeBrackets.replace(" ", "");
                        JSONObject jsonHw = new JSONObject();
                        jsonHw.put("school_id", schoolId);
                        jsonHw.put("student_id", studentId);
                        // If no subject was ever selected, this value is null and the key is
                        // dropped.
                        jsonHw.put("subject_id", selectedSubjectId);
                        jsonHw.put("class_id", classId);
                        jsonHw.put("files", removeSpace);
                        submitHomework(jsonHw, urlConfig.getUrl() + ApiEndpoints.addHomeworkImage);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getActivity(), "Please Check Your Internet Connectivity !", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Both buttons open the same picker, and each pick adds to selectedBitmaps.
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openImagePicker();
            }
        });
        uploadImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openImagePicker();
            }
        });

        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 24 reopens the picker; grantResults is not checked before doing so.
        if (requestCode == 24) {
            openImagePicker();
        }
    }
}
