/*
 * Shows one product, lets the user pick an attribute and a quantity, and adds the product to the
 * cart. onCreate reads the school, student and class ids from the first SchoolParent row and posts
 * the school and product ids to getProduct.php. It also wires the spinner, the quantity buttons
 * and the add-to-cart button. fetchProduct fills attributeNames and attributeIds in step and
 * caches each attribute's price in the attribute_details preferences under its name. Selecting a
 * spinner item reads that price back and resets the quantity to 1, and the plus and minus buttons
 * multiply the shown price by the quantity.
 */
package com.pridevio.worldone.Products;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pridevio.worldone.ConnectionChecker;
import com.pridevio.worldone.R;
import com.pridevio.worldone.callback.ResponseListener;
import com.pridevio.worldone.network2.HttpPostTask;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingleProductAct extends com.pridevio.worldone.BaseActivity {
    private TextView quantityView, priceView, finalAmountView, titleView;
    private Button addToCartButton;
    private ImageView minusButton, plusButton, productImage;
    private RecyclerView sizeRecycler;

    /**
     * Exact text of price times quantity, as shown in the final amount view.
     */
    private String totalAmountText;

    /**
     * Kept at 1 or more by the minus button and reset to 1 on each attribute selection.
     */
    private int quantity = 1;
    private double price = 0;
    /**
     * Whole-number part of the last computed total; intValue drops any fraction, so 29.97 becomes
     * 29.
     */
    private int totalAmount = 0;

    SQLiteDatabase database;
    String databaseFilePath, ulogin = "", studentName = "", userEmail = "", mute = "";
    /**
     * Static, so each instance rewrites the same path before opening the database.
     */
    private static String databasesPath = "";
    private static String databaseName = "SchoolParent";
    String classId,studentId,schoolId;

    private String productId, productName, imageName;

    private Spinner attributeSpinner;
    /**
     * Both are filled in the same loop, so spinner position i maps to attributeIds at i.
     */
    private ArrayList <String> attributeNames = new ArrayList<>(),attributeIds = new ArrayList<>();

    private ArrayList<String> labelList = new ArrayList<>(), valueList = new ArrayList<>();
    private int counter = 0;
    /**
     * Null until an attribute is selected; sent as product_attribute_id.
     */
    private String selectedAttributeId;
    private SharedPreferences attributePrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_product_activity);

        //*Action bar
        ActionBar abar = getSupportActionBar();
        abar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        abar.setTitle("ADD TO CART");
        abar.setDisplayShowHomeEnabled(true);
        abar.setDisplayShowTitleEnabled(true);
        abar.setIcon(new ColorDrawable(0));
        abar.setDisplayUseLogoEnabled(true);
        abar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        abar.setDisplayHomeAsUpEnabled(true);

        attributeSpinner = findViewById(R.id.spinner);
        addToCartButton = findViewById(R.id.addcart);
        quantityView = findViewById(R.id.item_count);
        minusButton = findViewById(R.id.minus);
        plusButton = findViewById(R.id.plus);
        productImage = findViewById(R.id.prouct_image);
        priceView = findViewById(R.id.text_amount);
        finalAmountView = findViewById(R.id.final_amount);
        titleView = findViewById(R.id.text_title);

        sizeRecycler = findViewById(R.id.size_recycler);

        try {
            // Resolves to the app's databases folder on every API level.
            if (Build.VERSION.SDK_INT >= 17) {
                databasesPath = this.getApplicationInfo().dataDir + "/databases/";
            } else {
                databasesPath = this.getFilesDir().getParentFile().getPath() + "/databases/";
            }
            databaseFilePath = databasesPath + databaseName;
            database = SQLiteDatabase.openOrCreateDatabase(databaseFilePath, null);
            // Reads only the first row. If the table is empty or a column is missing, the
            // exception is caught and the ids used later stay null.
            Cursor cursor = database.rawQuery("select uemail,student_name,mute,ulogin,class_id,school_id,student_id from SchoolParent", null);
            cursor.moveToFirst();
            userEmail = cursor.getString(cursor.getColumnIndex("uemail"));
            studentName = cursor.getString(cursor.getColumnIndex("student_name"));
            mute = cursor.getString(cursor.getColumnIndex("mute"));
            ulogin = cursor.getString(cursor.getColumnIndex("ulogin"));
            classId = cursor.getString(cursor.getColumnIndex("class_id"));
            studentId = cursor.getString(cursor.getColumnIndex("student_id"));
            schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
            cursor.close();
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Comes from the product_id extra of the launching intent; a null value drops the key from
        // the request.
        productId = getIntent().getStringExtra("product_id");
        ConnectionChecker connectionChecker = new ConnectionChecker(this);

        // Without a connection the product is not fetched and the spinner stays empty.
        if (connectionChecker.isConnected()) {

            try {
                JSONObject fetchProduct = new JSONObject();
                fetchProduct.put("school_id", schoolId);
                fetchProduct.put("product_id", productId);
                fetchProduct(fetchProduct, settings.getBaseUrl()+"getProduct.php");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else
            Toast.makeText(SingleProductAct.this, "Your not connected to internet", Toast.LENGTH_SHORT).show();


        // Builds the request from the state at click time: the quantity is read from the text view
        // rather than the field, and cart_product_id is sent empty. If no attribute was selected,
        // selectedAttributeId is null and JSONObject.put leaves that key out.
        addToCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    JSONObject addToCart = new JSONObject();
                    addToCart.put("school_id",schoolId);
                    addToCart.put("student_id", studentId);
                    addToCart.put("product_id", productId);
                    addToCart.put("product_attribute_id", selectedAttributeId);
                    addToCart.put("cart_product_id", "");
                    addToCart.put("quantity", quantityView.getText().toString());

                    String url = settings.getBaseUrl()+"addProducttoCart.php";

                    Log.e("addtoCart_sending", addToCart + url);
                    addToCart(addToCart, url);
                }catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });

        // Runs on each selection, including the initial item a Spinner reports after its adapter
        // is set. The price text comes from the cached preference; a name with no saved price
        // gives an empty string, and the quantity buttons then skip their total.
        attributeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String ss = attributeSpinner.getSelectedItem().toString();
                // The index is valid because names and ids are appended together.
                selectedAttributeId = attributeIds.get(i);
                // price saved under the attribute name
                String priceFromSelectedAttribute = getSharedPreferences("attribute_details",Context.MODE_PRIVATE).getString(ss,"");
                priceView.setText(priceFromSelectedAttribute);
                quantity = 1;
                quantityView.setText("1");
                finalAmountView.setText(priceFromSelectedAttribute);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Decrements with a floor of 1, then recomputes the total from the displayed texts. For
        // example, price 12.50 with quantity going from 3 to 2 shows 25.00 and sets totalAmount to
        // 25.
        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                quantity--;
                if (quantity < 1) {
                    quantity = 1;
                }
                quantityView.setText(String.valueOf(quantity));

                String one = priceView.getText().toString();
                String two = quantityView.getText().toString();
                Log.e("one", one + two);
                // Without a selected price there is nothing to multiply, though the quantity view
                // has already changed.
                if (one.isEmpty()) return;

                // BigDecimal keeps decimal prices exact, and toPlainString keeps exponent notation
                // out of the shown total.
                BigDecimal x = new BigDecimal(one);
                int y = Integer.parseInt(two);
                BigDecimal total = x.multiply(BigDecimal.valueOf(y));
                totalAmount = total.intValue();
                totalAmountText = total.toPlainString();

                finalAmountView.setText(totalAmountText);
                Log.e("last amount", "" + totalAmountText);

            }
        });

        // Increments with no upper bound. The quantity text is updated before the empty-price
        // check, so the count still grows when no price is set. For example, 9.99 at quantity 3
        // shows 29.97 and sets totalAmount to 29.
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                quantity++;
                quantityView.setText(String.valueOf(quantity));
                if (priceView.getText().length() == 0) return;

                BigDecimal step1 = new BigDecimal(priceView.getText().toString());
                int step2 = Integer.parseInt(quantityView.getText().toString());
                BigDecimal total = step1.multiply(BigDecimal.valueOf(step2));
                totalAmount = total.intValue();
                totalAmountText = total.toPlainString();
                finalAmountView.setText(totalAmountText);
                Log.e("last amount", String.valueOf(finalAmountView));
                Log.e("finalcount", String.valueOf(totalAmount));
            }
        });
    }

    /**
     * Posts the cart request. Only status success opens a non-cancelable dialog whose buttons open
     * CategoriesPage or CartActivity; other statuses do nothing, and a null or empty reply shows a
     * retry toast. Parse errors are printed.
     */
    private void addToCart(JSONObject object, String url) {
        HttpPostTask addtocartTask = new HttpPostTask(this, object, url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                if (response != null && !response.equals("")) {
                    try {
                        Log.e("getaddcartResult", response);
                        JSONObject jsonObject = new JSONObject(response);

                        String status = jsonObject.getString("status");
                        Log.d("stus", status);

                        if (status.equals("success")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(SingleProductAct.this);
                            builder.setMessage("Your Product Added to Cart Successfully");
                            builder.setCancelable(false);

                            builder.setPositiveButton("Add More Products", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(new Intent(getApplicationContext(), CategoriesPage.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                }
                            });
                            builder.setNeutralButton("View Cart", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(new Intent(getApplicationContext(), CartActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                }
                            });
                            builder.show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else
                    Toast.makeText(SingleProductAct.this, "Please Retry", Toast.LENGTH_SHORT).show();
            }
        });
        addtocartTask.execute();
    }

    /**
     * Posts the school and product ids. On success, product_name and image set the title and
     * picture, and the attributes array feeds the spinner and the price cache. Any other status
     * leaves the screen unchanged.
     */
    private void fetchProduct(JSONObject obj, String url) {
        HttpPostTask fetchproductTask = new HttpPostTask(this, obj, url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                if (response != null && !response.equals("")) {
                    try {
                        Log.e("getproductResult", response + " - - " + obj.toString());
                        JSONObject jsonObject = new JSONObject(response);

                        String status = jsonObject.getString("status");
                        Log.d("stus", status);

                        if (status.equals("success")) {
                            price = 0;
                            JSONObject productObject = jsonObject.getJSONObject("product");

                            labelList.clear();
                            valueList.clear();
                            String id = productObject.getString("id");
                            String category_id = productObject.getString("product_category_id");
                            productName = productObject.getString("product_name");
                            Log.e("product_name", productName);

                            imageName = productObject.getString("image");
                            JSONArray jsonArray = productObject.getJSONArray("attributes");
                            // A product with no attributes gets no spinner adapter, so nothing is
                            // selected and the price views stay as they were.
                            if (jsonArray.length() != 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);

                                    String attName_id = obj.getString("attribute_id");
                                    String attName = obj.getString("attribute");
                                    String attPrice = obj.getString("price");
                                    String attdate = obj.getString("created_date");

                                    attributeNames.add(attName);
                                    // apply writes to disk asynchronously, but the in-memory value
                                    // is visible at once to the selection listener.
                                    attributePrefs = getSharedPreferences("attribute_details",MODE_PRIVATE);
                                    attributePrefs.edit().putString(attName,attPrice).apply();

                                    attributeIds.add(attName_id);
                                }
                                // The adapter wraps attributeNames directly; setting it lets the
                                // spinner report its first item and fill in the price.
                                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(SingleProductAct.this, android.R.layout.simple_spinner_item, attributeNames);
                                arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                attributeSpinner.setAdapter(arrayAdapter);
                            }

                            // Uses the same image URL scheme as the product grid: ImageUrl base,
                            // school id, a slash, then the file name. Glide is given the
                            // application context.
                            Glide.with(getApplicationContext())
                                    .load(settings.getByKey("ImageUrl", "https://school-portal.example/uploads/schools/")+schoolId+"/"
                                            +imageName)
                                    .into(productImage);
                            titleView.setText(productName);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else
                    Toast.makeText(SingleProductAct.this,"Please Retry",Toast.LENGTH_SHORT).show();

            }
        });
        fetchproductTask.execute();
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
            startActivity(new Intent(SingleProductAct.this, CartActivity.class));
        }
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
