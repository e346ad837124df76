/*
 * Stand-in school server, area A: logins (mobile + OTP, registration number + password),
 * the dashboard (school status, student header, menu with the fee lock), siblings, profile,
 * password, logout, the developer settings, voice-message status, the answer-sheet PDF of
 * the share sheet and the admission enquiry. Data: school.json (shared) and area-b.json.
 * Fees, payments, transport and school details are in AreaB.
 */
package schoolserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import static schoolserver.SchoolServer.failed;
import static schoolserver.SchoolServer.find;
import static schoolserver.SchoolServer.list;
import static schoolserver.SchoolServer.ok;

/**
 * Registers request handlers on the SchoolServer, each answering the request's JSONObject with an
 * object from ok(), failed() or obj. The handlers change, in place, the objects that s.seed
 * returned for school and area-b: logins set logged_in and gcm_id, and passwords, OTPs, enquiries
 * and the SMS outbox are written there too. A student is active when its status is "2", a school
 * when its status is "active". str trims values and gives "" for absent or null keys, which
 * missing counts as empty. OTPs are four digits, from 1000 to 9999, kept under school_id/mobile.
 */
final class AreaA {

    static final Random RANDOM = new Random();
    static final String MANDATORY = "Mandatory fields are required";

    static void register(SchoolServer s) {
        JSONObject db = s.seed("school");
        JSONObject b = s.seed("area-b");

        s.route("school-status.php", req -> {
            JSONObject sc = school(db, str(req, "school_id"));
            if (sc == null) return failed("School not found");
            return isActive(sc) ? ok() : obj("status", "3", "message", "School is inactive");
        });

        s.route("student.php", req -> {
            if (missing(req, "school_id", "student_id")) return failed(MANDATORY);
            JSONObject st = studentOf(db, req);
            if (st == null) return failed("Student not found");
            if (!isActive(st)) return obj("status", "9", "message", "Your Account is Inactive. Please Contact School Admin.");
            token(st, str(req, "gcm_id"));
            String id = st.getString("student_id");
            return ok().put("student_details", row(db, st).put("image_url", file(s, "images/students/"))
                    .put("fee_reminder_status", AreaB.reminder(s, id) ? "Yes" : "No"))
                    .put("payment_status", AreaB.overdue(s, id) ? "due" : "paid");
        });

        s.route("schoolsByPackage.php", req -> {
            JSONArray out = new JSONArray();
            for (JSONObject sc : each(db.getJSONArray("schools"))) {
                if (isActive(sc) && sc.getString("package_name").equals(str(req, "package_name"))) {
                    out.put(copy(sc, new JSONObject(), "school_id", "school_name"));
                }
            }
            return ok().put("schools", out.length() == 0 ? JSONObject.NULL : out);
        });

        s.route("schools.php", req -> {
            JSONArray out = new JSONArray();
            for (JSONObject sc : each(db.getJSONArray("schools"))) out.put(copy(sc, new JSONObject(), "school_id", "school_name"));
            return ok().put("count", String.valueOf(out.length())).put("schools", out);
        });

        s.route("parentLoginOtp.php", req -> {
            if (missing(req, "school_id", "mobile", "otp_status")) return failed(MANDATORY).put("count", 0);
            String key = str(req, "school_id") + "/" + str(req, "mobile");
            JSONArray kids = children(db, str(req, "school_id"), str(req, "mobile"));
            if (kids.length() == 0) return failed("There is no students are linked with this mobile").put("count", 0);
            boolean anyActive = false;
            for (JSONObject k : each(kids)) anyActive |= k.getString("status").equals("2");
            if (kids.length() > 1 && !anyActive) return failed("No active Students").put("count", 0);
            JSONObject r = ok().put("count", kids.length()).put("image_url", file(s, "images/students/")).put("student_details", kids);
            if (str(req, "otp_status").equals("1")) {
                int otp = 1000 + RANDOM.nextInt(9000);
                obj(b, "otps").put(key, otp);
                sms(b, str(req, "mobile"), "Your login OTP is " + otp);
                r.put("otp", otp);
            }
            return r;
        });

        s.route("parentLoginResendOtp.php", req -> {
            String key = str(req, "school_id") + "/" + str(req, "mobile");
            JSONObject otps = obj(b, "otps");
            if (!otps.has(key) || !otps.getString(key).equals(str(req, "otp"))) return failed("No OTP was sent to this mobile");
            sms(b, str(req, "mobile"), "Your login OTP is " + otps.getInt(key));
            return ok();
        });

        s.route("parentLoginUpdateToken.php", req -> {
            JSONObject r = obj("images_path", file(s, "images/students"), "status", "failed");
            if (missing(req, "school_id", "student_id")) return r.put("message", MANDATORY);
            JSONArray out = new JSONArray();
            for (String id : str(req, "student_id").split(",")) {
                JSONObject st = student(db, id.trim());
                if (st == null || !st.getString("school_id").equals(str(req, "school_id"))) return r.put("message", "Student not found");
                if (!isActive(st)) return r.put("message", "inactive");
                token(st, str(req, "gcm_id"));
                out.put(row(db, st));
            }
            return r.put("status", "success").put("student_details", out);
        });

        s.route("parentLogin.php", req -> {
            if (missing(req, "reg_id", "password")) return failed(MANDATORY);
            JSONObject st = null;
            for (JSONObject o : each(db.getJSONArray("students"))) {
                if (o.getString("student_reg_id").equalsIgnoreCase(str(req, "reg_id"))
                        && (str(req, "school_id").isEmpty() || o.getString("school_id").equals(str(req, "school_id")))) st = o;
            }
            if (st == null || !st.getString("password").equals(str(req, "password"))) return failed("Invalid Login Credentials");
            if (!isActive(st)) return failed("inactive").put("contact", school(db, st.getString("school_id")).optString("school_tel"));
            token(st, str(req, "gcm_id"));
            return ok().put("student_details", new JSONArray().put(row(db, st)));
        });

        s.route("bulkStudentDetails.php", req -> {
            JSONArray out = new JSONArray();
            for (String id : str(req, "student_id").split(",")) {
                JSONObject st = student(db, id.trim());
                if (st != null && st.getString("school_id").equals(str(req, "school_id"))) out.put(row(db, st));
            }
            return out.length() == 0 ? failed("Student not found") : ok().put("images_path", file(s, "images/students")).put("student_details", out);
        });

        s.route("getStudentsbyMobile.php", req -> {
            if (missing(req, "school_id", "mobile")) return failed(MANDATORY);
            JSONArray kids = children(db, str(req, "school_id"), str(req, "mobile"));
            return (kids.length() == 0 ? failed("There is no students are linked with this mobile") : ok()).put("student_details", kids);
        });

        s.route("get-school-menu.php", req -> {
            JSONObject r = obj("payment_status", "paid");
            JSONObject sc = school(db, str(req, "school_id")), st = studentOf(db, req);
            if (sc == null || st == null) return r.put("status", "failed").put("message", "Student not found");
            if (!isActive(sc)) return r.put("status", "inactive").put("message", "School is inactive");
            String sid = sc.getString("school_id"), id = st.getString("student_id");
            r.put("payment_status", AreaB.overdue(s, id) ? "due" : "paid");
            JSONArray out = new JSONArray();
            for (JSONObject m : each(b.getJSONObject("menu").optJSONArray(sid))) {
                String mid = String.valueOf(m.getInt("module_id"));
                out.put(new JSONObject(m.toString()).put("count", s.count(mid, sid, id, str(req, "last_launch_time"))));
            }
            return r.put("status", "success").put("modules", out);
        });

        s.route("appDetails.php", req -> {
            JSONObject sc = school(db, str(req, "school_id"));
            if (sc == null) return failed("School not found");
            return ok().put("appDetails", obj("Sk_android_app", isActive(sc) ? "Yes" : "No", "package_name", sc.get("package_name")));
        });

        s.route("chatUrl.php", req -> {
            JSONObject sc = school(db, str(req, "school_id"));
            if (sc == null) return failed("School not found");
            // no agents online: success with an empty chat_url (the app says "Agents Not Available")
            return ok().put("chat_url", sc.optString("chat_url").isEmpty() ? "" : file(s, sc.getString("chat_url")));
        });

        s.route("parentLogout.php", req -> {
            JSONObject st = studentOf(db, req);
            if (st == null) return failed("Student not found");
            st.put("logged_in", false);
            if (st.optString("gcm_id").equals(str(req, "gcm_id"))) st.remove("gcm_id");
            return ok();
        });

        s.route("studentInfo.php", req -> {
            JSONObject st = studentOf(db, req);
            if (st == null) return failed("Student not found");
            return copy(row(db, st), ok(), "school_id", "student_id", "first_name", "last_name", "dob", "class_name", "parent_email")
                    .put("residence_phone", st.optString("residence_phone"))
                    .put("image", file(s, "images/students/" + st.optString("image")));
        });

        s.route("parentChangePassword.php", req -> {
            String pw = str(req, "password"), cpw = str(req, "cpassword");
            JSONObject st = studentOf(db, req);
            if (pw.isEmpty() || cpw.isEmpty()) return obj("status", MANDATORY);
            if (!pw.equals(cpw)) return obj("status", "Password and confirm password do not match");
            if (st == null) return obj("status", "Student not found");
            st.put("password", pw);
            return ok().put("school_id", st.get("school_id")).put("password", pw).put("cpassword", cpw);
        });

        s.route("validateDebugPassword.php", req ->
                b.getString("debug_password").equals(str(req, "password")) ? ok() : failed("Invalid password"));

        s.route("getServersList.php", req -> {
            JSONArray out = new JSONArray();
            for (JSONObject o : each(b.getJSONArray("servers"))) {
                out.put(obj("id", o.get("id"), "server", o.getString("server").replace("{base}", s.baseUrl())));
            }
            return ok().put("servers", out);
        });

        s.route("updateStudentVoiceMessageStatus.php", req -> {
            JSONObject vm = find(b.getJSONArray("voice_messages"), "voice_message_id", str(req, "voice_message_id"));
            if (vm == null || !vm.getString("school_id").equals(str(req, "school_id"))) return failed("Voice message not found");
            return ok().put("voice_message", vm.put("status", "heard").put("heard_at", now()));
        });

        // subjects.php and addHomeworkPdf.php (E25, E26) are AreaC's: its homework submissions list them.

        s.route("enquiry.php", req -> {
            JSONObject e = find(list(b, "enquiries"), "enquiry_id", str(req, "enquiry_id"));
            if (e == null || !e.getString("school_id").equals(str(req, "school_id"))) return failed("Enquiry not found");
            return ok().put("enquiry_details", new JSONObject(e.toString()).put("ward_name", e.get("student_name")));
        });

        s.route("addEnquiry.php", req -> {
            if (missing(req, "school_id", "student_name", "mobile")) return failed(MANDATORY);
            JSONObject sc = school(db, str(req, "school_id"));
            if (sc == null) return failed("School not found");
            JSONArray all = list(b, "enquiries");
            JSONObject e = find(all, "enquiry_id", str(req, "enquiry_id"));
            if (e == null) {
                String n = String.valueOf(all.length() + 1);
                all.put(e = obj("enquiry_id", "40" + n, "enquiry_number", "ENQ-" + sc.get("school_id") + "-" + n));
            }
            for (String k : new String[]{"school_id", "student_name", "father_name", "mother_name", "mobile",
                    "admission_opted_for", "dob", "mother_mobile", "blood_group", "address"}) {
                if (req.has(k) || !e.has(k)) e.put(k, str(req, k));
            }
            e.put("updated", now());
            JSONObject gw = b.getJSONObject("gateway").optJSONObject(sc.getString("school_id"));
            return copy(e, ok(), "enquiry_id", "enquiry_number").put("gateway_details", gw == null ? new JSONObject()
                    : new JSONObject(gw.toString()).put("amount", "500").put("enquiry_id", e.get("enquiry_id")));
        });

        // The admission fee's gateway answer (activities.Payment_Activity): f_code "Ok" marks the enquiry paid.
        s.route("enquiryPaymentResponse.php", req -> {
            JSONObject e = find(list(b, "enquiries"), "enquiry_id", str(req, "enquiry_id"));
            if (e == null) return failed("Enquiry not found");
            boolean paid = str(req, "f_code").equalsIgnoreCase("Ok");
            e.put("payment_status", paid ? "paid" : "unpaid").put("f_code", str(req, "f_code"))
                    .put("mer_txn", str(req, "mer_txn")).put("paid_amount", paid ? str(req, "amounts") : "0").put("payment_time", now());
            return paid ? ok().put("enquiry_number", e.get("enquiry_number")) : failed("Transaction failed / Cancelled");
        });
    }

