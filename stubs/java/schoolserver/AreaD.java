/*
 * Stand-in for the school's server, area D: online exams (timetable, answer-sheet uploads,
 * objective exams taken and marked), online classes and their attendance, digital content,
 * support tickets, the showcase with its comments, and the progress report. State:
 * stubs/data/area-d.json with the shared school.json; uploads are written to
 * files/d/exam/sheet-* and files/d/support/up-*.
 */
package schoolserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import static schoolserver.SchoolServer.*;

class AreaD extends AreaC {

    AreaD(SchoolServer s) {
        super(s);
    }

    static void register(SchoolServer s) {
        AreaD d = new AreaD(s);
        resolveSeed(s, "area-d");
        s.route("onlineExamTimetable.php", d::onlineExamTimetable);
        s.route("addAnswersheetPdf.php", r -> d.answerSheet(r, "pdf"));
        s.route("addAnswersheetImage.php", r -> d.answerSheet(r, "jpg"));
        s.route("onlineExamGeneralSettings.php", d::examSettings);
        s.route("startOnlineExam.php", d::startExam);
        s.route("onlineExamSections.php", d::sections);
        s.route("saveOnlineExamAnswer.php", d::saveAnswer);
        s.route("submitOnlineExam.php", d::submitExam);
        s.route("getOnlineExamOverallResult.php", d::overallResult);
        s.route("getOnlineExamSectionResult.php", d::sectionResult);
        s.route("getOnlineExamQAResult.php", d::questionResult);
        s.route("parentOnlineClasses.php", d::onlineClasses);
        s.route("studentOnlineClassAttendance.php", d::joinClass);
        s.route("onlineClassAttendance.php", d::classAttendance);
        s.route("digitalContent.php", d::digitalContent);
        s.route("subjectChapters.php", d::chapters);
        s.route("issueCategories.php", d::issueCategories);
        s.route("parentSupportTickets.php", d::tickets);
        s.route("raiseSupportTicket.php", d::raiseTicket);
        s.route("supportTicketDetails.php", d::ticketDetails);
        s.route("addSupportTicketComments.php", d::ticketComment);
        s.route("get-posts.php", d::posts);
        s.route("get-post-images.php", d::postImages);
        s.route("get-post-comments.php", d::postComments);
        s.route("add-post-comment.php", d::addPostComment);
        s.route("progressReport.php", d::progressReport);
    }

    JSONArray d(String key) throws Exception {
        return s.seed("area-d").getJSONArray(key);
    }

    static boolean between(String start, String end, long earlyMinutes) {
        LocalDateTime now = LocalDateTime.now();
        return !now.isBefore(dt(start).minusMinutes(earlyMinutes)) && !now.isAfter(dt(end));
    }

    static double round(double v) {
        return Math.round(v * 10) / 10.0;
    }

    // ---- online exams ----

    JSONObject exam(String id) throws Exception {
        JSONObject e = find(d("online_exams"), "online_exam_id", id);
        if (e == null) throw new Fail("Exam not found");
        return e;
    }

    JSONObject attempt(JSONObject e, JSONObject st) throws Exception {
        for (JSONObject a : items(d("attempts"))) if (same(a, e, "online_exam_id") && same(a, st, "student_id")) return a;
        return null;
    }

    String setting(String schoolId, String key) throws Exception {
        JSONObject o = s.seed("area-d").getJSONObject("settings").optJSONObject(schoolId);
        return o == null ? "0" : o.getString(key);
    }

    /** The attempt named by the request's ole_student_id. */
    JSONObject attempt(JSONObject r) throws Exception {
        JSONObject a = find(d("attempts"), "ole_student_id", req(r, "ole_student_id"));
        if (a == null || r.has("school_id") && !a.getString("school_id").equals(r.optString("school_id"))) throw new Fail("No results found");
        return a;
    }

