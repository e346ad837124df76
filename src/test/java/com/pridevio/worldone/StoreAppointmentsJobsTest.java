/*
 * Walks the store, appointment, bus, menu and social-page screens as student 1001 or 1003, and
 * checks them against the "area-b" data the school server keeps. Tests open screens from dashboard
 * tiles or start them directly, then pick up each following screen with next or waitNext. tapRow
 * lays a list out by hand so that rows can be tapped by their text. Cart, appointment and trip
 * records are edited in the server's data before a screen reads them, or read back after the app
 * writes them. Two of those edits are made while holding the server's lock. Google Maps is
 * replaced by a proxy-backed GoogleMap whose calls only record marker positions.
 */
package com.pridevio.worldone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.IInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.atom.mobilepaymentsdk.PayActivity;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pridevio.worldone.AppointmentModuleNew.AppointmentActivity;
import com.pridevio.worldone.AppointmentModuleNew.CreateAppointmentReqAct;
import com.pridevio.worldone.Products.CartActivity;
import com.pridevio.worldone.Products.CategoriesPage;
import com.pridevio.worldone.Products.OrderManagement_Act;
import com.pridevio.worldone.Products.SingleProductAct;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import schoolserver.SchoolServer;

/** Jobs B12–B23: the school store, appointments, the school bus, the food menu and the social pages. */
public class StoreAppointmentsJobsTest extends JobTestBase {

    /**
     * Runs before each test: it points the store's image base in the LocalDB preferences at the
     * server's uploads folder, and commit writes it synchronously before any screen reads it.
     */
    @Before
    public void imagesFromStandIn() {
        // the store's image base (LocalDB "ImageUrl"; default the literal the code names)
        app.getSharedPreferences("LocalDB", 0).edit().putString("ImageUrl", server.baseUrl() + "ab/uploads/schools/").commit();
    }

    /** Taps the tile and waits for the screen it opens. */
    private Activity openTile(String id, String title) throws Exception {
        tapTile(id, title);
        // The array lets the lambda keep whatever next returned; waitFor is passed the condition
        // that next has yielded a screen.
        Activity[] a = {null};
        waitFor(() -> (a[0] = next()) != null);
        return a[0];
    }

