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

    public void setSize(String size) {
        this.size = size;
    }
    public void setCartId(String cartId) {
        this.cartId = cartId;
    }
    public void setAddedAt(Long time) {
        addedAt = time;
    }
    public void setPrice(String price) {
        this.price = price;
    }
    public void setProductId(String productId) {this.productId = productId; }
    public void setName(String name) {this.name = name;    }
    public void setQuantity(String quantity) {this.quantity = quantity;}
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl;   }
}