    JSONObject onlineExamTimetable(JSONObject r) throws Exception {
        JSONObject st = student(r), out = new JSONObject();
        int n = 0;
        for (JSONObject e : sorted(items(d("online_exams")), "start", false)) {
            if (!same(e, st, "school_id", "class_id")) continue;
            LocalDateTime start = dt(e.getString("start")), end = dt(e.getString("end")), now = LocalDateTime.now();
            JSONObject a = attempt(e, st);
            String state;
            if (e.getString("type").equals("1")) {
                boolean sent = false;
                for (JSONObject sh : items(d("answer_sheets")))
                    sent |= same(sh, e, "online_exam_id") && same(sh, st, "student_id");
                state = sent ? "completed" : now.isAfter(end) ? "absent" : "start";
            } else if (a != null && a.getString("status").equals("completed")) state = "completed";
            else if (now.isBefore(start)) state = "start";
            else if (!now.isAfter(end)) state = a == null ? "start" : "started";
            else state = a == null ? "absent" : "incomplete";
            list(out, e.getString("exam_name")).put(copy(e, "online_exam_id", "subject_id", "notes", "question_paper")
                    .put("subject_name", subjectName(e)).put("exam_date", f(start, "dd-MM-yyyy"))
                    .put("date", f(start, "yyyy-MM-dd")).put("start_time", f(start, "H:mm")).put("end_time", f(end, "H:mm"))
                    .put("availabilty", now.isBefore(start) ? "hide" : "show").put("examsystem_type", e.getString("type"))
                    .put("student_exam_status", state).put("ole_student_id", a == null ? "" : "" + a.getInt("ole_student_id")));
            n++;
        }
        return ok().put("count", "" + n).put("images_path", url("d/exam")).put("time_table", out)
                .put("ole_overall_result", setting(st.getString("school_id"), "ole_overall_result"));
    }

    /** An answer sheet (PDF or photos) of an upload exam, taken only while the exam runs. */
    JSONObject answerSheet(JSONObject r, String ext) throws Exception {
        JSONObject st = student(r), e = exam(req(r, "online_exam_id"));
        if (!e.getString("type").equals("1") || !same(e, st, "class_id")) throw new Fail("Exam not found");
        if (r.has("subject_id") && !same(r, e, "subject_id")) throw new Fail("Invalid subject");
        if (LocalDateTime.now().isBefore(dt(e.getString("start")))) throw new Fail("The exam has not started");
        if (LocalDateTime.now().isAfter(dt(e.getString("end")))) throw new Fail("Exam time is over");
        JSONArray sheets = d("answer_sheets");
        int id = nextId(sheets, "id", 1);
        String files = saveAll("d/exam", "sheet-" + id, req(r, "files"), ext);
        sheets.put(copy(e, "online_exam_id", "subject_id").put("id", id).put("student_id", st.getString("student_id"))
                .put("school_id", st.getString("school_id")).put("files", files).put("uploaded", now()));
        return ok();
    }

    /** Questions, answered, correct, max marks and marks scored over the sections. */
    static int[] score(List<JSONObject> sections, JSONObject answers) throws Exception {
        int[] t = new int[5];
        for (JSONObject sec : sections)
            for (JSONObject q : items(sec.getJSONArray("questions"))) {
                String a = answers.optString("" + q.getInt("id"));
                int marks = q.optInt("marks", 1);
                t[0]++;
                t[3] += marks;
                if (a.isEmpty()) continue;
                t[1]++;
                if (a.equals("" + q.getInt("answer"))) {
                    t[2]++;
                    t[4] += marks;
                }
            }
        return t;
    }

    JSONObject examSettings(JSONObject r) throws Exception {
        JSONObject e = exam(req(r, "online_exam_id"));
        int[] t = score(items(e.getJSONArray("sections")), new JSONObject());
        return ok().put("online_exam_subject_details", new JSONObject().put("sections", e.getJSONArray("sections").length())
                .put("total_questions", t[0]).put("max_marks", t[3]).put("description", e.getString("description"))
                .put("subject_name", subjectName(e)).put("type_of_exam", e.getString("exam_name")));
    }

