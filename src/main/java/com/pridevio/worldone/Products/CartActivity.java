/*
 * Shows the student's cart as fetched from the server, lets the user remove one product or clear
 * the whole cart, and runs checkout through the payment SDK's PayActivity. onCreate reads the
 * school, student and contact fields from the local SQLite table, then loadCart posts them and
 * fills adapterItems, the parallel lists productIds, attributeIds, amounts and quantities, and the
 * running totalAmount. The pay button builds a transaction request from those lists and the
 * gateway details saved in SharedPreferences, and requestTransaction's reply supplies
 * transactionId and the merchant transaction id that launchPayActivity hands to the SDK.
 * onActivityResult forwards the SDK's key/value result to submitPayment, which on success clears
 * the cart through clearCart.
 */
package com.pridevio.worldone.Products;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.atom.mobilepaymentsdk.PayActivity;
import com.pridevio.worldone.BaseActivity;
import com.pridevio.worldone.R;
import com.pridevio.worldone.api.ApiEndpoints;
import com.pridevio.worldone.callback.ResponseListener;
import com.pridevio.worldone.network2.HttpPostTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartActivity extends BaseActivity implements CartRemoveListener {

    ArrayList<CartItem> cartItems = new ArrayList<>();
    CartAdapter adapter;
    String schoolId, studentId, userLogin;
    RecyclerView cartRecycler;
    TextView totalAmountView,totalView;
    Button payButton;
    CartRemoveListener listener;
    private static String dbName="SchoolParent",dbDirectory="";
    SQLiteDatabase database;
    String dbFile,email,studentName,muteSetting;
    CartItem currentItem;
    /**
     * Rows shown by the CartAdapter; loadCart appends one CartItem per server row.
     */
    private ArrayList<CartItem> adapterItems = new ArrayList<>();
    /**
     * These four lists are filled in the same loop as adapterItems, so index i in each describes
     * the same cart row; they are joined into comma-separated strings for the transaction and
     * payment requests.
     */
    ArrayList<String> productIds = new ArrayList<>();
    ArrayList<String> attributeIds = new ArrayList<>();
    ArrayList<String> amounts = new ArrayList<>();
    ArrayList<String> quantities = new ArrayList<>();
    SharedPreferences prefs;
    /**
     * Sum of the integer row amounts; only loadCart adds to it. The clear and remove paths finish
     * this activity and start a new one, so each load begins from 0.
     */
    int totalAmount = 0;
    /**
     * Set from the transaction reply and sent back with the payment result so the server can match
     * the two.
     */
    String transactionId;

    /**
     * Posts a clear request and, when the reply's status is "success", leaves this screen: action
     * "1" opens CategoriesPage and "2" restarts CartActivity so the cart reloads from the server.
     * Any other action or status leaves the screen as it is, and a null or empty reply only shows
     * a retry toast.
     */
    private void clearCart(JSONObject clearCartRequest, String url, final String action) {

        HttpPostTask httpPostTask = new HttpPostTask(CartActivity.this, clearCartRequest, url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                if (response != null && !response.equals("")) {
                    try {
                        Log.e("clearCartResult", response);
                        JSONObject jsonObject = new JSONObject(response);
                        String message = jsonObject.getString("status");
                        Log.d("clearCartResult_status", message);
                        if (message.equals("success")) {
                            if (action.equals("1")) {
                                finish();
                                startActivity(new Intent(getApplicationContext(), CategoriesPage.class));
                            } else if (action.equals("2")) {
                                finish();
                                startActivity(new Intent(getApplicationContext(), CartActivity.class));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(CartActivity.this, "Please Retry", Toast.LENGTH_SHORT).show();
                }
            }
        });
        httpPostTask.execute();


    }

    /**
     * Builds the cart from the reply's cart_products array. For example, rows with amounts "120"
     * and "80" add two CartItems, two entries to each parallel list and a total of 200. An amount
     * that Integer.parseInt cannot read, such as "99.50", throws inside the loop; the catch stops
     * it there, and the total and adapter are not set.
     */
    private void loadCart(JSONObject loadCartRequest, String url) {
        HttpPostTask httpPostTask = new HttpPostTask(CartActivity.this, loadCartRequest, url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                if (response != null && !response.equals("")) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String message = jsonObject.getString("status");
                        if (message.equals("success")) {
                            // A reply without cart_products shows an empty-cart dialog whose
                            // button closes the activity; a present but empty array instead gives
                            // an empty list with a total of 0.
                            if (jsonObject.has("cart_products")) {
                                JSONArray cartArray = jsonObject.getJSONArray("cart_products");
                                for (int i = 0; i < cartArray.length(); i++) {
                                    JSONObject cartObject = cartArray.getJSONObject(i);
                                    currentItem = new CartItem();
                                    // The row's server id is kept as the item's addedAt value.
                                    currentItem.setAddedAt(cartObject.getLong("id"));
                                    currentItem.setSize(cartObject.getString("attribute"));
                                    currentItem.setCartId(cartObject.getString("product_attribute_id"));
                                    attributeIds.add(cartObject.getString("product_attribute_id"));
                                    currentItem.setProductId(cartObject.getString("product_id"));
                                    productIds.add(cartObject.getString("product_id"));
                                    currentItem.setName(cartObject.getString("product_name"));
                                    String amount = cartObject.getString("amount");
                                    amounts.add(amount);
                                    currentItem.setPrice(amount);
                                    totalAmount = totalAmount + Integer.parseInt(amount);
                                    // Image URL is the configured ImageUrl setting (or the string
                                    // resource default), then the row's school_id, a slash and the
                                    // image file name.
                                    currentItem.setImageUrl(settings.getByKey("ImageUrl", getResources().getString(R.string.Image_url)) + cartObject.getString("school_id") + "/" + cartObject.getString("image"));
                                    currentItem.setQuantity(cartObject.getString("quantity"));
                                    quantities.add(cartObject.getString("quantity"));

                                    adapterItems.add(currentItem);
                                }
                                totalAmountView.setText(String.valueOf(totalAmount));
                                // The listener is this activity, so a removal from a row arrives
                                // in onItemRemove.
                                adapter = new CartAdapter(CartActivity.this, adapterItems, listener);
                                adapter.notifyDataSetChanged();
                                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
                                cartRecycler.setAdapter(adapter);
                                cartRecycler.setLayoutManager(linearLayoutManager);

                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(CartActivity.this);
                                builder.setMessage("Your Cart is Empty");
                                builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        finish();
                                    }
                                });
                                builder.show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                } else {
                    Toast.makeText(CartActivity.this, "Please Retry", Toast.LENGTH_SHORT).show();
                }
            }
        });
        httpPostTask.execute();
    }


    /**
     * Posts the transaction request. Only status "1" stores transaction_id and opens the payment
     * screen, using the mer_txn returned by the server rather than the one built locally. The
     * amount, date, gateway credentials and hash keys are passed through unchanged.
     */
    private void requestTransaction(JSONObject transactionRequest, String url, final String amount, final String date, final String productId, final String login, final String password, final String accountNumber, final String requestHashKey, final String responseHashKey) {

        HttpPostTask httpPostTask = new HttpPostTask(CartActivity.this, transactionRequest, url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String message = jsonObject.getString("status");
                    if (message.equals("1")) {

                        transactionId = jsonObject.getString("transaction_id");
                        String merchTxn = jsonObject.getString("mer_txn");


                        // Customer mobile number and email go to the SDK as empty strings; the
                        // email reaches it through optionalUdf9 instead.
                        launchPayActivity(amount, date, merchTxn, "", "", productId, login, password, accountNumber, requestHashKey, responseHashKey);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        httpPostTask.execute();
    }

    /**
     * Maps the gateway values onto the SDK's intent extra keys. The login serves as both
     * merchantId and loginid. Request code 1 is the value onActivityResult checks, and
     * optionalUdf9 and optionalUdf10 carry the email and student name read in onCreate.
     */
    private void launchPayActivity(String amount, String date, String merchantTxn, String customerMobileNumber, String customerEmail, String productId, String login, String password, String account, String signatureRequest, String signatureResponse) {
        Intent intent = new Intent(this, PayActivity.class);
        intent.putExtra("merchantId", login);
        intent.putExtra("txnscamt", "0");
        intent.putExtra("loginid", login);
        intent.putExtra("password", password);
        intent.putExtra("prodid", productId);
        intent.putExtra("txncurr", "INR");
        intent.putExtra("clientcode", "001");
        intent.putExtra("custacc", account);
        intent.putExtra("amt", amount);
        intent.putExtra("txnid", merchantTxn);
        intent.putExtra("date", date);
        intent.putExtra("customerEmailID", customerEmail);
        intent.putExtra("ru", "https://payment.atomtech.in/mobilesdk/param");
        intent.putExtra("customerMobileNo", customerMobileNumber);
        intent.putExtra("optionalUdf9", email);
        intent.putExtra("optionalUdf10", studentName);
        intent.putExtra("discriminator", "All");
        intent.putExtra("signature_request", signatureRequest);
        intent.putExtra("signature_response", signatureResponse);
        startActivityForResult(intent, 1);
    }


    /**
     * Order matters: the views and listener must be set before loadCart runs, because its callback
     * writes to totalAmountView and cartRecycler and hands listener to the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        actionBar.setTitle("CART");
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);
        cartRecycler = (RecyclerView) findViewById(R.id.cart_recycle);
        totalAmountView = (TextView) findViewById(R.id.total_amount_tv);
        totalView = ((TextView) findViewById(R.id.total_tv));
        payButton = (Button) findViewById(R.id.pay_now);
        listener = this;
        Cursor c = null;
        try {
            // From API 17 the app's data directory comes from ApplicationInfo; earlier versions
            // derive it from the parent of the files directory.
            if (Build.VERSION.SDK_INT >= 17)
                dbDirectory = getApplicationInfo().dataDir + "/databases/";
            else
                dbDirectory = getFilesDir().getParentFile().getPath() + "/databases/";
            dbFile=dbDirectory+dbName;

            // If the table or row is missing, the query or the reads below throw; the catch leaves
            // the ids null and the cart request is still sent with them.
            database=SQLiteDatabase.openOrCreateDatabase(dbFile, null);
            c=database.rawQuery("select uemail,student_name,mute,ulogin,school_id,student_id from SchoolParent",null);
            // Only the first row is read; on an empty result moveToFirst returns false and the
            // following getString throws into the catch.
            c.moveToFirst();
            email=c.getString(c.getColumnIndex("uemail"));
            studentName=c.getString(c.getColumnIndex("student_name"));
            muteSetting=c.getString(c.getColumnIndex("mute"));
            userLogin = c.getString(c.getColumnIndex("ulogin"));
            studentId  = c.getString(c.getColumnIndex("student_id"));
            schoolId = c.getString(c.getColumnIndex("school_id"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
            if (database != null && database.isOpen()) database.close();
        }
        try{
            JSONObject loadCartRequest = new JSONObject();
            loadCartRequest.put("school_id", schoolId);
            loadCartRequest.put("student_id", studentId);
            String loadCart = settings.getBaseUrl() + "getCartProducts.php";
            loadCart(loadCartRequest, loadCart);
        }catch (Exception e){
            e.printStackTrace();
        }

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // prefs is first assigned here, and submitPayment later clears it, so a payment
                // result is expected to follow a pay click.
                prefs = getSharedPreferences("gateway_details", MODE_PRIVATE);

                try {

                    JSONObject transactionRequest;
                    // Gateway details are saved as one JSON string; if it is missing or not valid
                    // JSON a JSONException is thrown and caught, and no request is sent.
                    JSONObject jsonObject = new JSONObject(prefs.getString("gateway_details", ""));
                    Date date = new Date();
                    // The first format is the date sent to the server and the SDK; the second is a
                    // 14-digit timestamp appended to the email to make mer_txn.
                    String stringDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(date);
                    String merchGenerate = new SimpleDateFormat("yyyyMMddHHmmss").format(date);
                    transactionRequest = new JSONObject();
                    transactionRequest.put("clientcode", jsonObject.getString("client_code"));
                    transactionRequest.put("date", stringDate);
                    transactionRequest.put("surcharge", "NO");
                    transactionRequest.put("CardNumber", "");
                    transactionRequest.put("prod", jsonObject.getString("product_id"));
                    transactionRequest.put("mmp_txn", "");
                    transactionRequest.put("signature", "");
                    transactionRequest.put("udf5", "");
                    transactionRequest.put("amt", totalAmount + "");
                    transactionRequest.put("udf6", "");
                    transactionRequest.put("udf3", "");
                    transactionRequest.put("merchant_id", jsonObject.getString("login"));
                    transactionRequest.put("udf4", "");
                    transactionRequest.put("udf1", "");
                    transactionRequest.put("udf2", "");
                    transactionRequest.put("auth_code", "");
                    transactionRequest.put("discriminator", "All");
                    transactionRequest.put("mer_txn", email + merchGenerate);
                    transactionRequest.put("bank_txn", "");
                    transactionRequest.put("udf9", "");
                    transactionRequest.put("ipg_txn_id", "");
                    transactionRequest.put("bank_name", "");
                    transactionRequest.put("desc", "");
                    transactionRequest.put("f_code", "");
                    transactionRequest.put("school_id", schoolId);
                    transactionRequest.put("student_id", studentId);
                    // ArrayList.toString gives "[2, 1]"; removing the brackets leaves "2, 1", so
                    // these four fields keep a space after each comma.
                    transactionRequest.put("quantity",""+quantities.toString().replace("[", "").replace("]", ""));
                    transactionRequest.put("amounts",""+amounts.toString().replace("[", "").replace("]", ""));
                    transactionRequest.put("product_id",""+productIds.toString().replace("[","").replace("]",""));
                    transactionRequest.put("attribute_id",""+attributeIds.toString().replace("[","").replace("]",""));

                    String url_actual = settings.getBaseUrl() + ApiEndpoints.ExtraEndpoints.orderPaymentRequest;

                    // The total is sent as the integer sum, e.g. "200", and the product_id passed
                    // on here is the gateway's one, not a cart product.
                    requestTransaction(transactionRequest, url_actual, String.valueOf(totalAmount), stringDate, jsonObject.getString("product_id"), jsonObject.getString("login"), jsonObject.getString("password"), jsonObject.getString("account_number"), jsonObject.getString("request_hash_key"), jsonObject.getString("response_hash_key"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.clear_cart_menu, menu);
        menu.findItem(R.id.clear_cart);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Clearing the cart asks for confirmation in a dialog that cannot be dismissed by tapping
        // outside, so the user must pick YES or NO.
        if (id == R.id.clear_cart) {
            AlertDialog.Builder builder = new AlertDialog.Builder(CartActivity.this);
            builder.setMessage("Do you want to Clear The Cart ??");
            builder.setCancelable(false);
            builder.setPositiveButton(
                    "YES",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            try{
                                JSONObject clearCartRequest = new JSONObject();
                                clearCartRequest.put("school_id", schoolId);
                                clearCartRequest.put("student_id", studentId);
                                String url = settings.getBaseUrl() + "clearCartProducts.php";

                                // Action "1" sends the user to CategoriesPage once the server
                                // reports success.
                                clearCart(clearCartRequest, url, "1");
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }


                        }
                    });

            builder.setNegativeButton(
                    "NO",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            dialog.cancel();
                        }
                    });

            builder.show();


        }


        // The up arrow behaves like back; the item is still passed on to the superclass.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Called by the adapter for one row. It uses the same endpoint as a full clear but adds
     * product_id, and action "2" restarts this screen so the remaining items reload.
     */
    @Override
    public void onItemRemove(String productId) {
        try {
            JSONObject clearCartRequest = new JSONObject();
            clearCartRequest.put("school_id", schoolId);
            clearCartRequest.put("student_id", studentId);
            clearCartRequest.put("product_id", productId);
            String url = settings.getBaseUrl() + "clearCartProducts.php";

            clearCart(clearCartRequest, url, "2");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles only request code 1 from launchPayActivity. The SDK returns two parallel arrays, and
     * key i is paired with value i in one JSON object; f_code is picked out only for logging. If
     * data or either array is null, nothing is sent to the server.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (data != null) {
                String message = data.getStringExtra("status");

                String[] resKey = data.getStringArrayExtra("responseKeyArray");
                String[] response = data.getStringArrayExtra("responseValueArray");
                String f_code = "";
                if (resKey != null && response != null) {
                    JSONObject jsonObject = new JSONObject();
                    for (int i = 0; i < resKey.length; i++) {
                        if (resKey[i].equals("f_code")) {

                            f_code = response[i];
                        }

                        try {
                            jsonObject.put(resKey[i], response[i]);

                            Log.e("dtaaar", resKey[i] + " resValue : " + response[i] + "kkkkk   " + f_code);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                    try {

                        // Adds the ids and transactionId to the SDK's fields before sending;
                        // quantity is always sent as "1".
                        jsonObject.put("school_id", schoolId);
                        jsonObject.put("student_id", studentId);
                        jsonObject.put("transaction_id",transactionId);
                        jsonObject.put("quantity","1");
                        // Here spaces are also removed, so "[12, 15]" becomes "12,15", unlike the
                        // comma-space form sent with the transaction request.
                        jsonObject.put("product_id",""+productIds.toString().replace("[","").replace("]","").replace(" ",""));
                        jsonObject.put("amounts",""+amounts.toString().replace("[","").replace("]","").replace(" ",""));

                        String url = settings.getBaseUrl() + ApiEndpoints.ExtraEndpoints.orderPaymentResponse;
                        submitPayment(jsonObject, url);


                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }


            }
        }
    }

    /**
     * Posts the payment result. An integer status of 1 shows success, clears the saved gateway
     * details and clears the whole cart, which then opens CategoriesPage. Any other status reopens
     * this activity and reports failure; an empty reply does nothing.
     */
    public void submitPayment(JSONObject paymentRequest,String url){
        HttpPostTask httpPostTask = new HttpPostTask(CartActivity.this, paymentRequest, url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                if(!response.equals("")){
                    try{
                        JSONObject jsonObject = new JSONObject(response);
                        int status = jsonObject.getInt("status");
                        if(status == 1){
                            Toast.makeText(CartActivity.this, "Payment made successfully", Toast.LENGTH_SHORT).show();
                            // Removes every entry in the gateway_details preferences file, not
                            // only the gateway_details key.
                            prefs.edit().clear().apply();
                            try{
                                JSONObject clearCartRequest = new JSONObject();
                                clearCartRequest.put("school_id", schoolId);
                                clearCartRequest.put("student_id", studentId);
                                String url = settings.getBaseUrl() + "clearCartProducts.php";
                                clearCart(clearCartRequest, url, "1");
                            }catch (Exception e){
                                e.printStackTrace();
                            }


                        }else{
                            // Restarting with the activity's own intent and no animation reloads
                            // the cart from the server in place.
                            startActivity(getIntent().addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                            finish();
                            Toast.makeText(CartActivity.this, "Payment Failed", Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
        httpPostTask.execute();
    }


}
