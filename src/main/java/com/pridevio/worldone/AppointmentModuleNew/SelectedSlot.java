/*
 * Keeps a single selection flag in a static field, so every instance and caller reads and writes
 * the same value.
 */
package com.pridevio.worldone.AppointmentModuleNew;

public class SelectedSlot extends TimeSlot  {


    private static boolean selected = false;

    public static boolean isSelected() {
        return selected;
    }

    public static void setSelected(boolean isSelected) {
        selected = isSelected;
    }
}
