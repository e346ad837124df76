/*
 * Lets a student collect photos of answer pages through the Pix picker and post them,
 * JPEG-compressed and Base64-encoded, to the answer-sheet image endpoint. onCreateView reads the
 * student's identifiers from the first row of the local SchoolParent database and the exam and
 * subject ids from the host activity's intent. Each picker result is decoded into bitmaps that
 * accumulate in one list shared with the grid adapter. The upload label turns that list into a
 * single comma-joined string, which submitPhotos sends through HttpPostTask. A success reply
 * clears the exam preferences and returns to GridActivity in a new task.
 */
package com.pridevio.worldone.OnlineExams;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fxn.pix.Pix;
import com.pridevio.worldone.ConnectionChecker;
import com.pridevio.worldone.GridActivity;
import com.pridevio.worldone.SupportModule.BitmapGridAdapter;
import com.pridevio.worldone.R;
import com.pridevio.worldone.api.ApiEndpoints;
import com.pridevio.worldone.callback.ResponseListener;
import com.pridevio.worldone.network2.HttpPostTask;
import com.pridevio.worldone.storage.LocalPreferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import org.json.JSONObject;
import org.lucasr.twowayview.TwoWayView;

public class UploadExamPhotosFragment extends Fragment {

    LocalPreferences session;
    TwoWayView imageList;
    TextView uploadLabel, subjectNameView;
    ImageView cameraButton;
    /**
     * Created in the constructor so it exists before the adapter is built. The adapter, the picker
     * result and the upload all work on this one list, and this class only adds to it.
     */
    ArrayList<android.graphics.Bitmap> bitmaps;
    BitmapGridAdapter imageAdapter;
    SQLiteDatabase database;
    String email, studentName, muted, loginFlag, classId, studentId, schoolId, databaseFile, examId, subjectName, subjectId;
    private static String databasePath = "";
    private static String databaseName = "SchoolParent";
    SharedPreferences examPrefs;

    public UploadExamPhotosFragment() {
        bitmaps = new ArrayList<Bitmap>();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.upload_online_examphotos, container, false);
        uploadLabel = view.findViewById(R.id.upload);
        subjectNameView = view.findViewById(R.id.tv_subname);
        session = new LocalPreferences(getActivity());
        examPrefs = getActivity().getSharedPreferences("ol_exam", Context.MODE_PRIVATE);

        imageList = (TwoWayView) view.findViewById(R.id.users_list);
        imageAdapter = new BitmapGridAdapter(getActivity(), R.layout.selected_images_model_lay, bitmaps, "");
        imageList.setAdapter(imageAdapter);
        imageList.setItemMargin(10);
        cameraButton = view.findViewById(R.id.imgcamera);

