/*
 * PHP script names kept as string constants. ApiConfig and its two nested classes each extend a
 * class from the api package, so each exposes these names next to the constants it inherits.
 */
package com.pridevio.worldone;

public class ApiConfig extends com.pridevio.worldone.api.ApiEndpoints {
    public static final String employeeSlots = "employeeSlots.php";
    public static final String employeesBySlots = "employeesBySlots.php";
    public static final String myAppointments = "myAppointments.php";
    public static final String onlineExamTimetable = "onlineExamTimetable.php";
    public static final String saveAppointment = "saveAppointment.php";
    public static final String studentAbsentsReport = "studentAbsentsReport.php";

    /**
     * Inside ApiConfig, the simple name ApiEndpoints means this nested class, not the api package
     * class the outer class extends. That is why the superclass here and on ExtraEndpoints is
     * written out in full.
     */
    public static class ApiEndpoints extends com.pridevio.worldone.api.ApiEndpoints {
        public static final String addEnquiry = "addEnquiry.php";
        public static final String enquiry = "enquiry.php";
        public static final String parentOnlineClasses = "parentOnlineClasses.php";
        public static final String studentOnlineClassAttendance = "studentOnlineClassAttendance.php";
    }

    public static class ExtraEndpoints extends com.pridevio.worldone.api.ApiEndpoints.ExtraEndpoints {
        public static final String onlineHomework = "onlineHomework.php";
    }
}
