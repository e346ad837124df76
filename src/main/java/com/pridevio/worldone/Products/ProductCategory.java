/*
 * Serializable data holder for one product category, filled through setters with its id, name,
 * description, parent id, status, image URL and creation time, all kept as Strings. It has no
 * getters, so none of these values can be read back through its methods.
 */
package com.pridevio.worldone.Products;

import java.io.Serializable;

public class ProductCategory implements Serializable {

    private String categoryId;
    private String categoryName;
    private String description;
    private String createdAt;
    private String imageUrl;
    private String status;
    private String parentId;

    public void setDescription(String str) {
        description = str;
    }
    public void setCategoryId(String str) {
        categoryId = str;
    }
    public void setStatus(String str) {
        status = str;
    }
    public void setParentId(String str) {
        parentId = str;
    }
    public void setCategoryName(String str) {
        categoryName = str;
    }
    public void setImageUrl(String str) {
        imageUrl = str;
    }
    public void setCreatedAt(String str) {
        createdAt = str;
    }
}