    /** Starts (or continues) the student's attempt while the exam runs. */
    JSONObject startExam(JSONObject r) throws Exception {
        JSONObject st = student(r), e = exam(req(r, "online_exam_id"));
        if (!same(e, st, "class_id")) throw new Fail("Exam not found");
        JSONObject a = attempt(e, st);
        if (a != null && a.getString("status").equals("completed")) throw new Fail("You have already submitted this exam");
        if (!between(e.getString("start"), e.getString("end"), 0)) throw new Fail("please check the timings");
        if (a == null) {
            JSONArray attempts = d("attempts");
            a = copy(st, "student_id", "school_id").put("ole_student_id", nextId(attempts, "ole_student_id", 9001))
                    .put("online_exam_id", e.getString("online_exam_id")).put("status", "started").put("started", now())
                    .put("answers", new JSONObject());
            attempts.put(a);
        }
        return ok().put("ole_student_id", a.getInt("ole_student_id"));
    }

    String image(JSONObject o) {
        return o.optString("image").isEmpty() ? "" : url("d/exam/" + o.optString("image"));
    }

    /** The attempt's sections with their questions, options and the answers saved so far. */
    JSONObject sections(JSONObject r) throws Exception {
        JSONObject a = attempt(r), e = exam(a.getString("online_exam_id")), answers = a.getJSONObject("answers");
        JSONArray out = new JSONArray();
        int number = 0;
        for (JSONObject sec : items(e.getJSONArray("sections"))) {
            JSONArray qs = new JSONArray();
            int answered = 0;
            for (JSONObject q : items(sec.getJSONArray("questions"))) {
                String chosen = answers.optString("" + q.getInt("id"));
                JSONArray options = new JSONArray(), texts = q.getJSONArray("options");
                for (int k = 1; k <= texts.length(); k++)
                    options.put(new JSONObject().put("option", texts.getString(k - 1)).put("value", "" + k)
                            .put("selected", chosen.equals("" + k) ? "yes" : "no"));
                if (!chosen.isEmpty()) answered++;
                qs.put(new JSONObject().put("question_id", "" + q.getInt("id")).put("question_number", "" + ++number)
                        .put("question", q.getString("question")).put("image_url", image(q))
                        .put("answered", chosen.isEmpty() ? "no" : "yes").put("options", options));
            }
            out.put(copy(sec, "title", "description").put("section_id", "" + sec.getInt("id")).put("image_url", image(sec))
                    .put("total_questions", "" + qs.length()).put("answered_count", "" + answered).put("questions", qs));
        }
        long left = Math.max(0, Duration.between(LocalDateTime.now(), dt(e.getString("end"))).getSeconds());
        return ok().put("exam_name", e.getString("exam_name")).put("subject_name", subjectName(e))
                .put("exam_status", a.getString("status")).put("end_time", f(e.getString("end"), "H:mm"))
                .put("remaining_seconds", left).put("sections", out);
    }

    /** Saves one answer (selected_option = the option's value, "" clears it) while the exam runs. */
    JSONObject saveAnswer(JSONObject r) throws Exception {
        JSONObject a = attempt(r), e = exam(a.getString("online_exam_id")), q = null;
        if (!a.getString("status").equals("started")) throw new Fail("The exam is already submitted");
        if (!between(e.getString("start"), e.getString("end"), 0)) throw new Fail("please check the timings");
        String id = req(r, "question_id"), option = r.optString("selected_option").trim();
        for (JSONObject sec : items(e.getJSONArray("sections"))) {
            JSONObject found = find(sec.getJSONArray("questions"), "id", id);
            if (found != null) q = found;
        }
        if (q == null) throw new Fail("Invalid question");
        if (option.isEmpty()) a.getJSONObject("answers").remove(id);
        else if (!option.matches("\\d+") || Integer.parseInt(option) < 1 || Integer.parseInt(option) > q.getJSONArray("options").length())
            throw new Fail("Invalid option");
        else a.getJSONObject("answers").put(id, option);
        return ok().put("answered_count", a.getJSONObject("answers").length());
    }

    JSONObject submitExam(JSONObject r) throws Exception {
        JSONObject a = attempt(r);
        if (a.getString("status").equals("completed")) throw new Fail("The exam is already submitted");
        a.put("status", "completed").put("submitted", now());
        return overallResult(r);
    }

