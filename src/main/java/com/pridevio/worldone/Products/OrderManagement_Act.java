/*
 * Lists the products of one category in a grid and sends payment results to the server. onCreate
 * reads the school and student ids from the first row of the local SchoolParent SQLite table. It
 * then posts the school id and the category id from the launching intent to getproducts.php.
 * fetchProducts rebuilds the products and attributes lists and the adapter from the reply, and
 * records whether a payment gateway is configured. When a result with request code 1 returns,
 * onActivityResult merges its key/value arrays with the ids and the joined productIds and amounts
 * lists, and hands them to submitPayment.
 */
package com.pridevio.worldone.Products;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.pridevio.worldone.BaseActivity;
import com.pridevio.worldone.ConnectionChecker;
import com.pridevio.worldone.R;
import com.pridevio.worldone.api.ApiEndpoints;
import com.pridevio.worldone.callback.ResponseListener;
import com.pridevio.worldone.network2.HttpPostTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderManagement_Act extends BaseActivity implements ProductAdapter.OnProductClickListener {
    /**
     * Backing list of the grid adapter. It is cleared and refilled in place on each successful
     * fetch, so an adapter that already holds it sees the change on notifyDataSetChanged.
     */
    ArrayList<Product> products;
    ProductAdapter productAdapter;
    GridView gridView;

    String schoolId;

    SharedPreferences atomPrefs;

    /**
     * Copied from the first SchoolParent row in onCreate; they keep their initial values if that
     * read fails.
     */
    String databaseFilePath,ulogin="",studentName="",userEmail="",mute = "";
    SQLiteDatabase database;
    /**
     * Static, so every instance rewrites the same path; it is computed in onCreate before the
     * database is opened.
     */
    private static String databasesPath = "";
    private static String databaseName = "SchoolParent";

    String studentId;

    /**
     * Starts empty and is sent as transaction_id with each payment submission.
     */
    String transactionId = "";

    ProgressDialog progressDialog;

    /**
     * Created in submitPayment on an empty reply; kept as a field so onDestroy can cancel it.
     */
    CountDownTimer paymentTimer ;

    // set to 2 while waiting after an empty payment response
    int paymentState = 0;

    ArrayList<String> idList,nameList;

    /**
     * Holds the JSON text of the attributes array of the last product parsed, overwritten on every
     * loop pass.
     */
    String attributesJson;

    @SuppressLint("ApplySharedPref")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products);

        // Holds the last successful payment request and response, which submitPayment writes and
        // the log line below prints.
        atomPrefs = getSharedPreferences("atom_data", MODE_PRIVATE);

        idList = new ArrayList<>();
        nameList = new ArrayList<>();

        //*Action bar
        ActionBar abar = getSupportActionBar();
        abar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this,R.color.ab_bg)));
        abar.setTitle("PRODUCTS");
        abar.setDisplayShowHomeEnabled(true);
        abar.setDisplayShowTitleEnabled(true);
        abar.setIcon(new ColorDrawable(0));
        abar.setDisplayUseLogoEnabled(true);
        abar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        abar.setDisplayHomeAsUpEnabled(true);

        try {
            // Both branches resolve to the databases folder under the app's data directory;
            // dataDir is used from API 17 on.
            if (Build.VERSION.SDK_INT >= 17) {
                databasesPath = this.getApplicationInfo().dataDir + "/databases/";
            } else {
                databasesPath = this.getFilesDir().getParentFile().getPath() + "/databases/";
            }
            databaseFilePath = databasesPath + databaseName;
            // Opens the same file SingleProductAct reads. With openOrCreate, a missing file yields
            // a new empty database, and the query below then throws and is caught.
            database = SQLiteDatabase.openOrCreateDatabase(databaseFilePath, null);
            Cursor cursor = database.rawQuery("select uemail,student_name,mute,ulogin,school_id,student_id from SchoolParent",null);
            try {
            // Only the first row is read. On an empty table moveToFirst returns false and
            // getString throws, so schoolId stays null and the request below omits it, since
            // JSONObject.put with a null value removes the key.
            cursor.moveToFirst();
            userEmail = cursor.getString(cursor.getColumnIndex("uemail"));
            studentName = cursor.getString(cursor.getColumnIndex("student_name"));
            mute = cursor.getString(cursor.getColumnIndex("mute"));
            ulogin = cursor.getString(cursor.getColumnIndex("ulogin"));
            studentId = cursor.getString(cursor.getColumnIndex("student_id"));
            schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
            } finally {
                cursor.close();
            }
        }catch(Exception error){
            error.printStackTrace();
        } finally {
            if (database != null) database.close();
        }

        Log.e("sharedPreferences",atomPrefs.getString("json_data","ss")+"\n"+ atomPrefs.getString("response_data","123"));

        products = new ArrayList<>();

        gridView = findViewById(R.id.fees_list);

        // The product request is sent only when a connection is reported; otherwise nothing loads
        // and the grid stays empty.
        ConnectionChecker connectionChecker = new ConnectionChecker(this);
        if (connectionChecker.isConnected()) {
            try {
                JSONObject fetchProducts = new JSONObject();
                fetchProducts.put("school_id", schoolId);
                // The category comes from the Cat_id extra of the launching intent; a missing
                // extra gives null and drops the key.
                fetchProducts.put("product_category_id", getIntent().getStringExtra("Cat_id"));
                fetchProducts(fetchProducts, settings.getBaseUrl()+"getproducts.php");
            } catch (Exception e) {
                Log.e("Exception", e.toString());
            }
        } else
            Toast.makeText(OrderManagement_Act.this,"Your not connected to internet", Toast.LENGTH_SHORT).show();
    }


    /**
     * Posts the request to the given URL and parses the reply in the listener. Only a status of
     * exactly success changes the lists; any other status leaves them untouched, and a null or
     * empty reply shows a retry toast. A parse error is printed and leaves the lists in whatever
     * state they had reached.
     */
    private void fetchProducts(JSONObject object, String emailAddresses) {
        HttpPostTask productsTask = new HttpPostTask(OrderManagement_Act.this, object, emailAddresses, new ResponseListener() {

            @Override
            public void onResponse(String response) {
                Log.e("Order_Management",response);
                if (response != null && !response.equals("")) {
                    try {
                        JSONObject object = new JSONObject(response);
                        String status = object.getString("status");
                        Log.d("stus",status);

                        if (status.equals("success")) {
                            totalAmount=0;
                            JSONArray productsArray = object.getJSONArray("products");
                            // org.json returns Boolean.FALSE for a literal false, so false marks
                            // no gateway; an object is kept and saved as text in the
                            // gateway_details preferences.
                            if (object.get("gateway_details").equals(Boolean.FALSE))
                                gatewayStatus = "No";
                            else{
                                gatewayStatus = "Yes";
                                gatewayDetails = object.getJSONObject("gateway_details");
                                SharedPreferences details = getSharedPreferences("gateway_details",Context.MODE_PRIVATE);
                                details.edit().putString("gateway_details",gatewayDetails.toString()).apply();
                            }
                            // Cleared before the length check, so an empty product array also
                            // empties the grid below.
                            products.clear();
                            productIds.clear();
                            amounts.clear();

                            // With no products, the old adapter, if any, is notified so it redraws
                            // from the now empty list; no new adapter is made.
                            if (productsArray.length() == 0){
                                if (productAdapter != null)
                                    productAdapter.notifyDataSetChanged();
                                Toast.makeText(OrderManagement_Act.this, "No Data Found!", Toast.LENGTH_SHORT).show();
                            }else{
                                for (int i = 0; i < productsArray.length(); i++) {
                                    JSONObject productObject = productsArray.getJSONObject(i);
                                    Product product = new Product();
                                    product.setProductId(productObject.getString("id"));
                                    product.setTitle(productObject.getString("product_name"));
                                    // Each attribute becomes a ProductCategory appended to the
                                    // shared attributes list, which the adapter receives along
                                    // with the products. The product's price is set from each
                                    // attribute in turn, so the last attribute's value remains.
                                    JSONArray attributesarray= productObject.getJSONArray("attributes");
                                    attributesJson = String.valueOf(attributesarray);
                                    Log.d("attributesarray", attributesJson);

                                    for (int l = 0; l < attributesarray.length(); l++) {
                                        ProductCategory cat = new ProductCategory();
                                        JSONObject objjjjj = attributesarray.getJSONObject(l);
                                        Log.d("atrt", String.valueOf(objjjjj));
                                        cat.setDescription(objjjjj.getString("attribute"));
                                        cat.setCategoryId(objjjjj.getString("attribute_id"));
                                        cat.setImageUrl(objjjjj.getString("school_id"));
                                        cat.setParentId(objjjjj.getString("price"));
                                        cat.setStatus(objjjjj.getString("created_date"));
                                        cat.setCreatedAt(objjjjj.getString("status"));
                                        cat.setCategoryName(objjjjj.getString("product_id"));
                                        Log.e("product_id",objjjjj.getString("product_id"));

                                        attributes.add(cat);
                                        product.setPrice(objjjjj.getString("attribute"));
                                    }
                                    product.setDescription("");
                                    // Image URL is the configured ImageUrl base, then the school
                                    // id, a slash and the image file name: school 7 and image
                                    // cap.png give base + 7/cap.png.
                                    product.setImageUrl(settings.getByKey("ImageUrl", "https://school-portal.example/uploads/schools/") + schoolId + "/" + productObject.getString("image"));
                                    // The product's price string fills both the short description
                                    // and the category name fields.
                                    product.setShortDescription(productObject.getString("price"));
                                    product.setCategoryName(productObject.getString("price"));
                                    products.add(product);
                                }

                                // A new adapter is built on every non-empty fetch and reattached
                                // to the grid, with this activity registered as its click
                                // listener.
                                productAdapter = new ProductAdapter(OrderManagement_Act.this, products,attributes, 1);
                                productAdapter.setOnProductClickListener(OrderManagement_Act.this);
                                gridView.setAdapter(productAdapter);
                                double samt = totalAmount;
                                Log.e("details ",productIds.toString().replace("[","").replace("]","").replace(" ", "") + " \n " + amounts.toString().replace("[","").replace("]","").replace(" ", ""));

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(OrderManagement_Act.this, "Please Retry", Toast.LENGTH_SHORT).show();
                }
            }
        });
        productsTask.execute();
    }

    /**
     * Parallel lists that are joined into comma strings for the payment request; both are cleared
     * on each successful fetch.
     */
    ArrayList<String> productIds = new ArrayList<>(),amounts = new ArrayList<>();

    /**
     * Yes or No, depending on gateway_details in the last successful product reply.
     */
    String gatewayStatus = "";
    JSONObject gatewayDetails = null;

    /**
     * Posts the merged payment data. Status 1 relaunches this activity with its original intent
     * and no animation, then finishes the current one, so the product list is fetched again. It
     * stores the request and reply with commit, which writes before returning. An empty reply
     * starts a non-cancelable wait dialog that a CountDownTimer closes after 180000 ms (three
     * minutes), logging each 1000 ms tick. Any other status does nothing visible.
     */
    public void submitPayment(JSONObject object, String url) {
        HttpPostTask feesTask = new HttpPostTask(OrderManagement_Act.this, object, url, new ResponseListener() {

            @Override
            public void onResponse(String response) {
                if (!response.equals("")) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        Log.e("ElseCondition","WhatHappen"+jsonObject);
                        if (jsonObject.getInt("status") == 1) {
                           startActivity(getIntent().addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                            finish();
                            Toast.makeText(OrderManagement_Act.this, "Payment made successfully", Toast.LENGTH_SHORT).show();

                            @SuppressLint("CommitPrefEdits") SharedPreferences.Editor editor = atomPrefs.edit();
                            editor.putString("response_data",jsonObject.toString());
                            editor.putString("json_data",object.toString());
                            editor.commit();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    paymentState = 2;
                    progressDialog = new ProgressDialog(OrderManagement_Act.this);
                    progressDialog.setTitle("Please Wait!");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    paymentTimer = new CountDownTimer(180000,1000) {
                        @Override
                        public void onTick(long l) {
                            Log.e("timer",l+"");
                        }

                        @Override
                        public void onFinish() {
                            progressDialog.dismiss();
                        }
                    };
                    paymentTimer.start();
                }
            }
        });
        feesTask.execute();
    }

    double totalAmount = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && data != null) {
            Log.e("PaytmData",data.getStringExtra("status"));
            String[] key_array = data.getStringArrayExtra("responseKeyArray");
            String[] value_array = data.getStringArrayExtra("responseValueArray");

            if (key_array != null && value_array != null) {
                JSONObject object = new JSONObject();

                String fcode = "";

                for (int i = 0; i < key_array.length; i++) {
                    if (key_array[i].equals("f_code")) {
                        fcode = value_array[i];
                    }
                    // A failing put only skips that pair, and the loop goes on with the next
                    // index.
                    try {
                        object.put(key_array[i], value_array[i]);
                        Log.e("dtaaar",key_array[i] + " resValue : " + value_array[i]+ "kkkkk   "+fcode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    object.put("school_id", schoolId);
                    object.put("student_id", studentId);
                    object.put("transaction_id", transactionId);
                    object.put("quantity","1");
                    // Lists are joined by stripping brackets and spaces from toString: [12, 15]
                    // becomes 12,15, and an empty list becomes an empty string.
                    object.put("product_id", productIds.toString().replace("[","").replace("]","").replace(" ", ""));
                    object.put("amounts", amounts.toString().replace("[","").replace("]","").replace(" ", ""));

                    Log.e("dtaJson",object.toString());

                    // The endpoint path from ApiEndpoints is appended to the configured base URL.
                    submitPayment(object,settings.getBaseUrl()+ ApiEndpoints.ExtraEndpoints.orderPaymentResponse);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cart, menu);
        MenuItem badge = menu.findItem(R.id.badge);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.badge) {
            startActivity(new Intent(OrderManagement_Act.this, CartActivity.class));
        }
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shared list handed to every adapter built in fetchProducts; one entry is appended per
     * product attribute parsed.
     */
    ArrayList<ProductCategory> attributes = new ArrayList<>();

    @Override
    protected void onDestroy() {
        if (paymentTimer != null) paymentTimer.cancel();
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        super.onDestroy();
    }
}
