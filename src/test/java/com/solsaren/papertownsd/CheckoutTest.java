/*
 * Drives the bookstore app's checkout and order pages under Robolectric against a local
 * BookstoreServer. Each test first stores a logged-in customer and a two-line cart in the app's
 * settings. It then walks the screens: Cart1Activity for delivery, coupon and totals,
 * Cart2Activity for the password and placing the order, then OrderPlacedActivity or the My orders
 * pages. It checks what they show, the server's orders table and the messages the server recorded.
 * Host steps the main looper and the app's AsyncTasks, so each check after a click waits in
 * Host.idleUntil until the screen has its answer. setUp and tearDown give every test a fresh
 * server whose orders table holds one order, so a new order gets id 2.
 */
package com.solsaren.papertownsd;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import bookstore.BookstoreServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {
    /**
     * CUSTOMER is stored as the user's telephone and SHOP as "operationNumber"; messages() keys
     * each sent message by its "numbers" field, so the tests can tell the customer's text from the
     * shop's.
     */
    private static final String CUSTOMER = "0912345678", SHOP = "249900000001";
    /**
     * A new server per test, started in setUp and stopped in tearDown; tests read its tables and
     * sentMessages directly.
     */
    private BookstoreServer server;
    /**
     * Reads and writes the same stored settings and lists the activities use, so tests can both
     * seed the cart and check what the app left in it.
     */
    private final Utility utility = new Utility();

    /**
     * Host.startServer runs first because it stores the server URLs the activities read when they
     * start.
     */
    @Before
    public void setUp() {
        server = Host.startServer();
        android.content.Context c = Host.context();
        // a logged-in customer, with the gateway settings the home page hands out
        utility.writeNumber(c, 1, "LoginStatus");
        utility.writeString(c, "1", "UserID");
        utility.writeString(c, "Amna Hassan", "UserRealName");
        utility.writeString(c, CUSTOMER, "UserTelephone");
        utility.writeString(c, "Khartoum 2", "UserAddress");
        utility.writeString(c, "1", "sendmessage");
        utility.writeString(c, "papertown", "username");
        utility.writeString(c, "gateway-secret", "password");
        utility.writeString(c, "PaperTown", "sender");
        // SHOP stored here is the number the shop's notice of a new order goes to, as the first
        // checkout test asserts.
        utility.writeString(c, SHOP, "operationNumber");
        // the six cart lists, as the add-to-cart dialogs store them: 2 x 250 + 1 x 450 = 950
        storeCart(Arrays.asList("Season of Migration", "Atomic Habits"), Arrays.asList("Tayeb Salih", "James Clear"),
                Arrays.asList(1, 2), Arrays.asList(2, 1), Arrays.asList(250, 450));
    }

    /**
     * Stopping the server lets the next setUp start a new one with fresh tables and an empty
     * sentMessages list.
     */
    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Writes the six parallel cart lists: entry i of each list describes the same cart line, so
     * all lists must have the same length. The subscription list is derived as "Book" for every
     * title. Five empty lists store an empty cart.
     */
    private void storeCart(List<String> titles, List<String> authors, List<Integer> vendors, List<Integer> amounts, List<Integer> prices) {
        android.content.Context c = Host.context();
        utility.writeList(c, titles, "CartTitle");
        utility.writeList(c, authors, "CartAuthor");
        utility.writeListInt(c, vendors, "CartVendor");
        utility.writeListInt(c, amounts, "CartAmount");
        List<String> types = new ArrayList<>();
        for (String t : titles) types.add("Book");
        utility.writeList(c, types, "CartSubscription");
        utility.writeListInt(c, prices, "CartPrice");
    }

    /** The cart page's checkout: Cart1Activity, once its delivery options have loaded. */
    private Cart1Activity openCart1() {
        Cart1Activity cart1 = Host.start(Cart1Activity.class, new Intent(Host.context(), Cart1Activity.class));
        RadioGroup collection = cart1.findViewById(R.id.radioBtnCollection);
        // The three collection choices appear only once the delivery options come from the server;
        // waiting for them means the totals already include the delivery price, 50 for the first
        // choice.
        Host.idleUntil(() -> collection.getChildCount() == 3);
        return cart1;
    }

    /**
     * Throws ClassCastException if the id is not a TextView and NullPointerException if the
     * activity has no such view.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly, with no key events, which is enough for screens that read the field
     * on a click.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * The coupon button is R.id.progressFix; its label shows an ellipsis while the check runs, so
     * waiting for any other label waits for the server's answer.
     */
    private void applyCoupon(Cart1Activity cart1, String code) {
        type(cart1, R.id.coupon_code, code);
        Host.click(cart1, R.id.progressFix);
        Host.idleUntil(() -> !"…".equals(text(cart1, R.id.progressFix))); // the button stops loading
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, which ends in
     * a NullPointerException here, so callers scroll or wait before asking.
     */
    private View cartRow(Activity a, int recycler, int position) {
        return ((RecyclerView) a.findViewById(recycler)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Cart2Activity with the extras Cart1Activity gives it, for the stored cart with delivery. */
    private Cart2Activity openCart2(String payment) {
        // Extras for the stored cart: items 2 x 250 + 1 x 450 = 950, delivery 50, total 1000, 3
        // items counted as 2 + 1, and no coupon.
        return Host.start(Cart2Activity.class, new Intent(Host.context(), Cart2Activity.class)
                .putExtra("CouponCode", "").putExtra("CouponValue", 0).putExtra("paymentOption", payment)
                .putExtra("collectionOption", "Delivery").putExtra("OrderItemsCounter", 3).putExtra("OrderDeliveryPrice", 50)
                .putExtra("OrderPrice", 950).putExtra("OrderPriceTotal", 1000));
    }

    /**
     * "amna123" is the password the server accepts for user 1; the wrong-password test shows
     * another value places no order.
     */
    private OrderPlacedActivity placeOrder(Cart2Activity cart2) {
        type(cart2, R.id.order_customer_password, "amna123");
        Host.click(cart2, R.id.btn_placeOrder);
        // Waiting for both the next screen and the two messages, one to the customer and one to
        // the shop, keeps callers from reading sentMessages while one is still missing.
        Host.idleUntil(() -> shadowOf(cart2).peekNextStartedActivity() != null && server.sentMessages.size() == 2);
        return Host.startNext(cart2, OrderPlacedActivity.class);
    }

    /**
     * The newest order is last in the table's list; the table is never empty here, since the
     * server starts with one order.
     */
    private JSONObject lastOrder() {
        List<JSONObject> orders = server.table("orders");
        return orders.get(orders.size() - 1);
    }

    /**
     * A set of "number: text" strings makes the assertions independent of the order the two
     * messages were sent in.
     */
    private HashSet<String> messages() throws Exception {
        HashSet<String> set = new HashSet<>();
        for (JSONObject m : server.sentMessages) set.add(m.getString("numbers") + ": " + m.getString("text"));
        return set;
    }

    // From the cart's checkout through the coupon and the details to the placed order, and back to an empty cart
    @Test
    public void checkoutPlacesTheOrderSendsBothMessagesAndUnwinds() throws Exception {
        // setup() takes the main screen through create, start and resume so its navigation can be
        // clicked.
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        Host.click(main, R.id.navigation_cart);
        Host.click(main, R.id.cart_checkout);
        // Keeps the intent the main screen sent, so the checkout's result can be handed back to it
        // at the end.
        Intent checkout = shadowOf(main).peekNextStartedActivity();
        Cart1Activity cart1 = Host.startNext(main, Cart1Activity.class);
        Host.idleUntil(() -> ((RadioGroup) cart1.findViewById(R.id.radioBtnCollection)).getChildCount() == 3);
        // 2 x 250 + 1 x 450 = 950 for the items.
        assertEquals("950 SDG", text(cart1, R.id.order_items_cost));
        assertEquals("50 SDG", text(cart1, R.id.order_delivery_cost)); // the first choice: Delivery
        // 950 items + 50 delivery = 1000.
        assertEquals("1000 SDG", text(cart1, R.id.order_total_cost));
        applyCoupon(cart1, "SAVE50");
        assertEquals("-50 SDG", text(cart1, R.id.order_coupon));
        // SAVE50 takes a fixed 50 off the total: 1000 - 50 = 950, shown as "-50 SDG".
        assertEquals("950 SDG", text(cart1, R.id.order_total_cost));

        Host.click(cart1, R.id.btn_toConfirmation);
        Cart2Activity cart2 = Host.startNext(cart1, Cart2Activity.class);
        // The address is prefilled from the stored "UserAddress".
        assertEquals("Khartoum 2", text(cart2, R.id.order_customer_address));
        OrderPlacedActivity placed = placeOrder(cart2);

        JSONObject order = lastOrder();
        int id = order.getInt("OrderID");
        // The table holds one order before this test, so the new order is number 2.
        assertEquals(2, id);
        assertEquals(950, order.getInt("OrderTotalPrice"));
        assertEquals("SAVE50", order.getString("OrderCouponCode"));
        assertEquals("Delivery", order.getString("OrderCollection"));
        // The items are stored as a JSON string inside the order, so they are parsed a second
        // time; they keep the cart's order, with Season of Migration, amount 2, at index 0.
        JSONArray items = new JSONArray(order.getString("OrderItems"));
        assertEquals("Atomic Habits", items.getJSONObject(1).getString("Name"));
        assertEquals(2, items.getJSONObject(0).getInt("Amount"));
        assertEquals("" + id, text(placed, R.id.order_id));
        assertEquals("950 SDG", text(placed, R.id.order_price));
        assertEquals(new HashSet<>(Arrays.asList(
                CUSTOMER + ": Your Order " + id + " Placed Successfully, Once your order ready you will be notified.",
                SHOP + ": A new Order has been Placed with Order ID: " + id)), messages());

        // Up on the placed order unwinds Cart2 and Cart1 with RESULT_OK, and the main screen empties the cart
        assertEquals(Activity.RESULT_OK, shadowOf(placed).getResultCode());
        // Robolectric does not pass results between activities, so the test hands each one down by
        // hand: placed to Cart2, Cart2 to Cart1, Cart1 to the main screen, each using the code the
        // child set.
        shadowOf(cart2).receiveResult(placed.getIntent(), Activity.RESULT_OK, null);
        assertTrue(cart2.isFinishing());
        shadowOf(cart1).receiveResult(cart2.getIntent(), shadowOf(cart2).getResultCode(), null);
        assertTrue(cart1.isFinishing());
        shadowOf(main).receiveResult(checkout, shadowOf(cart1).getResultCode(), null);
        // Once RESULT_OK reaches the main screen, it clears the stored cart lists.
        assertTrue(utility.readList(main, "CartTitle").isEmpty());
        assertTrue(utility.readListInt(main, "CartPrice").isEmpty());
    }

    // The account item My orders lists the customer's orders; a row opens the order with its items
    @Test
    public void myOrdersListsTheOrderAndOpensItWithItsItems() {
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        Host.click(main, R.id.navigation_account);
        RecyclerView account = main.findViewById(R.id.recycler_view);
        // There is no upper bound: if the My orders item is missing, the lookup of a row past the
        // end returns null and the test fails on it.
        for (int i = 0; ; i++) {
            account.scrollToPosition(i);
            // A condition that is always true just runs the looper and waits for the app's
            // background tasks.
            Host.idleUntil(() -> true);
            View item = account.findViewHolderForAdapterPosition(i).itemView;
            if (main.getString(R.string.drawer_my_orders).equals(((TextView) item.findViewById(R.id.title)).getText().toString())) {
                item.performClick();
                break;
            }
        }
        Host.idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof FragmentMyOrders);
        RecyclerView list = main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView().findViewById(R.id.recycler_view);
        // Only the one order the server starts with belongs to user 1: 1000 SDG for 3 items, paid
        // in cash on delivery.
        Host.idleUntil(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("1000 SDG", ((TextView) row.findViewById(R.id.request_price)).getText().toString());
        assertEquals("3 Items", ((TextView) row.findViewById(R.id.request_items_number)).getText().toString());
        assertEquals("Pay By Cash / Delivery", ((TextView) row.findViewById(R.id.request_type)).getText().toString());

        // A click on the price field of the row is enough to open the order.
        row.findViewById(R.id.request_price).performClick();
        OrderActivity order = Host.startNext(main, OrderActivity.class);
        assertEquals("Order 1", text(order, R.id.order_id));
        assertEquals("950 SDG", text(order, R.id.order_items_cost));
        assertEquals("50 SDG", text(order, R.id.order_delivery_cost));
        assertEquals("1000 SDG", text(order, R.id.order_total_cost));
        assertEquals("Call before coming", text(order, R.id.order_customer_note));
        // The colour #2135b3 marks the order's current status; for this order it is the second
        // label.
        assertEquals(Color.parseColor("#2135b3"), ((TextView) order.findViewById(R.id.order_statues2)).getCurrentTextColor());
        RecyclerView items = order.findViewById(R.id.order_recycler_view);
        assertEquals(2, items.getAdapter().getItemCount());
        Host.idleUntil(() -> items.getChildCount() == 2);
        View first = cartRow(order, R.id.order_recycler_view, 0); // the last item of the stored array comes first
        assertEquals("Atomic Habits", ((TextView) first.findViewById(R.id.name)).getText().toString());
        // The plus button is hidden on a placed order's rows, so its amounts cannot be changed
        // there.
        assertEquals(View.INVISIBLE, first.findViewById(R.id.qty_plus).getVisibility());
    }

    // A row scrolled in shows its own order's status only
    @Test
    public void scrolledOrderRowsHighlightOnlyTheirOwnStatus() throws Exception {
        String[] states = {"Pending", "Processing", "On Delivery", "Completed"};
        List<JSONObject> orders = server.table("orders");
        for (int i = 0; i < 15; i++) {
            // Each copy is made through toString so the first order in the table stays as it is;
            // ids 10 to 24 cycle through the four states, i = 0 Pending, 1 Processing, 4 Pending
            // again.
            orders.add(new JSONObject(orders.get(0).toString()).put("OrderID", 10 + i).put("OrderStatus", states[i % 4]));
        }
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        // Opens the page directly, as choosing the account item does.
        main.updateAccountItem(R.string.drawer_my_orders, main);
        Host.idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof FragmentMyOrders);
        RecyclerView list = main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView().findViewById(R.id.recycler_view);
        // 16 rows: the first order plus the 15 copies.
        Host.idleUntil(() -> list.getAdapter().getItemCount() == 16);
        int[] labels = {R.id.statues1, R.id.statues2, R.id.statues3, R.id.statues4};
        for (int i = 0; i < 16; i++) {
            list.scrollToPosition(i);
            // Idling the main looper lays out the row just scrolled into view before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // Row 0 shows the last order, id 24, whose state is states[14 % 4] = On Delivery.
            String state = orders.get(15 - i).getString("OrderStatus"); // the newest first
            for (int l = 0; l < 4; l++) {
                int colour = ((TextView) row.findViewById(labels[l])).getCurrentTextColor();
                // Exactly one label per row may carry the highlight colour, so a row recycled from
                // another order must not keep that order's highlight.
                assertEquals(state + " row, label " + (l + 1), states[l].equals(state), colour == Color.parseColor("#2135b3"));
            }
        }
    }

    // A customer without orders goes Back from the page before the slow server answers
    @Test
    public void leavingMyOrdersBeforeTheAnswerKeepsTheAppRunning() {
        // User 2 has no orders, so the page has nothing to show when the answer comes.
        utility.writeString(Host.context(), "2", "UserID");
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        Host.idleUntil(() -> true);
        synchronized (server) { // the server answers only after the page is left
            // Inside the block the request is sent but cannot be answered; the answer arrives only
            // once the block ends and idleUntil runs.
            main.updateAccountItem(R.string.drawer_my_orders, main);
            shadowOf(Looper.getMainLooper()).idle();
            ShadowDialog.getLatestDialog().cancel(); // Back closes the spinner
            shadowOf(Looper.getMainLooper()).idle();
            main.onBackPressed(); // and Back again leaves the page
        }
        Host.idleUntil(() -> true);
        // The test passes if the late answer reaches a page that was left without stopping the
        // app, and My orders is no longer shown.
        assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof FragmentMyOrders);
    }

    @Test
    public void aPercentCouponIsTakenOffTheItemsInEveryTotal() {
        Cart1Activity cart1 = openCart1();
        applyCoupon(cart1, "TEN");
        assertEquals("10%", text(cart1, R.id.order_coupon));
        // TEN takes 10% off the items only: 950 x 10% = 95, so 950 + 50 - 95 = 905.
        assertEquals("905 SDG", text(cart1, R.id.order_total_cost)); // 950 + 50 - 95

        // one more Atomic Habits: 1400 items, 10% off them
        cartRow(cart1, R.id.cart_recycler_view, 1).findViewById(R.id.qty_plus).performClick();
        assertEquals("1400 SDG", text(cart1, R.id.order_items_cost));
        // 2 x 250 + 2 x 450 = 1400; 1400 + 50 - 140 = 1310.
        assertEquals("1310 SDG", text(cart1, R.id.order_total_cost));
        // The plus button writes the new amount to the stored list at once.
        assertEquals(Arrays.asList(2, 2), utility.readListInt(cart1, "CartAmount"));
        // Season of Migration deleted: 900 items; a redraw of the list keeps the new amount
        cartRow(cart1, R.id.cart_recycler_view, 0).findViewById(R.id.delete_icon).performClick();
        assertEquals("900 SDG", text(cart1, R.id.order_items_cost));
        // 2 x 450 = 900; 900 + 50 - 90 = 860.
        assertEquals("860 SDG", text(cart1, R.id.order_total_cost));
        assertEquals(Arrays.asList("Atomic Habits"), utility.readList(cart1, "CartTitle"));
        RecyclerView rows = cart1.findViewById(R.id.cart_recycler_view);
        // A full redraw rebuilds the row from the stored lists, so "2 Qty" shows the stored amount
        // was kept.
        rows.getAdapter().notifyDataSetChanged();
        Host.idleUntil(() -> rows.getChildCount() == 1 && !rows.isAnimating() && !rows.isLayoutRequested());
        assertEquals("2 Qty", ((TextView) cartRow(cart1, R.id.cart_recycler_view, 0).findViewById(R.id.amount)).getText().toString());

        // picked up at the office: no delivery
        ((RadioGroup) cart1.findViewById(R.id.radioBtnCollection)).getChildAt(1).performClick();
        assertEquals("0 SDG", text(cart1, R.id.order_delivery_cost));
        // With no delivery: 900 - 90 = 810.
        assertEquals("810 SDG", text(cart1, R.id.order_total_cost));
        Host.click(cart1, R.id.btn_toConfirmation);
        Intent toCart2 = shadowOf(cart1).getNextStartedActivity();
        assertEquals(810, toCart2.getIntExtra("OrderPriceTotal", -1));
        assertEquals(900, toCart2.getIntExtra("OrderPrice", -1));
        // The two remaining copies of Atomic Habits.
        assertEquals(2, toCart2.getIntExtra("OrderItemsCounter", -1));
        assertEquals("Pickup From Office", toCart2.getStringExtra("collectionOption"));
        assertEquals("TEN", toCart2.getStringExtra("CouponCode"));
    }

    @Test
    public void closingTheCheckoutWhileItsOptionsLoadTakesTheirDialogAlong() throws Exception {
        // Only create() runs inside the block, which starts the request for the delivery options
        // and shows the loading dialog.
        ActivityController<Cart1Activity> controller = Robolectric.buildActivity(Cart1Activity.class);
        synchronized (server) { // the delivery options answer only once the screen is closed
            controller.create();
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            controller.destroy();
            // Destroying the screen dismisses the dialog, even though the answer has not come yet.
            assertFalse(loading.isShowing());
        }
        Host.idleUntil(() -> true);
        // When the late answer does arrive, it adds no choices to the destroyed screen.
        assertEquals(0, ((RadioGroup) controller.get().findViewById(R.id.radioBtnCollection)).getChildCount());
    }

    @Test
    public void anUnknownEmptyOrEarlierCouponTakesNothingOff() {
        Cart1Activity cart1 = openCart1();
        // With an empty field the button only shows a message and sends no request.
        Host.click(cart1, R.id.progressFix);
        assertEquals("Field is empty", ShadowToast.getTextOfLatestToast());
        applyCoupon(cart1, "NOPE");
        assertEquals("Invalid coupon code", ShadowToast.getTextOfLatestToast());
        // After a refused code the field stays enabled, so another code can be typed.
        assertTrue(cart1.findViewById(R.id.coupon_code).isEnabled());
        // The total is still 950 + 50 with nothing taken off.
        assertEquals("1000 SDG", text(cart1, R.id.order_total_cost));

        // a coupon used in an earlier checkout is not taken off in this one when an amount changes
        applyCoupon(cart1, "SAVE50");
        // The first checkout is closed with SAVE50 applied, and a new one is opened on the same
        // cart.
        cart1.finish();
        Cart1Activity again = openCart1();
        cartRow(again, R.id.cart_recycler_view, 0).findViewById(R.id.qty_minus).performClick();
        // One less Season of Migration: 1 x 250 + 450 = 700; with delivery 750 and no coupon taken
        // off.
        assertEquals("700 SDG", text(again, R.id.order_items_cost));
        assertEquals("750 SDG", text(again, R.id.order_total_cost));
        Host.click(again, R.id.btn_toConfirmation);
        assertEquals(750, shadowOf(again).getNextStartedActivity().getIntExtra("OrderPriceTotal", -1));
    }

    @Test
    public void anEmptyCartOrAWrongPasswordPlacesNoOrder() throws Exception {
        Cart2Activity cart2 = openCart2("Pay By Cash");
        type(cart2, R.id.order_customer_password, "wrong");
        Host.click(cart2, R.id.btn_placeOrder);
        Host.idleUntil(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong password starts no next screen, adds no order and sends no message.
        assertNull(shadowOf(cart2).getNextStartedActivity());
        assertEquals(1, server.table("orders").size());
        assertTrue(server.sentMessages.isEmpty());

        storeCart(new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        Cart1Activity cart1 = openCart1();
        // An empty cart shows "Empty" in place of a total.
        assertEquals("Empty", text(cart1, R.id.order_total_cost));
        Host.click(cart1, R.id.btn_toConfirmation);
        assertEquals("Add Items to Create Order!!", ShadowToast.getTextOfLatestToast());
        // The empty checkout closes itself with RESULT_CANCELED, so the main screen is not told to
        // clear anything.
        assertTrue(cart1.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cart1).getResultCode());
        // the server refuses an empty cart too
        Cart2Activity empty = openCart2("Pay By Cash");
        type(empty, R.id.order_customer_password, "amna123");
        Host.click(empty, R.id.btn_placeOrder);
        Host.idleUntil(() -> "The cart is empty".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.table("orders").size());
    }

    @Test
    public void theCustomerIsToldToTransferForMbokAndToWaitForCash() throws Exception {
        OrderPlacedActivity placed = placeOrder(openCart2("Pay By mBOK"));
        int id = lastOrder().getInt("OrderID");
        // For mBOK the customer's message asks for a transfer of the full total, 1000 SDG.
        assertTrue(messages().contains(CUSTOMER + ": Your Order " + id + " Placed Successfully, Transfer 1000 SDG with Note Order Number"
                + " to mBOK Account 1234567(Sample Account Holder)."));
        assertEquals(View.VISIBLE, placed.findViewById(R.id.order_payment_message).getVisibility());
        assertTrue(text(placed, R.id.order_payment_message).contains("1000"));

        // in Arabic the cash label goes out in English; the customer still gets the cash text
        server.sentMessages.clear();
        // Language 1 with the Arabic qualifier makes the app use Arabic strings, so the payment
        // option passed in is the Arabic label for cash.
        utility.writeNumber(Host.context(), 1, "language");
        RuntimeEnvironment.setQualifiers("+ar");
        placed = placeOrder(openCart2(Host.context().getString(R.string.check_out_2_option_cod_1)));
        id = lastOrder().getInt("OrderID");
        // The order is stored with the English cash label, whatever language the screen used.
        assertEquals("Pay By Cash", lastOrder().getString("OrderPayment"));
        assertTrue(messages().contains(CUSTOMER + ": Your Order " + id + " Placed Successfully, Once your order ready you will be notified."));
        assertEquals(placed.getString(R.string.check_out_cash), text(placed, R.id.order_payment));
        // For cash, no payment instructions are shown on the placed order.
        assertFalse(placed.findViewById(R.id.order_payment_message).getVisibility() == View.VISIBLE);
    }
}
