/*
 * Plain data holder for one product, with every field kept as a String. Only the id, image URL and
 * title can be read back, which is what the product list uses, while price, descriptions and
 * category name have setters alone.
 */
package com.pridevio.worldone.Products;

public class Product {

    private String title;
    private String productId;
    private String price;
    private String imageUrl;
    private String description;
    private String shortDescription;
    private String categoryName;

    public String getProductId() { return productId;   }
    public String getImageUrl() { return imageUrl;   }
    public String getTitle() { return title;   }

    public void setCategoryName(String categoryName) { this.categoryName = categoryName;   }
    public void setPrice(String price) { this.price = price; }
    public void setDescription(String description) { this.description = description; }
    public void setProductId(String productId) { this.productId = productId; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public void setTitle(String title) {  this.title = title; }
    public void setShortDescription(String shortDescription) { this.shortDescription = shortDescription;   }

}