    JSONObject overallResult(JSONObject r) throws Exception {
        JSONObject a = attempt(r), e = exam(a.getString("online_exam_id"));
        int[] t = score(items(e.getJSONArray("sections")), a.getJSONObject("answers"));
        return ok().put("overall_result", new JSONObject().put("sections", e.getJSONArray("sections").length())
                .put("no_of_questions", t[0]).put("answered", t[1]).put("correct_answers", t[2]).put("total_marks", "" + t[3])
                .put("student_marks", "" + t[4]).put("percentage", pct(t[4], t[3])))
                .put("ole_section_result", setting(a.getString("school_id"), "ole_section_result"));
    }

    JSONObject sectionResult(JSONObject r) throws Exception {
        JSONObject a = attempt(r), e = exam(a.getString("online_exam_id"));
        JSONArray out = new JSONArray();
        for (JSONObject sec : items(e.getJSONArray("sections"))) {
            int[] t = score(List.of(sec), a.getJSONObject("answers"));
            out.put(copy(sec, "id", "title").put("percentage", pct(t[4], t[3]))
                    .put("total_marks", "" + t[3]).put("student_marks", "" + t[4]).put("no_of_questions", t[0]).put("correct_answer", t[2]));
        }
        return ok().put("overall_section_result", out).put("ole_qa_result", setting(a.getString("school_id"), "ole_qa_result"));
    }

    /** The questions of one section with the student's and the right answers (images_path even on failure). */
    JSONObject questionResult(JSONObject r) throws Exception {
        String path = url("d/exam");
        JSONObject a = find(d("attempts"), "ole_student_id", r.optString("ole_student_id")), sec = null;
        if (a == null) return failed("No results found").put("images_path", path);
        for (JSONObject o : items(exam(a.getString("online_exam_id")).getJSONArray("sections")))
            if (("" + o.getInt("id")).equals(r.optString("ole_section_id"))) sec = o;
        if (sec == null) return failed("Section not found").put("images_path", path);
        JSONArray qs = new JSONArray();
        int number = 0;
        for (JSONObject q : items(sec.getJSONArray("questions"))) {
            String chosen = a.getJSONObject("answers").optString("" + q.getInt("id"));
            JSONArray options = new JSONArray(), texts = q.getJSONArray("options");
            for (int k = 1; k <= texts.length(); k++)
                options.put(new JSONObject().put("option", texts.getString(k - 1)).put("user_answer", chosen.equals("" + k) ? "selected" : "")
                        .put("correct_answer", q.getInt("answer") == k ? "selected" : ""));
            qs.put(copy(q, "question", "image").put("user_answer", chosen.isEmpty() ? "" : "selected")
                    .put("question_number", "" + ++number).put("options", options));
        }
        return ok().put("images_path", path).put("section_details", copy(sec, "title", "description", "image"))
                .put("questions", qs);
    }

    // ---- online classes ----

    JSONObject onlineClasses(JSONObject r) throws Exception {
        JSONObject st = student(r);
        JSONArray out = new JSONArray();
        for (JSONObject c : sorted(items(d("online_classes")), "start", false)) {
            if (!same(c, st, "school_id", "class_id")
                    || day(c.getString("end")).isBefore(LocalDate.now())) continue;
            out.put(classRow(c));
        }
        if (out.length() == 0) return new JSONObject().put("success", 4).put("status", "failed").put("message", "No classes");
        return new JSONObject().put("success", 1).put("status", "success").put("classes", out);
    }

    /** A class as the app's class list reads it; Join is open from 10 minutes before the start to the end. */
    JSONObject classRow(JSONObject c) throws Exception {
        return copy(c, "id", "online_class_id").put("subject_name", subjectName(c))
                .put("start_date", f(c.getString("start"), "dd-MM-yyyy")).put("start_time", f(c.getString("start"), "hh:mm a"))
                .put("end_time", f(c.getString("end"), "hh:mm a")).put("first_name", teacherName(c.getString("teacher_id")))
                .put("description", c.has("page") ? url(c.getString("page")) : c.getString("description"))
                .put("availability", between(c.getString("start"), c.getString("end"), 10) ? "true" : "false");
    }

