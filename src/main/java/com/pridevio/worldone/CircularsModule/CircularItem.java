/*
 * Holds one circular's display data as plain strings; CircularsActivity fills it from the server
 * reply, and CircularsAdapter reads it to bind rows, filter by title and date, and open the files.
 */
package com.pridevio.worldone.CircularsModule;

public class CircularItem {
    private String title;
    private String date;
    /**
     * Holds a full image URL for category "1" or, for category "2", the text form of a drawable
     * resource id.
     */
    private String image;
    private String category;
    private String files;
    /**
     * Set only for category "2".
     */
    private String fileUrl;

    public String getCategory() {
        return category;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getDate() {
        return date;
    }

    public String getFiles() {
        return files;
    }

    public String getImage() {
        return image;
    }
    public String getTitle(){
        return title;
    }

    public void setCategory(String category){
        this.category = category;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setFiles(String files) {
        this.files = files;
    }

    public void setImage(String image) {
        this.image = image;
    }


    public void setTitle(String title) {
        this.title = title;
    }
}
