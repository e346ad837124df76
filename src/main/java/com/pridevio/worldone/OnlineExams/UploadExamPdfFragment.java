/*
 * Lets a student pick one PDF answer sheet and post it, Base64-encoded, to the online-exam
 * answer-sheet endpoint. onCreateView reads the student's identifiers from the first row of the
 * local SchoolParent database and the exam and subject ids from the host activity's intent, then
 * wires the buttons. The choose button opens the system document picker, and onActivityResult
 * stores the chosen Uri in selectedUri and shows its display name. The upload button checks that
 * name, encodes the file and hands a JSON body to submitExam. submitExam sends it through a lazily
 * created Volley queue, which onDestroy stops, and a success reply returns the user to
 * GridActivity in a fresh task.
 */
package com.pridevio.worldone.OnlineExams;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.pridevio.worldone.ConnectionChecker;
import com.pridevio.worldone.GridActivity;
import com.pridevio.worldone.HomeWorkReply.FileNameUtils;
import com.pridevio.worldone.R;
import com.pridevio.worldone.api.ApiEndpoints;
import com.pridevio.worldone.network.JsonPostRequest;
import com.pridevio.worldone.storage.LocalPreferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadExamPdfFragment extends Fragment {
    View rootView;
    Button chooseButton, uploadButton, camScanButton, adobeScanButton;
    TextView pdfNameView, subjectNameView;
    SQLiteDatabase database;
    /**
     * Static, so every instance shares it; onCreateView recomputes it each time before use.
     */
    private static String databasePath = "";
    private static String databaseName = "SchoolParent";
    /**
     * The database row fills email through schoolId, the host intent fills examId, subjectId and
     * subjectName, and uriText keeps the last picked Uri as text.
     */
    String databaseFile, email, studentName, muted, loginFlag, classId, studentId, schoolId, examId, subjectId, subjectName, uriText;
    Boolean connected = false;
    ConnectionChecker connectionChecker;
    String pdfName = null;
    SharedPreferences examPrefs;
    LocalPreferences session;
    File selectedFile;
    /**
     * Only onActivityResult sets it and the upload button reads it, so an upload needs a prior
     * pick in the same fragment instance.
     */
    private Uri selectedUri;
    /**
     * Shared state: the upload click shows it, and the Volley callbacks in submitExam dismiss it.
     */
    ProgressDialog progressDialog;
    ArrayList<String> selectedPaths = new ArrayList<>();
    ArrayList<String> selectedNames = new ArrayList<>();
    private RequestQueue requestQueue;



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.upload_online_exampdf, container, false);
        chooseButton = rootView.findViewById(R.id.choosePdf);
        uploadButton = rootView.findViewById(R.id.btnupPdf);
        pdfNameView = rootView.findViewById(R.id.pdf_name);
        subjectNameView = rootView.findViewById(R.id.tv_subname);
        camScanButton = rootView.findViewById(R.id.btnCamSan);
        adobeScanButton = rootView.findViewById(R.id.btnAdobeScan);
        examPrefs = getActivity().getSharedPreferences("ol_exam", Context.MODE_PRIVATE);
        session = new LocalPreferences(getActivity());
        connectionChecker = new ConnectionChecker(getActivity());
        connected = connectionChecker.isConnected();

        // Declared outside the try so the finally block can close it even when the query or a
        // column read throws.
        Cursor cursor = null;
        try
        {
            // Both branches resolve to the app's private data directory plus "databases/", where
            // SQLiteDatabase keeps its files by default.
            if (android.os.Build.VERSION.SDK_INT >= 17) {
                databasePath = getActivity().getApplicationInfo().dataDir + "/databases/";
            } else
            {
                databasePath = getActivity().getFilesDir().getParentFile().getPath()
                        + "/databases/";
            }
            databaseFile = databasePath + databaseName;
            database = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);
            // Only the first row is read. If the table is missing or empty, the exception is
            // printed and the identifier fields stay null, and JSONObject.put with a null value
            // leaves those keys out of the upload body.
            cursor = database.rawQuery(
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
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }

        // The ids come from the host activity's intent, not from fragment arguments, so the
        // activity must be started with the exam_id, sub_id and sub_name extras.
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            examId = intent.getStringExtra("exam_id");
            subjectId = intent.getStringExtra("sub_id");
            subjectName = intent.getStringExtra("sub_name");
        }

        subjectNameView.setText("Subject Name : " + subjectName);

        chooseButton.setOnClickListener(v -> {
            // Connectivity is checked again on each click rather than taken from the connected
            // field captured at creation.
            if (new ConnectionChecker(getActivity()).isConnected()) {
                // Asks for read access if it is not yet granted; the answer arrives
                // asynchronously, and the picker below opens straight after the request.
                requestStoragePermission();
                Intent intent1 = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent1.addCategory(Intent.CATEGORY_OPENABLE);
                intent1.setType("application/pdf");

                intent1 = Intent.createChooser(intent1, "Select PDF");
                // onActivityResult matches request code 1 to accept the chosen document.
                startActivityForResult(intent1, 1);
            } else {
                Toast.makeText(getActivity(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
            }

        });

        // Both scanner buttons go through openAppOrStore, which flags the session as in an exam
        // before the other app opens.
        adobeScanButton.setOnClickListener(v -> openAppOrStore("com.adobe.scan.android"));

        camScanButton.setOnClickListener(v -> openAppOrStore("com.cam.scanner.camscanner.documentscanner"));

        uploadButton.setOnClickListener(v -> {
            boolean isConnected = new ConnectionChecker(getActivity()).isConnected();
            if (isConnected)
            {
                // The check reads the label text, which is set from the picked document's display
                // name. "Answers.PDF" passes because the comparison is lower-cased, while an empty
                // label or "scan.jpg" shows the toast.
                if (pdfNameView.getText().toString().trim().isEmpty() || !pdfNameView.getText().toString().toLowerCase(Locale.ROOT).endsWith(".pdf")) {
                    Toast.makeText(getActivity(), "Please Select .pdf file", Toast.LENGTH_LONG).show();
                } else {
                    // A new dialog is built on each valid click and stored in the field, so the
                    // submitExam callbacks dismiss the latest one.
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage("Uploading..");
                    progressDialog.show();
                    if (new ConnectionChecker(getActivity()).isConnected()) {
                        try
                        {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("school_id", schoolId);
                            jsonObject.put("class_id", classId);
                            jsonObject.put("subject_id", subjectId);
                            jsonObject.put("student_id", studentId);
                            jsonObject.put("online_exam_id", examId);
                            // The file is read again from selectedUri at upload time. An empty
                            // result means the read failed, so the dialog is dismissed and no
                            // request is made.
                            String files = encodeFileToBase64(selectedUri);
                            if (files.isEmpty()) {
                                progressDialog.dismiss();
                                Toast.makeText(getActivity(), "Please Select .pdf file", Toast.LENGTH_LONG).show();
                                return;
                            }
                            jsonObject.put("files", files);
                            Log.e("JsonObj",jsonObject.toString());
                            // The full URL is the base stored in LocalPreferences plus the
                            // endpoint path, and the dialog stays up until a Volley callback
                            // dismisses it.
                            submitExam(jsonObject, session.getUrl() + ApiEndpoints.addAnswersheetPdf);
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    else {
                        Toast.makeText(getActivity(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
                    }
                }
            }
            else {
                Toast.makeText(getActivity(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
            }

        });

        return rootView;
    }

    private void openAppOrStore(String packageName) {

        session.setIsExam("yes");
        Date c = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String strDate = sdf.format(c);
        session.setExamDate(strDate);

        Intent intent = requireActivity().getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=" + packageName));
        }
        startActivity(intent);
    }

    /**
     * Returns at once when read access is already granted; otherwise it asks with request code
     * 123, which onRequestPermissionsResult matches.
     */
    private void requestStoragePermission()
    {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
        {
            return;
        }
        ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        //And finally ask for the permission
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 123);
    }

    /**
     * Posts the JSON body through JsonPostRequest on the fragment's Volley queue; both callbacks
     * first dismiss the progress dialog the upload click left showing.
     */
    private void submitExam(JSONObject jsonObject, String url)
    {
        JsonPostRequest request = new JsonPostRequest(url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response)
            {
                progressDialog.dismiss();
                try
                {
                    // A reply with any status but "success" shows the failure toast. A reply with
                    // no "status" key throws JSONException, which is only printed, so the user
                    // then sees no message.
                    String status = response.getString("status");
                    if (status.equals("success"))
                    {
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());
                        alertBuilder.setMessage("Your Exam is Submitted Successfully");
                        alertBuilder.setPositiveButton("Okay", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Finishes the host activity, clears the "ol_exam" preferences and
                                // resets the exam flag that openAppOrStore set. It then starts
                                // GridActivity with NEW_TASK and CLEAR_TASK, so nothing from the
                                // exam stays on the back stack.
                                getActivity().finish();
                                examPrefs.edit().clear().apply();
                                session.setIsExam("no");
                                Intent intent = new Intent(getContext(), GridActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                        });
                        // Not cancelable, so leaving the dialog needs the Okay button, which runs
                        // the clean-up above.
                        alertBuilder.setCancelable(false);
                        alertBuilder.show();
                    }
                    else
                    {
                        Toast.makeText(getActivity(), "Failed to Upload", Toast.LENGTH_LONG).show();
                    }

                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                progressDialog.dismiss();
                Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        });
        // Caching is off so each submit reaches the server.
        request.setShouldCache(false);
        // The queue is built on the first submit and reused for later ones within this fragment.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(Objects.requireNonNull(getContext()));
        }
        requestQueue.add(request);
    }

    @Override
    public void onDestroy() {
        // Stopping the queue halts its dispatchers, so queued requests are not processed after the
        // fragment is destroyed.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }


    /**
     * Reads the whole content behind the Uri and returns it as Base64 with DEFAULT flags, which
     * break lines every 76 characters. Any failure, such as a missing activity or an unreadable
     * Uri, is printed and gives an empty string, which the upload click treats as no file.
     */
    public String encodeFileToBase64(Uri fileUri) {
        uriText = fileUri.toString();
        String base64 = "";
        try (InputStream inputStream = Objects.requireNonNull(getActivity()).getContentResolver().openInputStream(fileUri)) {
            base64 = Base64.encodeToString(readAllBytes(inputStream), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return base64;
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1; for a 2500-byte file this might
     * take reads of 1024, 1024 and 452 bytes. The caller owns the stream and closes it.
     */
    public byte[] readAllBytes(InputStream aInput) throws IOException {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int readLength;
        while ((readLength = aInput.read(buffer)) != -1) {
            bao.write(buffer, 0, readLength);
        }
        return bao.toByteArray();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Accepts only the result of the picker started with request code 1; a cancelled pick
        // leaves the previous selection in place.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            selectedUri = data.getData();
            uriText = selectedUri.toString();
            selectedFile=new File(uriText);
            pdfNameView.setText("");
            if (uriText.startsWith("content://")) {
                Cursor cursor = null;
                try {
                    cursor = Objects.requireNonNull(getContext()).getContentResolver().query(selectedUri, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        pdfName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                        Log.d("pdfnameeeee>>>>  ",pdfName);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else if (uriText.startsWith("file://")) {
                pdfName = selectedFile.getName();
                Log.d("pdfFilenameeeee>>>>  ",pdfName);
            }
            pdfNameView.setText(FileNameUtils.getDisplayName(getActivity(), selectedUri));
            // This encoding only feeds the log; the upload encodes the file again from
            // selectedUri.
            String convertedData = encodeFileToBase64(selectedUri);
            Log.e("ConvertedDATA", convertedData);
        }
    }


    /**
     * Reports the outcome of the request made with code 123 in requestStoragePermission as a
     * toast; the document picker has already been launched by then.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        //Checking the request code of our request
        if (requestCode == 123) {

            //If permission is granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                //Displaying a toast
                Toast.makeText(getActivity(), "Permission granted now you can read the storage", Toast.LENGTH_LONG).show();
            } else {

                Toast.makeText(getActivity(), "Oops you just denied the permission", Toast.LENGTH_LONG).show();
            }
        }
    }
}
