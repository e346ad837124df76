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

    public void setDescription(String description) {
        this.description = description;
    }
    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
}
