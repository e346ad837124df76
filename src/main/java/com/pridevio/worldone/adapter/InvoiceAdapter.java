/*
 * Lists SessionInfo records as invoice rows whose taps show fee details and whose download buttons
 * fetch and open the invoice file. The constructor reads school_id from the local SchoolParent
 * database once; a row tap posts it with the invoice number to the invoice-details endpoint, and a
 * successful response refills invoiceRows and totalAmount before showFeeDetails opens a dialog
 * over them. Each download button gets an InvoiceDownloadListener, which saves the file into the
 * app's external cache and hands it to openInvoiceFile. SessionInfo fields carry invoice data:
 * getName the number, getStartTime the amount, getTeacher the payment date, getDay the download
 * URL, getEndTime the file name.
 */
package com.pridevio.worldone.adapter;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.pridevio.worldone.R;
import com.pridevio.worldone.api.ApiEndpoints;
import com.pridevio.worldone.callback.ResponseListener;
import com.pridevio.worldone.f.SessionInfo;
import com.pridevio.worldone.network2.HttpPostTask;
import com.pridevio.worldone.storage.LocalPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*****************************************************************
 * This class handles the display of invoice list.
 * Handles actions like viewing the invoice info and downloading the invoice.
 */
public class InvoiceAdapter extends BaseAdapter {

    /**
     * Read by index in getView and also, through package access, by InvoiceDownloadListener and
     * InvoiceDownloadCallback using the row position.
     */
    ArrayList<SessionInfo> invoices;
    Context context;
    /**
     * Row layout inflated per row; it must contain txtRecieptNo, txtAmount, invoiceDownload and
     * txtPaymentDate, or findViewById returns null and getView fails on setText.
     */
    int itemLayout;
    /**
     * Static and shared by all instances; the constructor rebuilds it before opening the database.
     */
    private static String databasePath = "";
    private static String databaseName = "SchoolParent";
    /**
     * Supplies the server base URL that fetchInvoiceDetails prefixes to the endpoint.
     */
    LocalPreferences serverSettings;
    String databaseFilePath;
    SQLiteDatabase database;
    /**
     * Sum of the fee values from the latest successful details response, shown as the dialog's
     * total.
     */
    int totalAmount = 0;
    /**
     * Each successful response clears and refills this same list, which showFeeDetails hands to
     * its SimpleAdapter.
     */
    List<HashMap<String, String>> invoiceRows = new ArrayList<HashMap<String, String>>();
    String loginName = "";
    /**
     * Stays null if the constructor's query fails; org.json put then drops the key, so the request
     * is sent without school_id.
     */
    String schoolId;
    String muteFlag = "";
    String studentId = "";

