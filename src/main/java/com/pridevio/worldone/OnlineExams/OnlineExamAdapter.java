/*
 * Binds a JSON array of exam entries to rows of a RecyclerView list and connects each row's
 * buttons to the follow-on screens. On every bind, onBindViewHolder parses all array entries into
 * ExamDetails objects, appends them to examItems and reads the bound row from that list by
 * position. Rows whose examsystem_type is "1" offer question-paper and answer-sheet buttons. Type
 * "2" rows show one button whose label and action depend on student_exam_status. Taps pass
 * identifiers to later screens through the "ol_exam" SharedPreferences or through Intent extras,
 * and PDF question papers go through downloadAndOpen, which downloads the file and then calls
 * openFile.
 */
package com.pridevio.worldone.OnlineExams;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.worldone.OnlineObjectives.OnlineObjectivesActivity;
import com.pridevio.worldone.OnlineObjectives.SummaryResultActivity;
import com.pridevio.worldone.R;
import com.pridevio.worldone.Showcase_image_gallery;

import com.downloader.PRDownloaderConfig;
import com.downloader.Progress;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The context given to the constructor is also cast to Activity in downloadAndOpen, so a PDF
 * question-paper tap only works when the adapter was built with an Activity context.
 */
public class OnlineExamAdapter extends RecyclerView.Adapter<OnlineExamAdapter.ExamViewHolder> {
    /**
     * Scratch fields that each pass of the parsing loop in onBindViewHolder overwrites. After the
     * loop they hold the values of the last array entry, not those of the bound row.
     */
    String onlineExamId;
    String subjectId;
    String subjectName;
    String examDate;
    String date;
    String notes;
    String startTime;
    String endTime;
    String questionPaper;
    String availability;
    /**
     * onBindViewHolder appends to this list in array order, so on the first pass index i matches
     * array index i, which the position lookups rely on.
     */
    ArrayList<ExamDetails> examItems = new ArrayList<>();
    private Context context;
    /**
     * Source data. Its length is the row count, and nothing in this class modifies it.
     */
    private JSONArray examsArray;
    String schoolId;
    String title;
    String questionPaperBaseUrl;
    /**
     * Compared with "1" to decide whether a finished online exam gets a VIEW RESULTS button. A
     * null value would throw on equals.
     */
    String resultsEnabled;
    /**
     * Private preferences file "ol_exam". The answer-sheet and results taps write keys here for
     * the screens they open.
     */
    SharedPreferences prefs;
    public OnlineExamAdapter(Context context, JSONArray examsArray, String schoolId, String title, String resultsEnabled, String questionPaperBaseUrl) {
        this.context = context;
        this.examsArray = examsArray;
        this.schoolId = schoolId;
        this.title = title;
        this.questionPaperBaseUrl = questionPaperBaseUrl;
        this.resultsEnabled = resultsEnabled;
        prefs = context.getSharedPreferences("ol_exam", Context.MODE_PRIVATE);
    }

    @Override
    public int getItemCount() {
        // One row per JSON entry, whether or not the entry parses.
        return examsArray.length();
    }

