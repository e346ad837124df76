/*
 * Holds the server's script names as string constants, split between the top-level class and a
 * nested static ExtraEndpoints class. Each value is a path relative to the server base URL, which
 * a caller appends to that URL, in the same way ProgressnewActivity builds settings.getBaseUrl() +
 * "progressReport.php". Nothing here sends requests or checks that a script exists.
 */
package com.pridevio.worldone.api;

/**
 * Every field is a compile-time constant, so Java copies its value into each class that uses it;
 * after a value changes, every caller must be recompiled, not just this class.
 */
public class ApiEndpoints {
    public static final String addAnswersheetPdf = "addAnswersheetPdf.php";
    public static final String addHomeworkImage = "addHomeworkImage.php";
    public static final String addHomeworkPdf = "addHomeworkPdf.php";
    public static final String addSupportTicketComments = "addSupportTicketComments.php";
    public static final String appDetails = "appDetails.php";
    public static final String bulkStudentDetails = "bulkStudentDetails.php";
    public static final String cancelAppointment = "cancelAppointment.php";
    public static final String chatUrl = "chatUrl.php";
    public static final String classTimetable = "classTimetable.php";
    public static final String completeAppointment = "completeAppointment.php";
    public static final String composeNotificationsParent = "composeNotificationsParent.php";
    public static final String examTimetable = "examTimetable.php";
    public static final String homework = "homework.php";
    public static final String invoiceDetails = "invoiceDetails.php";
    public static final String issueCategories = "issueCategories.php";
    public static final String parentAbsents = "parentAbsents.php";
    public static final String parentChangePassword = "parentChangePassword.php";
    /**
     * parentLogin, parentLoginOtp and parentLoginResendOtp are three distinct scripts; this class
     * sets no order of calls between them.
     */
    public static final String parentLogin = "parentLogin.php";
    public static final String parentLoginOtp = "parentLoginOtp.php";
    public static final String parentLoginResendOtp = "parentLoginResendOtp.php";
    public static final String parentLogout = "parentLogout.php";
    public static final String parentNotifications = "parentNotifications.php";
    public static final String parentSentNotifications = "parentSentNotifications.php";
    public static final String parentSupportTickets = "parentSupportTickets.php";
    public static final String paymentRequest = "paymentRequest.php";
    public static final String paymentResponse = "paymentResponse.php";
    public static final String raiseSupportTicket = "raiseSupportTicket.php";
    public static final String schoolDetails = "schoolDetails.php";
    public static final String schools = "schools.php";
    public static final String schoolsByPackage = "schoolsByPackage.php";
    public static final String studentCollectionHistory = "studentCollectionHistory.php";
    public static final String studentInfo = "studentInfo.php";
    public static final String subjects = "subjects.php";
    public static final String supportTicketDetails = "supportTicketDetails.php";
    public static final String teachers = "teachers.php";
    public static final String trackTrip = "trackTrip.php";
    public static final String uploads = "uploads.php";

    /**
     * It is static nested, so its names are reached as ApiEndpoints.ExtraEndpoints.x without an
     * instance, or through the api.ExtraEndpoints subclass, which inherits these static fields.
     */
    public static class ExtraEndpoints {
        public static final String addAnswersheetImage = "addAnswersheetImage.php";
        public static final String customFeeDetails = "customFeeDetails.php";
        public static final String digitalContent = "digitalContent.php";
        public static final String feeBankUrlPayments = "feeBankUrlPayments.php";
        public static final String feeDues = "feeDues.php";
        public static final String onlineExamGeneralSettings = "onlineExamGeneralSettings.php";
        public static final String orderPaymentRequest = "orderPaymentRequest.php";
        public static final String orderPaymentResponse = "orderPaymentResponse.php";
        public static final String student = "student.php";
        public static final String studentHomeworkSubmissions = "studentHomeworkSubmissions.php";
        public static final String subjectChapters = "subjectChapters.php";
        public static final String timetable = "timetable.php";
    }
}