    /** Joining a live class records the student's attendance (once per class). */
    JSONObject joinClass(JSONObject r) throws Exception {
        JSONObject st = student(r), c = find(d("online_classes"), "id", req(r, "details_id"));
        if (c == null || !same(c, st, "class_id")
                || !c.getString("online_class_id").equals(r.optString("online_id", c.getString("online_class_id"))))
            throw new Fail("Class not found");
        if (!between(c.getString("start"), c.getString("end"), 10)) throw new Fail("Class Not Available");
        JSONArray att = d("class_attendance");
        for (JSONObject o : items(att))
            if (o.getInt("details_id") == c.getInt("id") && same(o, st, "student_id")) return ok();
        att.put(new JSONObject().put("details_id", c.getInt("id")).put("online_class_id", c.getString("online_class_id"))
                .put("student_id", st.getString("student_id")).put("school_id", st.getString("school_id")).put("class_id", st.getString("class_id"))
                .put("attd_date", r.optString("attd_date", f(LocalDate.now(), "dd-MM-yyyy"))).put("join_time", now()));
        return ok();
    }

    /** The classes that the student joined (the records that joining makes), each on the date it was joined for. */
    JSONObject classAttendance(JSONObject r) throws Exception {
        JSONObject st = student(r);
        JSONArray out = new JSONArray();
        for (JSONObject o : items(d("class_attendance")))
            if (same(o, st, "student_id"))
                out.put(classRow(find(d("online_classes"), "id", o.getString("details_id"))).put("start_date", o.getString("attd_date")));
        return ok().put("attendance", out);
    }

    // ---- digital content ----

    JSONObject digitalContent(JSONObject r) throws Exception {
        JSONObject st = student(r);
        JSONArray out = new JSONArray(), subjects = new JSONArray();
        for (JSONObject c : items(d("digital_content"))) {
            if (!same(c, st, "school_id", "class_id")) continue;
            out.put(copy(c, "id", "category", "title", "files", "updated_by", "chapter_id", "video_type")
                    .put("master_class_subject_id", Integer.parseInt(c.getString("subject_id")))
                    .put("files", c.has("page") ? url(c.getString("page")) : c.getString("files")));
        }
        for (JSONObject o : subjectsOf(st))
            subjects.put(copy(o, "subject_name").put("master_class_subject_id", Integer.parseInt(o.getString("subject_id"))));
        return ok().put("vimeo_url", url("d/vimeo.html?v=")).put("images_path", url("d/content"))
                .put("digital_content", out).put("subjects", subjects);
    }

    JSONObject chapters(JSONObject r) throws Exception {
        JSONArray out = new JSONArray();
        r.put("subject_id", req(r, "master_class_subject_id"));
        for (JSONObject c : scoped(d("chapters"), r, "school_id", "subject_id"))
            out.put(copy(c, "chapter_name").put("id", "" + c.getInt("id")));
        return ok().put("chapters", out);
    }

    // ---- support tickets ----

    JSONObject issueCategories(JSONObject r) throws Exception {
        req(r, "school_id");
        JSONArray out = new JSONArray();
        for (JSONObject c : scoped(d("issue_categories"), r, "school_id"))
            out.put(copy(c, "category_name", "id"));
        return ok().put("category_details", out);
    }

    /** The ticket named by parent_support_query_id, which must be the user's (student's). */
    JSONObject ticket(JSONObject r) throws Exception {
        JSONObject t = find(d("tickets"), "id", req(r, "parent_support_query_id"));
        if (t == null || !t.getString("school_id").equals(r.optString("school_id")) || !t.getString("student_id").equals(r.optString("user_id")))
            throw new Fail("Ticket not found");
        return t;
    }

