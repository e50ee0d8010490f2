/*
 * Robolectric tests that drive the magazine screens against a bookstore server started for each
 * test. They cover the category grid and its sort dialog, the magazine page with its wishlist
 * heart, reviews and staff colour toggle, the subscription form and its totals, and the account
 * page's subscription list with its details screen. Each test writes login state through Utility's
 * stored keys and may edit server tables before it opens a screen. It then waits with
 * Host.idleUntil for the asynchronous answer and asserts on views, toasts, started intents or
 * server rows. setUp must run before any screen starts, and tearDown stops the server that setUp
 * started.
 */
package com.solsaren.papertownsd;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import bookstore.BookstoreServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes decoded bitmaps hold real pixels, which shows() compares with
 * Bitmap.sameAs. The fixed screen qualifier keeps layouts, and so the number of laid-out grid and
 * list children, the same from run to run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MagazinesTest {
    /**
     * Set again in setUp for each test. Tests seed its tables before opening a screen and read
     * them afterwards to check what the app posted.
     */
    private BookstoreServer server;
    private final Utility utility = new Utility();

    @Before
    public void setUp() {
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Writes the four stored keys the screens check for a session. The user id is written as text
     * and the rank as a number. The staff-only tests use rank 1 for user 2.
     */
    private void logIn(int userId, String name, int rank) {
        utility.writeNumber(Host.context(), 1, "LoginStatus");
        utility.writeString(Host.context(), "" + userId, "UserID");
        utility.writeString(Host.context(), name, "UserRealName");
        utility.writeNumber(Host.context(), rank, "AccountRank");
    }

    /** The extras PageMagazine and MagazinesAdapter give the subscription form, for Majid. */
    private static Intent subscriptionForm() {
        // Prices per subscription length are whole SDG amounts. With these values, choosing 3
        // issues and 2 copies gives 270 × 2 = 540, which the pending-subscription test expects as
        // the total.
        return new Intent(Host.context(), MagazineSubscriptionActivity.class).putExtra("price1Issues", 100)
                .putExtra("price2Issues", 190).putExtra("price3Issues", 270).putExtra("price6Issues", 500)
                .putExtra("magazineID", 1).putExtra("magazineName", "Majid").putExtra("magazineImage", "majid.jpg");
    }

    /** MagazinesActivity as LibraryAdapter starts it, once its list has come. */
    private static MagazinesActivity category(String category) {
        // Passes the category name in the "Category" extra that the screen reads.
        MagazinesActivity activity = Host.start(MagazinesActivity.class,
                new Intent(Host.context(), MagazinesActivity.class).putExtra("Category", category));
        // Waits until the latest dialog exists and no longer shows, taken here as the list having
        // arrived. Asserting before then would see an empty grid.
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    /** The titles the grid shows, in order. */
    private static List<String> titles(RecyclerView grid) {
        // Lets pending layout run first so the children match the latest adapter data. Only
        // attached children are read, so items scrolled off screen are left out.
        Host.idleUntil(() -> true);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    /**
     * Opens the filter dialog from the options menu and sets both spinners by position. Going by
     * the test's own notes, "by" is 0 name, 1 price, 2 rating, and "order" is 0 ascending, 1
     * descending.
     */
    private static void sort(MagazinesActivity activity, int by, int order) {
        shadowOf(activity).clickMenuItem(R.id.action_filter);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spinnerFilterType1)).setSelection(by);
        ((Spinner) dialog.findViewById(R.id.spinnerFilterType2)).setSelection(order);
        dialog.findViewById(R.id.filter_btn).performClick();
        // The apply button is expected to close the dialog as well as sort the grid.
        assertFalse(dialog.isShowing());
    }

    /** Taps a row of the popup menu shown last (the support PopupMenu draws its rows in a list of its own window). */
    @SuppressWarnings("unchecked")
    private static void clickPopupItem(int itemId) throws Exception {
        // Reads the window root views through reflection on WindowManagerGlobal. The popup's rows
        // sit in a separate window that the activity's view tree does not contain.
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        Field views = global.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> roots = (List<View>) views.get(global);
        // Takes the last root added, the popup shown just before. Any other window opened in
        // between would be searched instead.
        ListView list = findList(roots.get(roots.size() - 1));
        // Rows are matched by menu item id rather than by position, so the menu's row order does
        // not matter.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                // A null view is enough because the click is dispatched by position. Idling
                // afterwards lets the item handler's follow-up work run before the caller asserts.
                list.performItemClick(null, i, 0);
                Host.idleUntil(() -> true);
                return;
            }
        }
        // Reached when the popup has no row with the given id.
        throw new AssertionError("no such menu row");
    }

    /**
     * Depth-first search that returns the first ListView in the tree, or null when there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the account page's item "magazine subscriptions": the main screen opens the list over it. */
    private static View mySubscriptions(Main2Activity main) {
        // Switches to the account tab, then walks its rows in turn. Each row is scrolled into view
        // first so a view holder exists before its title is read.
        Host.click(main, R.id.navigation_account);
        RecyclerView items = main.findViewById(R.id.recycler_view);
        for (int i = 0; i < items.getAdapter().getItemCount(); i++) {
            items.scrollToPosition(i);
            Host.idleUntil(() -> true);
            // findViewHolderForAdapterPosition returns null for rows that are not laid out; the
            // scroll and idle above keep this from throwing.
            View item = items.findViewHolderForAdapterPosition(i).itemView;
            // Matches on the localised title string, so the lookup follows the string resource
            // rather than a fixed row position.
            if (main.getString(R.string.drawer_magazine_sub).equals(((TextView) item.findViewById(R.id.title)).getText().toString())) {
                item.performClick();
                // The fragment swap happens after the click returns, so the wait is for the
                // subscriptions fragment to be in the container before its view is taken.
                Host.idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.frame_container)
                        instanceof FragmentMyMagazinesSubscription);
                return main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView();
            }
        }
        throw new AssertionError("no account item for magazine subscriptions");
    }

    /**
     * Opens the page by magazine id and waits until its main layout turns visible, which the tests
     * treat as the magazine data having loaded.
     */
    private static PageMagazine page(int magazineId) {
        PageMagazine page = Host.start(PageMagazine.class, new Intent(Host.context(), PageMagazine.class).putExtra("MagazineID", magazineId));
        Host.idleUntil(() -> page.findViewById(R.id.PageMagazineLayout).getVisibility() == View.VISIBLE);
        return page;
    }

    /**
     * Compares the pixels of the shown bitmap with a new decode of the resource, since two decodes
     * are different objects. It throws ClassCastException if the view holds a drawable that is not
     * a BitmapDrawable.
     */
    private static boolean shows(ImageView view, int drawable) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap()
                .sameAs(BitmapFactory.decodeResource(view.getResources(), drawable));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aCategoryListsItsMagazinesAndSorts() {
        // The Children category holds Alaa Eldin, Basim and Majid on the server.
        MagazinesActivity activity = category("Children");
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        // the server order, last row first
        assertEquals(List.of("Alaa Eldin", "Basim", "Majid"), titles(grid));
        sort(activity, 0, 0); // name, ascending
        assertEquals(List.of("Alaa Eldin", "Basim", "Majid"), titles(grid));
        sort(activity, 1, 1); // price, descending
        assertEquals(List.of("Alaa Eldin", "Majid", "Basim"), titles(grid));
        sort(activity, 2, 1); // rating, descending
        assertEquals(List.of("Basim", "Majid", "Alaa Eldin"), titles(grid));
        // After the rating sort Basim comes first, and its price text is the bound magazine's
        // price followed by " SDG", here 60 SDG.
        assertEquals("60 SDG", ((TextView) grid.getChildAt(0).findViewById(R.id.price)).getText().toString());
        // a card bound again shows its own stars: Alaa Eldin has 2
        assertTrue(shows((ImageView) grid.getChildAt(2).findViewById(R.id.star3), R.drawable.star_empty));
    }

    @Test
    public void aCategoryOfMoreThanAHundredMagazinesListsThemAll() throws Exception {
        // Adds 98 copies of the first magazine row with ids 100 to 197. The copies keep that row's
        // category, so the expected 101 is the 98 copies plus the three Children magazines listed
        // in the first test.
        for (int i = 0; i < 98; i++) {
            // Each copy is parsed from the row's JSON text, so setting the new id leaves the
            // original row unchanged.
            server.table("magazines").add(new JSONObject(server.table("magazines").get(0).toString()).put("MagazineID", 100 + i));
        }
        MagazinesActivity activity = category("Children");
        assertEquals(101, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        // The activity must stay open once the large list has arrived.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theMagazinePageShowsTheMagazineAndItsSubscribeButtonOpensTheForm() {
        logIn(1, "Amna Hassan", 0);
        PageMagazine page = page(1);
        assertEquals("Majid", text(page, R.id.magazine_title));
        assertEquals("Weekly", text(page, R.id.magazine_type));
        // magazine_price3 holds the six-issue price, 500 for Majid, formatted through its string
        // resource.
        assertEquals(page.getString(R.string.page_magazine_issues_6, 500), text(page, R.id.magazine_price3));
        // With star4 filled and star5 empty, the page shows Majid's rating as four stars.
        assertTrue(shows((ImageView) page.findViewById(R.id.star4), R.drawable.star_filled));
        assertTrue(shows((ImageView) page.findViewById(R.id.star5), R.drawable.star_empty));
        // The layout background is expected to hold a bitmap rather than a plain colour or shape.
        assertTrue(page.findViewById(R.id.PageMagazineLayout).getBackground() instanceof BitmapDrawable);
        // With no reviews on the server for Majid, the heading uses the "no reviews" string.
        assertEquals(page.getString(R.string.page_magazine_reviews_title_no), text(page, R.id.review_title));

        // The subscribe button checks the account with the server before starting the form for a
        // result with request code 100. The unknown-account test covers the other branch.
        Host.click(page, R.id.magazine_add_to_cart);
        Host.idleUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals(100, shadowOf(page).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void thePagesHeartAddsAndRemovesAndItsReviewIsShownAndEdited() throws Exception {
        logIn(1, "Amna Hassan", 0);
        // The chosen profile icon index, which the posted review is expected to carry as
        // reviewWriterIcon.
        utility.writeNumber(Host.context(), 3, "iconSelected");
        // Magazine 2 is Al Arabi, whose image name the wishlist row must carry.
        PageMagazine page = page(2);
        ImageView heart = page.findViewById(R.id.magazine_add_to_wish_list);
        // Each tap toggles the heart. The first adds a server wishlist row and fills the heart,
        // the second deletes the row and empties it. The waits are on the icon because the server
        // call finishes asynchronously.
        Host.click(page, R.id.magazine_add_to_wish_list);
        Host.idleUntil(() -> shows(heart, R.drawable.heart_filled));
        assertEquals("arabi.jpg", server.table("wishlist").get(0).getString("wishlistImageName"));
        Host.click(page, R.id.magazine_add_to_wish_list);
        Host.idleUntil(() -> shows(heart, R.drawable.heart_empty));
        assertTrue(server.table("wishlist").isEmpty());

        Host.click(page, R.id.page_magazine_rate);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The submit button is first pressed with no text entered, so the dialog must stay open.
        dialog.findViewById(R.id.review_submit).performClick(); // an empty text is refused
        assertTrue(dialog.isShowing());
        // Tapping star4 sets a four-star rating before the text is entered.
        dialog.findViewById(R.id.star4).performClick();
        ((EditText) dialog.findViewById(R.id.review_text)).setText("Great issue");
        dialog.findViewById(R.id.review_submit).performClick();
        // A successful post shows the user's own review and hides the rate button. It also reloads
        // the reviews list, which then holds that one review and switches the heading string.
        Host.idleUntil(() -> page.findViewById(R.id.page_magazine_my_review).getVisibility() == View.VISIBLE);
        assertEquals("Great issue", text(page, R.id.page_magazine_my_review));
        assertEquals(View.GONE, page.findViewById(R.id.page_magazine_rate).getVisibility());
        assertTrue(shows((ImageView) page.findViewById(R.id.star4Review), R.drawable.star_filled));
        assertEquals(1, ((RecyclerView) page.findViewById(R.id.magazine_reviews)).getAdapter().getItemCount());
        assertEquals(page.getString(R.string.page_magazine_reviews_title), text(page, R.id.review_title));
        // The newest server review row carries the icon index that was stored under iconSelected.
        assertEquals(3, server.table("reviews").get(server.table("reviews").size() - 1).getInt("reviewWriterIcon"));

        Host.click(page, R.id.page_magazine_my_review); // editing starts from the review written
        assertEquals("Great issue", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.review_text)).getText().toString());
    }

    @Test
    public void theOlderReviewTabShowsAReviewOnceItIsPosted() throws Exception {
        logIn(1, "Amna Hassan", 0);
        utility.writeNumber(Host.context(), 3, "iconSelected");
        // Hosts the review tab in a plain FragmentActivity so it can be driven without the page
        // that normally holds it.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentPageMagazineReview tab = new FragmentPageMagazineReview();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        tab.displayReviews(new ArrayList<>(), 1, "Majid"); // as PageMagazineOriginal hands over its list
        // With the empty list shown, the tab's first star opens the review dialog.
        tab.getView().findViewById(R.id.star1Review).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.review_text)).setText("Great issue");
        dialog.findViewById(R.id.review_submit).performClick();
        // The tab reloads its reviews after posting, and this toast text marks that the reload has
        // finished.
        Host.idleUntil(() -> "Review Fetched!!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, ((RecyclerView) tab.getView().findViewById(R.id.magazine_reviews)).getAdapter().getItemCount());
        // As on the page, the posted row takes its writer icon from the stored iconSelected value.
        assertEquals(3, server.table("reviews").get(server.table("reviews").size() - 1).getInt("reviewWriterIcon"));
    }

    @Test
    public void theCardMenuChecksTheSubscriptionAndOpensTheForm() throws Exception {
        logIn(1, "Amna Hassan", 0);
        MagazinesActivity activity = category("Science and Culture");
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        // Called only to let the grid lay out, so getChildAt(0) returns the first card.
        titles(grid);
        View card = grid.getChildAt(0);
        card.findViewById(R.id.overflow).performClick();
        clickPopupItem(R.id.action_add_wishlist);
        // The wishlist row records its type as "Magazines" and the magazine id, 2 for Al Arabi,
        // the first card in Science and Culture.
        Host.idleUntil(() -> server.table("wishlist").size() == 1);
        assertEquals("Magazines", server.table("wishlist").get(0).getString("wishlistType"));
        assertEquals(2, server.table("wishlist").get(0).getInt("wishlistTypeID"));

        card.findViewById(R.id.overflow).performClick();
        clickPopupItem(R.id.action_review);
        Dialog review = ShadowDialog.getLatestDialog();
        // Two stars and a text are sent from the card's popup. The posted row is typed "Magazine"
        // and keeps the star count.
        review.findViewById(R.id.star2).performClick();
        ((EditText) review.findViewById(R.id.review_text)).setText("Too long");
        review.findViewById(R.id.review_submit).performClick();
        Host.idleUntil(() -> activity.getString(R.string.toast_succ_added).equals(ShadowToast.getTextOfLatestToast()));
        JSONObject posted = server.table("reviews").get(server.table("reviews").size() - 1);
        assertEquals("Magazine", posted.getString("reviewType"));
        assertEquals(2, posted.getInt("reviewStars"));

        card.findViewById(R.id.overflow).performClick();
        clickPopupItem(R.id.action_add_cart);
        // The card's cart item starts the form only after the account check answers, as the page's
        // button does.
        Host.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Host.startNext launches the intent the category screen started, so the form gets the
        // extras built by the card.
        MagazineSubscriptionActivity form = Host.startNext(activity, MagazineSubscriptionActivity.class);
        // With the form's default selections, the items cost reads 150 SDG. The six-issue price,
        // 780, arrives through the intent.
        assertEquals("150 SDG", text(form, R.id.order_items_cost));
        assertEquals("Al Arabi", form.getIntent().getStringExtra("magazineName"));
        assertEquals(780, form.getIntent().getIntExtra("price6Issues", 0));
    }

    @Test
    public void theSubscriptionFormPlacesAPendingSubscription() throws Exception {
        logIn(1, "Amna Hassan", 0);
        MagazineSubscriptionActivity form = Host.start(MagazineSubscriptionActivity.class, subscriptionForm());
        ((Spinner) form.findViewById(R.id.spinnerSubscribe)).setSelection(2); // 3 Issues
        ((Spinner) form.findViewById(R.id.spinnerAmount)).setSelection(1); // 2 copies
        // Spinner selections reach their listeners through posted callbacks, so the looper is run
        // before the form is submitted.
        Host.idleUntil(() -> true);
        ((RadioGroup) form.findViewById(R.id.radioBtnPayment)).check(R.id.radioBtnPayment2);
        ((RadioGroup) form.findViewById(R.id.radioBtnCollection)).check(R.id.radioBtnCollection1);
        ((EditText) form.findViewById(R.id.order_customer_password)).setText("amna123");
        ((EditText) form.findViewById(R.id.order_customer_note)).setText("Morning please");
        // Submitting checks the password with the server and places the subscription. The form
        // finishes on success, which is what the wait is on.
        Host.click(form, R.id.add_to_cart);
        Host.idleUntil(form::isFinishing);

        assertEquals(form.getString(R.string.order_subs_paced), ShadowToast.getTextOfLatestToast());
        List<JSONObject> mine = server.table("subscriptions");
        JSONObject placed = mine.get(mine.size() - 1);
        // The placed row records the one-issue price, 100, as subscriptionIssuePrice, while the
        // total is the three-issue price times the copies, 270 × 2 = 540, not 100 × 3 × 2 = 600.
        assertEquals("3 Issues", placed.getString("subscriptionType"));
        assertEquals(2, placed.getInt("subscriptionNumberPerIssue"));
        assertEquals(100, placed.getInt("subscriptionIssuePrice"));
        assertEquals(540, placed.getInt("subscriptionIssueTotalPrice"));
        // The radio choices are stored as server strings: the second payment button becomes "mBok"
        // and the first collection button "Pickup From Store".
        assertEquals("mBok", placed.getString("OrderPayment"));
        assertEquals("Pickup From Store", placed.getString("OrderCollection"));
        assertEquals("Pending", placed.getString("subscriptionStatus"));
        assertEquals("Morning please", placed.getString("subscriptionNote"));
    }

    /** The titles the grid shows, in order. */
    @Test
    public void mySubscriptionsListShowsEachAndItsDetails() {
        // Uses the one subscription the server holds for user 1: Al Arabi, one issue, 2 copies at
        // 150. The row and the details screen must show each field through its string resource,
        // with the total 2 × 150 = 300.
        logIn(1, "Amna Hassan", 0);
        Main2Activity main = Host.start(Main2Activity.class, new Intent(Host.context(), Main2Activity.class));
        RecyclerView list = mySubscriptions(main).findViewById(R.id.recycler_view);
        Host.idleUntil(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("Al Arabi", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals(main.getString(R.string.magazine_subs_type, main.getString(R.string.subs_magazine_issues_1)),
                ((TextView) row.findViewById(R.id.type)).getText().toString());
        row.findViewById(R.id.details).performClick();
        SubscriptionDetailsActivity details = Host.startNext(main, SubscriptionDetailsActivity.class);
        assertEquals(details.getString(R.string.subs_details_id, 1), text(details, R.id.subs_details_id));
        assertEquals("Al Arabi", text(details, R.id.subs_details_name));
        assertEquals(details.getString(R.string.subs_details_date, "2026-11-15"), text(details, R.id.subs_details_date));
        assertEquals(details.getString(R.string.magazine_subs_type, details.getString(R.string.subs_magazine_issues_1)),
                text(details, R.id.subs_details_type));
        assertEquals(details.getString(R.string.subs_details_requester, "Amna Hassan"), text(details, R.id.subs_details_requester));
        assertEquals(details.getString(R.string.magazine_subs_num, 2), text(details, R.id.subs_details_copies));
        assertEquals(details.getString(R.string.subs_details_issue_price, 150), text(details, R.id.subs_details_issue_price));
        assertEquals(details.getString(R.string.magazine_subs_price, 300), text(details, R.id.subs_details_total));
        assertEquals(details.getString(R.string.subs_details_payment, details.getString(R.string.subs_payment_mbok)),
                text(details, R.id.subs_details_payment));
        assertEquals(details.getString(R.string.subs_details_collection, details.getString(R.string.subs_collection_pickup)),
                text(details, R.id.subs_details_collection));
        assertEquals("Ring twice", text(details, R.id.subs_details_note));
        // statues3 is the third status label, which by the label order in the next test belongs to
        // "On Delivery". Its colour must be the highlight value the next test also checks.
        assertEquals(0xFF2135B3, ((TextView) details.findViewById(R.id.statues3)).getCurrentTextColor());
    }

    /** A row scrolled in shows its own subscription's status only. */
    @Test
    public void scrolledSubscriptionRowsHighlightOnlyTheirOwnStatus() throws Exception {
        // Adds 15 copies of the first subscription with ids 10 to 24, cycling through the five
        // statuses so each appears three times. With the original row that makes 16.
        String[] states = {"Pending", "Processing", "On Delivery", "Completed", "Canceled"};
        List<JSONObject> subscriptions = server.table("subscriptions");
        for (int i = 0; i < 15; i++) {
            subscriptions.add(new JSONObject(subscriptions.get(0).toString()).put("subscriptionID", 10 + i).put("subscriptionStatus", states[i % 5]));
        }
        logIn(1, "Amna Hassan", 0);
        Main2Activity main = Host.start(Main2Activity.class, new Intent(Host.context(), Main2Activity.class));
        RecyclerView list = mySubscriptions(main).findViewById(R.id.recycler_view);
        Host.idleUntil(() -> list.getAdapter().getItemCount() == 16);
        int[] labels = {R.id.statues1, R.id.statues2, R.id.statues3, R.id.statues4, R.id.statues5};
        for (int i = 0; i < 16; i++) {
            list.scrollToPosition(i);
            // Idling the main looper lets the scroll lay out the target row, so its view holder is
            // not null.
            shadowOf(Looper.getMainLooper()).idle();
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // List position i maps to table index 15 - i, so position 0 is the last copy added and
            // position 15 is the original row.
            String state = subscriptions.get(15 - i).getString("subscriptionStatus"); // the newest first
            // Each row must colour exactly the label at its status's index and leave the other
            // four uncoloured. A recycled row that kept an earlier highlight would fail here.
            for (int l = 0; l < 5; l++) {
                int colour = ((TextView) row.findViewById(labels[l])).getCurrentTextColor();
                assertEquals(state + " row, label " + (l + 1), states[l].equals(state), colour == 0xFF2135B3);
            }
        }
    }

    @Test
    public void withoutSubscriptionsTheListSaysSo() {
        // The server holds no subscriptions for user 2, so the list shows the info text instead of
        // rows.
        logIn(2, "Shop Staff", 1);
        Main2Activity main = Host.start(Main2Activity.class, new Intent(Host.context(), Main2Activity.class));
        TextView info = mySubscriptions(main).findViewById(R.id.info);
        Host.idleUntil(() -> info.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.page_subs_magazine_info), info.getText().toString());
    }

    /** Back from the page before the slow server answers. */
    @Test
    public void leavingMySubscriptionsBeforeTheAnswerKeepsTheAppRunning() {
        logIn(2, "Shop Staff", 1);
        Main2Activity main = Host.start(Main2Activity.class, new Intent(Host.context(), Main2Activity.class));
        Host.idleUntil(() -> true);
        // The calls inside run on the test thread while this monitor is held. Any server code that
        // locks the same object has to wait until after onBackPressed.
        synchronized (server) { // the server answers only after the page is left
            // Opens the subscriptions page through the activity's account-item method rather than
            // by tapping the row.
            main.updateAccountItem(R.string.drawer_magazine_sub, main);
            shadowOf(Looper.getMainLooper()).idle();
            ShadowDialog.getLatestDialog().cancel(); // Back closes the spinner
            shadowOf(Looper.getMainLooper()).idle();
            main.onBackPressed(); // and Back again leaves the page
        }
        Host.idleUntil(() -> true);
        // Once the late answer has been handled, the page must be gone and the run must not have
        // crashed.
        assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof FragmentMyMagazinesSubscription);
    }

    @Test
    public void anUnknownAccountGetsTheServersMessageInsteadOfTheForm() {
        // User 99 has no account on the server, so the check answers with a message shown as a
        // toast.
        logIn(99, "Nobody", 0);
        PageMagazine page = page(1);
        Host.click(page, R.id.magazine_add_to_cart);
        Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No such account", ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity returns null when nothing was started, so the form was never
        // opened.
        assertEquals(null, shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void anEmptyCategoryStaysOpenWithNoMagazines() {
        // No magazines are stored for Religion, so the grid is empty while the activity stays
        // open.
        MagazinesActivity activity = category("Religion");
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theSubscriptionTotalIsTheTypesPriceTimesTheCopies() {
        MagazineSubscriptionActivity form = Host.start(MagazineSubscriptionActivity.class, subscriptionForm());
        int[] prices = {100, 190, 270, 500};
        // Each length is tried with 3 copies, spinner position 2. The total is that length's price
        // × 3, for example 270 × 3 = 810 SDG for three issues.
        for (int type = 0; type < 4; type++) {
            ((Spinner) form.findViewById(R.id.spinnerSubscribe)).setSelection(type);
            ((Spinner) form.findViewById(R.id.spinnerAmount)).setSelection(2); // 3 copies
            Host.idleUntil(() -> true);
            assertEquals(prices[type] * 3 + " SDG", text(form, R.id.order_total_cost));
        }
        // a wrong password places nothing
        logIn(1, "Amna Hassan", 0);
        // The table size is taken before submitting, so the later check proves that no row was
        // added.
        int before = server.table("subscriptions").size();
        ((EditText) form.findViewById(R.id.order_customer_password)).setText("wrong");
        Host.click(form, R.id.add_to_cart);
        Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        // After a refused password the form stays open for another try.
        assertFalse(form.isFinishing());
        assertEquals(before, server.table("subscriptions").size());
    }

    @Test
    public void theHeartFollowsTheServersWishlist() throws Exception {
        // A wishlist row for requester 1 and magazine 1. The heart is filled only on page 1 for
        // user 1, and is empty for page 2 and for user 2, so it follows both the magazine id and
        // the requester id.
        server.table("wishlist").add(new JSONObject().put("wishlistID", 1).put("wishlistRequesterID", 1)
                .put("wishlistType", "Magazines").put("wishlistTypeID", 1).put("wishlistTitle", "Majid"));
        logIn(1, "Amna Hassan", 0);
        assertTrue(shows((ImageView) page(1).findViewById(R.id.magazine_add_to_wish_list), R.drawable.heart_filled));
        assertTrue(shows((ImageView) page(2).findViewById(R.id.magazine_add_to_wish_list), R.drawable.heart_empty));
        // Logging in again overwrites the stored keys before the next page is opened.
        logIn(2, "Shop Staff", 1);
        assertTrue(shows((ImageView) page(1).findViewById(R.id.magazine_add_to_wish_list), R.drawable.heart_empty));
    }

    @Test
    public void onlyStaffSeeTheTextColourToggleAndItChangesTheStoredColour() throws Exception {
        logIn(1, "Amna Hassan", 0);
        // Rank 0 hides the colour toggle, and rank 1 shows it.
        assertEquals(View.GONE, page(1).findViewById(R.id.change_color).getVisibility());
        logIn(2, "Shop Staff", 1);
        PageMagazine page = page(1);
        assertEquals(View.VISIBLE, page.findViewById(R.id.change_color).getVisibility());
        // The toggle writes 1 into the magazine's MagazineAppTextColor on the server, then the
        // page reapplies its title colour. The wait is on the colour value the page uses for that
        // setting.
        Host.click(page, R.id.change_color);
        Host.idleUntil(() -> "Text colour changed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.table("magazines").get(0).getInt("MagazineAppTextColor"));
        Host.idleUntil(() -> ((TextView) page.findViewById(R.id.magazine_title)).getCurrentTextColor() == 0xFF111212);
    }
}
