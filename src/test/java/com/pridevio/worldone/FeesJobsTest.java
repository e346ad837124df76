/*
 * Drives the app's fee screens under Robolectric against the school server from the base class,
 * with one test per job and a few more for rules and error paths. Each test logs a student in,
 * starts a screen and polls with waitFor until adapters or texts appear. Rows are read as text
 * built straight from adapters. Payments are followed by catching the PayActivity intent with
 * awaitStarted, answering it with answerGateway or a paid result, and checking the server's
 * transactions or fee details. Started intents form one shared queue that awaitStarted drains, so
 * tests must wait for intents in the order the app fires them.
 */
package com.pridevio.worldone;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.atom.mobilepaymentsdk.PayActivity;
import com.pridevio.worldone.FeeModuleNew.Collections_new;
import com.pridevio.worldone.FeeModuleNew.FeeActivity_new;
import com.pridevio.worldone.FeeModuleNew.Pay_fees;
import com.pridevio.worldone.FeeModuleNew.SubPayActivity;
import com.pridevio.worldone.activities.Collections;
import com.pridevio.worldone.activities.FeeReceiptActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.Predicate;

import schoolserver.SchoolServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs B2–B11: fees, payments through the gateway stand-in, receipts and invoice PDFs. */
public class FeesJobsTest extends JobTestBase {

    // ---- one test per job ----

    @Test
    public void b2_feesPerYear_fromTheDuesPopupOfALockedTile() throws Exception {
        loggedIn("1002");
        GridActivity grid = start(GridActivity.class, null);
        tapTile(grid, "HOMEWORK"); // restricted while fees are overdue: the dues pop-up instead
        // Waiting for a dialog that holds btnSubmit makes sure the dues pop-up itself is showing,
        // not some earlier dialog.
        Dialog dues = awaitDialog(R.id.btnSubmit);
        dues.findViewById(R.id.btnSubmit).performClick();
        // Robolectric only records startActivity calls, so the captured intent has to be built
        // into a running activity here.
        Fees_Act fees = (Fees_Act) build(awaitStarted(i -> Fees_Act.class.getName().equals(cls(i))));
        waitFor(() -> fees.feesList.getAdapter() != null && rows(fees.feesList).contains("Transport Fee/ Term 1"));
        assertTrue(texts(fees), texts(fees).contains("2021-2022")); // year 7 all paid: switched to year 8
        String t = rows(fees.feesList);
        // 7000 is the 12000 total minus the 5000 balance still owed on that term.
        assertTrue(t, t.contains("Tuition Fee/ Term 1\n₹ 7000\nDue Date : ")); // paid part of 12000
        assertTrue(t, t.contains("₹ 5000\n₹ 12000\nUNPAID"));                // balance, total
        assertTrue(t, t.contains("Transport Fee/ Term 1\n₹ 0\n"));
        assertTrue(t, t.contains("₹ 3000\n₹ 3000\nUNPAID"));
        assertTrue(t, t.contains("Tuition Fee/ Term 2\n₹ 0\n"));
        assertTrue(t, t.contains("₹ 11400\n₹ 600\nPAY NOW and Get 5% DISCOUNT\n₹ 12000\nUNPAID")); // 5% off
        // The discount button pays the reduced figure: 5% of 12000 is 600, and 12000 − 600 =
        // 11400.
        row(fees.feesList, "Tuition Fee/ Term 2").findViewById(R.id.tvPay_Discount).performClick();
        assertEquals("11400", awaitStarted(i -> PayActivity.class.getName().equals(cls(i))).getStringExtra("amt"));
        // The newest transaction is the last element of the seeded array, and it must carry the
        // 600 discount alongside the 11400 amount.
        assertEquals("600", last(server.seed("area-b").getJSONArray("transactions")).getString("discount_amounts"));
    }

