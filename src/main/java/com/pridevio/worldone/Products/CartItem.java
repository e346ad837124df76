/*
 * Holds one cart entry as plain fields with getters and setters, and every value, including price
 * and quantity, is kept as a String. It is Serializable, so it can be put into an Intent or
 * Bundle.
 */
package com.pridevio.worldone.Products;

import java.io.Serializable;

public class CartItem implements Serializable {

    /**
     * Price and quantity are text, so any arithmetic on them needs the caller to parse them first.
     */
    private String price, size, productId, name, imageUrl, quantity, cartId;
    private Long addedAt;

    public String getSize() {
        return size;
    }

    public String getPrice() {
        return price;
    }

    public String getProductId() {
        return productId;
    }

    public String getName() {
        return name;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setSize(String str) {
        size = str;
    }
    public void setCartId(String str) {
        cartId = str;
    }
    public void setAddedAt(Long time) {
        addedAt = time;
    }
    public void setPrice(String str) {
        price = str;
    }
    public void setProductId(String str) {productId = str; }
    public void setName(String str) {name = str;    }
    public void setQuantity(String str) {quantity = str;}
    public void setImageUrl(String str) { imageUrl = str;   }
}
