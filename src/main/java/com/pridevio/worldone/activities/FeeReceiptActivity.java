/*
 * Displays one paid invoice and downloads its PDF receipt. onCreate binds the views and takes
 * invoice_id from the launching intent. It reads school_id and other profile fields from the first
 * row of the SchoolParent table, then sends school_id and invoice_id to the invoice-details
 * endpoint through fetchInvoice. The reply goes to showInvoice, which fills the date, time, amount
 * and transaction views and only then attaches the download button's click handler. When the start
 * listener's onDownloadComplete() callback runs, the file is rebuilt from the same cache path and passed to
 * openFile, which launches a VIEW intent. Back always leads to Fees_Act.
 */
package com.pridevio.worldone.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.pridevio.worldone.BaseActivity;
import com.pridevio.worldone.ConnectionChecker;
import com.pridevio.worldone.Fees_Act;
import com.pridevio.worldone.ResponseListener;
import com.pridevio.worldone.R;
import com.pridevio.worldone.SplashActivity;
import com.pridevio.worldone.api.ApiEndpoints;
import com.pridevio.worldone.network2.LoadingHttpTask;

import com.downloader.Error;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.downloader.Progress;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class FeeReceiptActivity extends BaseActivity {

    /**
     * showInvoice fills these views, so bindViews must run before any response can arrive.
     */
    TextView dateView, timeView, amountView, transactionIdView;
    Button downloadButton;

    /**
     * Holds the transaction id row; it is hidden when the payment mode is not online.
     */
    LinearLayout transactionLayout;

    SQLiteDatabase database;
    String databasePath;
    String mute = "";
    String userLogin = "";
    String studentName = "";
    String classId;
    String studentId;
    String schoolId;
    String invoiceId;
    String userEmail = "";
    private static String databaseName = "SchoolParent";

    /**
     * Static and shared across instances; onCreate rewrites it before use.
     */
    private static String databaseDir = "";


    /**
     * Only status "1" fills the screen. Any other status leaves the views at their layout defaults
     * and the button without a listener, and no message is shown. A missing key throws
     * JSONException, which is only printed, so views set before that point keep their new values.
     */
    private void showInvoice(String resp) {
        Log.e("InvoiceResponse", resp);
        try {
            JSONObject invoice = new JSONObject(resp);
            if (invoice.getString("status").equals("1")) {
                String paymentDate = invoice.getJSONObject("invoice").getString("payment_date");
                String totalAmount = invoice.getJSONObject("invoice").getString("total_amount");
                final String pdfUrl = invoice.getString("download_pdf_url");
                String paymentMode = invoice.getJSONObject("invoice").getString("payment_mode");
                final String transactionId = invoice.getJSONObject("invoice").getString("transaction_id");
                // The match is exact: only "ONLINE" or "Online" keep the transaction row. A mode
                // of "online" in lowercase, for example, falls into the else branch and hides it.
                if (paymentMode.equals("ONLINE") || paymentMode.equals("Online")) {
                    // getString returns the text "null" for a JSON null, so that literal is
                    // checked along with empty text. In either case the row stays visible with its
                    // layout default.
                    if (!transactionId.equals("null") && !transactionId.equals("")) {
                        transactionIdView.setText(transactionId);
                    }
                } else {
                    transactionLayout.setVisibility(View.GONE);
                }

                // A separate formatter is used because applyPattern changes it from the input
                // pattern to the output pattern. A year-month-day value is shown as
                // day/month/year.
                SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
                Date date = null;
                try {
                    date = fmt.parse(paymentDate);
                    fmt.applyPattern("dd/MM/yyyy");
                    String finalDate = fmt.format(date);
                    dateView.setText(finalDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // created_time is parsed as a 24-hour time and shown as a 12-hour time with a
                // marker; for example, "14:05:00" becomes "02:05 PM". The marker text depends on
                // the locale.
                SimpleDateFormat fmt2 = new SimpleDateFormat("HH:mm:ss");
                date = null;
                try {
                    date = fmt2.parse(invoice.getJSONObject("invoice").getString("created_time"));
                    fmt2.applyPattern("hh:mm a");
                    String finalDate = fmt2.format(date);
                    timeView.setText(finalDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Unlike the history list, no space follows the rupee sign, so "500" shows as
                // "₹500".
                amountView.setText("\u20B9" + totalAmount);
                // The listener is attached only after a successful response, so taps before then
                // do nothing.
                downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The dialog cannot be cancelled by the user; the dismiss calls are in
                        // the onDownloadComplete() and onError() methods of the listener passed to start.
                        final ProgressDialog progressDialog = new ProgressDialog(FeeReceiptActivity.this);
                        progressDialog.setMessage("Loading..");
                        progressDialog.setCancelable(false);
                        progressDialog.show();

                        Date date = new Date();
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddhhmmssMs");
                        String newDate = dateFormat.format(date);
                        PRDownloaderConfig config = PRDownloaderConfig
                                .newBuilder()
                                .setDatabaseEnabled(true)
                                .build();

                        PRDownloader.initialize(FeeReceiptActivity.this,config);

                        // The target folder is the external cache directory plus the app name plus
                        // Invoices, and the file name is transactionId + ".pdf". The file is
                        // rebuilt from these same parts when the download finishes.
                        PRDownloader.download(pdfUrl, getApplicationContext().getExternalCacheDir() + "/" + getString(R.string.app_name) + "/Invoices", transactionId + ".pdf")
                                .build()
                                .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                                    @Override
                                    public void onStartOrResume() {
                                    }
                                })
                                .setOnPauseListener(new OnPauseListener() {
                                    @Override
                                    public void onPause() {
                                    }
                                })
                                .setOnCancelListener(new OnCancelListener() {
                                    @Override
                                    public void onCancel() {

                                    }
                                })
                                .setOnProgressListener(new OnProgressListener() {
                                    @Override
                                    public void onProgress(Progress progress) {

                                    }
                                })
                                .start(new OnDownloadListener() {
                                    @Override
                                    public void onDownloadComplete() {
                                        // This path must be built from the same parts as the one
                                        // passed to PRDownloader.download. If only one of them changes, openFile
                                        // would look for a different file.
                                        File file = new File(getApplicationContext().getExternalCacheDir() + "/" + getString(R.string.app_name) + "/Invoices", transactionId + ".pdf");
                                        progressDialog.dismiss();
                                        openFile(file);
                                    }

                                    @Override
                                    public void onError(Error downloadError) {
                                        // An error is logged and the dialog is dismissed.
                                        Log.e("error", downloadError.toString());
                                        progressDialog.dismiss();


                                    }

                                });

                    }
                });

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * The ids belong to activity_fee_receipt, so this must run after setContentView.
     */
    private void bindViews() {
        dateView = findViewById(R.id.date);
        timeView = findViewById(R.id.time);
        amountView = findViewById(R.id.TvAmount);
        downloadButton = findViewById(R.id.btnDownload);
        transactionIdView=findViewById(R.id.tvTransId);
        transactionLayout=findViewById(R.id.LayTrans);

    }

    /**
     * When online, LoadingHttpTask posts the body and passes the raw reply to showInvoice. When
     * offline, a dialog that cannot be cancelled offers only Retry, which starts SplashActivity
     * and finishes this screen instead of retrying here.
     */
    private void fetchInvoice(JSONObject jsonObject) {
        if (new ConnectionChecker(FeeReceiptActivity.this).isConnected()) {
            String uri = settings.getBaseUrl() + ApiEndpoints.invoiceDetails;
            LoadingHttpTask httpTask = new LoadingHttpTask(FeeReceiptActivity.this, jsonObject, uri, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    showInvoice(response);
                }
            });
            httpTask.execute(new String[0]);
        } else {
            AlertDialog alertDialog = new AlertDialog.Builder(FeeReceiptActivity.this).create();
            alertDialog.setTitle("Info");
            alertDialog.setMessage("" + "Internet not available, Please check your internet connectivity and try again");
            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
            alertDialog.setButton("Retry",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent myintent = new Intent(FeeReceiptActivity.this, SplashActivity.class);
                            startActivity(myintent);
                            finish();
                        }
                    });
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }

    private void openFile(File url) {

        try {
            Uri uri;
            if (Build.VERSION.SDK_INT < 24) {
                uri = Uri.fromFile(url);

            } else {
                uri = FileProvider.getUriForFile(this, "com.pridevio.worldone.GenericFileProvider", url);
            }
            Log.e("URL", uri.toString());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The read grant lets the receiving app open the content URI without its own storage
            // access.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // The MIME type is chosen by substring tests on the full path, and the first match
            // wins. "a.docx" already contains ".doc", so it gets application/msword from the first
            // test. A path like "x/42.pdf" fails the .doc test and gets application/pdf.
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
                intent.setDataAndType(uri, url.toString().contains(".zip") ? "application/zip" : "application/x-rar-compressed");
            } else if (url.toString().contains(".rtf")) {
                // RTF file
                intent.setDataAndType(uri, "application/rtf");
            } else if (url.toString().contains(".wav") || url.toString().contains(".mp3")) {
                // WAV or MP3 audio file
                intent.setDataAndType(uri, "audio/x-wav");
            } else if (url.toString().contains(".gif")) {
                // GIF file
                intent.setDataAndType(uri, "image/gif");
            } else if (url.toString().contains(".jpg") || url.toString().contains(".jpeg") || url.toString().contains(".png")) {
                // JPG or PNG image
                intent.setDataAndType(uri, "image/jpeg");
            } else if (url.toString().contains(".txt")) {
                // Text file
                intent.setDataAndType(uri, "text/plain");
            } else if (url.toString().contains(".3gp") || url.toString().contains(".mpg") ||
                    url.toString().contains(".mpeg") || url.toString().contains(".mpe") || url.toString().contains(".mp4") || url.toString().contains(".avi")) {
                // Video files
                intent.setDataAndType(uri, "video/*");
            } else {
                // The wildcard type lets the system offer any app as a viewer for an unrecognised
                // extension.
                intent.setDataAndType(uri, "*/*");
            }

            // Only a missing viewer is handled in the catch below; any other exception from
            // building the URI or starting the intent reaches the caller.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(FeeReceiptActivity.this, "No application found which can open the file", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Finishes this screen and always opens Fees_Act, whatever screen launched this one.
     */
    @Override
    public void onBackPressed() {
        finish();
        Intent intent = new Intent(getApplicationContext(), Fees_Act.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fee_receipt);
        getSupportActionBar().hide();
        bindViews();
        // If the extra is absent this is null, and JSONObject.put then leaves invoice_id out of
        // the request body.
        invoiceId = getIntent().getStringExtra("invoice_id");

        try {
            if (Build.VERSION.SDK_INT >= 17) {
                databaseDir = getApplicationInfo().dataDir +
                        "/databases/";
            } else {
                databaseDir = getFilesDir().getParentFile().getPath() +
                        "/databases/";
            }
            databasePath = databaseDir + databaseName;
            database = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
            // Only the first row is read. If the read fails, the exception is only printed and
            // schoolId stays null, so the request is still sent but without school_id.
            Cursor cursor = database.rawQuery("select uemail,student_name,mute,ulogin,class_id,school_id,student_id from SchoolParent", null);
            try {
            cursor.moveToFirst();

            userEmail = cursor.getString(cursor.getColumnIndex("uemail"));
            studentName = cursor.getString(cursor.getColumnIndex("student_name"));
            mute = cursor.getString(cursor.getColumnIndex("mute"));
            userLogin = cursor.getString(cursor.getColumnIndex("ulogin"));
            classId = cursor.getString(cursor.getColumnIndex("class_id"));
            studentId = cursor.getString(cursor.getColumnIndex("student_id"));
            schoolId = cursor.getString(cursor.getColumnIndex("school_id"));

            } finally {
                cursor.close();
            }
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }
        // The request is built after the database read because it needs schoolId.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("school_id", schoolId);
            jsonObject.put("invoice_id", invoiceId);
            fetchInvoice(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