        try
        {
            // On any exception during this first-row read, the identifiers stay null, and
            // JSONObject.put then leaves those keys out of the upload body.
            if (android.os.Build.VERSION.SDK_INT >= 17) {
                databasePath = getActivity().getApplicationInfo().dataDir + "/databases/";
            } else
            {
                databasePath = getActivity().getFilesDir().getParentFile().getPath()
                        + "/databases/";
            }
            databaseFile = databasePath + databaseName;
            database = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);
            Cursor cursor = database.rawQuery(
                    "select uemail,student_name,mute,ulogin,class_id,student_id,school_id from SchoolParent",
                    null);
            cursor.moveToFirst();
            email = cursor.getString(cursor.getColumnIndex("uemail"));
            studentName = cursor.getString(cursor.getColumnIndex("student_name"));
            muted = cursor.getString(cursor.getColumnIndex("mute"));
            loginFlag = cursor.getString(cursor.getColumnIndex("ulogin"));
            classId = cursor.getString(cursor.getColumnIndex("class_id"));
            studentId = cursor.getString(cursor.getColumnIndex("student_id"));
            schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
            cursor.close();
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The ids come from the host activity's intent extras, so the activity must be started
        // with exam_id, sub_id and sub_name.
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            examId = intent.getStringExtra("exam_id");
            subjectId = intent.getStringExtra("sub_id");
            subjectName = intent.getStringExtra("sub_name");
        }

        subjectNameView.setText("Subject Name : " + subjectName);

        uploadLabel.setOnClickListener(v -> {
            boolean isConnected = new ConnectionChecker(getActivity()).isConnected();
            if (isConnected)
            {
                // The dialog covers only the encoding loop and is dismissed before the request is
                // handed to submitPhotos.
                final ProgressDialog dialog = new ProgressDialog(getActivity());
                try
                {
                    dialog.setMessage("Uploading..");
                    dialog.show();
                    ArrayList<String> encodedImages = new ArrayList<>();
                    encodedImages.clear();
                    // Each bitmap is encoded in picking order. With no photos the list is empty
                    // and files ends up as an empty string.
                    for (int i = 0; i < bitmaps.size(); i++) {
                        encodedImages.add(encodeBitmap(bitmaps.get(i)));
                    }
                    dialog.dismiss();
                    JSONObject object = new JSONObject();
                    object.put("school_id", schoolId);
                    object.put("student_id", studentId);
                    object.put("subject_id", subjectId);
                    object.put("class_id", classId);
                    object.put("online_exam_id", examId);
                    // Images are sent as one comma-separated string of Base64 data
                    String files = encodedImages.toString().replace("[", "");
                    String completeFiles = files.replace("]", "");
                    String finalfiles = completeFiles.replace(" ", "");
                    object.put("files", finalfiles);

                    // The URL is the base stored in LocalPreferences plus the image endpoint from
                    // ApiEndpoints.ExtraEndpoints.
                    submitPhotos(object, session.getUrl() + ApiEndpoints.ExtraEndpoints.addAnswersheetImage);

                }
                catch (Exception e)
                {
                    // Any failure while encoding or building the JSON closes the dialog and shows
                    // the failure toast, and no request is made.
                    e.printStackTrace();
                    dialog.dismiss();
                    Toast.makeText(getActivity(), "Failed to Upload", Toast.LENGTH_SHORT).show();
                }
            } else
            {
                Toast.makeText(getActivity(), "Please Check Your Internet Connectivity !", Toast.LENGTH_SHORT).show();
            }

        });

        cameraButton.setOnClickListener(v -> openPixPicker());
        return view;
    }


    /**
     * Opens the picker with request code 1234, which onActivityResult matches. It allows up to 100
     * images and no videos, and starts on the rear camera.
     */
    private void openPixPicker() {
        Pix.start(this, com.fxn.pix.Options.init()
                .setRequestCode(1234)
                .setCount(100)
                .setFrontfacing(false)
                .setExcludeVideos(true)
                .setVideoDurationLimitinSeconds(30)
                .setScreenOrientation(1)
                .setPath("/pix/images"));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each returned path is decoded. Paths that fail to decode show a toast and are skipped,
        // the rest are added after any photos picked earlier, and the adapter is refreshed with
        // the whole list.
        if (resultCode == Activity.RESULT_OK && requestCode == 1234) {
            ArrayList<String> picturePaths = data.getStringArrayListExtra(Pix.IMAGE_RESULTS);
            Log.e("SelectedImages", picturePaths.toString());
            for (int i = 0; i < picturePaths.size(); i++) {
                Bitmap bitmap = loadBitmap(picturePaths.get(i));
                if (bitmap != null) bitmaps.add(bitmap);
                else Toast.makeText(getActivity(), "Please try again", Toast.LENGTH_SHORT).show();
            }
            imageAdapter.updateData(getActivity(), bitmaps);
        }
    }


    /**
     * Decodes the file at the given path at full size in ARGB_8888; a missing file, a read error
     * or an undecodable image each give null.
     */
    public Bitmap loadBitmap(String url) {
        Bitmap bm = null;
        try {
            File file = new File(url);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            try (FileInputStream stream = new FileInputStream(file)) {
                bm = BitmapFactory.decodeStream(stream, null, options);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bm;
    }


    /**
     * Compresses to JPEG at quality 90, and NO_WRAP keeps the Base64 on one line so the comma join
     * in the upload click stays a plain list.
     */
    public String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        String encodedImage = Base64.encodeToString(byteArray, Base64.NO_WRAP);
        return encodedImage;
    }

    /**
     * A null or empty reply asks the user to try again. A reply that fails to parse, lacks
     * "status", or carries any status but "success" gives the failure toast.
     */
    public void submitPhotos(JSONObject jsonObject, String url) {
        HttpPostTask httpPostTask = new HttpPostTask(getActivity(), jsonObject, url, new ResponseListener() {
            @Override
            public void onResponse(String response) {

                if (response != null && !response.equals("")) {
                    try {
                        JSONObject object = new JSONObject(response);
                        String status = object.getString("status");
                        if (status.equals("success")) {
                            // The exam preferences are cleared as soon as success is known, before
                            // the user taps Okay.
                            examPrefs.edit().clear().apply();
                            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());
                            alertBuilder.setMessage("Your Exam is Submitted Successfully");
                            alertBuilder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(getContext(), GridActivity.class);
                                    // CLEAR_TASK together with NEW_TASK removes the current task's
                                    // activities, including this fragment's host, before
                                    // GridActivity starts.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            });
                            alertBuilder.setCancelable(false);
                            alertBuilder.show();


                        } else {
                            Toast.makeText(getActivity(), "Failed to Upload", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Failed to Upload", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Please try again", Toast.LENGTH_SHORT).show();
                }
            }
        });
        httpPostTask.execute();
    }

    /**
     * Request code 24 reopens the picker whatever the grant results are.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 24: {
                openPixPicker();
                break;
            }
        }
    }

}
