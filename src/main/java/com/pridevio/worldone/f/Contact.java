package com.pridevio.worldone.f;

// An invoice of InvoiceListAdapter: its title (name), download URL (address) and file name (phone).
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
}