    JSONObject tickets(JSONObject r) throws Exception {
        JSONObject st = student(r);
        String status = r.optString("status", "2");
        JSONArray out = new JSONArray();
        for (JSONObject t : sorted(items(d("tickets")), "created", true)) {
            if (!same(t, st, "student_id") || !t.getString("status").equals(status)) continue;
            JSONObject c = find(d("issue_categories"), "id", t.getString("category_id"));
            out.put(copy(t, "description", "status", "student_id", "feedback", "upload_file").put("id", "" + t.getInt("id"))
                    .put("reference_id", String.format("TKT%05d", t.getInt("id"))).put("support_category_id", t.getString("category_id"))
                    .put("first_name", st.getString("first_name"))
                    .put("class_name", className(st.getString("class_id"))).put("custom_date", f(t.getString("created"), "dd-MM-yyyy hh:mm a"))
                    .put("category_name", c.getString("category_name")).put("image", "student.png"));
        }
        if (out.length() == 0) throw new Fail("No tickets found");
        return ok().put("images_path", url("d/support")).put("support_queries", out);
    }

    JSONObject raiseTicket(JSONObject r) throws Exception {
        JSONObject st = student(r), c = find(d("issue_categories"), "id", r.optString("id"));
        if (c == null || !same(c, st, "school_id")) throw new Fail("Select Type of Issue");
        if (r.optString("description").trim().isEmpty()) throw new Fail("Please describe the issue");
        JSONArray tickets = d("tickets");
        int id = nextId(tickets, "id", 1);
        String files = r.optString("upload_file").trim().isEmpty() ? "" : saveAll("d/support", "up-" + id, r.getString("upload_file"), "jpg");
        tickets.put(new JSONObject().put("id", id).put("school_id", st.getString("school_id")).put("student_id", st.getString("student_id"))
                .put("category_id", c.getString("id")).put("description", r.getString("description").trim()).put("status", "2")
                .put("created", now()).put("upload_file", files).put("feedback", "").put("comments", new JSONArray()));
        return ok().put("id", id);
    }

    JSONObject ticketDetails(JSONObject r) throws Exception {
        JSONObject t = ticket(r), st = student(new JSONObject().put("student_id", t.getString("student_id")));
        JSONObject c = find(d("issue_categories"), "id", t.getString("category_id"));
        JSONArray comments = new JSONArray();
        for (JSONObject o : items(t.getJSONArray("comments")))
            comments.put(copy(o, "first_name", "comments").put("custom_date", f(o.getString("created"), "dd-MM-yyyy hh:mm a")));
        return ok().put("images_path", url("d/support")).put("ticket_details", copy(t, "description", "status", "upload_file")
                        .put("student_name", st.getString("first_name") + " " + st.getString("last_name"))
                        .put("class_name", className(st.getString("class_id"))).put("custom_date", f(t.getString("created"), "dd-MM-yyyy hh:mm a"))
                        .put("category_name", c.getString("category_name")).put("student_pic", "/student.png"))
                .put("assigned_employees", new JSONArray().put(copy(c, "role_name").put("first_name", c.getString("employee"))))
                .put("comments", comments);
    }

    /** A comment (status "2") or a closing comment (status "3") on an open ticket. */
    JSONObject ticketComment(JSONObject r) throws Exception {
        JSONObject t = ticket(r), st = student(new JSONObject().put("student_id", t.getString("student_id")));
        String text = r.optString("comments").trim();
        if (text.isEmpty()) throw new Fail("Please add Comments");
        if (t.getString("status").equals("3")) throw new Fail("Ticket is already closed");
        t.getJSONArray("comments").put(new JSONObject().put("first_name", parentName(st)).put("comments", text).put("created", now()));
        if (r.optString("status").equals("3")) t.put("status", "3").put("feedback", text);
        return ok();
    }

    // ---- showcase ----

    JSONObject post(JSONObject r) throws Exception {
        JSONObject p = find(d("posts"), "id", req(r, "post_id"));
        if (p == null || !p.getString("school_id").equals(r.optString("school_id"))) throw new Fail("Post not found");
        return p;
    }

