/*
 * Stand-in school server, area B: fees (terms, dues, the fee lock, payments recorded as the
 * gateway answers them, invoices and receipts), the school store (categories, products, cart,
 * orders), appointments with teachers' slots, the school bus, the food menu and the school's
 * details and social links. Data: area-b.json, with the entities of school.json.
 */
package schoolserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import static schoolserver.AreaA.MANDATORY;
import static schoolserver.AreaA.copy;
import static schoolserver.AreaA.each;
import static schoolserver.AreaA.file;
import static schoolserver.AreaA.missing;
import static schoolserver.AreaA.now;
import static schoolserver.AreaA.obj;
import static schoolserver.AreaA.school;
import static schoolserver.AreaA.str;
import static schoolserver.AreaA.studentOf;
import static schoolserver.SchoolServer.failed;
import static schoolserver.SchoolServer.find;
import static schoolserver.SchoolServer.list;
import static schoolserver.SchoolServer.ok;
import static schoolserver.SchoolServer.today;

final class AreaB {

    static void register(SchoolServer s) {
        JSONObject db = s.seed("school");
        JSONObject b = s.seed("area-b");
        try {
            dates(b, "fee_terms", "due_days", "term_date");
            dates(b, "invoices", "payment_days", "payment_date");
            dates(b, "appointments", "date_days", "date");
            dates(b, "menu_posts", "date_days", "date");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        s.counter("33", (sid, id, since) -> {
            int n = 0;
            for (JSONObject t : terms(b, id, null)) if (balance(b, t) > 0 && days(t) <= 0) n++;
            return n;
        });
        s.counter("60", (sid, id, since) -> {
            int n = 0;
            for (JSONObject a : each(b.getJSONArray("appointments"))) if (a.getString("user_id").equals(id) && a.getInt("status") == 1) n++;
            return n;
        });
        s.counter("52", (sid, id, since) -> cart(b, sid, id).length());

        // ---- fees ----

        s.route("get-academic-years.php", req -> school(db, str(req, "school_id")) == null ? failed("School not found")
                : ok().put("academicYears", b.getJSONArray("academic_years")));

        s.route("get-fee-details.php", req -> {
            if (missing(req, "school_id", "student_id", "academic_year")) return failed(MANDATORY);
            JSONArray out = new JSONArray();
            for (JSONObject t : terms(b, str(req, "student_id"), str(req, "academic_year"))) {
                int bal = balance(b, t);
                out.put(row(b, t).put("discount", bal > 0 && days(t) > 0 ? t.optInt("discount") : 0));
            }
            return ok().put("gateway_details", gateway(b, str(req, "school_id"))).put("feeDetails", out);
        });

        s.route("feeDues.php", req -> {
            if (missing(req, "school_id", "student_id")) return failed(MANDATORY);
            JSONArray out = new JSONArray();
            for (JSONObject t : terms(b, str(req, "student_id"), null)) {
                if (balance(b, t) > 0) out.put(row(b, t).put("last_date", days(t)));
            }
            return ok().put("feeDetails", out);
        });

        s.route("customFeeDetails.php", req -> {
            if (missing(req, "school_id", "student_id", "academic_year")) return failed(MANDATORY);
            JSONObject app = new JSONObject(), byHead = new JSONObject(), byTerm = new JSONObject(), monthly = new JSONObject();
            List<String> ids = new ArrayList<>(), dues = new ArrayList<>();
            for (JSONObject t : terms(b, str(req, "student_id"), str(req, "academic_year"))) {
                if (t.getString("fee_head").equals("Mobile App Usage")) {
                    app = row(b, t).put("total_fee", t.getInt("total_fee"));
                } else {
                    list(byHead, t.getString("fee_head")).put(row(b, t));
                    list(byTerm, t.getString("term_name")).put(row(b, t));
                }
                if (t.optBoolean("monthly")) { // the year's months, paid at once: the unpaid ones' ids and balances
                    int bal = balance(b, t);
                    monthly.put("fee_head", t.get("fee_head")).put("total_fee", monthly.optInt("total_fee") + t.getInt("total_fee"))
                            .put("total_balance", monthly.optInt("total_balance") + bal);
                    if (bal > 0) {
                        ids.add(t.getString("fee_dts_id"));
                        dues.add(String.valueOf(bal));
                    }
                }
            }
            if (monthly.length() > 0) monthly.put("fee_dts_id", String.join(",", ids)).put("balance", String.join(",", dues));
            return ok().put("MobileAppUsage", app).put("MonthlyFeeFullPayment", monthly)
                    .put("gateway_details", gateway(b, str(req, "school_id"))).put("feeDetails", byHead).put("termwiseFeeDetails", byTerm);
        });

        s.route("feeBankUrlPayments.php", req -> {
            JSONObject st = studentOf(db, req);
            if (st == null) return failed("Student not found");
            String ref = st.getString("school_id") + st.getString("student_reg_id");
            return ok().put("student_details", obj("student_id", st.get("student_id"), "bank_reference_number", ref,
                    "pg_url", file(s, "pages/pay.html?ref=" + ref)));
        });

        s.route("paymentRequest.php", req -> {
            JSONObject st = studentOf(db, req);
            if (st == null || missing(req, "fee_dts_id", "amounts", "mer_txn")) return obj("status", 0, "message", MANDATORY);
            for (String id : str(req, "fee_dts_id").split(",")) {
                JSONObject t = find(b.getJSONArray("fee_terms"), "fee_dts_id", id.trim());
                if (t == null || !t.getString("student_id").equals(st.getString("student_id")) || balance(b, t) <= 0) {
                    return obj("status", 0, "message", "Fee " + id + " is not due");
                }
            }
            JSONObject tx = copy(req, transaction(b, req, "fee"), "fee_dts_id", "discount_amounts");
            JSONObject pa = find(db.getJSONArray("parents"), "parent_id", st.getString("parent_id"));
            return obj("status", 1, "transaction_id", tx.get("transaction_id"), "mer_txn", tx.get("mer_txn"),
                    "residence_phone", st.optString("residence_phone"), "parent_email", pa.optString("parent_email"));
        });

        s.route("paymentResponse.php", req -> {
            JSONObject tx = find(b.getJSONArray("transactions"), "transaction_id", str(req, "transaction_id"));
            if (tx == null || !tx.getString("kind").equals("fee")) return obj("status", 0, "message", "Transaction not found");
            if (!close(tx, req)) return obj("status", 0, "message", "Transaction failed / Cancelled");
            String[] ids = tx.getString("fee_dts_id").split(","), amounts = tx.getString("amounts").split(",");
            String[] off = tx.optString("discount_amounts").split(",");
            JSONArray items = new JSONArray();
            for (int i = 0; i < ids.length; i++) {
                int d = i < off.length && off[i].trim().matches("\\d+") ? Integer.parseInt(off[i].trim()) : 0;
                items.put(obj("fee_dts_id", ids[i].trim(), "fee", (int) Double.parseDouble(amounts[i].trim()) + d));
            }
            JSONArray invs = b.getJSONArray("invoices");
            String no = String.valueOf(7001 + invs.length());
            invs.put(copy(tx, obj("invoice_id", no, "school_invoice_id", "ONL-" + no, "payment_date", today().toString(),
                    "created_time", now().substring(11), "payment_mode", "ONLINE", "items", items,
                    "transaction_id", str(req, "mmp_txn").isEmpty() ? tx.get("transaction_id") : str(req, "mmp_txn")),
                    "school_id", "student_id"));
            tx.put("invoice_id", no);
            return obj("status", 1, "invoice_id", no);
        });

        s.route("getTransactions.php", req -> {
            JSONArray out = new JSONArray();
            for (String m : str(req, "transaction_ids").split(",")) {
                JSONObject tx = find(b.getJSONArray("transactions"), "mer_txn", m.trim());
                if (tx == null || !tx.getString("student_id").equals(str(req, "student_id"))) continue;
                out.put(copy(tx, obj("payment_status", tx.get("status"), "invoice_id", tx.optString("invoice_id", "null")),
                        "mer_txn", "transaction_id"));
            }
            return obj("status", "1", "transactions", out);
        });

        s.route("invoiceDetails.php", req -> {
            JSONObject inv = find(b.getJSONArray("invoices"), "invoice_id", str(req, "invoice_id"));
            if (inv == null) inv = find(b.getJSONArray("invoices"), "school_invoice_id", str(req, "invoice_id"));
            if (inv == null || !inv.getString("school_id").equals(str(req, "school_id"))) return obj("status", "0", "message", "Invoice not found");
            JSONArray out = new JSONArray();
            for (JSONObject it : each(inv.getJSONArray("items"))) {
                JSONObject t = find(b.getJSONArray("fee_terms"), "fee_dts_id", it.getString("fee_dts_id"));
                out.put(copy(t, obj("fee", String.valueOf(it.getInt("fee"))), "fee_head", "term_name"));
            }
            return obj("status", "1", "download_pdf_url", file(s, "pdf/receipt.pdf?invoice_id=" + inv.get("invoice_id")),
                    "invoice", copy(inv, obj("total_amount", String.valueOf(total(inv))),
                            "invoice_id", "payment_date", "payment_mode", "transaction_id", "created_time"),
                    "invoice_details", out);
        });

        s.route("studentCollectionHistory.php", req -> {
            JSONObject st = studentOf(db, req);
            if (st == null) return obj("status", "0", "message", "Student not found");
            JSONArray invs = b.getJSONArray("invoices"), out = new JSONArray();
            for (int i = invs.length() - 1; i >= 0; i--) {
                JSONObject inv = invs.getJSONObject(i);
                if (!inv.getString("student_id").equals(st.getString("student_id"))) continue;
                out.put(copy(inv, obj("first_name", st.get("first_name"), "total_amount", String.valueOf(total(inv))),
                        "school_invoice_id", "payment_date", "invoice_id"));
            }
            return obj("status", "1", "download_pdf_url", file(s, "pdf/receipt.pdf?invoice_id="), "collection_details", out);
        });

        // ---- store ----

        s.route("getproductcategories.php", req -> {
            JSONArray out = new JSONArray();
            for (JSONObject c : each(b.getJSONArray("product_categories"))) if (c.getString("school_id").equals(str(req, "school_id"))) out.put(c);
            return ok().put("product_categories", out);
        });

        s.route("getproducts.php", req -> {
            JSONArray out = new JSONArray();
            for (JSONObject p : each(b.getJSONArray("products"))) {
                if (p.getString("school_id").equals(str(req, "school_id"))
                        && p.getString("product_category_id").equals(str(req, "product_category_id"))) out.put(product(p));
            }
            return ok().put("gateway_details", gateway(b, str(req, "school_id"))).put("products", out);
        });

        s.route("getProduct.php", req -> {
            JSONObject p = find(b.getJSONArray("products"), "id", str(req, "product_id"));
            if (p == null || !p.getString("school_id").equals(str(req, "school_id"))) return failed("Product not found");
            return ok().put("product", product(p));
        });

        s.route("addProducttoCart.php", req -> {
            if (missing(req, "school_id", "student_id", "product_id", "product_attribute_id", "quantity")) return failed(MANDATORY);
            JSONObject p = find(b.getJSONArray("products"), "id", str(req, "product_id"));
            JSONObject a = p == null ? null : find(p.getJSONArray("attributes"), "attribute_id", str(req, "product_attribute_id"));
            if (a == null || !p.getString("school_id").equals(str(req, "school_id"))) return failed("Product not found");
            int q = Integer.parseInt(str(req, "quantity"));
            if (q <= 0) return failed("Quantity must be at least 1");
            JSONArray all = list(b, "cart");
            JSONObject item = null;
            for (JSONObject c : each(all)) {
                if (c.getString("student_id").equals(str(req, "student_id")) && c.getString("product_attribute_id").equals(str(req, "product_attribute_id"))) item = c;
            }
            if (item == null) {
                all.put(item = copy(req, obj("id", nextId(all, "id", 1), "quantity", 0),
                        "school_id", "student_id", "product_id", "product_attribute_id"));
            }
            item.put("quantity", item.getInt("quantity") + q).put("added", now());
            return ok().put("cart_product_id", String.valueOf(item.get("id")));
        });

        s.route("getCartProducts.php", req -> {
            JSONArray items = cart(b, str(req, "school_id"), str(req, "student_id"));
            return items.length() == 0 ? ok().put("message", "Cart is empty") : ok().put("cart_products", items);
        });

        s.route("clearCartProducts.php", req -> {
            if (missing(req, "school_id", "student_id")) return failed(MANDATORY);
            JSONArray all = list(b, "cart");
            int removed = 0;
            for (int i = all.length() - 1; i >= 0; i--) {
                JSONObject c = all.getJSONObject(i);
                if (c.getString("school_id").equals(str(req, "school_id")) && c.getString("student_id").equals(str(req, "student_id"))
                        && (str(req, "product_id").isEmpty() || c.getString("product_id").equals(str(req, "product_id")))) {
                    all.remove(i);
                    removed++;
                }
            }
            return ok().put("removed", removed);
        });

        s.route("orderPaymentRequest.php", req -> {
            JSONArray items = cart(b, str(req, "school_id"), str(req, "student_id"));
            if (items.length() == 0 || missing(req, "mer_txn")) return obj("status", "0", "message", "Cart is empty");
            JSONObject tx = transaction(b, req, "order").put("items", items);
            list(b, "orders").put(copy(tx, obj("order_id", tx.get("transaction_id"), "status", "pending"), "school_id", "student_id", "items", "amt"));
            return obj("status", 1, "transaction_id", tx.get("transaction_id"), "mer_txn", tx.get("mer_txn"));
        });

        s.route("orderPaymentResponse.php", req -> {
            JSONObject tx = find(b.getJSONArray("transactions"), "transaction_id", str(req, "transaction_id"));
            if (tx == null || !tx.getString("kind").equals("order")) return obj("status", 0, "message", "Transaction not found");
            boolean paid = close(tx, req);
            find(b.getJSONArray("orders"), "order_id", tx.getString("transaction_id")).put("status", paid ? "paid" : "failed");
            JSONArray all = list(b, "cart");
            for (int i = all.length() - 1; paid && i >= 0; i--) {
                if (all.getJSONObject(i).getString("student_id").equals(tx.getString("student_id"))) all.remove(i);
            }
            return obj("status", paid ? 1 : 0, "message", paid ? "Order placed" : "Payment failed");
        });

        // ---- appointments ----

        s.route("myAppointments.php", req -> {
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject a : each(b.getJSONArray("appointments"))) {
                if (a.getString("school_id").equals(str(req, "school_id")) && a.getString("user_id").equals(str(req, "user_id"))) mine.add(a);
            }
            mine.sort((x, y) -> (y.optString("date") + y.optString("time")).compareTo(x.optString("date") + x.optString("time")));
            JSONArray out = new JSONArray();
            for (JSONObject a : mine) {
                JSONObject t = find(db.getJSONArray("teachers"), "teacher_id", a.getString("employee_id"));
                out.put(new JSONObject(a.toString()).put("first_name", t == null ? "" : t.getString("name")));
            }
            return (out.length() == 0 ? failed("No appointments") : ok()).put("count", out.length()).put("myAppointments", out);
        });

        s.route("employeesBySlots.php", req -> {
            JSONArray out = new JSONArray();
            for (JSONObject t : each(db.getJSONArray("teachers"))) {
                if (!t.getString("school_id").equals(str(req, "school_id"))
                        || find(b.getJSONArray("slots"), "employee_id", t.getString("teacher_id")) == null) continue;
                out.put(obj("employee_id", t.get("teacher_id"), "emp_reg_id", "EMP-" + t.get("teacher_id"),
                        "first_name", t.get("name"), "role_id", role(b, t), "role_name", t.get("designation")));
            }
            return ok().put("employees", out);
        });

        s.route("employeeSlots.php", req -> {
            if (missing(req, "school_id", "date", "employee_id")) return failed(MANDATORY).put("count", 0);
            JSONObject t = find(db.getJSONArray("teachers"), "teacher_id", str(req, "employee_id"));
            if (t == null || !t.getString("school_id").equals(str(req, "school_id"))) return failed("Teacher not found").put("count", 0);
            LocalDate date = LocalDate.parse(str(req, "date"));
            JSONArray out = new JSONArray();
            for (JSONObject sl : each(b.getJSONArray("slots"))) {
                if (!sl.getString("employee_id").equals(t.getString("teacher_id")) || !onDay(sl, date)) continue;
                out.put(copy(sl, obj("day", date.getDayOfWeek().getValue(), "role_id", role(b, t),
                        "slot_status", date.isBefore(today()) ? "closed" : booked(b, sl, date) ? "booked" : "open"), "id", "employee_id", "time"));
            }
            return ok().put("count", out.length()).put("employees", out);
        });

        s.route("saveAppointment.php", req -> {
            if (missing(req, "school_id", "date", "employee_id", "employee_slot_id", "user_id", "agenda")) return failed(MANDATORY);
            JSONObject sl = find(b.getJSONArray("slots"), "id", str(req, "employee_slot_id"));
            LocalDate date = LocalDate.parse(str(req, "date"));
            if (sl == null || !sl.getString("employee_id").equals(str(req, "employee_id")) || !onDay(sl, date)) {
                return failed("Slot not available on this date");
            }
            if (date.isBefore(today()) || booked(b, sl, date)) return failed("Slot already booked");
            JSONArray all = b.getJSONArray("appointments");
            all.put(copy(req, obj("id", String.valueOf(nextId(all, "id", 901)), "date", date.toString(), "time", sl.get("time"),
                    "status", 1, "cancel_reason", "", "employee_feed_back", "", "user_feed_back", "", "created", now(), "reason", ""),
                    "school_id", "employee_id", "employee_slot_id", "user_id", "user_type", "agenda", "reason"));
            return ok();
        });

        s.route("completeAppointment.php", req -> {
            JSONObject a = find(b.getJSONArray("appointments"), "id", str(req, "employee_appointment_id"));
            if (a == null || !a.getString("school_id").equals(str(req, "school_id"))) return failed("Appointment not found");
            if (a.getInt("status") == 3) return failed("Appointment was cancelled");
            a.put("status", 2).put("user_feed_back", str(req, "user_feed_back")).put("updated", now());
            return ok();
        });

        s.route("cancelAppointment.php", req -> {
            JSONObject a = find(b.getJSONArray("appointments"), "id", str(req, "employee_appointment_id"));
            if (a == null || !a.getString("school_id").equals(str(req, "school_id"))) return failed("Appointment not found");
            if (a.getInt("status") != 1) return failed("Only a pending appointment can be cancelled");
            copy(req, a.put("status", 3).put("updated", now()), "cancel_reason", "canceled_by");
            return ok();
        });

        // ---- bus, menu, school details ----

        s.route("trackTrip.php", req -> {
            for (JSONObject t : each(b.getJSONArray("trips"))) {
                if (!t.getString("school_id").equals(str(req, "schoolId"))
                        || !t.getJSONArray("student_ids").toString().contains("\"" + str(req, "studentId") + "\"")) continue;
                if (!t.getBoolean("running")) return obj("status", "2", "message", "Bus has not started yet");
                JSONArray route = t.getJSONArray("route"), at = route.getJSONArray(t.getInt("poll") % route.length());
                t.put("poll", t.getInt("poll") + 1);
                return copy(t, obj("status", "1", "vehicleNumber", t.get("vehicle_number"), "latitude", String.valueOf(at.getDouble(0)),
                        "longitude", String.valueOf(at.getDouble(1))), "trip_id", "vehicle_type", "transport_account_id");
            }
            return obj("status", "0", "message", "Transport is not opted");
        });

        s.route("uploads.php", req -> {
            List<JSONObject> posts = new ArrayList<>();
            for (JSONObject p : each(b.getJSONArray("menu_posts"))) {
                if (p.getString("school_id").equals(str(req, "school_id"))
                        && (p.getString("class_id").isEmpty() || p.getString("class_id").equals(str(req, "class_id")))
                        && !LocalDate.parse(p.getString("date")).isAfter(today())) posts.add(p);
            }
            if (posts.isEmpty()) return failed("No menu uploaded");
            posts.sort((x, y) -> y.optString("date").compareTo(x.optString("date")));
            JSONArray out = new JSONArray();
            for (JSONObject p : posts) out.put(copy(p, new JSONObject(), "uploads", "title", "date"));
            return ok().put("images_path", file(s, "images/menu")).put("posts", out);
        });

        s.route("schoolDetails.php", req -> {
            JSONObject sc = school(db, str(req, "school_id"));
            if (sc == null) return obj("status", "0", "message", "School not found");
            JSONObject d = copy(sc, new JSONObject(), "school_id", "school_name", "school_tel", "email", "address", "app_version",
                    "app_update_status", "app_force_update_status", "banner_images");
            JSONObject social = b.getJSONObject("social").optJSONObject(sc.getString("school_id"));
            for (String k : new String[]{"facebook", "youtube", "twitter", "instagram", "whatsapp"}) {
                String v = social == null ? "" : social.optString(k);
                d.put(k, v.isEmpty() || k.equals("whatsapp") || v.startsWith("http") ? v : file(s, v));
            }
            JSONArray images = new JSONArray();
            if (sc.isNull("banner_images")) images.put(file(s, "images/banners/banner3.png"));
            return obj("status", "1", "image_url", file(s, "images/banners/"), "images", images, "schoolDetails", d);
        });
    }

