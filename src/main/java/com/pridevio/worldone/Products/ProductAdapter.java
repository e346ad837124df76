/*
 * Feeds product tiles to an AdapterView from a list of Product objects, inflating product_item
 * rows and reusing them through a ProductViewHolder stored in each row's tag. The viewMode passed
 * to the constructor decides whether the label area shows and where the row's button leads. Mode 1
 * opens SingleProductAct with the product and school ids, and any other mode opens
 * OrderManagement_Act with the product id under Cat_id. Title and image are set on every getView
 * call, so a recycled row always shows the product at its new position.
 */
package com.pridevio.worldone.Products;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.pridevio.worldone.R;

import java.util.ArrayList;

public class ProductAdapter extends BaseAdapter {
    Context context;
    int viewMode;
    ArrayList<Product> products;
    ArrayList<ProductCategory> categories;
    String schoolId;
    String searchText = "";
    String sortOrder = "";
    String filterText = "";
    String sortKey = "";
    OnProductClickListener listener;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public ProductAdapter(Context context, ArrayList<Product> products, ArrayList<ProductCategory> categories, int viewMode) {
        this.context = context;
        this.viewMode = viewMode;
        this.products = products;
        this.categories = categories;
    }

    public void setOnProductClickListener(OnProductClickListener productClickListener) {
        this.listener = productClickListener;
    }

    /**
     * The row count follows the products list, and the stored categories list has no effect on it.
     */
    public int getCount() {
        return this.products.size();
    }

    /**
     * Returns the position itself, boxed as an Integer, rather than the Product at that position.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * When view is null, a new row is inflated and its child views are looked up once and cached
     * in the tag. Otherwise the cached holder is read back, so every reused view must have come
     * from this method.
     */
    public View getView(final int position, View view, ViewGroup viewGroup) {
        View itemView;
        ProductViewHolder viewHolder;
        if (view == null) {
            ProductViewHolder productViewHolder = new ProductViewHolder();
            itemView = LayoutInflater.from(this.context).inflate(R.layout.product_item, viewGroup, false);
            productViewHolder.imageView = (ImageView) itemView.findViewById(R.id.image);
            productViewHolder.titleView = (TextView) itemView.findViewById(R.id.title);
            productViewHolder.addItemLayout = (LinearLayout) itemView.findViewById(R.id.add_item);
            productViewHolder.payButton = (Button) itemView.findViewById(R.id.paynow);
            productViewHolder.labelLayout = (RelativeLayout) itemView.findViewById(R.id.productlbl);
            itemView.setTag(productViewHolder);
            viewHolder = productViewHolder;
        } else {
            ProductViewHolder productViewHolder2 = (ProductViewHolder) view.getTag();
            viewHolder = productViewHolder2;
            itemView = view;
        }
        // Only mode 1 shows the label layout, and other modes hide it with GONE so it takes no
        // space.
        if (this.viewMode == 1) {
            viewHolder.labelLayout.setVisibility(View.VISIBLE);
            viewHolder.payButton.setText("view");
            // This listener is replaced by the one set further down on every call, so the later
            // one is what handles clicks.
            viewHolder.payButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (ProductAdapter.this.viewMode == 1) {
                        try {
                            ProductAdapter productAdapter = ProductAdapter.this;
                            Intent intent = new Intent(productAdapter.context, SingleProductAct.class);
                            intent.putExtra("product_id", ProductAdapter.this.products.get(position).getProductId());
                            intent.putExtra("school_id", ProductAdapter.this.schoolId);
                            productAdapter.context.startActivity(intent);
                        } catch (Exception ex) {
                            StringBuilder sb = new StringBuilder();
                            sb.append("");
                            sb.append(ex.toString());
                            Log.e("Exception", sb.toString());
                        }
                    } else {
                        ProductAdapter productAdapter2 = ProductAdapter.this;
                        productAdapter2.context.startActivity(new Intent(productAdapter2.context, OrderManagement_Act.class).putExtra("Cat_id", ProductAdapter.this.products.get(position).getProductId()));
                    }
                }
            });
        } else {
            viewHolder.labelLayout.setVisibility(View.GONE);
        }
        viewHolder.titleView.setText(this.products.get(position).getTitle());
        ((RequestBuilder) Glide.with(this.context).asBitmap().load(this.products.get(position).getImageUrl()).placeholder(R.drawable.background)).into(new BitmapImageViewTarget(viewHolder.imageView) {
            @Override
            protected void setResource(Bitmap bitmap) {
                super.setResource(bitmap);
            }
        });
        // Set for every row in every mode, this listener reads viewMode when tapped, not when
        // bound, and uses the captured position to pick the product. For example, in mode 0 a tap
        // on row 3 starts OrderManagement_Act with Cat_id set to products.get(3).getProductId().
        viewHolder.payButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (ProductAdapter.this.viewMode == 1) {
                    try {
                        ProductAdapter productAdapter = ProductAdapter.this;
                        Intent intent = new Intent(productAdapter.context, SingleProductAct.class);
                        intent.putExtra("product_id", ProductAdapter.this.products.get(position).getProductId());
                        intent.putExtra("school_id", ProductAdapter.this.schoolId);
                        productAdapter.context.startActivity(intent);
                    } catch (Exception ex) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("");
                        sb.append(ex.toString());
                        Log.e("Exception", sb.toString());
                    }
                } else {
                    ProductAdapter productAdapter2 = ProductAdapter.this;
                    productAdapter2.context.startActivity(new Intent(productAdapter2.context, OrderManagement_Act.class).putExtra("Cat_id", ProductAdapter.this.products.get(position).getProductId()));
                }
            }
        });
        return itemView;
    }

    /**
     * Declares no methods, so the listener set through setOnProductClickListener carries no
     * callbacks.
     */
    public interface OnProductClickListener {
    }

    static class ProductViewHolder {
        LinearLayout addItemLayout;
        Button payButton;
        RelativeLayout labelLayout;
        ImageView imageView;
        TextView titleView;

        ProductViewHolder() {
        }
    }
}