    // ---- small helpers, shared with AreaB ----

    static String str(JSONObject o, String key) {
        return o.isNull(key) ? "" : o.optString(key, "").trim();
    }

    static boolean missing(JSONObject req, String... keys) {
        for (String k : keys) if (str(req, k).isEmpty()) return true;
        return false;
    }

    /** A JSON object of key, value pairs. */
    static JSONObject obj(Object... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    /** The object under key in o, created empty if absent. */
    static JSONObject obj(JSONObject o, String key) throws JSONException {
        if (!o.has(key)) o.put(key, new JSONObject());
        return o.getJSONObject(key);
    }

    /** Copies the keys that from has into to, and returns to. */
    static JSONObject copy(JSONObject from, JSONObject to, String... keys) throws JSONException {
        for (String k : keys) if (from.has(k)) to.put(k, from.get(k));
        return to;
    }

    static List<JSONObject> each(JSONArray a) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    static JSONObject student(JSONObject db, String id) {
        return find(db.optJSONArray("students"), "student_id", id);
    }

    /** The student of the request's student_id, when it belongs to its school_id. */
    static JSONObject studentOf(JSONObject db, JSONObject req) {
        JSONObject st = student(db, str(req, "student_id"));
        return st != null && st.optString("school_id").equals(str(req, "school_id")) ? st : null;
    }

    static JSONObject school(JSONObject db, String id) {
        return find(db.optJSONArray("schools"), "school_id", id);
    }

    /** A school is active when its status is "active"; a student when its status is "2". */
    static boolean isActive(JSONObject o) {
        return o.optString("status").equals(o.has("student_id") ? "2" : "active");
    }

    /** The URL of a file of areas A and B, under stubs/data/files/ab/. */
    static String file(SchoolServer s, String rel) {
        return s.fileUrl("ab/" + rel);
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** The rows of the students, in that school, of the parent(s) whose mobile (or the mother's) it is. */
    static JSONArray children(JSONObject db, String schoolId, String mobile) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject pa : each(db.getJSONArray("parents"))) {
            if (!mobile.equals(pa.optString("mobile")) && !mobile.equals(pa.optString("mother_mobile"))) continue;
            for (JSONObject st : each(db.getJSONArray("students"))) {
                if (st.getString("parent_id").equals(pa.getString("parent_id")) && st.getString("school_id").equals(schoolId)) {
                    out.put(row(db, st));
                }
            }
        }
        return out;
    }

    /** Everything the login and list answers tell about a student. */
    static JSONObject row(JSONObject db, JSONObject st) throws Exception {
        JSONObject sc = school(db, st.getString("school_id"));
        JSONObject pa = find(db.getJSONArray("parents"), "parent_id", st.getString("parent_id"));
        JSONObject cl = find(db.getJSONArray("classes"), "class_id", st.getString("class_id"));
        return copy(st, new JSONObject(), "student_id", "school_id", "student_reg_id", "first_name", "last_name", "dob",
                "class_id", "section_id", "user_type", "class_type", "status", "image", "gender", "blood_group", "roll_no")
                .put("school_name", sc.getString("school_name")).put("school_tel", sc.optString("school_tel"))
                .put("class_name", cl == null ? "" : cl.getString("class_name") + "-" + cl.optString("section"))
                .put("parent_email", pa == null ? "" : pa.optString("parent_email"))
                .put("parent_mobile", pa == null ? "" : pa.optString("mobile"));
    }

    private static void token(JSONObject st, String gcmId) throws Exception {
        st.put("logged_in", true);
        if (!gcmId.isEmpty()) st.put("gcm_id", gcmId);
    }

    private static void sms(JSONObject b, String mobile, String text) throws Exception {
        list(b, "sms_outbox").put(obj("mobile", mobile, "text", text, "time", now()));
        System.out.println("SMS to " + mobile + ": " + text);
    }
}
