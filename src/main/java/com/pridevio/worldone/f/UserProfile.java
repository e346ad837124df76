/*
 * Holds one person's profile as text fields with plain accessors and no checks. userId and email
 * can only be written through this class, while phone, address and role can only be read, so on a
 * new instance those three getters return null. Name, avatar and photo have both a getter and a
 * setter.
 */
package com.pridevio.worldone.f;

// A student: avatar holds the student's name, photo the profile image URL ("add" for the add item).
public class UserProfile {
    private String userId;
    private String name;
    private String email;
    private String avatar;
    private String photo;
    private String phone;
    private String address;
    private String role;

    public void setUserId(String userId) {
        this.userId = userId;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setEmail(String email) {
        this.email = email;
    }
    public String getAvatar() {
        return avatar;
    }
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
    public String getPhoto() {
        return photo;
    }
    public void setPhoto(String photo) {
        this.photo = photo;
    }
    public String getPhone() {
        return phone;
    }
    public String getAddress() {
        return address;
    }
    public String getRole() {
        return role;
    }
}
