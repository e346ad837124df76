/*
 * Binds a list of CartItem objects to cart_row views in a RecyclerView, showing name, size, price,
 * quantity and an image loaded with Glide. The adapter holds the caller's list directly, so
 * changes made to that list elsewhere show up only after the caller notifies the adapter. Tapping
 * a row's cancel icon passes that item's product id to the CartRemoveListener, and taking the item
 * out of the list is left to the listener.
 */
package com.pridevio.worldone.Products;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.pridevio.worldone.R;

import java.util.ArrayList;

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.CartViewHolder> {

    private final CartRemoveListener listener;
    private Context context;
    private ArrayList<CartItem> items;

    /**
     * The context comes from the CartActivity and is used for Glide loads, while inflation uses
     * the parent's context.
     */
    public CartAdapter(CartActivity cartActivity, ArrayList<CartItem> items, CartRemoveListener listener) {
        this.context = cartActivity;
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public CartViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_row, parent, false);
        return new CartViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CartViewHolder holder, int position) {
        final CartItem item = items.get(position);
        holder.nameText.setText(item.getName());
        holder.sizeText.setText("Size : "+item.getSize());
        holder.priceText.setText("Price: "+item.getPrice());
        // Quantity is a String, so setText shows it as text instead of treating it as a resource
        // id.
        holder.quantityText.setText(item.getQuantity());
            String imageUrl = item.getImageUrl();
        ((RequestBuilder) Glide.with(context).load(imageUrl)
                    .placeholder(R.drawable.background))
                    .into(holder.imageView);


        // The listener captures this row's item and is replaced each time the holder is rebound,
        // so a recycled row reports the product it currently shows.
        holder.cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemRemove(item.getProductId());
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class CartViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView, cancelView;
        TextView nameText, sizeText, priceText, countText, quantityText;

        public CartViewHolder(@NonNull View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.cart_itemimage);
            cancelView = itemView.findViewById(R.id.cart_cancel);
            nameText = itemView.findViewById(R.id.cart_itemname);
            countText = itemView.findViewById(R.id.item_count);
            sizeText = itemView.findViewById(R.id.cart_itemsize);
            priceText = itemView.findViewById(R.id.cart_itemprice);
            quantityText = itemView.findViewById(R.id.item_count);

        }
    }
}