    public InvoiceAdapter(Context context, int itemLayout, ArrayList<SessionInfo> invoices) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.invoices = invoices;
        serverSettings = new LocalPreferences(context);
        try {
            // Runs once per adapter during construction, so school_id is known before any row is
            // tapped.
            databasePath = Build.VERSION.SDK_INT >= 17 ? context.getApplicationInfo().dataDir + "/databases/"
                    : context.getFilesDir().getParentFile().getPath() + "/databases/";
            databaseFilePath = databasePath + databaseName;
            database = SQLiteDatabase.openOrCreateDatabase(databaseFilePath, null);
            // Four columns are selected but only school_id from the first row is read.
            String fetchSchooldetails = "select mute,ulogin,school_id,student_id from SchoolParent";
            Cursor q1 = database.rawQuery(fetchSchooldetails, null);
            try {
                q1.moveToFirst();
                schoolId = q1.getString(q1.getColumnIndex("school_id"));
            } finally {
                // Closes the cursor even when moveToFirst finds no row and getString throws; the
                // outer finally then closes the database.
                q1.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

    @Override
    public int getCount() {
        return invoices.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the SessionInfo; index invoices to get the record.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    // View elements structure to rrecycle and increase scrolling performance
    static class InvoiceViewHolder {
        TextView txtAmount;
        TextView txtRecieptNo;
        TextView txtPaymentDate;
        Button invoiceDownload;
    }

    /*****************************************************************
     * overriden method for displaying the rows
     ******************************************************************/
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        InvoiceViewHolder holder;
        View row = convertView;
        // Inflates only when no recycled row is given; otherwise the holder cached in the tag
        // supplies the views.
        if (row == null) {
            holder = new InvoiceViewHolder();
            row = LayoutInflater.from(context).inflate(itemLayout, parent, false);
            holder.txtRecieptNo = (TextView) row.findViewById(R.id.txtRecieptNo);
            holder.txtAmount = (TextView) row.findViewById(R.id.txtAmount);
            holder.invoiceDownload = (Button) row.findViewById(R.id.invoiceDownload);
            holder.txtPaymentDate = (TextView) row.findViewById(R.id.txtPaymentDate);
            row.setTag(holder);
        } else {
            holder = (InvoiceViewHolder) row.getTag();
        }
        // getName "123" shows "Inv No : #123", and getStartTime "450" shows "Amount : 450".
        holder.txtRecieptNo.setText("Inv No : #" + invoices.get(position).getName());
        holder.txtAmount.setText("Amount : " + invoices.get(position).getStartTime());
        holder.txtPaymentDate.setText(invoices.get(position).getTeacher());
        // Both listeners are rebound on every call, so a recycled row acts on the invoice now at
        // this position.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchInvoiceDetails(invoices.get(position).getName());
            }
        });
        // Uses the adapter-and-position constructor, the form whose onClick can run.
        holder.invoiceDownload.setOnClickListener(new InvoiceDownloadListener(this, position));
        return row;
    }

    /*****************************************************************
     * This function displays the file in a supported viewer
     *
     * @param file The file to be viewed
     ******************************************************************/
    final void openInvoiceFile(File file) {
        try {
            Uri uri;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                uri = Uri.fromFile(file);
            } else {
                uri = FileProvider.getUriForFile(
                        context,
                        "com.pridevio.worldone.GenericFileProvider",
                        file);
            }
            Log.e("URL", uri.toString());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Grants the viewer read access to the content Uri; without it another app could not
            // open a FileProvider Uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            String type = "";
            // The MIME type comes from substring tests on the whole path, first match wins:
            // "/cache/Invoice_7.pdf" gives application/pdf, while a path containing ".doc"
            // anywhere, even in a folder name, is treated as Word.
            if (file.toString().contains(".doc")
                    || file.toString().contains(".docx")) {
                // Word document
                type = "application/msword";
            } else if (file.toString().contains(".pdf")) {
                // PDF file
                type = "application/pdf";
            } else if (file.toString().contains(".ppt")
                    || file.toString().contains(".pptx")) {
                // Powerpoint file
                type = "application/vnd.ms-powerpoint";
            } else if (file.toString().contains(".xls")
                    || file.toString().contains(".xlsx")) {
                // Excel file
                type = "application/vnd.ms-excel";
            } else if (file.toString().contains(".zip")
                    || file.toString().contains(".rar")) {
                // ZIP or RAR archive
                type = file.toString().contains(".zip") ? "application/zip" : "application/x-rar-compressed";
            } else if (file.toString().contains(".rtf")) {
                // RTF file
                type = "application/rtf";
            } else if (file.toString().contains(".wav")
                    || file.toString().contains(".mp3")) {
                // Both .wav and .mp3 paths get audio/x-wav; likewise .png falls in the image/jpeg
                // branch below.
                type = "audio/x-wav";
            } else if (file.toString().contains(".gif")) {
                // GIF file
                type = "image/gif";
            } else if (file.toString().contains(".jpg")
                    || file.toString().contains(".jpeg")
                    || file.toString().contains(".png")) {
                // JPG file
                type = "image/jpeg";
            } else if (file.toString().contains(".txt")) {
                // Text file
                type = "text/plain";
            } else if (file.toString().contains(".3gp")
                    || file.toString().contains(".mpg")
                    || file.toString().contains(".mpeg")
                    || file.toString().contains(".mpe")
                    || file.toString().contains(".mp4")
                    || file.toString().contains(".avi")) {
                // Video files
                type = "video/*";
            } else {
                type = "*/*";
            }
            intent.setDataAndType(uri, type);
            // NEW_TASK lets startActivity work when context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Only a missing viewer is caught; other failures propagate to the caller.
            Toast.makeText(context,
                    "No application found which can open the file", Toast.LENGTH_SHORT).show();
        }
    }

    /*****************************************************************
     * This function sends an asynchronous request to get fee details for this invoice
     *********************************************************************************************/

    public void fetchInvoiceDetails(String id) {
        try {
            // The body carries school_id and invoice_id; the URL is the stored base URL plus the
            // invoice-details endpoint.
            JSONObject reqparams = new JSONObject();
            reqparams.put("school_id", schoolId);
            reqparams.put("invoice_id", id);
            String url = serverSettings.getUrl()
                    + ApiEndpoints.invoiceDetails;

            Log.e("url", url);
            Log.e("sending", reqparams.toString());
            // HttpPostTask posts in the background and passes the raw body string to onResponse,
            // where all parsing and UI work happens.
            HttpPostTask httpTask = new HttpPostTask(context, reqparams, url, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    try {
                        // A null or empty body is reported with the server toast.
                        if (response != null && !TextUtils.isEmpty(response)) {
                            Log.e("inVoiceResponse", response);
                            try {
                                JSONObject jresp = new JSONObject(response);
                                // The status key name comes from the R.string.resp resource; only
                                // "1" continues, and any other value ends silently with no dialog.
                                if (jresp.getString(context.getString(R.string.resp)).equals("1")) {
                                    JSONArray invoiceDetails = jresp.getJSONArray("invoice_details");
                                    // Total and rows are reset before the loop so repeated taps do
                                    // not stack rows or amounts.
                                    totalAmount = 0;
                                    invoiceRows.clear();
                                    for (int i = 0; i < invoiceDetails.length(); i++) {
                                        JSONObject detail = invoiceDetails.getJSONObject(i);
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        map.put("txtRecieptNo", detail.getString("fee_head") + " " + detail.getString("term_name"));
                                        map.put("txtAmount", "₹ " + detail.getString("fee"));
                                        // getInt accepts numeric strings: fees "1000" and "250"
                                        // give totalAmount 1250 and "₹ 1250" in the dialog; a
                                        // non-numeric fee throws to the catch, which toasts after
                                        // some rows may already be added.
                                        totalAmount += detail.getInt("fee");
                                        invoiceRows.add(map);
                                    }
                                    // Mode 1 keeps the dialog footer; only mode 2 hides it.
                                    showFeeDetails(1);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(context, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(context, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            httpTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /*****************************************************************
     * This function displays a modal that shows the invoice details
     ******************************************************************/
    public void showFeeDetails(final int mode) {
        // Reads totalAmount and invoiceRows as they stand, so it shows the data of the latest
        // successful response.
        final Dialog d = new Dialog(context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.feedescriptionpopup);
        d.setCancelable(true);
        TextView recieptNo = (TextView) d.findViewById(R.id.txtRecieptNo);
        TextView amount = (TextView) d.findViewById(R.id.txtAmount);
        LinearLayout footer = (LinearLayout) d.findViewById(R.id.footer);
        recieptNo.setText("Fee Datails");
        amount.setText("₹ " + totalAmount);
        ListView invoiceDetailsList = (ListView) d.findViewById(R.id.feeDetails);

        Button close = (Button) d.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                d.dismiss();
            }
        });

        if (mode == 2) {
            footer.setVisibility(View.GONE);
        }
        String[] from = {"txtRecieptNo", "txtAmount"};
        // SimpleAdapter copies each map's txtRecieptNo and txtAmount values into the same-named
        // views of R.layout.feedescription; the getView override returns the super view unchanged.
        SimpleAdapter ad = new SimpleAdapter(context, invoiceRows, R.layout.feedescription, from, new int[]{R.id.txtRecieptNo, R.id.txtAmount}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view.findViewById(R.id.txtRecieptNo);
                return view;
            }
        };

        invoiceDetailsList.setAdapter(ad);


        Window window = d.getWindow();
        // Window sizing is applied after setContentView: full width, content height, centered, on
        // a transparent window background.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.show();
    }
}
