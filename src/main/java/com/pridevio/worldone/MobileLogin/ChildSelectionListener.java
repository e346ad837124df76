package com.pridevio.worldone.MobileLogin;

/**
 * This listener helps to get the list of selected students at any particular moment.
 */
public interface ChildSelectionListener {
    public void onSelectionChanged(String students);
}