    JSONObject posts(JSONObject r) throws Exception {
        req(r, "school_id");
        JSONArray out = new JSONArray();
        for (JSONObject p : sorted(scoped(d("posts"), r, "school_id"), "created", true)) {
            if (dt(p.getString("created")).isAfter(LocalDateTime.now())) continue;
            int comments = 0;
            for (JSONObject c : items(d("post_comments"))) if (c.getInt("post_id") == p.getInt("id")) comments++;
            out.put(copy(p, "title", "category", "files").put("id", "" + p.getInt("id")).put("video_id", p.optString("video_id"))
                    .put("thumbnail", url("d/showcase/" + p.getString("files").split(",")[0]))
                    .put("created_date", f(p.getString("created"), "dd-MM-yyyy hh:mm a")).put("comments_count", comments));
        }
        return ok().put("count", out.length()).put("images_path", url("d/showcase")).put("posts", out);
    }

    JSONObject postImages(JSONObject r) throws Exception {
        return ok().put("images_path", url("d/showcase")).put("images", new JSONArray(post(r).getString("files").split(",")));
    }

    JSONObject postComments(JSONObject r) throws Exception {
        JSONObject p = post(r);
        JSONArray out = new JSONArray();
        for (JSONObject c : items(d("post_comments")))
            if (c.getInt("post_id") == p.getInt("id"))
                out.put(copy(c, "first_name", "comments").put("custom_date", f(c.getString("created"), "dd-MM-yyyy hh:mm a")));
        return ok().put("count", out.length()).put("comments", out);
    }

    JSONObject addPostComment(JSONObject r) throws Exception {
        JSONObject p = post(r), st = student(r);
        String text = r.optString("comments").trim();
        if (text.isEmpty()) throw new Fail("Please add Comments");
        d("post_comments").put(new JSONObject().put("post_id", p.getInt("id")).put("school_id", p.getString("school_id"))
                .put("student_id", st.getString("student_id")).put("first_name", parentName(st)).put("comments", text).put("created", now()));
        return ok();
    }

    // ---- progress report ----

    /** The student's report cards (files) and, per exam, each subject's percentage with the class average and top score: the graph's data. */
    JSONObject progressReport(JSONObject r) throws Exception {
        JSONObject st;
        if (r.has("reg_id")) {
            st = find(school("students"), "student_reg_id", r.getString("reg_id"));
            // the app's GraphView sends the stored upwd: the password (user-name login) or the date of birth (mobile login)
            if (st == null || !st.getString("password").equals(r.optString("password")) && !st.getString("dob").equals(r.optString("password")))
                throw new Fail("Invalid login");
        } else st = student(r);
        JSONObject graph = new JSONObject();
        for (JSONObject x : items(d("report_exams"))) {
            JSONObject mine = null;
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject m : items(d("marks")))
                if (same(m, x, "exam_id")) {
                    rows.add(m);
                    if (same(m, st, "student_id")) mine = m;
                }
            if (mine == null || !same(x, st, "class_id")) continue;
            int max = x.getInt("max_marks");
            JSONArray bars = new JSONArray();
            for (JSONObject sub : subjectsOf(st)) {
                String id = sub.getString("subject_id");
                if (!mine.has(id)) continue;
                int top = 0, n = 0;
                double sum = 0;
                for (JSONObject row : rows)
                    if (row.has(id)) {
                        sum += row.getInt(id);
                        top = Math.max(top, row.getInt(id));
                        n++;
                    }
                bars.put(new JSONObject().put("subject_name", sub.getString("subject_name")).put("percentage", round(100.0 * mine.getInt(id) / max))
                        .put("avgScore", round(100.0 * sum / n / max)).put("topScore", round(100.0 * top / max)));
            }
            graph.put(x.getString("exam_name"), bars);
        }
        JSONArray reports = new JSONArray();
        for (JSONObject c : items(d("report_cards")))
            if (same(c, st, "student_id"))
                reports.put(copy(c, "title").put("file_url", url(c.getString("page"))).put("file_name", c.getString("page").replaceAll(".*/", "")));
        return ok().put("reports", reports).put("exam_marks", graph);
    }
}
