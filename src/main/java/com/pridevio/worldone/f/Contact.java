package com.pridevio.worldone.f;

// A file of the progress report in InvoiceListAdapter: its title (name), download URL (address) and file name (phone).
public class Contact {
    private String name;
    private String address;
    private String phone;

    public String getName() {
        return name;
    }
    public String getAddress() {
        return address;
    }
    public String getPhone() {
        return phone;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setAddress(String address) {
        this.address = address;
    }
    public void setPhone(String phone) {
        this.phone = phone;
    }
}