    /**
     * Converts a 24-hour "H:mm" string into a 12-hour time with an AM/PM marker. For example,
     * "14:30" becomes "02:30 PM" and "9:05" becomes "09:05 AM", with the marker text taken from
     * the default locale.
     */
    private String formatTime(String timeIn){

        // If parsing fails, this current date and time is what gets formatted, so the row shows
        // the device's clock time.
        Date date = new Date();
        try {
            date = new SimpleDateFormat("H:mm").parse(timeIn);
            System.out.println(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String timeOut = new SimpleDateFormat("hh:mm aa").format(date);

        return timeOut;
    }


    /**
     * Re-parses every array entry on each call, then fills the holder from examItems at the given
     * position. Because holders are recycled, each branch below sets the visibility and listeners
     * of the views it uses.
     */
    @Override
    public void onBindViewHolder(ExamViewHolder holder, int position) {

        // Any missing key makes getString throw JSONException. The exception is printed, and that
        // entry is not added to examItems.
        for (int i = 0; i < examsArray.length(); i++) {
            try {
                JSONObject obj = examsArray.getJSONObject(i);
                onlineExamId = obj.getString("online_exam_id");
                subjectId = obj.getString("subject_id");
                subjectName = obj.getString("subject_name");
                examDate = obj.getString("exam_date");
                date = obj.getString("date");
                notes = obj.getString("notes");
                startTime = obj.getString("start_time");
                endTime = obj.getString("end_time");
                questionPaper = obj.getString("question_paper");
                // The key is read exactly as spelled here. Its value, "show" or "hide", drives the
                // visibility choices below.
                availability = obj.getString("availabilty");
                String examsystemType = obj.getString("examsystem_type");
                String studentExamStatus = obj.getString("student_exam_status");

                String oleStudentId = obj.getString("ole_student_id");

                // The JSON values are stored through setters whose names differ from the fields.
                // For example, the question-paper name goes into setDuration, the exam id into
                // setPassingMarks and the subject id into setExamType. Every read below uses the
                // matching getter.
                ExamDetails examDetails = new ExamDetails();
                
                examDetails.setStatus(availability);
                examDetails.setDuration(questionPaper);
                examDetails.setEndTime(endTime);
                examDetails.setStartTime(startTime);
                examDetails.setPassingMarks(onlineExamId);
                examDetails.setExamType(subjectId);
                examDetails.setInstructions(subjectName);
                examDetails.setExamDate(date);
                examDetails.setSubject(examDate);
                examDetails.setTotalMarks(examsystemType);
                examDetails.setRemarks(notes);
                examDetails.setOleStudentId(oleStudentId);
                examDetails.setResult(studentExamStatus);
                examItems.add(examDetails);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // The header is exam_date, then " - ", then subject_name. The second line shows notes, and
        // the third shows start and end time through formatTime.
        holder.tvDateAndSubject.setText(examItems.get(position).getSubject() + " - " + examItems.get(position).getInstructions());
        holder.tvItemName.setText(examItems.get(position).getRemarks());
        holder.tvScheduleTime.setText(formatTime(examItems.get(position).getStartTime()) +  " to " + formatTime(examItems.get(position).getEndTime()));
        startTime = examItems.get(position).getEndTime();
        endTime = examItems.get(position).getExamName();

        // examsystem_type "1" is the sheet-based exam, so the online button is hidden.
        if(examItems.get(position).getTotalMarks().equals("1")){
            holder.btnOnlineExam.setVisibility(View.GONE);
            if(examItems.get(position).getStatus().equals("show")){
                holder.llSheets.setVisibility(View.VISIBLE);
                // An empty question_paper string hides the question-paper button while the sheet
                // buttons stay visible.
                if(examItems.get(position).getDuration().equals("")){
                    holder.btnQuestionSheet.setVisibility(View.GONE);
                }else{
                    holder.btnQuestionSheet.setVisibility(View.VISIBLE);
                }
            }else if(examItems.get(position).getStatus().equals("hide")){
                holder.llSheets.setVisibility(View.GONE);
            }
            // The listener reads examItems at the bound position when it is tapped, not at bind
            // time.
            holder.btnQuestionSheet.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // A name containing ".pdf" anywhere is downloaded and opened in an external
                    // viewer. Any other name is passed to Showcase_image_gallery as the "images"
                    // extra, together with the base URL.
                    if(examItems.get(position).getDuration().contains(".pdf")){
                        // The download URL is the base URL, a slash and the file name, and the
                        // file name is also used as the local name.
                        downloadAndOpen(questionPaperBaseUrl + "/" + examItems.get(position).getDuration(), examItems.get(position).getDuration());
                    }else{
                        Intent intent = new Intent(context, Showcase_image_gallery.class);
                        intent.putExtra("images", examItems.get(position).getDuration());
                        intent.putExtra("Image_url", questionPaperBaseUrl);
                        intent.putExtra("title_head", "Question Paper");
                        intent.putExtra("title", "");
                        context.startActivity(intent);
                    }
                }
            });
            holder.btnAnswerSheet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The subject id, exam id and subject name are written to preferences and also
                    // sent as extras. Each apply is a separate asynchronous write.
                    prefs.edit().putString("subject_id", examItems.get(position).getExamType()).apply();
                    prefs.edit().putString("exam_id", examItems.get(position).getPassingMarks()).apply();
                    prefs.edit().putString("sub_name", examItems.get(position).getInstructions()).apply();
                    context.startActivity(new Intent(context, OnlineExamSubmissionAct.class).putExtra("exam_id", examItems.get(position).getPassingMarks())
                            .putExtra("sub_id", examItems.get(position).getExamType()).putExtra("sub_name", examItems.get(position).getInstructions()));
                }
            });

        }else if(examItems.get(position).getTotalMarks().equals("2")){
            // examsystem_type "2" is the online exam, so the sheet buttons are always hidden and
            // only btnOnlineExam may show.
            holder.llSheets.setVisibility(View.GONE);
            if(examItems.get(position).getStatus().equals("show")){
                holder.btnOnlineExam.setVisibility(View.VISIBLE);
            }else if(examItems.get(position).getStatus().equals("hide")){
                holder.btnOnlineExam.setVisibility(View.GONE);
            }
            // Clears any listener left from an earlier bind of this recycled holder. Statuses that
            // set no listener, such as "absent", stay inert.
            holder.btnOnlineExam.setOnClickListener(null);
            // "completed", "-" and "incomplete" all lead to VIEW RESULTS when results are enabled.
            // Otherwise the button shows a status word on a gray border.
            if(examItems.get(position).getResult().equals("completed")){
                if(resultsEnabled.equals("1")){
                    holder.btnOnlineExam.setText("VIEW RESULTS");
                    holder.btnOnlineExam.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each key is first written as an empty string and then as the row's
                            // value, so the final stored values are this row's ole_student_id and
                            // subject_name. SummaryResultActivity is started without extras.
                            prefs.edit().putString("ole_student_id", "").apply();
                            prefs.edit().putString("subject_name", "").apply();
                            prefs.edit().putString("ole_student_id", examItems.get(position).getOleStudentId()).apply();
                            prefs.edit().putString("subject_name", examItems.get(position).getInstructions()).apply();
                            context.startActivity(new Intent(context, SummaryResultActivity.class));
                        }
                    });
                }
                else{
                    // The raw status text, for example "completed", becomes the button label.
                    holder.btnOnlineExam.setText(examItems.get(position).getResult());
                    holder.btnOnlineExam.setBackground(context.getResources().getDrawable(R.drawable.border2_gray));
                }
            }
            else if(examItems.get(position).getResult().equals("absent")){
                // An absent student gets a gray, label-only button with no action.
                holder.btnOnlineExam.setText(examItems.get(position).getResult());
                holder.btnOnlineExam.setBackground(context.getResources().getDrawable(R.drawable.border2_gray));
            }
            else if(examItems.get(position).getResult().equals("started")){
                // "started" and "start" open the same OnlineObjectivesActivity with identical
                // extras, and only the label differs.
                holder.btnOnlineExam.setText("Continue EXAM");
                    holder.btnOnlineExam.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, OnlineObjectivesActivity.class).putExtra("title", title)
                                    .putExtra("school_id", schoolId)
                                    .putExtra("subject_name", examItems.get(position).getInstructions())
                                    .putExtra("subject_id", examItems.get(position).getExamType())
                                    .putExtra("exam_id", examItems.get(position).getPassingMarks()));
                        }
                    });
            }
            else if(examItems.get(position).getResult().equals("start")){
                // Passes the screen title and school id from the constructor, plus the row's
                // subject name, subject id and exam id.
                holder.btnOnlineExam.setText("START EXAM");
                holder.btnOnlineExam.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(context, OnlineObjectivesActivity.class).putExtra("title", title)
                                .putExtra("school_id", schoolId)
                                .putExtra("subject_name", examItems.get(position).getInstructions())
                                .putExtra("subject_id", examItems.get(position).getExamType())
                                .putExtra("exam_id", examItems.get(position).getPassingMarks()));
                    }
                });

            }
            else if(examItems.get(position).getResult().equals("-")){
                // With results disabled, "-" is shown as the fixed label "completed" rather than
                // the raw status.
                if(resultsEnabled.equals("1")){
                    holder.btnOnlineExam.setText("VIEW RESULTS");
                    holder.btnOnlineExam.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            prefs.edit().putString("ole_student_id", "").apply();
                            prefs.edit().putString("subject_name", "").apply();
                            prefs.edit().putString("ole_student_id", examItems.get(position).getOleStudentId()).apply();
                            prefs.edit().putString("subject_name", examItems.get(position).getInstructions()).apply();
                            context.startActivity(new Intent(context, SummaryResultActivity.class));
                        }
                    });
                }
                else{
                    holder.btnOnlineExam.setText("completed");
                    holder.btnOnlineExam.setBackground(context.getResources().getDrawable(R.drawable.border2_gray));
                }
            }
            else if(examItems.get(position).getResult().equals("incomplete")){
                // Behaves exactly like the "completed" branch.
                if(resultsEnabled.equals("1")){
                    holder.btnOnlineExam.setText("VIEW RESULTS");
                    holder.btnOnlineExam.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            prefs.edit().putString("ole_student_id", "").apply();
                            prefs.edit().putString("subject_name", "").apply();
                            prefs.edit().putString("ole_student_id", examItems.get(position).getOleStudentId()).apply();
                            prefs.edit().putString("subject_name", examItems.get(position).getInstructions()).apply();
                            context.startActivity(new Intent(context, SummaryResultActivity.class));
                        }
                    });
                }
                else{
                    holder.btnOnlineExam.setText(examItems.get(position).getResult());
                    holder.btnOnlineExam.setBackground(context.getResources().getDrawable(R.drawable.border2_gray));
                }
            }
        }

    }

    @Override
    public ExamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot leaves attaching the row to RecyclerView, as its adapter
        // contract requires.
        return new ExamViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.online_exam_item, parent, false));
    }

    /**
     * Caches the row's view lookups once per inflated view, so binding does not search the layout
     * again.
     */
    public class ExamViewHolder extends RecyclerView.ViewHolder {
        Button btnQuestionSheet, btnAnswerSheet;
        TextView tvDateAndSubject, tvItemName, tvScheduleTime;
        LinearLayout llSheets;
        Button btnOnlineExam;
        public ExamViewHolder(View itemView) {
            super(itemView);
            btnQuestionSheet = (Button) itemView.findViewById(R.id.btn_qstnSheet);
            btnAnswerSheet = (Button) itemView.findViewById(R.id.btn_ansSheet);
            tvDateAndSubject = (TextView) itemView.findViewById(R.id.tv_dateNsub);
            tvItemName = (TextView) itemView.findViewById(R.id.textViewItemName);
            tvScheduleTime = (TextView) itemView.findViewById(R.id.tv_scheduleTime);
            llSheets = (LinearLayout) itemView.findViewById(R.id.ll_sheets);
            btnOnlineExam = (Button) itemView.findViewById(R.id.onlineExam);
        }
    }

    /**
     * Downloads url into the app's external cache under ExamApp/downloads/filename, shows a
     * blocking progress dialog while it runs, and then opens the file. The same file name on a
     * later tap writes to the same path.
     */
    private void downloadAndOpen(final String url, final String filename) {

        // Request code 11 sends the permission result to the Activity's callback. The download
        // below starts straight away without waiting for that answer.
        ActivityCompat.requestPermissions((Activity) context,
                new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                }
                , 11);

        // Enabling the database lets PRDownloader persist download state. The library is
        // initialized again on every call.
        PRDownloaderConfig config = PRDownloaderConfig.newBuilder()
                .setDatabaseEnabled(true)
                .build();

        com.downloader.PRDownloader.initialize(context, config);
        // The dialog is dismissed only in onDownloadComplete or onError. The four listeners below
        // leave it unchanged.
        ProgressDialog pd = new ProgressDialog(context);
        pd.setMessage("Loading...");
        pd.show();

        // The start, pause, cancel and progress listeners are empty, so only the final callback
        // affects the UI.
        com.downloader.PRDownloader.download(url, context.getExternalCacheDir() + "/ExamApp/downloads", filename)
                .build().setOnStartOrResumeListener(new com.downloader.OnStartOrResumeListener() {
            @Override
            public void onStartOrResume() {

            }
        }).setOnPauseListener(new com.downloader.OnPauseListener() {
            @Override
            public void onPause() {

            }
        }).setOnCancelListener(new com.downloader.OnCancelListener() {
            @Override
            public void onCancel() {

            }
        }).setOnProgressListener(new com.downloader.OnProgressListener() {
            @Override
            public void onProgress(Progress progress) {

            }
        }).start(new com.downloader.OnDownloadListener() {
            @Override
            public void onDownloadComplete() {


                // Rebuilds the same directory and name passed to download, so it points at the
                // file just written.
                File file = new File(context.getExternalCacheDir() + "/ExamApp/downloads", filename);

                pd.dismiss();

                OnlineExamAdapter.this.openFile(file);
            }

            @Override
            public void onError(com.downloader.Error error) {
                // Any download failure gives the same generic message. No retry is attempted.
                pd.dismiss();
                Toast.makeText(context, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Opens a local file in another app by building a content or file Uri and guessing a MIME type
     * from the path text.
     */
    private void openFile(File url) {

        // Create URI
        File file = url;
        Uri uri = null;


        try {
            if (Build.VERSION.SDK_INT < 24) {

                uri = Uri.fromFile(file);

            } else {
                // The authority is the package name plus ".GenericFileProvider". FileProvider
                // throws IllegalArgumentException if no matching provider covers this path, and
                // only ActivityNotFoundException is caught below.
                uri = FileProvider.getUriForFile(context,
                        context.getPackageName() + ".GenericFileProvider",
                        file);

            }

            // Checks run in this order and use contains, so the first match wins. For example,
            // "a.docx" matches ".doc" first, and any path containing ".pdf" is treated as PDF.
            Intent intent = new Intent(Intent.ACTION_VIEW);

            // Pick the MIME type by matching extensions in the file path,
            // so Android knows which application can open the file
            if (url.toString().contains(".doc") || url.toString().contains(".docx")) {
                // Word document
                intent.setDataAndType(uri, "application/msword");
            } else if (url.toString().contains(".pdf")) {
                // PDF file
                intent.setDataAndType(uri, "application/pdf");
            } else if (url.toString().contains(".ppt") || url.toString().contains(".pptx")) {
                // Powerpoint file
                intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
            } else if (url.toString().contains(".xls") || url.toString().contains(".xlsx")) {
                // Excel file
                intent.setDataAndType(uri, "application/vnd.ms-excel");
            } else if (url.toString().contains(".zip") || url.toString().contains(".rar")) {
                // ZIP or RAR archive
                intent.setDataAndType(uri, "application/x-wav");
            } else if (url.toString().contains(".rtf")) {
                // RTF file
                intent.setDataAndType(uri, "application/rtf");
            } else if (url.toString().contains(".wav") || url.toString().contains(".mp3")) {
                // WAV audio file
                intent.setDataAndType(uri, "audio/x-wav");
            } else if (url.toString().contains(".gif")) {
                // GIF file
                intent.setDataAndType(uri, "image/gif");
            } else if (url.toString().contains(".jpg") || url.toString().contains(".jpeg") || url.toString().contains(".png")) {
                // Image file
                intent.setDataAndType(uri, "image/jpeg");
            } else if (url.toString().contains(".txt")) {
                // Text file
                intent.setDataAndType(uri, "text/plain");
            } else if (url.toString().contains(".3gp") || url.toString().contains(".mpg") ||
                    url.toString().contains(".mpeg") || url.toString().contains(".mpe") || url.toString().contains(".mp4") || url.toString().contains(".avi")) {
                // Video files
                intent.setDataAndType(uri, "video/*");
            } else {
                intent.setDataAndType(uri, "*/*");
            }

            // NEW_TASK lets a non-Activity context start the viewer. The read-grant flag lets the
            // receiving app open the FileProvider Uri.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Raised when no installed app handles the chosen MIME type.
            Toast.makeText(context, "No application found which can open the file", Toast.LENGTH_SHORT).show();
        }

    }

}
