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

    public void setCategoryName(String str) { categoryName = str;   }
    public void setPrice(String str) { price = str; }
    public void setDescription(String str) { description = str; }
    public void setProductId(String str) { productId = str; }
    public void setImageUrl(String str) { imageUrl = str; }
    public void setTitle(String str) {  title = str; }
    public void setShortDescription(String str) { shortDescription = str;   }

}
