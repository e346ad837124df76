/*
 * Stand-in for the school's server, area C: attendance, timetables, the exam timetable,
 * homework, assignments and submissions, messages (inbox, sent, compose, leave applications),
 * circulars and the calendar. State: stubs/data/area-c.json with the shared school.json;
 * uploaded homework is written to files/c/homework/up-*. Also holds the helpers that area D
 * shares (AreaD extends AreaC).
 */
package schoolserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static schoolserver.SchoolServer.*;

class AreaC {

    /** A refused request: the server answers {status:"failed", message}. */
    static class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }

        @Override
        public String toString() {
            return getMessage();
        }
    }

    static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    static final DateTimeFormatter DTS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final Pattern REL = Pattern.compile("(now|today)([+-]\\d+)?(w)?( \\d\\d:\\d\\d)?");
    static final Pattern DATE = Pattern.compile("(\\d{1,2})[/-](\\d{1,2})[/-](\\d{4})|(\\d{4})-(\\d\\d)-(\\d\\d)");

    final SchoolServer s;

    AreaC(SchoolServer s) {
        this.s = s;
    }

    static void register(SchoolServer s) {
        AreaC c = new AreaC(s);
        resolveSeed(s, "area-c");
        s.route("parentAbsents.php", c::absents);
        s.route("studentAbsentsReport.php", c::attendanceReport);
        s.route("timetable.php", c::timetable);
        s.route("classTimetable.php", c::classTimetable);
        s.route("examTimetable.php", c::examTimetable);
        s.route("onlineHomework.php", r -> c.homework(r, false));
        s.route("homework.php", r -> c.homework(r, true));
        s.route("assignments.php", c::assignments);
        s.route("subjects.php", c::subjects);
        s.route("addHomeworkImage.php", r -> c.upload(r, "1"));
        s.route("addHomeworkPdf.php", r -> c.upload(r, "2"));
        s.route("studentHomeworkSubmissions.php", c::submissions);
        s.route("parentNotifications.php", c::inbox);
        s.route("parentNotificationDetails.php", c::notification);
        s.route("parentSentNotifications.php", c::sent);
        s.route("teachers.php", c::teachers);
        s.route("composeNotificationsParent.php", c::compose);
        s.route("getCirculars.php", c::circulars);
        s.route("get-calendar-notifications.php", c::calendar);
    }

    // ---- helpers (area D uses them too) ----

    JSONArray c(String key) throws Exception {
        return s.seed("area-c").getJSONArray(key);
    }

    JSONArray school(String key) throws Exception {
        return s.seed("school").getJSONArray(key);
    }

    String url(String path) {
        return s.baseUrl() + path;
    }

    static void resolveSeed(SchoolServer s, String name) {
        try {
            resolve(s.seed(name));
        } catch (Exception e) {
            throw new IllegalStateException("seed " + name + ": " + e, e);
        }
    }

    /** Replaces the relative dates of a seed ("today-3", "today+2w 10:00", "now-30") by absolute ones. */
    static void resolve(Object o) throws Exception {
        if (o instanceof JSONObject) {
            JSONObject j = (JSONObject) o;
            for (Iterator<String> it = j.keys(); it.hasNext(); ) {
                String k = it.next();
                Object v = j.get(k);
                if (v instanceof String && REL.matcher((String) v).matches()) j.put(k, rel((String) v));
                else resolve(v);
            }
        } else if (o instanceof JSONArray) {
            JSONArray a = (JSONArray) o;
            for (int i = 0; i < a.length(); i++) {
                Object v = a.get(i);
                if (v instanceof String && REL.matcher((String) v).matches()) a.put(i, rel((String) v));
                else resolve(v);
            }
        }
    }

    static String rel(String v) {
        Matcher m = REL.matcher(v);
        m.matches();
        int n = m.group(2) == null ? 0 : Integer.parseInt(m.group(2));
        if (m.group(1).equals("now")) return LocalDateTime.now().plusMinutes(n).format(DT);
        LocalDate d = LocalDate.now();
        if (m.group(3) == null) d = d.plusDays(n);
        for (int i = 0; m.group(3) != null && i < Math.abs(n); ) {
            d = d.plusDays(Integer.signum(n));
            if (d.getDayOfWeek().getValue() < 6) i++;
        }
        return m.group(4) == null ? d.toString() : d + m.group(4);
    }

    static LocalDateTime dt(String v) {
        return v.length() <= 10 ? LocalDate.parse(v).atStartOfDay() : LocalDateTime.parse(v.length() == 16 ? v + ":00" : v, DTS);
    }

    static LocalDate day(String v) {
        return LocalDate.parse(v.substring(0, 10));
    }

    static String f(TemporalAccessor t, String pattern) {
        return DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH).format(t);
    }

    static String f(String v, String pattern) {
        return f(dt(v), pattern);
    }

    static String now() {
        return LocalDateTime.now().format(DTS);
    }

    static String pct(double part, double whole) {
        return whole == 0 ? "0" : String.format(Locale.ROOT, "%.2f", 100 * part / whole);
    }

    static List<JSONObject> items(JSONArray a) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    static JSONObject find(JSONArray a, String key, String value) throws Exception {
        for (JSONObject o : items(a)) if (o.optString(key).equals(value)) return o;
        return null;
    }

    /** A new object with those of the keys that o has. */
    static JSONObject copy(JSONObject o, String... keys) throws Exception {
        JSONObject out = new JSONObject();
        for (String k : keys) if (o.has(k)) out.put(k, o.get(k));
        return out;
    }

    static boolean same(JSONObject a, JSONObject b, String... keys) {
        for (String k : keys) if (!a.optString(k).equals(b.optString(k))) return false;
        return true;
    }

    static boolean has(JSONArray a, String value) {
        for (int i = 0; a != null && i < a.length(); i++) if (a.optString(i).equals(value)) return true;
        return false;
    }

    /** The items that apply to the request: each of the keys an item has must equal the request's value. */
    static List<JSONObject> scoped(JSONArray a, JSONObject r, String... keys) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject o : items(a)) {
            boolean ok = true;
            for (String k : keys) ok &= !o.has(k) || o.getString(k).equals(r.optString(k));
            if (ok) l.add(o);
        }
        return l;
    }

    static List<JSONObject> sorted(List<JSONObject> l, String key, boolean newestFirst) {
        Comparator<JSONObject> c = Comparator.comparing((JSONObject o) -> o.optString(key)).thenComparing(o -> o.optInt("id"));
        l.sort(newestFirst ? c.reversed() : c);
        return l;
    }

    static int nextId(JSONArray a, String key, int first) throws Exception {
        int n = first;
        for (JSONObject o : items(a)) n = Math.max(n, o.getInt(key) + 1);
        return n;
    }

    /** A mandatory request value. */
    static String req(JSONObject r, String key) {
        String v = r.optString(key, "").trim();
        if (v.isEmpty() || v.equals("null")) throw new Fail("Mandatory field missing: " + key);
        return v;
    }

    /** The student named by the request's student_id (of the request's school, when it sends one). */
    JSONObject student(JSONObject r) throws Exception {
        JSONObject st = find(school("students"), "student_id", req(r, "student_id"));
        if (st == null || r.has("school_id") && !st.getString("school_id").equals(r.optString("school_id")))
            throw new Fail("No student found");
        return st;
    }

    List<JSONObject> subjectsOf(JSONObject st) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject o : items(school("subjects")))
            if (same(o, st, "class_id")) l.add(o);
        return l;
    }

    String subjectName(JSONObject item) throws Exception {
        JSONObject o = find(school("subjects"), "subject_id", item.getString("subject_id"));
        return o == null ? "" : o.getString("subject_name");
    }

    String teacherName(String id) throws Exception {
        JSONObject o = find(school("teachers"), "teacher_id", id);
        return o == null ? "" : o.getString("name");
    }

    String className(String id) throws Exception {
        JSONObject o = find(school("classes"), "class_id", id);
        return o == null ? "" : o.getString("class_name") + " " + o.getString("section");
    }

    String parentName(JSONObject st) throws Exception {
        JSONObject p = find(school("parents"), "parent_id", st.optString("parent_id"));
        return p == null ? st.getString("first_name") : p.getString("father_name");
    }

    /** Writes each comma-separated Base64 file as files/DIR/TAG-k.EXT; answers the names, comma-joined. */
    static String saveAll(String dir, String tag, String files, String ext) throws Exception {
        List<String> names = new ArrayList<>();
        for (String part : files.split(",")) {
            if (part.trim().isEmpty()) continue;
            byte[] b;
            try {
                b = Base64.getMimeDecoder().decode(part.trim());
            } catch (IllegalArgumentException e) {
                throw new Fail("Invalid file");
            }
            if (b.length == 0) throw new Fail("Invalid file");
            String name = tag + "-" + (names.size() + 1) + "." + ext;
            File file = new File(new File(SchoolServer.DATA, "files/" + dir), name);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), b);
            names.add(name);
        }
        if (names.isEmpty()) throw new Fail("Mandatory field missing: files");
        return String.join(",", names);
    }

    // ---- attendance ----

    /** The school's working days from the term start to today: weekdays that are not holidays. */
    List<LocalDate> workingDays(String schoolId) throws Exception {
        Set<String> holidays = new HashSet<>();
        for (JSONObject h : items(c("holidays")))
            if (h.getString("school_id").equals(schoolId)) holidays.add(h.getString("date"));
        List<LocalDate> l = new ArrayList<>();
        for (LocalDate d = day(s.seed("area-c").getString("term_start")); !d.isAfter(LocalDate.now()); d = d.plusDays(1))
            if (d.getDayOfWeek().getValue() < 6 && !holidays.contains(d.toString())) l.add(d);
        return l;
    }

    /** The student's absences on working days: date → reason, oldest first. */
    Map<String, String> absentDays(JSONObject st) throws Exception {
        Set<String> working = new HashSet<>();
        for (LocalDate d : workingDays(st.getString("school_id"))) working.add(d.toString());
        Map<String, String> m = new TreeMap<>();
        for (JSONObject a : items(c("absences")))
            if (same(a, st, "student_id") && working.contains(a.getString("date")))
                m.put(a.getString("date"), a.optString("reason"));
        return m;
    }

    JSONObject absents(JSONObject r) throws Exception {
        List<String> dates = new ArrayList<>(absentDays(student(r)).keySet());
        JSONArray out = new JSONArray();
        for (int i = dates.size() - 1; i >= 0; i--)
            out.put(new JSONObject().put("date", f(LocalDate.parse(dates.get(i)), "dd-MM-yyyy")));
        return ok().put("count", out.length()).put("absents", out);
    }

    JSONObject attendanceReport(JSONObject r) throws Exception {
        JSONObject st = student(r);
        Map<String, String> absent = absentDays(st);
        Map<YearMonth, JSONObject> months = new LinkedHashMap<>();
        for (LocalDate d : workingDays(st.getString("school_id"))) {
            months.putIfAbsent(YearMonth.from(d), new JSONObject());
            months.get(YearMonth.from(d)).put(d.toString(), absent.containsKey(d.toString()) ? "absent" : "present");
        }
        if (months.isEmpty()) throw new Fail("No Attendance Details Available");
        JSONObject report = new JSONObject();
        int working = 0, present = 0;
        for (Map.Entry<YearMonth, JSONObject> e : months.entrySet()) {
            int w = e.getValue().length(), p = 0;
            for (Iterator<String> it = e.getValue().keys(); it.hasNext(); ) if (e.getValue().getString(it.next()).equals("present")) p++;
            working += w;
            present += p;
            report.put(f(e.getKey(), "MMMM yyyy"), new JSONArray().put(new JSONObject().put("working_days", "" + w)
                    .put("present", "" + p).put("percentge", pct(p, w)).put("month_report", e.getValue())));
        }
        return ok().put("total", new JSONObject().put("present_days", "" + present)
                .put("total_working_days", "" + working).put("overal_percentge", pct(present, working)))
                .put("attendance_report", report);
    }

    // ---- timetables and exams ----

    JSONObject timetable(JSONObject r) throws Exception {
        req(r, "class_id");
        for (JSONObject t : scoped(c("timetables"), r, "school_id", "class_id"))
            return ok().put("time_table", url("c/" + t.getString("file")));
        throw new Fail("Timetable not available");
    }

    JSONObject classTimetable(JSONObject r) throws Exception {
        req(r, "class_id");
        for (JSONObject t : scoped(c("periods"), r, "school_id", "class_id")) {
            JSONObject days = t.getJSONObject("days"), out = new JSONObject();
            for (Iterator<String> it = days.keys(); it.hasNext(); ) {
                String day = it.next();
                JSONArray periods = days.getJSONArray(day), l = list(out, day);
                for (int i = 0; i < periods.length(); i++) {
                    JSONArray p = periods.getJSONArray(i);
                    JSONObject subject = find(school("subjects"), "subject_id", p.getString(0));
                    l.put(new JSONObject().put("subject_name", subject.getString("subject_name"))
                            .put("teacher_name", teacherName(subject.getString("teacher_id")))
                            .put("start_time", p.getString(1)).put("end_time", p.getString(2)));
                }
            }
            return ok().put("class_timetable", out);
        }
        throw new Fail("Timetable not available");
    }

    JSONObject examTimetable(JSONObject r) throws Exception {
        req(r, "class_id");
        JSONObject out = new JSONObject();
        List<JSONObject> l = sorted(scoped(c("exam_timetable"), r, "school_id", "class_id", "class_type"), "date", false);
        for (JSONObject e : l)
            list(out, e.getString("exam_name")).put(new JSONObject().put("subject_name", subjectName(e))
                    .put("exam_date", f(day(e.getString("date")), "dd-MM-yyyy")).put("notes", e.getString("notes")));
        return ok().put("count", "" + l.size()).put("time_table", out);
    }

    // ---- homework ----

    JSONObject homework(JSONObject r, boolean legacy) throws Exception {
        req(r, "school_id");
        req(r, "class_id");
        JSONObject out = new JSONObject();
        int n = 0;
        for (JSONObject h : sorted(scoped(c("homework"), r, "school_id", "class_id"), "date", true)) {
            LocalDate d = day(h.getString("date"));
            if (d.isAfter(LocalDate.now()) || legacy && h.getString("notes").isEmpty()) continue;
            JSONObject e = new JSONObject().put("subject_name", subjectName(h)).put("notes", h.getString("notes"));
            if (!legacy) e.put("class_notes", h.getString("class_notes"));
            list(out, f(d, "dd/MM/yyyy")).put(e);
            n++;
        }
        return legacy ? ok().put("subjects", out) : ok().put("count", n).put("subjects", out);
    }

    JSONObject assignments(JSONObject r) throws Exception {
        JSONObject st = student(r);
        r.put("class_id", st.getString("class_id"));
        JSONArray out = new JSONArray();
        for (JSONObject a : sorted(scoped(c("assignments"), r, "school_id", "class_id"), "created", true)) {
            if (dt(a.getString("created")).isAfter(LocalDateTime.now())) continue;
            boolean done = false;
            for (JSONObject h : items(c("submissions")))
                done |= same(h, st, "student_id") && same(h, a, "subject_id")
                        && h.getString("created").compareTo(a.getString("created")) >= 0;
            out.put(copy(a, "id", "subject_id", "title", "description", "files")
                    .put("subject_name", subjectName(a)).put("created_date", f(a.getString("created"), "dd-MM-yyyy"))
                    .put("due_date", f(day(a.getString("due")), "dd-MM-yyyy"))
                    .put("status", day(a.getString("due")).isBefore(LocalDate.now()) ? "closed" : "open").put("submitted", done ? "yes" : "no"));
        }
        return ok().put("count", out.length()).put("images_path", url("c/assignments")).put("assignments", out);
    }

    JSONObject subjects(JSONObject r) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject o : subjectsOf(student(r))) out.put(copy(o, "subject_id", "subject_name"));
        return ok().put("count", out.length()).put("subjects", out);
    }

    /** A homework reply: photos (category 1) or a PDF (category 2); it shows in the submissions. */
    JSONObject upload(JSONObject r, String category) throws Exception {
        JSONObject st = student(r);
        String subject = req(r, "subject_id");
        boolean known = false;
        for (JSONObject o : subjectsOf(st)) known |= o.getString("subject_id").equals(subject);
        if (!known) throw new Fail("Invalid subject");
        JSONArray subs = c("submissions");
        int id = nextId(subs, "id", 1);
        String files = saveAll("c/homework", "up-" + id, req(r, "files"), category.equals("1") ? "jpg" : "pdf");
        subs.put(copy(st, "school_id", "student_id", "class_id").put("id", id).put("subject_id", subject).put("category", category)
                .put("files", files).put("created", now()).put("comments", "null"));
        return ok();
    }

    JSONObject submissions(JSONObject r) throws Exception {
        JSONObject st = student(r);
        JSONArray out = new JSONArray(), subjects = new JSONArray();
        for (JSONObject h : sorted(items(c("submissions")), "created", true))
            if (same(h, st, "student_id"))
                out.put(copy(h, "category", "files", "comments", "subject_id").put("subject_name", subjectName(h))
                        .put("created_date", f(h.getString("created"), "yyyy-MM-dd HH:mm:ss")));
        for (JSONObject o : subjectsOf(st)) subjects.put(copy(o, "subject_id", "subject_name"));
        return ok().put("count", out.length()).put("images_path", url("c/homework")).put("subjects", subjects).put("homework", out);
    }

    // ---- messages ----

    /** The student's notifications (to the school, the class or the student), newest first. */
    List<JSONObject> notifications(JSONObject r, JSONObject st) throws Exception {
        r.put("class_id", st.getString("class_id"));
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject n : sorted(scoped(c("notifications"), r, "school_id", "class_id", "student_id"), "time", true))
            if (!dt(n.getString("time")).isAfter(LocalDateTime.now())) l.add(n);
        return l;
    }

    JSONObject note(JSONObject n, String studentId) throws Exception {
        return copy(n, "id", "first_name", "subject", "message_body", "sender_id", "upload_file", "sender_profile_pic")
                .put("time", f(n.getString("time"), "dd-MM-yyyy hh:mm a")).put("receiver_id", studentId)
                .put("status", has(n.optJSONArray("read_by"), studentId) ? 2 : 1);
    }

    JSONObject inbox(JSONObject r) throws Exception {
        JSONObject st = student(r);
        JSONArray out = new JSONArray();
        for (JSONObject n : notifications(r, st)) out.put(note(n, st.getString("student_id")));
        return ok().put("count", "" + out.length()).put("images_path", url("c/notifications")).put("notifications", out);
    }

    /** One notification, which is then marked read for the student. */
    JSONObject notification(JSONObject r) throws Exception {
        JSONObject st = student(r);
        String id = req(r, "notification_id");
        for (JSONObject n : notifications(r, st)) {
            if (!n.getString("id").equals(id)) continue;
            if (!has(n.optJSONArray("read_by"), st.getString("student_id"))) list(n, "read_by").put(st.getString("student_id"));
            return ok().put("images_path", url("c/notifications")).put("notification", note(n, st.getString("student_id")));
        }
        throw new Fail("Notification not found");
    }

    JSONObject sent(JSONObject r) throws Exception {
        JSONObject st = student(r);
        JSONArray out = new JSONArray();
        for (JSONObject m : sorted(items(c("sent")), "time", true))
            if (same(m, st, "student_id"))
                out.put(copy(m, "to_address", "subject", "message_body").put("time", f(m.getString("time"), "dd-MM-yyyy hh:mm a")));
        return ok().put("count", "" + out.length()).put("notifications", out);
    }

    JSONObject teachers(JSONObject r) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject t : scoped(school("teachers"), r, "school_id")) {
            String[] name = t.getString("name").split(" ", 2);
            out.put(copy(t, "teacher_id").put("first_name", name[0]).put("last_name", name.length > 1 ? name[1] : ""));
        }
        return ok().put("count", "" + out.length()).put("teachers", out);
    }

    /** A message to the admin ("1-1") and/or teachers ("2-<id>"); a leave application also records the leave. */
    JSONObject compose(JSONObject r) throws Exception {
        String schoolId = req(r, "school_id");
        JSONObject st = student(new JSONObject().put("student_id", req(r, "sender_id")).put("school_id", schoolId));
        String to = req(r, "sendto"), subject = req(r, "subject"), body = req(r, "message_body");
        List<String> names = new ArrayList<>(), teachers = new ArrayList<>();
        for (String code : to.split(",")) {
            code = code.trim();
            JSONObject t = code.startsWith("2-") ? find(school("teachers"), "teacher_id", code.substring(2)) : null;
            if (code.isEmpty()) continue;
            if (code.equals("1-1")) names.add("Admin");
            else if (t != null && t.getString("school_id").equals(schoolId)) {
                names.add(t.getString("name"));
                teachers.add(t.getString("teacher_id"));
            } else throw new Fail("Invalid recipient " + code);
        }
        if (names.isEmpty()) throw new Fail("Select Recipient");
        if (subject.equalsIgnoreCase("Leave application")) {
            if (teachers.isEmpty()) throw new Fail("Select Teacher");
            List<LocalDate> dates = new ArrayList<>();
            Matcher m = DATE.matcher(body);
            try {
                while (m.find())
                    dates.add(m.group(4) != null ? LocalDate.parse(m.group()) : LocalDate.of(Integer.parseInt(m.group(3)),
                            Integer.parseInt(m.group(2)), Integer.parseInt(m.group(1))));
            } catch (DateTimeException e) {
                throw new Fail("Leave dates are not valid");
            }
            LocalDate from = dates.isEmpty() ? LocalDate.now() : dates.get(0), until = dates.size() > 1 ? dates.get(1) : from;
            if (until.isBefore(from)) throw new Fail("Leave dates are not valid");
            JSONArray leaves = c("leaves");
            leaves.put(new JSONObject().put("id", nextId(leaves, "id", 1)).put("school_id", schoolId).put("student_id", st.getString("student_id"))
                    .put("from", from.toString()).put("to", until.toString()).put("days", until.toEpochDay() - from.toEpochDay() + 1)
                    .put("reason", body).put("teacher_ids", new JSONArray(teachers)).put("status", "applied").put("applied", now()));
        }
        JSONArray sent = c("sent");
        sent.put(new JSONObject().put("id", nextId(sent, "id", 1)).put("school_id", schoolId).put("student_id", st.getString("student_id"))
                .put("sendto", to).put("to_address", String.join(", ", names)).put("subject", subject).put("message_body", body).put("time", now()));
        return ok();
    }

    // ---- circulars and calendar ----

    JSONObject circulars(JSONObject r) throws Exception {
        req(r, "school_id");
        JSONArray out = new JSONArray();
        for (JSONObject p : sorted(scoped(c("circulars"), r, "school_id", "class_id"), "created", true))
            if (!dt(p.getString("created")).isAfter(LocalDateTime.now()))
                out.put(copy(p, "id", "category", "files", "title").put("created_date", f(p.getString("created"), "yyyy-MM-dd HH:mm:ss")));
        return ok().put("images_path", url("c/circulars")).put("posts", out);
    }

    static JSONObject entry(String type, String date, String key, String title, String description) throws Exception {
        return new JSONObject().put("type", type).put("start", date).put(key, title.replace(",", " ")).put("description", description);
    }

    /** A holiday's or an event's entry, with its id, last day and, for an event, its venue and times. */
    static JSONObject dated(String type, JSONObject o) throws Exception {
        return AreaA.copy(o, entry(type, o.getString("date"), "title", o.getString("title"), o.getString("description")),
                "id", "venue", "start_time", "end_time").put("end", o.optString("end", o.getString("date")));
    }

    /** Holidays (1), the student's absences (2), events (3) and the class's exams (4), by date. */
    JSONObject calendar(JSONObject r) throws Exception {
        String schoolId = req(r, "school_id");
        JSONObject st = null;
        if (r.has("reg_id")) {
            st = find(school("students"), "student_reg_id", r.getString("reg_id"));
            // a mobile (OTP) login keeps the date of birth where a password login keeps the password
            if (st == null || !st.getString("password").equals(r.optString("password")) && !st.getString("dob").equals(r.optString("password"))
                    || !st.getString("school_id").equals(schoolId))
                throw new Fail("Invalid login");
            r.put("class_id", st.getString("class_id"));
        } else if (r.has("student_id")) {
            st = student(r);
        }
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject h : scoped(c("holidays"), r, "school_id"))
            l.add(dated("1", h));
        for (Map.Entry<String, String> a : st == null ? new TreeMap<String, String>().entrySet() : absentDays(st).entrySet())
            l.add(entry("2", a.getKey(), "title", "Absent", a.getValue()));
        for (JSONObject e : scoped(c("events"), r, "school_id"))
            l.add(dated("3", e));
        if (r.has("class_id"))
            for (JSONObject e : scoped(c("exam_timetable"), r, "school_id", "class_id"))
                l.add(entry("4", e.getString("date"), "subject", e.getString("exam_name") + " - " + subjectName(e), e.getString("notes")));
        return ok().put("calendarEvents", new JSONArray(sorted(l, "start", false)));
    }
}