    // ---- fees (AreaA's dashboard uses overdue and reminder) ----

    /** True while one of the student's fee terms is unpaid on or after its due date: the fee lock. */
    static boolean overdue(SchoolServer s, String studentId) throws Exception {
        JSONObject b = s.seed("area-b");
        for (JSONObject t : terms(b, studentId, null)) if (balance(b, t) > 0 && days(t) <= 0) return true;
        return false;
    }

    /** True when an unpaid term is due within the reminder days (or overdue). */
    static boolean reminder(SchoolServer s, String studentId) throws Exception {
        JSONObject b = s.seed("area-b");
        for (JSONObject t : terms(b, studentId, null)) if (balance(b, t) > 0 && days(t) <= b.getInt("reminder_days")) return true;
        return false;
    }

    private static List<JSONObject> terms(JSONObject b, String studentId, String year) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : each(b.getJSONArray("fee_terms"))) {
            if (t.getString("student_id").equals(studentId) && (year == null || t.getString("academic_year").equals(year))) out.add(t);
        }
        out.sort((x, y) -> x.optString("term_date").compareTo(y.optString("term_date")));
        return out;
    }

    /** A term as the fee screens read it. */
    private static JSONObject row(JSONObject b, JSONObject t) throws Exception {
        return copy(t, obj("total_fee", String.valueOf(t.getInt("total_fee")), "balance", balance(b, t)),
                "fee_dts_id", "fee_head", "term_name", "term_date");
    }

    /** A term's total less what the invoices paid against it. */
    private static int balance(JSONObject b, JSONObject term) throws Exception {
        int paid = 0;
        for (JSONObject inv : each(b.getJSONArray("invoices"))) {
            for (JSONObject it : each(inv.getJSONArray("items"))) {
                if (it.getString("fee_dts_id").equals(term.getString("fee_dts_id"))) paid += it.getInt("fee");
            }
        }
        return Math.max(0, term.getInt("total_fee") - paid);
    }

    /** Days from today to the term's due date: positive = due in, negative = overdue. */
    private static int days(JSONObject term) throws Exception {
        return (int) ChronoUnit.DAYS.between(today(), LocalDate.parse(term.getString("term_date")));
    }

    private static int total(JSONObject inv) throws Exception {
        int sum = 0;
        for (JSONObject it : each(inv.getJSONArray("items"))) sum += it.getInt("fee");
        return sum;
    }

    private static Object gateway(JSONObject b, String schoolId) {
        JSONObject g = b.optJSONObject("gateway").optJSONObject(schoolId);
        return g == null ? Boolean.FALSE : g;
    }

    /** A pending payment, which the gateway's answer closes (paymentResponse / orderPaymentResponse). */
    private static JSONObject transaction(JSONObject b, JSONObject req, String kind) throws Exception {
        JSONArray all = b.getJSONArray("transactions");
        JSONObject tx = copy(req, obj("transaction_id", String.valueOf(nextId(all, "transaction_id", 880001)), "kind", kind,
                "status", "pending", "created", now()), "mer_txn", "school_id", "student_id", "amt", "amounts");
        all.put(tx);
        return tx;
    }

    /** Records the gateway's answer on a pending transaction; true when it says paid (f_code "Ok"). */
    private static boolean close(JSONObject tx, JSONObject req) throws Exception {
        if (!tx.getString("status").equals("pending")) return false;
        boolean paid = str(req, "f_code").equalsIgnoreCase("Ok");
        copy(req, tx.put("status", paid ? "success" : "removed").put("closed", now()), "f_code", "bank_txn", "mmp_txn");
        return paid;
    }

    private static long nextId(JSONArray all, String key, long first) {
        long max = first - 1;
        for (int i = 0; i < all.length(); i++) max = Math.max(max, all.optJSONObject(i).optLong(key));
        return max + 1;
    }

    private static JSONArray cart(JSONObject b, String schoolId, String studentId) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject c : each(list(b, "cart"))) {
            if (!c.getString("school_id").equals(schoolId) || !c.getString("student_id").equals(studentId)) continue;
            JSONObject p = find(b.getJSONArray("products"), "id", c.getString("product_id"));
            JSONObject a = find(p.getJSONArray("attributes"), "attribute_id", c.getString("product_attribute_id"));
            out.put(copy(p, obj("id", c.getLong("id"), "attribute", a.get("attribute"), "product_attribute_id", a.get("attribute_id"),
                    "product_id", p.get("id"), "quantity", String.valueOf(c.getInt("quantity")),
                    "amount", String.valueOf(Integer.parseInt(a.getString("price")) * c.getInt("quantity"))),
                    "product_name", "school_id", "image"));
        }
        return out;
    }

    private static JSONObject product(JSONObject p) throws Exception {
        JSONArray attrs = new JSONArray();
        int min = Integer.MAX_VALUE;
        for (JSONObject a : each(p.getJSONArray("attributes"))) {
            min = Math.min(min, Integer.parseInt(a.getString("price")));
            attrs.put(new JSONObject(a.toString()).put("school_id", p.get("school_id")).put("product_id", p.get("id"))
                    .put("status", "1").put("created_date", "2021-04-01 10:00:00"));
        }
        return copy(p, obj("price", attrs.length() == 0 ? "0" : String.valueOf(min), "attributes", attrs),
                "id", "product_category_id", "product_name", "image");
    }

    private static String role(JSONObject b, JSONObject teacher) {
        return b.optJSONObject("roles").optString(teacher.optString("designation"), "3");
    }

    private static boolean onDay(JSONObject slot, LocalDate date) throws Exception {
        JSONArray days = slot.getJSONArray("days");
        for (int i = 0; i < days.length(); i++) if (days.getInt(i) == date.getDayOfWeek().getValue()) return true;
        return false;
    }

    /** A slot is taken on a date by an appointment there that is not cancelled. */
    private static boolean booked(JSONObject b, JSONObject slot, LocalDate date) throws Exception {
        for (JSONObject a : each(b.getJSONArray("appointments"))) {
            if (a.getString("employee_slot_id").equals(slot.getString("id")) && a.getString("date").equals(date.toString())
                    && a.getInt("status") != 3) return true;
        }
        return false;
    }

    /** Turns the day offsets of a seed list into yyyy-MM-dd dates counted from today. */
    private static void dates(JSONObject b, String list, String offsetKey, String dateKey) throws Exception {
        for (JSONObject o : each(b.getJSONArray(list))) {
            if (o.has(offsetKey) && !o.has(dateKey)) o.put(dateKey, today().plusDays(o.getInt(offsetKey)).toString());
            o.remove(offsetKey);
        }
    }
}