    @Test
    public void b3_payATerm_gatewayAnswersUnpaid_failureShownNothingPaid() throws Exception {
        loggedIn("1002");
        Fees_Act fees = feesShowing("Transport Fee/ Term 1");
        row(fees.feesList, "Transport Fee/ Term 1").findViewById(R.id.paynow).performClick();
        Intent pay = awaitStarted(i -> PayActivity.class.getName().equals(cls(i)));
        assertEquals("3000", pay.getStringExtra("amt"));
        // Runs PayActivity on the app's own request; in this test its answer is unpaid, so the
        // failure path follows.
        answerGateway(fees, pay);
        waitFor(() -> "Transaction failed / Cancelled by You".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject tx = last(server.seed("area-b").getJSONArray("transactions"));
        // A failed payment marks the transaction removed rather than deleting it, and term 1204
        // still owes its full 3000.
        assertEquals("removed", tx.getString("status"));
        assertEquals(3000, term(post("get-fee-details.php", "school_id", "101", "student_id", "1002", "academic_year", "8"), "1204").getInt("balance"));
    }

    @Test
    public void b3_aPendingPaymentOfAnEarlierVisit_staysStored() throws Exception {
        loggedIn("1002");
        // Preloads the "Users" preferences with an earlier merchant transaction id, stored as a
        // bracketed list string.
        app.getSharedPreferences("Users", 0).edit().putString("mer_txns", "[MT76]").commit();
        Fees_Act fees = feesShowing("Transport Fee/ Term 1");
        row(fees.feesList, "Transport Fee/ Term 1").findViewById(R.id.paynow).performClick();
        Intent pay = awaitStarted(i -> PayActivity.class.getName().equals(cls(i)));
        // The app appends the new txnid to the stored list before the gateway runs, so both ids
        // are present while it is open.
        assertEquals("[MT76, " + pay.getStringExtra("txnid") + "]", app.getSharedPreferences("Users", 0).getString("mer_txns", "?"));
        answerGateway(fees, pay);
        waitFor(() -> "Transaction failed / Cancelled by You".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure only the new id is taken out; the one from the earlier visit stays.
        assertEquals("[MT76]", app.getSharedPreferences("Users", 0).getString("mer_txns", "?"));
    }

    @Test
    public void b4_receipt_showsItsFields_andOpensThePdf() throws Exception {
        loggedIn("1001");
        FeeReceiptActivity r = start(FeeReceiptActivity.class,
                new Intent(app, FeeReceiptActivity.class).putExtra("invoice_id", "5003"));
        waitFor(() -> texts(r).contains("ATOM902233"));
        String t = texts(r);
        assertTrue(t, t.contains("₹12500") && t.contains("09:05"));
        // The expected date is computed from the server's today, so the check holds on any run
        // day.
        assertTrue(t, t.contains(SchoolServer.today().minusDays(62).format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy"))));
        r.findViewById(R.id.btnDownload).performClick();
        // The receipt's PDF is named after the transaction id shown on it.
        assertPdfOpened("ATOM902233.pdf");
    }

    @Test
    public void b5_feeHistory_breakdown_andInvoicePdf() throws Exception {
        loggedIn("1001");
        Fees_Act fees = start(Fees_Act.class, null);
        clickText(fees, "History");
        Collections c = (Collections) build(awaitStarted(i -> Collections.class.getName().equals(cls(i))));
        ListView list = c.findViewById(R.id.feeHistory);
        // Waits for laid-out children, not just an adapter, because texts(c) below reads the
        // visible screen.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        String t = texts(c);
        assertTrue(t, t.contains("Inv No : #GVS-0003\nAmount : ₹ 12500"));
        assertTrue(rows(list), rows(list).contains("Inv No : #GVS-0001\nAmount : ₹ 10000"));
        row(list, "Inv No : #GVS-0003").performClick();
        Dialog d = awaitDialog(R.id.feeDetails);
        // The breakdown dialog fills in after its own request; the last item is awaited before the
        // whole dialog text is read.
        waitFor(() -> textsOf(d.getWindow().getDecorView()).contains("Mobile App Usage Annual"));
        String dt = textsOf(d.getWindow().getDecorView());
        assertTrue(dt, dt.contains("Fee Datails\n₹ 12500") && dt.contains("Tuition Fee Term 1\n₹ 12000"));
        row(list, "Inv No : #GVS-0003").findViewById(R.id.invoiceDownload).performClick();
        // From the history list the PDF is named after the invoice id, not the transaction id.
        assertPdfOpened("5003.pdf");
    }

    @Test
    public void b6_feesTile_bankReference_copied_andPaymentPageOpened() throws Exception {
        loggedIn("1001");
        GridActivity grid = start(GridActivity.class, null);
        tapTile(grid, "FEES");
        Fees_Act_new f = (Fees_Act_new) build(awaitStarted(i -> Fees_Act_new.class.getName().equals(cls(i))));
        TextView ref = f.findViewById(R.id.tv_rollNo);
        waitFor(() -> ref.getText().length() > 0);
        assertEquals("101GVS1001", ref.getText().toString());
        f.findViewById(R.id.btn_copy).performClick();
        ClipboardManager cb = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("101GVS1001", cb.getPrimaryClip().getItemAt(0).getText().toString());
        // The payment dialog's button opens the server's pay page in a browser intent carrying the
        // copied reference.
        awaitDialog(R.id.btn_pay).findViewById(R.id.btn_pay).performClick();
        Intent page = awaitStarted(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertTrue(page.getDataString(), page.getDataString().startsWith(server.baseUrl())
                && page.getDataString().contains("pay.html?ref=101GVS1001"));
    }

    @Test
    public void b7_newFeeScreen_tabs_andPayingAGroupEndsUnpaid() throws Exception {
        loggedIn("1001");
        // Adds a due year-7 term so the monthly tab has something unpaid to pay.
        libraryFeeDue();
        FeeActivity_new f = start(FeeActivity_new.class, null);
        ListView monthly = f.findViewById(R.id.fees_list);
        waitFor(() -> monthly.getAdapter() != null);
        f.findViewById(R.id.tvMonthly).performClick();
        // Rows only appear once the Monthly tab is selected, so the wait comes after the click.
        waitFor(() -> monthly.getChildCount() > 0);
        assertTrue(texts(f), texts(f).contains("Tuition Fee\n₹ 0\n₹ 0\nPAID"));
        assertTrue(rows(monthly), rows(monthly).contains("Library Fee\n₹ 1500\n₹ 1500\nUNPAID\nPAY NOW"));
        f.findViewById(R.id.tvTermwise).performClick();
        ListView terms = f.findViewById(R.id.fees_term_list);
        waitFor(() -> terms.getChildCount() > 0);
        assertTrue(rows(terms), rows(terms).contains("Term 3\n₹ 1500\n₹ 1500\nUNPAID"));
        row(monthly, "Library Fee").findViewById(R.id.paynow).performClick();
        Intent pay = awaitStarted(i -> PayActivity.class.getName().equals(cls(i)));
        assertEquals("1500", pay.getStringExtra("amt"));
        answerGateway(f, pay);
        // This screen's failure toast differs from Fees_Act's, which adds "by You".
        waitFor(() -> "Transaction failed / Cancelled".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("removed", last(server.seed("area-b").getJSONArray("transactions")).getString("status"));
        assertEquals(View.GONE, f.findViewById(R.id.layMonthlyFee).getVisibility()); // no monthly terms
    }

    @Test
    public void b7_oneTimeTab_theYearsUnpaidMonthsPaidAtOnceEndsUnpaid() throws Exception {
        loggedIn("1003");
        FeeActivity_new f = start(FeeActivity_new.class, null);
        waitFor(() -> ((ListView) f.findViewById(R.id.fees_list)).getAdapter() != null);
        f.findViewById(R.id.tvOnetime).performClick();
        // Three months at 800 make 2400; June is paid, so 2400 − 800 = 1600 is still due.
        assertTrue(texts(f), texts(f).contains("Bus Fee Full Payment\n2400\n1600\nPAY NOW")); // June paid
        f.findViewById(R.id.MonthlyFeePay).performClick();
        Intent pay = awaitStarted(i -> PayActivity.class.getName().equals(cls(i)));
        assertEquals("1600", pay.getStringExtra("amt"));
        JSONObject tx = last(server.seed("area-b").getJSONArray("transactions"));
        // One payment covers both unpaid months: ids and amounts are comma-joined in matching
        // order.
        assertEquals("1304,1305", tx.getString("fee_dts_id"));
        assertEquals("800,800", tx.getString("amounts"));
        answerGateway(f, pay); // the gateway stand-in answers unpaid
        // tx is the seeded object itself, so the wait sees the server's later change to its
        // status.
        waitFor(() -> tx.optString("status").equals("removed"));
    }

    @Test
    public void b7_oneTimeTab_allMonthsPaid_showsPaidAndStartsNoPayment() throws Exception {
        loggedIn("1003");
        // An invoice covering 1304 and 1305 makes every month of the bus fee paid.
        server.seed("area-b").getJSONArray("invoices").put(new JSONObject().put("invoice_id", "5008").put("student_id", "1003")
                .put("items", new JSONArray().put(new JSONObject().put("fee_dts_id", "1304").put("fee", 800))
                        .put(new JSONObject().put("fee_dts_id", "1305").put("fee", 800))));
        FeeActivity_new f = start(FeeActivity_new.class, null);
        waitFor(() -> ((ListView) f.findViewById(R.id.fees_list)).getAdapter() != null);
        f.findViewById(R.id.tvOnetime).performClick();
        assertTrue(texts(f), texts(f).contains("Bus Fee Full Payment\n2400\n0\nPAID"));
        f.findViewById(R.id.MonthlyFeePay).performClick();
        assertEquals("The Payment Already Made", ShadowToast.getTextOfLatestToast());
        // No activity at all was started, so the tap only showed the toast.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void b8_newFeeHistory_fromTheNewFeeScreen_opensTheInvoicePdf() throws Exception {
        loggedIn("1001");
        FeeActivity_new f = start(FeeActivity_new.class, null);
        clickText(f, "History");
        Collections_new c = (Collections_new) build(awaitStarted(i -> Collections_new.class.getName().equals(cls(i))));
        ListView list = c.findViewById(R.id.feeHistory);
        waitFor(() -> list.getChildCount() > 0);
        String t = texts(c);
        assertTrue(t, t.contains("#5003\n₹ 12500\nArjun"));
        row(list, "#5003").findViewById(R.id.download).performClick();
        assertPdfOpened("5003.pdf");
    }

    @Test
    public void b9_subPay_sendsTheGatewayAnswer_forAPendingTransaction() throws Exception {
        loggedIn("1001");
        libraryFeeDue();
        // Creates the pending transaction on the server directly, as an earlier visit would have
        // left it.
        JSONObject pre = post("paymentRequest.php", "school_id", "101", "student_id", "1001", "fee_dts_id", "1106",
                "amounts", "1500", "amt", "1500", "mer_txn", "GVS100120990101");
        JSONObject gateway = server.seed("area-b").getJSONObject("gateway").getJSONObject("101");
        // Hands SubPayActivity the school's gateway settings as a JSON string plus the ids of the
        // pending transaction.
        Intent in = new Intent(app, SubPayActivity.class).putExtra("gateway_details", gateway.toString())
                .putExtra("amount", "1500").putExtra("school_id", "101").putExtra("student_id", "1001")
                .putExtra("student_name", "Arjun").putExtra("userEmail", "GVS1001")
                .putExtra("mer_txn", pre.getString("mer_txn")).putExtra("transaction_id", pre.getString("transaction_id"))
                .putExtra("datetime", "01/01/2099 10:00:00").putExtra("feeID", "1106");
        SubPayActivity s = start(SubPayActivity.class, in);
        Intent pay = awaitStarted(i -> PayActivity.class.getName().equals(cls(i)));
        // SubPayActivity reuses the given mer_txn as the gateway txnid rather than making a new
        // one.
        assertEquals(pre.getString("mer_txn"), pay.getStringExtra("txnid"));
        answerGateway(s, pay);
        // After the answer the activity reports with a toast and finishes itself.
        waitFor(() -> "Data Updated".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(s.isFinishing());
        // The stored transaction is read back through getTransactions.php to confirm the unpaid
        // answer was recorded.
        JSONObject tx = post("getTransactions.php", "student_id", "1001", "transaction_ids", pre.getString("mer_txn"))
                .getJSONArray("transactions").getJSONObject(0);
        assertEquals("removed", tx.getString("payment_status"));
    }

    @Test
    public void b10_payFeesScreen_theCopyInTheFeeModule() {
        // Needs no login: it only checks the title and that the five fields exist as TextViews.
        Pay_fees a = start(Pay_fees.class, null);
        assertEquals("PAY FEES", a.getSupportActionBar().getTitle());
        for (int id : new int[]{R.id.term, R.id.amount, R.id.due_date, R.id.status, R.id.tamount}) {
            assertTrue(a.findViewById(id) instanceof TextView);
        }
    }

    @Test
    public void b11_progressReportPdf_downloadsAndOpens() throws Exception {
        Activity report = tile("1001", "PROGRESS REPORT");
        ListView list = report.findViewById(R.id.lvReports);
        waitFor(() -> list.getAdapter() != null);
        // Builds the second row straight from the adapter, so no layout is needed.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Quarterly Report Card", ((TextView) row.findViewById(R.id.showcase_title)).getText().toString());
        row.findViewById(R.id.showcase_image).performClick();
        assertPdfOpened("report-1001-2.pdf");
    }

    // ---- rules and error paths ----

    @Test
    public void dueAndOverdueDays_inTheDuesPopup() throws Exception {
        loggedIn("1002");
        GridActivity grid = start(GridActivity.class, null);
        tapTile(grid, "HOMEWORK");
        Dialog dues = awaitDialog(R.id.rvFeeDue);
        RecyclerView rv = dues.findViewById(R.id.rvFeeDue);
        // Exactly three dues are expected before any row is bound.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 3);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            // Holders are created and bound by hand because the RecyclerView may not lay out
            // children in the test.
            RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, 0);
            rv.getAdapter().bindViewHolder(h, i);
            b.append(textsOf(h.itemView));
        }
        String t = b.toString();
        // Past and future days are counted against the server's today: 60 and 30 days overdue, 45
        // days ahead.
        assertTrue(t, t.contains("Tuition Fee - Term 1\nDue Date : ") && t.contains("₹ 5000\nPast Due 60 Days"));
        assertTrue(t, t.contains("Transport Fee - Term 1") && t.contains("₹ 3000\nPast Due 30 Days"));
        assertTrue(t, t.contains("Tuition Fee - Term 2") && t.contains("₹ 12000\nDue in 45 Days"));
    }

    @Test
    public void paymentSuccess_opensTheReceipt_andTheTermIsPaid() throws Exception {
        loggedIn("1002");
        Fees_Act fees = feesShowing("Transport Fee/ Term 1");
        row(fees.feesList, "Transport Fee/ Term 1").findViewById(R.id.paynow).performClick();
        Intent pay = awaitStarted(i -> PayActivity.class.getName().equals(cls(i)));
        // Instead of running PayActivity, a paid answer is fed back as if the gateway had returned
        // RESULT_OK.
        shadowOf(fees).receiveResult(pay, Activity.RESULT_OK, paidAnswer(pay));
        Intent receipt = awaitStarted(i -> FeeReceiptActivity.class.getName().equals(cls(i)));
        Activity r = build(receipt);
        waitFor(() -> texts(r).contains("₹3000"));
        // On success term 1204's balance drops from 3000 to 0.
        assertEquals(0, term(post("get-fee-details.php", "school_id", "101", "student_id", "1002", "academic_year", "8"), "1204").getInt("balance"));
    }

    @Test
    public void noGateway_termsShownUnpaidWithoutPayButton() throws Exception {
        loggedIn("2001");
        Fees_Act fees = feesShowing("Tuition Fee/ Term 2");
        for (String name : new String[]{"Tuition Fee/ Term 1", "Tuition Fee/ Term 2"}) {
            // With no gateway configured the pay button is hidden on paid and unpaid rows alike.
            assertEquals(View.GONE, row(fees.feesList, name).findViewById(R.id.paynow).getVisibility());
        }
        assertEquals("UNPAID", ((TextView) row(fees.feesList, "Tuition Fee/ Term 2").findViewById(R.id.status)).getText().toString());
        assertEquals("PAID", ((TextView) row(fees.feesList, "Tuition Fee/ Term 1").findViewById(R.id.status)).getText().toString());
    }

    // ---- helpers ----

    /** A year-7 term for 1001 due in 30 days (the new fee screen only asks for year 7, which the seed has all paid). */
    private void libraryFeeDue() throws Exception {
        // The due date is relative to the server's today, so the term stays 30 days ahead on any
        // run day.
        server.seed("area-b").getJSONArray("fee_terms").put(new JSONObject().put("fee_dts_id", "1106").put("school_id", "101")
                .put("student_id", "1001").put("academic_year", "7").put("fee_head", "Library Fee").put("term_name", "Term 3")
                .put("term_date", SchoolServer.today().plusDays(30).toString()).put("total_fee", 1500).put("discount", 0));
    }

    private Fees_Act feesShowing(String termTitle) {
        Fees_Act fees = start(Fees_Act.class, null);
        // Waits for a given title because the adapter can be set before the wanted rows arrive.
        waitFor(() -> fees.feesList.getAdapter() != null && rows(fees.feesList).contains(termTitle));
        return fees;
    }

    private void tapTile(GridActivity grid, String title) {
        AdapterView<?> tiles = grid.findViewById(R.id.gridview);
        // Waits for more than one tile before searching, so a partly filled grid is not taken as
        // complete.
        waitFor(() -> tiles.getAdapter() != null && tiles.getAdapter().getCount() > 1);
        Adapter a = tiles.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            // Requiring the newline after the title matches the whole first text only: "FEES"
            // matches "FEES\n…" but not "FEESX\n…".
            if (textsOf(a.getView(i, null, tiles)).startsWith(title + "\n")) {
                // Passes the position as the id as well; the view is a fresh one from the adapter.
                tiles.performItemClick(a.getView(i, null, tiles), i, i);
                return;
            }
        }
        throw new AssertionError("no tile " + title);
    }

    /** The texts of every row of a list, built from its adapter (the screen may show only the first). */
    private static String rows(ListView list) {
        StringBuilder b = new StringBuilder();
        // A null convertView makes the adapter inflate a new row for each position, so every row
        // counts, visible or not.
        for (int i = 0; i < list.getAdapter().getCount(); i++) b.append(textsOf(list.getAdapter().getView(i, null, list)));
        return b.toString();
    }

    /** The row of a list whose texts contain the given text, built from the list's adapter. */
    private static View row(ListView list, String text) {
        // Returns the first matching row, a detached view whose click listeners still run.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (textsOf(v).contains(text)) return v;
        }
        throw new AssertionError("no row " + text);
    }

    private static void clickText(Activity a, String text) {
        View[] found = new View[1];
        new Object() {
            void walk(View v) {
                // Depth-first search from the decor view; the first TextView whose whole text
                // equals the label wins.
                if (found[0] == null && v instanceof TextView && text.equals(((TextView) v).getText().toString())) found[0] = v;
                if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) walk(((ViewGroup) v).getChildAt(i));
            }
        }.walk(a.getWindow().getDecorView());
        View v = found[0];
        assertNotNull("no " + text, v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    private Dialog awaitDialog(int viewId) {
        // getLatestDialog is the most recently created dialog; it must be showing and contain the
        // view so an older dialog never satisfies the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String cls(Intent i) {
        // Implicit intents such as ACTION_VIEW have no component and map to "", so class-name
        // matches just fail on them.
        return i.getComponent() == null ? "" : i.getComponent().getClassName();
    }

    /** The next activity the app starts that matches, skipping the others. */
    private Intent awaitStarted(Predicate<Intent> match) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i;
            // Each poll drains the queue; intents that don't match are dropped for good and later
            // waits can't see them.
            while ((i = shadowOf(app).getNextStartedActivity()) != null) {
                if (match.test(i)) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private Activity build(Intent i) throws Exception {
        // setup() takes the activity through create, start and resume, so its screen is live when
        // returned.
        return Robolectric.buildActivity(Class.forName(cls(i)).asSubclass(Activity.class), i).setup().get();
    }

    /** Runs the gateway stand-in on the app's request and hands its answer back to the app. */
    private void answerGateway(Activity host, Intent request) {
        // Only create() runs; the result PayActivity set by then is read from its shadow and
        // delivered to the host as its activity result.
        PayActivity p = Robolectric.buildActivity(PayActivity.class, request).create().get();
        shadowOf(host).receiveResult(request, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
    }

    /** The app opened the downloaded file: ACTION_VIEW of the FileProvider's content URI as a PDF. */
    private void assertPdfOpened(String fileName) {
        Intent view = awaitStarted(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        // Besides the view intent, the file itself must exist under the external cache, be
        // non-empty, and have no ".temp" sibling left.
        assertEquals("application/pdf", view.getType());
        assertEquals("content", view.getData().getScheme());
        assertEquals("com.pridevio.worldone.GenericFileProvider", view.getData().getAuthority());
        assertTrue(view.getData().toString(), view.getData().getPath().endsWith("/Invoices/" + fileName));
        File f = new File(app.getExternalCacheDir(), app.getString(R.string.app_name) + "/Invoices/" + fileName);
        assertTrue(f + " written", f.length() > 0);
        assertFalse(new File(f.getPath() + ".temp").exists());
    }

    private JSONObject post(String endpoint, String... kv) throws Exception {
        JSONObject body = new JSONObject();
        // Arguments alternate key and value; an odd count throws on kv[i + 1].
        for (int i = 0; i < kv.length; i += 2) body.put(kv[i], kv[i + 1]);
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + endpoint).openConnection();
        // Writing a body makes HttpURLConnection send a POST with the JSON text.
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
            // The \A delimiter reads the whole response as one token; an empty body makes next()
            // throw.
            return new JSONObject(s.useDelimiter("\\A").next());
        }
    }

    private static JSONObject term(JSONObject feeDetails, String feeDtsId) throws Exception {
        // Finds the term whose fee_dts_id matches inside the server's feeDetails array.
        return SchoolServer.find(feeDetails.getJSONArray("feeDetails"), "fee_dts_id", feeDtsId);
    }

    private static JSONObject last(JSONArray a) throws Exception {
        // On an empty array the index is −1 and getJSONObject throws.
        return a.getJSONObject(a.length() - 1);
    }

    private static String textsOf(View v) {
        StringBuilder b = new StringBuilder();
        new Object() {
            void walk(View v) {
                // Hidden or gone subtrees are skipped whole, so only what the user would see is
                // collected.
                if (v.getVisibility() != View.VISIBLE) return;
                // Each non-empty text is followed by a newline in tree order, which is why
                // expectations like "Library Fee\n₹ 1500\n" match neighbouring views.
                if (v instanceof TextView && ((TextView) v).getText().length() > 0) b.append(((TextView) v).getText()).append('\n');
                if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) walk(((ViewGroup) v).getChildAt(i));
            }
        }.walk(v);
        return b.toString();
    }
}
