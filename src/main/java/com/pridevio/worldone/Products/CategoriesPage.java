/*
 * Shows the product categories of the student's school in a grid and opens the cart from the
 * action bar. onCreate reads the school and student fields from the first row of the local SQLite
 * table and, if a connection is available, loadCategories posts the school_id. Each returned
 * category becomes a Product in the categories list, which a new ProductAdapter shows in the grid.
 * An empty list shows a dialog that closes the page.
 */
package com.pridevio.worldone.Products;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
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
import com.pridevio.worldone.callback.ResponseListener;
import com.pridevio.worldone.network2.HttpPostTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoriesPage extends BaseActivity {
    GridView categoryGrid;
    ArrayList<ProductCategory> items = new ArrayList<>();
    /**
     * Created in onCreate only after the database read succeeds; loadCategories appends to it, so
     * it must exist before any request is sent.
     */
    ArrayList<Product> categories;
    ProductAdapter categoryAdapter;
    private static String dbName="SchoolParent",dbDirectory="";
    SQLiteDatabase database;
    String studentId, schoolId,dbFile,muteSetting="",userLogin = "",studentName = "",email = "";

    /**
     * Handles the category reply. A status other than "success" changes nothing, and a parse error
     * or a null or empty reply shows a retry toast.
     */
    private void loadCategories(JSONObject categoriesRequest, String url) {
        HttpPostTask httpPostTask = new HttpPostTask(this, categoriesRequest, url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                if (response != null && !response.equals("")) {
                    try {
                        JSONObject categoryObject = new JSONObject(response);
                        if (categoryObject.getString("status").equals("success")) {
                            JSONArray categoryListArray = categoryObject.getJSONArray("product_categories");
                            // With no categories the user gets a dialog that cannot be cancelled,
                            // and its button closes the page.
                            if (categoryListArray.length() == 0) {
                                if (categoryAdapter != null) {
                                    categoryAdapter.notifyDataSetChanged();
                                }
                                AlertDialog alertDialog = new AlertDialog.Builder(CategoriesPage.this).create();
                                alertDialog.setMessage("Products Not Available");
                                alertDialog.setButton("Okay", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                });
                                alertDialog.setCancelable(false);
                                alertDialog.show();
                            } else {
                                // Each category becomes a Product: its id is stored as the product
                                // id and its name as the title, and the other text fields are left
                                // blank.
                                for (int i = 0; i < categoryListArray.length(); i++) {
                                    JSONObject categoryData = categoryListArray.getJSONObject(i);
                                    Product categoryItem = new Product();
                                    categoryItem.setProductId(categoryData.getString("id"));
                                    categoryItem.setTitle(categoryData.getString("category_name"));
                                    categoryItem.setDescription("");
                                    // Image URL is the configured ImageUrl setting (or the
                                    // built-in default), then the schoolId read in onCreate, a
                                    // slash and the image file name.
                                    categoryItem.setImageUrl(settings.getByKey("ImageUrl", "https://school-portal.example/uploads/schools/") + schoolId + "/" + categoryData.getString("image"));
                                    categoryItem.setShortDescription("");
                                    categoryItem.setCategoryName("");
                                    categories.add(categoryItem);
                                }
                                // A new adapter is built over the filled list each time the load
                                // succeeds.
                                categoryAdapter = new ProductAdapter(CategoriesPage.this, categories, items, 2);
                                categoryGrid.setAdapter(categoryAdapter);
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(CategoriesPage.this, "Please Retry", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(CategoriesPage.this, "Please Retry", Toast.LENGTH_SHORT).show();
                }
            }
        });
        httpPostTask.execute();
    }

    /**
     * If the database read fails, onCreate returns after the toast, before categories and the grid
     * are set up and before any request is made.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories_page);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        actionBar.setTitle("CATEGORIES");
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);

        Cursor c = null;
        try {
            if (Build.VERSION.SDK_INT >= 17)
                dbDirectory = getApplicationInfo().dataDir + "/databases/";
            else
                dbDirectory = getFilesDir().getParentFile().getPath() + "/databases/";
            dbFile=dbDirectory+dbName;

            database=SQLiteDatabase.openOrCreateDatabase(dbFile, null);
            c=database.rawQuery("select uemail,student_name,mute,ulogin,school_id,student_id from SchoolParent",null);
            c.moveToFirst();
            email=c.getString(c.getColumnIndex("uemail"));
            studentName=c.getString(c.getColumnIndex("student_name"));
            muteSetting=c.getString(c.getColumnIndex("mute"));
            userLogin = c.getString(c.getColumnIndex("ulogin"));
            studentId  = c.getString(c.getColumnIndex("student_id"));
            schoolId = c.getString(c.getColumnIndex("school_id"));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Please Retry", Toast.LENGTH_SHORT).show();
            return;
        } finally {
            if (c != null) c.close();
            // Cursor and database are closed in finally, so they are also released on the early
            // return above.
            if (database != null) database.close();
        }
        categories = new ArrayList<>();
        categoryGrid = (GridView) findViewById(R.id.fees_list);

        // The request is only sent when ConnectionChecker reports a connection; otherwise the grid
        // stays empty and a toast is shown.
        if (new ConnectionChecker(this).isConnected()) {

            try {
                JSONObject categoriesRequest = new JSONObject();
                categoriesRequest.put("school_id", schoolId);
                String url = settings.getBaseUrl() + "getproductcategories.php";


                loadCategories(categoriesRequest, url);


            } catch (Exception ex) {
                Log.e("Exception", ex.toString());
            }


        } else {
            Toast.makeText(this, "Please Check your Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.cart, menu);
        menu.findItem(R.id.badge);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The badge item opens CartActivity, which loads the cart again from the server.
        if (id == R.id.badge) {
            Intent intent = new Intent(this, CartActivity.class);
            startActivity(intent);
        }


        // The up arrow behaves like back, and the item is then passed on to the superclass.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
