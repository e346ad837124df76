/*
 * Callback through which the cart adapter asks its owner to remove a product by its id.
 */
package com.pridevio.worldone.Products;

public interface CartRemoveListener {

    void onItemRemove(String productId);
}
