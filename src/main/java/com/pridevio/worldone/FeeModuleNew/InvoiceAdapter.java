/*
 * Lists invoices and offers two actions per row. Tapping a row posts its receipt number to the
 * invoice-details endpoint and shows the returned fee lines in a dialog. The download icon hands
 * the row to InvoiceDownloadClickListener, which later calls back into openFile. The constructor
 * reads the school id from a local SQLite database, and every details request sends that id. The
 * response handler fills the shared totalFee and invoiceDetails fields before showFeeDetailsDialog
 * reads them.
 */
package com.pridevio.worldone.FeeModuleNew;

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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.pridevio.worldone.R;
import com.pridevio.worldone.callback.ResponseListener;
import com.pridevio.worldone.api.ApiEndpoints;
import com.pridevio.worldone.network2.HttpPostTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InvoiceAdapter extends BaseAdapter {

    ArrayList<Invoice> invoices;
    Context context;
    int layoutResId;
    /**
     * Database file name; the query also reads a table of the same name. The static directory
     * below is recomputed by each construction.
     */
    private static String databaseName = "SchoolParent";
    private static String databaseDirectory = "";
    com.pridevio.worldone.storage.LocalPreferences apiConfig;
    String DATABASE_FULL_PATH;
    SQLiteDatabase db;

    /**
     * Read once in the constructor and stays null if that read fails.
     */
    String schoolId;
    /**
     * Sum of the fee values from the latest details response; it is reset before each new sum and
     * read by showFeeDetailsDialog.
     */
    int totalFee = 0;
    /**
     * One map per fee line, keyed txtRecieptNo and txtAmount to match the from array that the
     * SimpleAdapter in showFeeDetailsDialog binds to views.
     */
    List<HashMap<String, String>> invoiceDetails = new ArrayList<>();

    String name = "";
    String grade = "";
    String section = "";

    public InvoiceAdapter(Context context, int layoutResId, ArrayList<Invoice> invoices) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.invoices = invoices;
        apiConfig = new com.pridevio.worldone.storage.LocalPreferences(context);


        try {
            // On API 17 and above the data directory is read directly; on earlier versions it is
            // taken as the parent of the files directory. Either way the database sits in its
            // databases folder.
            if (Build.VERSION.SDK_INT >= 17)
                databaseDirectory = context.getApplicationInfo().dataDir + "/databases/";
            else
                databaseDirectory = context.getFilesDir().getParentFile().getPath() + "/databases/";

            DATABASE_FULL_PATH = databaseDirectory + databaseName;

            // Opens the local database, creating it if absent; only the first row's school_id
            // column is used below.
            db = SQLiteDatabase.openOrCreateDatabase(DATABASE_FULL_PATH, null);
            Cursor c = db.rawQuery("select mute,ulogin,school_id,student_id from SchoolParent", null);
            c.moveToFirst();
            schoolId = c.getString(c.getColumnIndex("school_id"));
            c.close();
        } catch (Exception e) {
            // Any failure, such as a missing table or an empty result where moveToFirst finds no
            // row, is logged and leaves schoolId null without stopping construction.
            Log.e("InvoiceAdapter", "Unable to read school id", e);
        }
    }

    /**
     * Opens a downloaded file in another app through an ACTION_VIEW intent, choosing the MIME type
     * from substrings of the path; if no app can handle it, a toast is shown instead.
     */
    final void openFile(File url) {
        try {
            Uri uri;
            // Below API 24 a plain file URI works. From API 24 on, exposing file URIs to other
            // apps fails, so a FileProvider content URI is built, and its authority must match the
            // declared provider.
            if (Build.VERSION.SDK_INT < 24) {
                uri = Uri.fromFile(url);
            } else {
                uri = FileProvider.getUriForFile(context, "com.pridevio.worldone.GenericFileProvider", url);
            }
            Log.e("URL", uri.toString());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Lets the viewer app read the content URI without holding storage permission itself.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // Checks run in order and use contains rather than the ending, so the first match
            // wins. For example, "fees.docx" matches ".doc" and gets application/msword, and
            // "a.pdf.txt" is treated as a PDF.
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
                // WAV audio file
                intent.setDataAndType(uri, "audio/x-wav");
            } else if (url.toString().contains(".gif")) {
                // GIF file
                intent.setDataAndType(uri, "image/gif");
            } else if (url.toString().contains(".jpg") || url.toString().contains(".jpeg") || url.toString().contains(".png")) {
                // JPG file
                intent.setDataAndType(uri, "image/jpeg");
            } else if (url.toString().contains(".txt")) {
                // Text file
                intent.setDataAndType(uri, "text/plain");
            } else if (url.toString().contains(".3gp") || url.toString().contains(".mpg") || url.toString().contains(".mpeg") || url.toString().contains(".mpe") || url.toString().contains(".mp4") || url.toString().contains(".avi")) {
                // Video files
                intent.setDataAndType(uri, "video/*");
            } else {
                intent.setDataAndType(uri, "*/*");
            }
            // Needed because the context may not be an Activity, and starting an activity from any
            // other context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No application found which can open the file", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts school_id and the receipt number, sent as invoice_id, to the invoice-details endpoint.
     * The listener handles the reply once the task finishes: it rebuilds the fee lines and opens
     * the dialog.
     */
    public void requestFeeDetails(String recieptNo) {
        try {
            JSONObject reqObject = new JSONObject();
            reqObject.put("school_id", schoolId);
            reqObject.put("invoice_id", recieptNo);

            String SERVER_URL = apiConfig.getUrl() + ApiEndpoints.invoiceDetails;

            Log.e("url", SERVER_URL);
            Log.e("sending", reqObject.toString());
            HttpPostTask postTask = new HttpPostTask(context, reqObject, SERVER_URL, new ResponseListener() {
                @Override
                public void onResponse(String resp) {
                    try {
                        // A null or empty body means there is no usable reply, so a toast is shown
                        // and parsing stops.
                        if (resp == null || TextUtils.isEmpty(resp)) {
                            Toast.makeText(context, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
                            return;
                        } else {
                            Log.e("response", resp);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    try {
                        JSONObject respObject = new JSONObject(resp);
                        // Success means the field named by the resp string resource holds "1". Any
                        // other value leaves the previous lines in place and shows nothing.
                        if (respObject.getString(context.getString(R.string.resp)).equals("1")) {
                            JSONArray array = respObject.getJSONArray("invoice_details");
                            int sizeOfMainArray = array.length();
                            // iterate elements and add them to array list

                            totalFee = 0;
                            // Clearing both fields first keeps an earlier invoice's lines and
                            // total from mixing into this one.
                            invoiceDetails.clear();
                            for (int i = 0; i < sizeOfMainArray; i++) {
                                JSONObject mainObject = array.getJSONObject(i);
                                HashMap<String, String> item = new HashMap<>();
                                // Keys must match the from array in showFeeDetailsDialog; each
                                // label joins the fee head and the term name with a space.
                                item.put("txtRecieptNo", mainObject.getString("fee_head") + " " + mainObject.getString("term_name"));
                                item.put("txtAmount", "₹ " + mainObject.getString("fee"));
                                // fee must be numeric for getInt: fees 500 and 250 give a total of
                                // 750, and the dialog header shows ₹ 750. If any line fails, the
                                // catch below shows a toast and no dialog opens, leaving only the
                                // lines read so far.
                                totalFee += mainObject.getInt("fee");
                                invoiceDetails.add(item);
                            }
                            showFeeDetailsDialog(1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
                    }
                }
            });

            // start the task request
            postTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the lines in invoiceDetails, with totalFee as the header amount, so it must run after
     * those fields are filled. Mode 2 hides the footer; any other value keeps it.
     */
    public void showFeeDetailsDialog(int mode) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.feedescriptionpopup);
        dialog.setCancelable(true);

        TextView txtRecieptNo = (TextView) dialog.findViewById(R.id.txtRecieptNo);
        TextView amount = (TextView) dialog.findViewById(R.id.txtAmount);
        LinearLayout footer = (LinearLayout) dialog.findViewById(R.id.footer);

        txtRecieptNo.setText("Fee Datails");
        amount.setText("₹ " + totalFee);
        ListView listView = (ListView) dialog.findViewById(R.id.feeDetails);

        Button close = (Button) dialog.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        if (mode == 2) {
            footer.setVisibility(View.GONE);

        }

        String[] from = new String[]{"txtRecieptNo", "txtAmount"};
        int[] to = new int[]{R.id.txtRecieptNo, R.id.txtAmount};

        // Maps each HashMap's txtRecieptNo and txtAmount values onto the matching TextViews of the
        // feedescription row layout.
        SimpleAdapter simpleAdapter = new SimpleAdapter(context,
                invoiceDetails, R.layout.feedescription, from, to) {
            @Override
            public View getView(int position,
                                View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                TextView item = (TextView) view.findViewById(R.id.txtRecieptNo);

                return view;

            }

        };
        listView.setAdapter(simpleAdapter);

        Window window = dialog.getWindow();
        // Stretches the dialog to full width, only as tall as its content, and centres it on
        // screen.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    @Override
    public int getCount() {
        return invoices.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        InvoiceViewHolder viewHolder;

        // Inflates only when there is no recycled row; the holder caches the four child views in
        // the tag for reuse.
        if (convertView == null) {
            viewHolder = new InvoiceViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(layoutResId, parent, false);
            viewHolder.receiptNoView = (TextView) convertView.findViewById(R.id.txtRecieptNo);
            viewHolder.amountView = (TextView) convertView.findViewById(R.id.txtAmount);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.txtTitle);
            viewHolder.downloadButton = (ImageView) convertView.findViewById(R.id.download);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (InvoiceViewHolder) convertView.getTag();
        }

        // binding

        viewHolder.receiptNoView.setText("#" + invoices.get(position).getReceiptNo());
        viewHolder.titleView.setText(invoices.get(position).getTitle());
        viewHolder.amountView.setText(invoices.get(position).getAmount());

        // Listeners are set on every bind, not only at inflation, so a recycled row acts on its
        // current position rather than the one it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestFeeDetails(invoices.get(position).getReceiptNo());
            }
        });

        // A fresh listener captures this adapter and the position, then reads that invoice's url
        // and fileName and calls back into openFile.
        viewHolder.downloadButton.setOnClickListener(new InvoiceDownloadClickListener(this, position));

        return convertView;
    }

    static class InvoiceViewHolder {
        TextView receiptNoView;
        TextView titleView;
        TextView amountView;
        ImageView downloadButton;
    }
}