    /** Lays out a grid or list and taps the view {@code id} in the row showing {@code text}. */
    private static void tapRow(ViewGroup list, String text, int id) {
        // The list is measured and laid out at a fixed 1080 by 4000 pixels so the adapter creates
        // child rows without a window. Only rows that fit in that height become children and can
        // be found. An id of 0 taps the row itself.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (rowText(row).contains(text)) {
                (id == 0 ? row : row.findViewById(id)).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Collects each TextView's text plus a newline, depth first, without checking visibility, so
     * text in hidden views also matches; a TextView's children are not visited.
     */
    private static String rowText(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        String s = "";
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += rowText(((ViewGroup) v).getChildAt(i));
        return s;
    }

    /** Waits for a shown dialog whose view {@code id} shows {@code text} (any text when null). */
    private Dialog dialogWith(int id, String text) {
        // Every dialog shown so far is scanned and ones no longer showing are ignored; when
        // several match, the last in the list is kept. A null text accepts any TextView with that
        // id, and EditText counts, which is how callers wait for an input dialog.
        Dialog[] found = {null};
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                View v = d.isShowing() ? d.findViewById(id) : null;
                if (v instanceof TextView && (text == null || text.equals(((TextView) v).getText().toString()))) found[0] = d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private JSONArray cart() throws Exception {
        return SchoolServer.list(server.seed("area-b"), "cart");
    }

    private void inCart(String productId, String attributeId, int quantity) throws Exception {
        // Adds a cart row for student 1001 at school 101 whose id is one more than the current row
        // count, so on an empty list the ids run 1, 2 and so on in insertion order.
        cart().put(new JSONObject().put("id", cart().length() + 1).put("school_id", "101").put("student_id", "1001")
                .put("product_id", productId).put("product_attribute_id", attributeId).put("quantity", quantity));
    }

    private JSONObject appointment(String id) {
        // Serves both to read back what the app wrote and to change a record while a screen has it
        // open.
        return SchoolServer.find(server.seed("area-b").optJSONArray("appointments"), "id", id);
    }

    private Activity waitNext() {
        Activity[] a = {null};
        waitFor(() -> (a[0] = next()) != null);
        return a[0];
    }

    // ---- store ----

    @Test
    public void b12_productsTileShowsCategories() throws Exception {
        Activity a = openTile("1001", "PRODUCTS");
        assertTrue(a instanceof CategoriesPage);
        GridView g = a.findViewById(R.id.fees_list);
        waitFor(() -> g.getAdapter() != null);
        assertEquals(3, g.getAdapter().getCount());
        // Views 0 and 2 are built straight from the adapter, so the check does not depend on
        // layout.
        String shown = rowText(g.getAdapter().getView(0, null, g)) + rowText(g.getAdapter().getView(2, null, g));
        assertTrue(shown, shown.contains("Uniforms") && shown.contains("Stationery"));
    }

    @Test
    public void b13_categoryTileOpensItsProducts() throws Exception {
        loggedIn("1001");
        CategoriesPage c = start(CategoriesPage.class, null);
        GridView g = c.findViewById(R.id.fees_list);
        waitFor(() -> g.getAdapter() != null);
        tapRow(g, "Uniforms", R.id.paynow); // the label area is hidden for categories: the button opens it
        Activity a = waitNext();
        assertTrue(a instanceof OrderManagement_Act);
        // The category travels as the string extra Cat_id; category 1 holds two products.
        assertEquals("1", a.getIntent().getStringExtra("Cat_id"));
        GridView p = a.findViewById(R.id.fees_list);
        waitFor(() -> p.getAdapter() != null);
        assertEquals(2, p.getAdapter().getCount());
        assertTrue(rowText(p.getAdapter().getView(1, null, p)).contains("School Trousers"));
    }

    @Test
    public void b14_productSizeQuantityAddedToCart() throws Exception {
        loggedIn("1001");
        OrderManagement_Act o = start(OrderManagement_Act.class,
                new Intent(app, OrderManagement_Act.class).putExtra("Cat_id", "1"));
        GridView g = o.findViewById(R.id.fees_list);
        waitFor(() -> g.getAdapter() != null);
        tapRow(g, "School Shirt", R.id.paynow);
        Activity a = waitNext();
        assertTrue(a instanceof SingleProductAct);
        Spinner sizes = a.findViewById(R.id.spinner);
        waitFor(() -> sizes.getAdapter() != null && sizes.getAdapter().getCount() == 3);
        // Size M prices the shirt at 380; one tap on plus makes the quantity 2, so the final
        // amount is 2 x 380 = 760.
        sizes.setSelection(1); // M
        waitFor(() -> "380".equals(((TextView) a.findViewById(R.id.text_amount)).getText().toString()));
        a.findViewById(R.id.plus).performClick();
        assertEquals("760", ((TextView) a.findViewById(R.id.final_amount)).getText().toString());
        a.findViewById(R.id.addcart).performClick();
        AlertDialog added = (AlertDialog) dialogWith(android.R.id.message, "Your Product Added to Cart Successfully");
        assertEquals(1, cart().length());
        JSONObject item = cart().getJSONObject(0);
        // Product 11, size attribute 112 and quantity 2, joined into one string so a mismatch
        // shows all three.
        assertEquals("11/112/2", item.getString("product_id") + "/" + item.getString("product_attribute_id") + "/" + item.getInt("quantity"));
        added.getButton(AlertDialog.BUTTON_NEUTRAL).performClick(); // "View Cart"
        assertTrue(waitNext() instanceof CartActivity);
    }

    @Test
    public void b14_productWithoutSizesShowsItsNameAndQuantity() throws Exception {
        loggedIn("1001");
        SingleProductAct a = start(SingleProductAct.class,
                new Intent(app, SingleProductAct.class).putExtra("product_id", "15")); // Geometry Box: no sizes
        waitFor(() -> "Geometry Box".equals(((TextView) a.findViewById(R.id.text_title)).getText().toString()));
        // Without sizes the quantity still starts at one, so a single plus shows 2.
        a.findViewById(R.id.plus).performClick();
        assertEquals("2", ((TextView) a.findViewById(R.id.item_count)).getText().toString());
    }

    @Test
    public void b15_cartShowsItemsRemoveOneThenClear() throws Exception {
        loggedIn("1001");
        inCart("11", "112", 2);
        inCart("13", "131", 1);
        CartActivity c = start(CartActivity.class, null);
        RecyclerView rv = c.findViewById(R.id.cart_recycle);
        waitFor(() -> rv.getAdapter() != null);
        // Two size M shirts (760) plus one book set; a total of 3160 puts the book set at 2400.
        assertEquals("3160", ((TextView) c.findViewById(R.id.total_amount_tv)).getText().toString());
        // Removing an item finishes this cart screen and the app starts a fresh one, which shows
        // only the shirts at 760.
        tapRow(rv, "Class 4 Book Set", R.id.cart_cancel);
        waitFor(() -> c.isFinishing());
        assertEquals(1, cart().length());
        CartActivity again = (CartActivity) next();
        RecyclerView rv2 = again.findViewById(R.id.cart_recycle);
        waitFor(() -> rv2.getAdapter() != null);
        assertEquals("760", ((TextView) again.findViewById(R.id.total_amount_tv)).getText().toString());
        assertEquals(1, rv2.getAdapter().getItemCount());
        // Clearing asks for confirmation; after the positive button the server cart is empty and
        // the categories screen follows.
        shadowOf(again).clickMenuItem(R.id.clear_cart);
        ((AlertDialog) dialogWith(android.R.id.message, "Do you want to Clear The Cart ??")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> again.isFinishing());
        assertEquals(0, cart().length());
        assertTrue(next() instanceof CategoriesPage);
    }

    /** Hands the cart the gateway's answer to the payment it started (paid: built here; else the stand-in's); returns the request. */
    private Intent gateway(CartActivity c, boolean paid) {
        // Waits for the payment Intent the cart started for a result.
        ShadowActivity.IntentForResult[] pay = {null};
        waitFor(() -> (pay[0] = shadowOf(c).getNextStartedActivityForResult()) != null);
        // Popping the same start from the application's queue stops next from later returning the
        // payment screen instead of the one that follows the payment.
        shadowOf(app).getNextStartedActivity(); // the same start, in the app's list
        // PayActivity is only created, not resumed. An unpaid run forwards the result code and
        // Intent it set; a paid run sends RESULT_OK with the Intent paidAnswer builds from the
        // request.
        Activity g = Robolectric.buildActivity(PayActivity.class, pay[0].intent).create().get();
        shadowOf(c).receiveResult(pay[0].intent, paid ? Activity.RESULT_OK : shadowOf(g).getResultCode(),
                paid ? paidAnswer(pay[0].intent) : shadowOf(g).getResultIntent());
        return pay[0].intent;
    }

    @Test
    public void b16_payForCartUnpaidShowsFailure() throws Exception {
        loggedIn("1001");
        inCart("11", "112", 2);
        OrderManagement_Act o = start(OrderManagement_Act.class, new Intent(app, OrderManagement_Act.class).putExtra("Cat_id", "1"));
        waitFor(() -> ((GridView) o.findViewById(R.id.fees_list)).getAdapter() != null); // keeps the gateway details
        CartActivity c = start(CartActivity.class, null);
        waitFor(() -> ((RecyclerView) c.findViewById(R.id.cart_recycle)).getAdapter() != null);
        c.findViewById(R.id.pay_now).performClick();
        Intent pay = gateway(c, false);
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("197", pay.getStringExtra("merchantId")); // the gateway's login, as the other payments send
        // The unpaid answer finishes the cart with a failure toast, marks the newest order failed
        // and leaves the cart item in place.
        waitFor(() -> c.isFinishing());
        assertEquals("Payment Failed", ShadowToast.getTextOfLatestToast());
        JSONArray orders = server.seed("area-b").getJSONArray("orders");
        assertEquals("failed", orders.getJSONObject(orders.length() - 1).getString("status"));
        assertEquals(1, cart().length());
    }

    @Test
    public void emptyCartSaysSoAndPaidCartIsClearedToCategories() throws Exception {
        loggedIn("1001");
        start(CartActivity.class, null);
        // An empty cart is reported in a dialog before any item has been added.
        dialogWith(android.R.id.message, "Your Cart is Empty");
        inCart("13", "131", 1);
        OrderManagement_Act o = start(OrderManagement_Act.class, new Intent(app, OrderManagement_Act.class).putExtra("Cat_id", "2"));
        waitFor(() -> ((GridView) o.findViewById(R.id.fees_list)).getAdapter() != null);
        CartActivity c = start(CartActivity.class, null);
        waitFor(() -> ((RecyclerView) c.findViewById(R.id.cart_recycle)).getAdapter() != null);
        c.findViewById(R.id.pay_now).performClick();
        gateway(c, true);
        // A paid answer leads to the categories screen, the success toast, the first order marked
        // paid and an emptied cart.
        Activity[] after = {null};
        waitFor(() -> (after[0] = next()) != null);
        assertTrue(after[0] instanceof CategoriesPage);
        assertTrue(ShadowToast.showedToast("Payment made successfully"));
        assertEquals("paid", server.seed("area-b").getJSONArray("orders").getJSONObject(0).getString("status"));
        assertEquals(0, cart().length());
    }

    // ---- appointments ----

    @Test
    public void b17_appointmentsTileListsMine() throws Exception {
        Activity a = openTile("1001", "APPOINTMENTS");
        assertTrue(a instanceof AppointmentActivity);
        waitFor(() -> texts(a).contains("Maths test results"));
        String shown = texts(a);
        // Both of 1001's appointments appear with their statuses, and the Class behaviour record
        // must not appear.
        assertTrue(shown, shown.contains("Priya Sharma") && shown.contains("Reading progress") && shown.contains("Pending")
                && shown.contains("Maths test results") && shown.contains("Completed") && !shown.contains("Class behaviour"));
    }

    private AppointmentActivity appointments() throws Exception {
        loggedIn("1001");
        AppointmentActivity a = start(AppointmentActivity.class, null);
        // Waiting for a known agenda means the list has loaded before a test taps into it.
        waitFor(() -> texts(a).contains("Maths test results"));
        return a;
    }

    /** Picks {@code item} in the row's "more" menu and fills the dialog it opens with {@code text}, then taps "complete". */
    private Dialog more(AppointmentActivity a, String row, int item, String text) {
        tapRow(a.findViewById(R.id.rv_appointments), row, R.id.image_more);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup is the one the row's more icon opened; its click listener is called directly
        // with the menu item found by id. The same feedback dialog then serves both cancel and
        // complete, and is filled and submitted here.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        Dialog d = dialogWith(R.id.feedback, null);
        ((EditText) d.findViewById(R.id.feedback)).setText(text);
        d.findViewById(R.id.complete).performClick();
        return d;
    }

    @Test
    public void b18_completeAppointmentThenGiveFeedback() throws Exception {
        AppointmentActivity a = appointments();
        more(a, "Reading progress", R.id.cmpltd, "Went well");
        waitFor(() -> "Appointment Completed Successfully".equals(ShadowToast.getTextOfLatestToast()));
        // Completing appointment 901 stores status 2 together with the entered feedback, after
        // which the list screen is opened again.
        assertEquals("2/Went well", appointment("901").getInt("status") + "/" + appointment("901").getString("user_feed_back"));
        Activity again = waitNext();
        waitFor(() -> texts(again).contains("Maths test results"));
        tapRow(again.findViewById(R.id.rv_appointments), "Maths test results", 0); // a completed row opens its feedback
        // Completed appointment 903 shows the school's feedback and takes a reply, stored as
        // user_feed_back.
        Dialog d = dialogWith(R.id.school_feedback, null);
        assertEquals("Arjun is doing well; practise tables daily.", ((TextView) d.findViewById(R.id.school_feedback)).getText().toString());
        ((EditText) d.findViewById(R.id.user_feedback)).setText("Will do");
        d.findViewById(R.id.submit).performClick();
        waitFor(() -> "Will do".equals(appointment("903").optString("user_feed_back")));
    }

    @Test
    public void b19_cancelAppointmentShowsReason() throws Exception {
        AppointmentActivity a = appointments();
        Dialog d = more(a, "Reading progress", R.id.cancel, "");
        // An empty reason only sets an error on the field. With a reason, 901 becomes status 3
        // with the reason and canceller 1001.
        assertEquals("Please enter Reason", ((EditText) d.findViewById(R.id.feedback)).getError().toString());
        ((EditText) d.findViewById(R.id.feedback)).setText("Out of town");
        d.findViewById(R.id.complete).performClick();
        waitFor(() -> appointment("901").optInt("status") == 3);
        assertEquals("Out of town/1001", appointment("901").getString("cancel_reason") + "/" + appointment("901").getString("canceled_by"));
        Activity again = waitNext();
        waitFor(() -> texts(again).contains("Out of town"));
        String shown = texts(again);
        assertTrue(shown, shown.contains("Cancelled") && shown.contains("Cancel Reason : "));
        // The cancelled row is the first child, and its more icon is gone, so no further action is
        // offered on it.
        assertEquals(View.GONE, ((RecyclerView) again.findViewById(R.id.rv_appointments)).getChildAt(0).findViewById(R.id.image_more).getVisibility());
    }

    @Test
    public void cancelAndCompleteRefusedOnceTheOtherHappened() throws Exception {
        AppointmentActivity a = appointments();
        appointment("901").put("status", 2); // the teacher closed it meanwhile
        more(a, "Reading progress", R.id.cancel, "Out of town");
        waitFor(() -> "Failed to Cancel Appointment, Please Try Again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, appointment("901").getInt("status"));
        appointment("901").put("status", 3);
        more(a, "Reading progress", R.id.cmpltd, "Went well");
        waitFor(() -> "Failed , Please Try Again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, appointment("901").getInt("status"));
    }

    @Test
    public void b20_bookFreeSlotWithTeacher() throws Exception {
        AppointmentActivity list = appointments();
        list.findViewById(R.id.btn_newReq).performClick();
        Activity a = waitNext();
        assertTrue(a instanceof CreateAppointmentReqAct);
        RecyclerView slots = a.findViewById(R.id.recyclerView);
        waitFor(() -> slots.getAdapter() != null && slots.getAdapter().getItemCount() == 3);
        Spinner to = a.findViewById(R.id.sp_to);
        // Today's three slots load with the class teacher preselected as the recipient.
        assertEquals("Class Teacher(Priya Sharma)", to.getSelectedItem());
        tapRow(slots, "11:00", R.id.tv_time);
        waitFor(() -> true); // the slot travels by local broadcast
        ((EditText) a.findViewById(R.id.agenda)).setText("Project help");
        a.findViewById(R.id.submit).performClick();
        waitFor(() -> "Appointment Scheduled Successfuly".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject booked = appointment("905");
        // Submitting books slot 803 for today as appointment 905 for 1001 with status 1, and the
        // list screen then returns.
        assertEquals("803/" + LocalDate.now() + "/1001/Project help/1", booked.getString("employee_slot_id") + "/" + booked.getString("date")
                + "/" + booked.getString("user_id") + "/" + booked.getString("agenda") + "/" + booked.getInt("status"));
        assertTrue(waitNext() instanceof AppointmentActivity);
    }

    @Test
    public void slotPickedBeforeTheDateChangedIsNotBooked() throws Exception {
        loggedIn("1001");
        CreateAppointmentReqAct a = start(CreateAppointmentReqAct.class, null);
        RecyclerView slots = a.findViewById(R.id.recyclerView);
        waitFor(() -> slots.getAdapter() != null);
        tapRow(slots, "11:00", R.id.tv_time);
        waitFor(() -> true);
        // Picking 11:00 and then changing the date to tomorrow must drop the choice: the new date
        // brings a new adapter, and submit asks for a slot and books nothing.
        Object todays = slots.getAdapter();
        LocalDate day = LocalDate.now().plusDays(1);
        a.findViewById(R.id.tv_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, hence the minus one.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> slots.getAdapter() != todays);
        ((EditText) a.findViewById(R.id.agenda)).setText("Project help");
        a.findViewById(R.id.submit).performClick();
        assertEquals("Please Select Required Time Slot", ShadowToast.getTextOfLatestToast());
        assertNull(appointment("905"));
    }

    @Test
    public void slotAlreadyTakenCannotBeBooked() throws Exception {
        loggedIn("1001");
        CreateAppointmentReqAct a = start(CreateAppointmentReqAct.class, null);
        RecyclerView slots = a.findViewById(R.id.recyclerView);
        waitFor(() -> slots.getAdapter() != null);
        LocalDate day = LocalDate.now().plusDays(2); // T1's 10:00 and 10:30 are booked that day
        Object todays = slots.getAdapter();
        a.findViewById(R.id.tv_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> slots.getAdapter() != todays);
        // The date field shows the day first, as two digits followed by a slash.
        assertTrue(((TextView) a.findViewById(R.id.tv_date)).getText().toString().startsWith(String.format("%02d/", day.getDayOfMonth())));
        // 10:00 is taken that day, so tapping it only toasts and chooses no slot, as the submit
        // that follows confirms.
        tapRow(slots, "10:00", R.id.tv_time);
        assertEquals("Slot Closed", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.agenda)).setText("Project help");
        a.findViewById(R.id.submit).performClick();
        assertEquals("Please Select Required Time Slot", ShadowToast.getTextOfLatestToast());
        tapRow(slots, "11:00", R.id.tv_time);
        waitFor(() -> true);
        // The rival booking copies 902's other fields, takes slot 803 at 11:00 for 1003, and is
        // added while holding the server's monitor, so it cannot interleave with other code that
        // synchronizes on the server. The app's submit is then refused and no appointment 951 is
        // created.
        synchronized (server) { // another parent books 11:00 before this one submits
            server.seed("area-b").getJSONArray("appointments").put(new JSONObject(appointment("902").toString())
                    .put("id", "950").put("employee_slot_id", "803").put("time", "11:00:00").put("user_id", "1003"));
        }
        a.findViewById(R.id.submit).performClick();
        waitFor(() -> "Appointment Scheduling is Not done,Please Try Again Later".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(appointment("951"));
    }

    // ---- bus (with A10, the TRANSPORT tile), menu, social pages ----

    private JSONObject trip(String id) {
        return SchoolServer.find(server.seed("area-b").optJSONArray("trips"), "trip_id", id);
    }

    /**
     * The map stand-in: Play services' renderer is absent under Robolectric, so the SupportMapFragment never calls
     * back. This GoogleMap's delegate (and the camera and marker factories) only record the markers put on it.
     */
    private static GoogleMap recordingMap(List<LatLng> markers) throws Exception {
        // One handler answers every proxied interface. It records the position passed to addMarker
        // and returns a default for each return type: a wrapper for IObjectWrapper, a further
        // proxy for interfaces, false, 0 or 0f for those primitives, and null otherwise.
        InvocationHandler h = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method m, Object[] args) {
                if (m.getName().equals("addMarker")) markers.add(((MarkerOptions) args[0]).getPosition());
                Class<?> r = m.getReturnType();
                // The wrapped value is the first argument, or the method name for calls without
                // arguments, so callers always receive a non-null wrapper.
                if (r == IObjectWrapper.class) return ObjectWrapper.wrap(args == null ? m.getName() : args[0]);
                if (r.isInterface()) return Proxy.newProxyInstance(r.getClassLoader(), new Class<?>[]{r}, this);
                if (r == boolean.class) return false;
                if (r == int.class) return 0;
                return r == float.class ? (Object) 0f : null;
            }
        };
        // Each static one-argument factory method taking a binder interface is called with a
        // proxy, which initializes CameraUpdateFactory and BitmapDescriptorFactory so the screen's
        // calls to them reach the handler.
        for (Class<?> f : new Class<?>[]{CameraUpdateFactory.class, BitmapDescriptorFactory.class}) {
            for (Method m : f.getMethods()) {
                Class<?>[] p = m.getParameterTypes();
                if (Modifier.isStatic(m.getModifiers()) && p.length == 1 && IInterface.class.isAssignableFrom(p[0])) {
                    m.invoke(null, Proxy.newProxyInstance(p[0].getClassLoader(), new Class<?>[]{p[0]}, h));
                }
            }
        }
        // GoogleMap wraps the proxied delegate, so every map call the screen makes lands in the
        // same handler.
        return new GoogleMap((IGoogleMapDelegate) Proxy.newProxyInstance(IGoogleMapDelegate.class.getClassLoader(),
                new Class<?>[]{IGoogleMapDelegate.class}, h));
    }

    @Test
    public void b21_transportTilePollsBusPositionsOntoMap() throws Exception {
        Activity a = openTile("1001", "TRANSPORT");
        assertTrue(a instanceof Transport);
        assertEquals("2", a.getIntent().getStringExtra("vehicle_type"));
        List<LatLng> markers = new ArrayList<>();
        ((Transport) a).onMapReady(recordingMap(markers));
        waitFor(() -> markers.size() >= 2);
        JSONArray route = trip("T-101-1").getJSONArray("route"); // the dashboard's check took the first position
        // Markers 0 and 1 must match route points 1 and 2 to within 1e-9 degrees.
        for (int i = 0; i < 2; i++) {
            assertEquals(route.getJSONArray(i + 1).getDouble(0), markers.get(i).latitude, 1e-9);
            assertEquals(route.getJSONArray(i + 1).getDouble(1), markers.get(i).longitude, 1e-9);
        }
    }

    @Test
    public void a10_busNotStartedYetAndScreenClosesWhenTripEnds() throws Exception {
        tapTile("1003", "TRANSPORT");
        // Trip T-101-2 for 1003 is not running, so the tile shows the waiting dialog and opens no
        // screen.
        dialogWith(R.id.ocp_tv2, "Bus has not started yet. Please wait! We will notify you once it starts.");
        assertNull(next());
        trip("T-101-2").put("running", true); // the bus starts: the "trip" notification opens the screen
        Transport running = start(Transport.class, null);
        waitFor(() -> trip("T-101-2").optInt("poll") > 0); // polls on while no map renders
        // Running is switched off while holding the server's monitor; the screen must then finish.
        synchronized (server) {
            trip("T-101-2").put("running", false);
        }
        waitFor(running::isFinishing);
    }

    @Test
    public void b22_menuTileShowsMenuImage() throws Exception {
        Activity a = openTile("1001", "MENU");
        assertTrue(a instanceof Menu);
        // The title comes from the server, so seeing it means the menu has loaded.
        waitFor(() -> "Lunch Menu - This Week".equals(((TextView) a.findViewById(R.id.title)).getText().toString()));
        android.widget.ImageView img = a.findViewById(R.id.ttimg);
        // the server's 96x128 menu picture (scaled), not the square placeholder
        waitFor(() -> img.getDrawable() instanceof BitmapDrawable
                && Math.abs(((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() * 4 - ((BitmapDrawable) img.getDrawable()).getBitmap().getHeight() * 3) < 8);
    }

    @Test
    public void b23_socialMediaTileOpensPage() throws Exception {
        Activity a = openTile("1001", "SOCIAL MEDIA");
        assertTrue(a instanceof Connect_page);
        // Only pages with a link stay visible: twitter is hidden once the page data loads while
        // facebook stays shown. Tapping facebook opens the webview screen, whose WebView loads the
        // server's social page with site=facebook.
        waitFor(() -> a.findViewById(R.id.twitter).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, a.findViewById(R.id.facebook).getVisibility());
        a.findViewById(R.id.facebook).performClick();
        Activity w = waitNext();
        assertTrue(w instanceof Connect_webview);
        assertEquals(server.baseUrl() + "ab/pages/social.html?site=facebook",
                shadowOf((android.webkit.WebView) w.findViewById(R.id.terms_condtions)).getLastLoadedUrl());
    }
}
