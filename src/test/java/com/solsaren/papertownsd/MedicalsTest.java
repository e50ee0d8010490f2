/*
 * Robolectric tests that drive the medical-book screens against a local BookstoreServer, started
 * fresh for each test: the category grid with paged loading and sorting, the single-book page, the
 * tile popup menu, and the account's list of price requests. Each test seeds or reads the server's
 * in-memory tables. It then starts activities through Host and waits with Host.idleUntil until the
 * looper and the server replies reach the expected state. Finally it checks views, toasts and
 * table rows. Tests that act as a signed-in user call signIn first, which writes the values the
 * screens read back through Utility.
 */
package com.solsaren.papertownsd;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bookstore.BookstoreServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MedicalsTest {
    /**
     * The number every price-request message must be sent to; signIn stores the home page's
     * operationNumber, so the server's home data has to hand out this value.
     */
    private static final String SHOP = "249900000001";
    /**
     * Colour sampled at the centre of the wish-list icon when the book is on the wishlist; heart
     * compares against it exactly.
     */
    private static final int HEART_FILLED = Color.rgb(220, 30, 60);
    private BookstoreServer server;
    private final Utility utility = new Utility();

    @Before
    public void setUp() {
        // A new server per test keeps table edits from one test out of the next; tearDown stops it
        // again.
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Logs in as Amna and keeps the gateway settings and the shop's number that the home page hands out, as FragmentHomePage does. */
    private void signIn() throws Exception {
        // The home-page answer is copied key by key under the same names, so the screens find the
        // gateway settings where they look for them.
        JSONObject home = new JSONParser().makeHttpRequest(server.baseUrl() + "SudaBookie/readHomepageInfo.php", new ArrayList<>());
        for (String key : new String[]{"operationNumber", "sendmessage", "username", "password", "sender"}) {
            utility.writeString(Host.context(), home.getString(key), key);
        }
        // LoginStatus 1 with UserID "1" makes the app act as user 1, whose price-request rows the
        // account tests expect to see.
        utility.writeNumber(Host.context(), 1, "LoginStatus");
        utility.writeString(Host.context(), "1", "UserID");
        utility.writeString(Host.context(), "Amna Hassan", "UserRealName");
    }

    /** Opens a category as LibraryAdapter does and waits for its first page. */
    private MedicalsActivity category(String name, int shown) {
        MedicalsActivity activity = Host.start(MedicalsActivity.class,
                new Intent(Host.context(), MedicalsActivity.class).putExtra("Category", name));
        // The count alone is not enough: for an empty category it is 0 before loading starts, so
        // the wait also needs the progress dialog to have appeared and closed.
        Host.idleUntil(() -> list(activity).getAdapter().getItemCount() == shown && ShadowDialog.getLatestDialog() != null
                && !ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    private static RecyclerView list(android.app.Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.recycler_view);
    }

    /**
     * RecyclerView binds only visible rows, so each position is scrolled to and the looper idled
     * before its holder is read; findViewHolderForAdapterPosition would otherwise return null. The
     * list is scrolled back to the top afterwards.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            titles.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.title)).getText().toString());
        }
        list.scrollToPosition(0);
        return titles;
    }

    private void addAnatomyBooks(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            // Round-tripping through a string clones the first seeded row, so the template is not
            // changed by the puts below.
            JSONObject row = new JSONObject(server.table("medicals").get(0).toString());
            // The zero padding ("Atlas 00" to "Atlas 29") makes text order match number order.
            // Prices run 10*(i+1), so i=0 costs 10 and i=3 costs 40. Stars cycle through 0 to 5.
            server.table("medicals").add(row.put("MedicalID", 100 + i).put("MedicalTitle", "Atlas " + (i < 10 ? "0" : "") + i)
                    .put("MedicalPrice", 10 * (i + 1)).put("MedicalStars", i % 6));
        }
    }

    private PageMedical page(int id) {
        PageMedical page = Host.start(PageMedical.class, new Intent(Host.context(), PageMedical.class).putExtra("MedicalID", id));
        // Stops waiting either when the book's layout is shown or when the page closes itself, as
        // it does for an unknown id.
        Host.idleUntil(() -> page.findViewById(R.id.PageMagazineLayout).getVisibility() == View.VISIBLE || page.isFinishing());
        return page;
    }

    /**
     * by is the position in the first spinner and order the position in the second. The tests use
     * (0,1) for name descending and (1,0) for price ascending.
     */
    private static void sort(MedicalsActivity activity, int by, int order) {
        shadowOf(activity).clickMenuItem(R.id.action_filter);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spinnerFilterType1)).setSelection(by);
        ((Spinner) dialog.findViewById(R.id.spinnerFilterType2)).setSelection(order);
        dialog.findViewById(R.id.filter_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aMedicalCategoryListsLoadsMoreAndSorts() throws Exception {
        addAnatomyBooks(30);
        // Two seeded Anatomy books plus 30 added make 32, of which the first page shows 25.
        MedicalsActivity activity = category("Anatomy", 25);
        RecyclerView list = list(activity);
        List<Integer> inserted = new ArrayList<>();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.addAll(Arrays.asList(positionStart, itemCount));
            }
        });

        // Scrolling to the last row of the first page starts loading the next one.
        list.scrollToPosition(24);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Loading...", ShadowToast.getTextOfLatestToast());
        // Three seconds of looper time let the delayed load finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // 25 plus the remaining 7 gives 32.
        assertEquals(32, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList(25, 7), inserted); // the grid is told of the 7 rows added
        List<String> loaded = titles(list);
        assertTrue(loaded.containsAll(Arrays.asList("Gray's Anatomy", "Clinical Anatomy", "Atlas 00", "Atlas 29")));

        sort(activity, 0, 1); // by name, descending
        List<String> sorted = new ArrayList<>(loaded);
        // The expected order is built from the loaded titles with a case-insensitive descending
        // comparison.
        sorted.sort((a, b) -> b.compareToIgnoreCase(a));
        assertEquals(sorted, titles(list));
    }

    // the shared dialog's Arabic entries sort too: by price, ascending
    @Test
    @Config(qualifiers = "ar-w360dp-h640dp-xhdpi")
    public void theArabicSortEntriesSortTheList() throws Exception {
        // Four added plus two seeded books fit on one page of 6.
        addAnatomyBooks(4);
        MedicalsActivity activity = category("Anatomy", 6);
        sort(activity, 1, 0);
        // Only positions 2 to 5 are compared. These hold the four added books, whose prices 10,
        // 20, 30 and 40 fix their ascending order.
        assertEquals(Arrays.asList("Gray's Anatomy", "Clinical Anatomy", "Atlas 00", "Atlas 01", "Atlas 02", "Atlas 03").subList(2, 6),
                titles(list(activity)).subList(2, 6));
    }

    @Test
    public void anEmptyCategoryStaysOpenAndAnUnknownBookClosesItsPage() {
        // Immunology has no rows, so category waits for a count of 0 after the dialog closes.
        MedicalsActivity activity = category("Immunology", 0);
        assertFalse(activity.isFinishing());

        // No book has id 99.
        PageMedical page = page(99);
        assertTrue(page.isFinishing());
        assertEquals("No such book", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theMedicalPageShowsTheBookAndAsksForItsPrice() throws Exception {
        signIn();
        // Book 3 is the seeded "Clinical Anatomy" by Snell.
        PageMedical page = page(3);
        assertEquals("Clinical Anatomy", ((TextView) page.findViewById(R.id.medical_title)).getText().toString());
        assertEquals("Snell", ((TextView) page.findViewById(R.id.medical_author)).getText().toString());
        assertEquals("Nile Books", ((TextView) page.findViewById(R.id.medical_vendor)).getText().toString());
        // A background on the layout shows that the book's image was applied.
        assertTrue(page.findViewById(R.id.PageMagazineLayout).getBackground() != null);
        // The colour control stays hidden while no AccountRank is written; the later test writes
        // rank 1 and sees it.
        assertEquals(View.GONE, page.findViewById(R.id.change_color).getVisibility());

        Host.click(page, R.id.medical_ask_for_price);
        Host.idleUntil(() -> server.sentMessages.size() == 1);
        assertEquals(SHOP, server.sentMessages.get(0).getString("numbers"));
        // The message text is the title and the author joined by a comma.
        assertEquals("A User Asked Price for Book: Clinical Anatomy, Snell", server.sentMessages.get(0).getString("text"));
        // The newest row is the one just added; its value is 0, meaning no price has been given
        // yet.
        JSONObject request = server.table("priceRequests").get(server.table("priceRequests").size() - 1);
        assertEquals(1, request.getInt("PriceRequestRequesterID"));
        assertEquals(3, request.getInt("PriceRequestTypeID"));
        assertEquals(0, request.getInt("PriceRequestValue"));
    }

    private List<JSONObject> rows(String table, String field, Object value) {
        List<JSONObject> rows = new ArrayList<>();
        // Values are compared as strings, so an int 3 matches a stored 3 or "3". A missing field
        // turns into "null" and matches nothing numeric.
        for (JSONObject row : server.table(table)) if (String.valueOf(value).equals(row.opt(field) + "")) rows.add(row);
        return rows;
    }

    private static int heart(PageMedical page) {
        // Assumes the icon's drawable is a BitmapDrawable and reads its middle pixel.
        Bitmap heart = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.medical_add_to_wish_list)).getDrawable()).getBitmap();
        return heart.getPixel(heart.getWidth() / 2, heart.getHeight() / 2);
    }

    @Test
    public void thePageKeepsTheWishlistTheReviewAndTheStaffTextColour() throws Exception {
        signIn();
        // Rank 1 shows the text-colour control checked at the end of this test.
        utility.writeNumber(Host.context(), 1, "AccountRank");
        PageMedical page = page(3);
        Host.click(page, R.id.medical_add_to_wish_list);
        // The first tap adds the wishlist row and fills the heart; the second tap removes both.
        Host.idleUntil(() -> rows("wishlist", "wishlistTitle", "Clinical Anatomy").size() == 1 && heart(page) == HEART_FILLED);
        assertEquals("Medical", rows("wishlist", "wishlistTitle", "Clinical Anatomy").get(0).getString("wishlistType"));
        Host.click(page, R.id.medical_add_to_wish_list);
        Host.idleUntil(() -> rows("wishlist", "wishlistTitle", "Clinical Anatomy").isEmpty() && heart(page) != HEART_FILLED);

        Host.click(page, R.id.page_medical_rate);
        Dialog review = ShadowDialog.getLatestDialog();
        ((EditText) review.findViewById(R.id.review_text)).setText("Clear drawings.");
        // star5 leads to a stored reviewStars of 5.
        review.findViewById(R.id.star5).performClick();
        review.findViewById(R.id.review_submit).performClick();
        TextView mine = (TextView) page.findViewById(R.id.page_medical_my_review);
        // The page shows the user's own review and hides the rate button once the review is saved.
        Host.idleUntil(() -> mine.getVisibility() == View.VISIBLE);
        assertEquals("Clear drawings.", mine.getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.page_medical_rate).getVisibility());
        assertEquals(5, rows("reviews", "reviewText", "Clear drawings.").get(0).getInt("reviewStars"));

        assertEquals(View.VISIBLE, page.findViewById(R.id.change_color).getVisibility());
        Host.click(page, R.id.change_color);
        // The change is both stored on the book row and applied to the title on screen.
        Host.idleUntil(() -> rows("medicals", "MedicalID", 3).get(0).getInt("MedicalAppTextColor") == 1
                && ((TextView) page.findViewById(R.id.medical_title)).getCurrentTextColor() == Color.parseColor("#111212"));
    }

    @Test
    public void aFailedWishlistRemovalKeepsTheHeartFilled() throws Exception {
        signIn();
        // A wishlist row already exists for book 1 and user 1, so the page opens with the heart
        // filled.
        server.table("wishlist").add(new JSONObject().put("wishlistID", 1).put("wishlistRequesterID", 1).put("wishlistType", "Medical")
                .put("wishlistTypeID", 1).put("wishlistTitle", "Gray's Anatomy"));
        PageMedical page = page(1);
        assertEquals(HEART_FILLED, heart(page));
        // With the server stopped, the removal request fails; the heart must stay filled because
        // nothing was removed.
        server.stop();
        Host.click(page, R.id.medical_add_to_wish_list);
        Host.idleUntil(() -> "No Internet Connection Or Busy Downloading other data".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(HEART_FILLED, heart(page));
    }

    @Test
    public void aGuestAskingForAPriceIsSentToLogIn() {
        // No signIn, so the page runs as a guest.
        PageMedical page = page(1);
        Host.click(page, R.id.medical_ask_for_price);
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // The two seeded requests remain the only ones, so a guest's tap adds no row.
        assertEquals(2, server.table("priceRequests").size());
    }

    /** Chooses an item of the popup menu on screen (the support PopupMenu shows a list in its own window). */
    private static void choose(int itemId) {
        // Reads WindowManagerGlobal's private view list by reflection. The popup is the most
        // recently added window, and its first ListView holds the menu.
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        ListView menu = find(windows.get(windows.size() - 1), ListView.class);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Clicks every item whose id matches, then idles so the menu action runs.
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) menu.performItemClick(null, i, 0);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first view of the type in child order, or null when none
     * exists.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void theTileMenuAsksForAPriceAndTellsTheShop() throws Exception {
        signIn();
        MedicalsActivity activity = category("Anatomy", 2);
        RecyclerView list = list(activity);
        // The tile is found by title because the grid's order is not fixed by the test.
        int grays = titles(list).indexOf("Gray's Anatomy");
        View tile = list.findViewHolderForAdapterPosition(grays).itemView;
        // A book without a price shows this text in place of one.
        assertEquals("Ask for price", ((TextView) tile.findViewById(R.id.price)).getText().toString());
        tile.findViewById(R.id.overflow).performClick();
        choose(R.id.action_request_price);
        Host.idleUntil(() -> server.sentMessages.size() == 1);
        assertEquals(SHOP, server.sentMessages.get(0).getString("numbers"));
        assertEquals("A User Asked Price for Book: Gray's Anatomy, Henry Gray", server.sentMessages.get(0).getString("text"));
        JSONObject request = server.table("priceRequests").get(server.table("priceRequests").size() - 1);
        // The request records both the book id and its vendor id.
        assertEquals(1, request.getInt("PriceRequestTypeID"));
        assertEquals(1, request.getInt("PriceRequestTypeVendorID"));

        tile.findViewById(R.id.overflow).performClick();
        choose(R.id.action_add_wishlist);
        Host.idleUntil(() -> rows("wishlist", "wishlistTitle", "Gray's Anatomy").size() == 1);
        assertEquals("Medical", rows("wishlist", "wishlistTitle", "Gray's Anatomy").get(0).getString("wishlistType"));
        tile.findViewById(R.id.overflow).performClick();
        choose(R.id.action_review);
        Dialog review = ShadowDialog.getLatestDialog();
        ((EditText) review.findViewById(R.id.review_text)).setText("The classic.");
        review.findViewById(R.id.review_submit).performClick();
        Host.idleUntil(() -> rows("reviews", "reviewText", "The classic.").size() == 1);
        assertEquals("Medical", rows("reviews", "reviewText", "The classic.").get(0).getString("reviewType"));
    }

    /** Taps the account page's item "my price requests": the main screen opens the list over it. */
    private static Main2Activity priceRequests() {
        // Builds and starts the main screen, then opens the account tab.
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        Host.click(main, R.id.navigation_account);
        RecyclerView items = main.findViewById(R.id.recycler_view);
        // Account items are matched by the text of the string resource, so the lookup works in any
        // locale; each row is scrolled into view before it is read.
        for (int i = 0; i < items.getAdapter().getItemCount(); i++) {
            items.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View item = items.findViewHolderForAdapterPosition(i).itemView;
            if (main.getString(R.string.drawer_my_request_price).equals(((TextView) item.findViewById(R.id.title)).getText().toString())) {
                item.performClick();
                // Returns once the price-request fragment fills the container and its loading
                // dialog has closed.
                Host.idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof FragmentAskPrice
                        && !ShadowDialog.getLatestDialog().isShowing());
                return main;
            }
        }
        // Reached only when no account row carries the text.
        throw new AssertionError("no account item for price requests");
    }

    private static View shown(Main2Activity main, int id) {
        // Looks inside the fragment currently in the container, not the activity's own views.
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView().findViewById(id);
    }

    /**
     * The row's button opens the amount dialog; the dialog's own add_to_cart button confirms it.
     */
    private static void addToCart(View row, int amountIndex) {
        row.findViewById(R.id.add_to_cart).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spinnerAmountMedical)).setSelection(amountIndex);
        dialog.findViewById(R.id.add_to_cart).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void myPriceRequestsListAndAPricedOneGoesIntoTheCart() throws Exception {
        signIn();
        Main2Activity main = priceRequests();
        RecyclerView list = (RecyclerView) shown(main, R.id.recycler_view);
        // User 1 has two requests: Gray's Anatomy still waiting at position 0, and Clinical
        // Anatomy priced at 700 at position 1.
        assertEquals(2, list.getAdapter().getItemCount());
        View waiting = list.findViewHolderForAdapterPosition(0).itemView, priced = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Gray's Anatomy", ((TextView) waiting.findViewById(R.id.name)).getText().toString());
        assertEquals("Waiting for the price", ((TextView) waiting.findViewById(R.id.value)).getText().toString());
        assertEquals(View.GONE, waiting.findViewById(R.id.add_to_cart).getVisibility());
        assertEquals("700 SDG", ((TextView) priced.findViewById(R.id.value)).getText().toString());
        assertEquals(View.VISIBLE, priced.findViewById(R.id.add_to_cart).getVisibility());

        // Tapping the name opens the book's page with its id.
        priced.findViewById(R.id.name).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(PageMedical.class.getName(), page.getComponent().getClassName());
        assertEquals(3, page.getIntExtra("MedicalID", 0));

        addToCart(priced, 1);
        assertEquals("Added to the cart", ShadowToast.getTextOfLatestToast());
        // The second add updates the existing cart entry instead of adding one, so each cart list
        // keeps a single entry and the amounts add up to 5.
        addToCart(priced, 2);
        assertEquals("The amount in the cart is updated", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Clinical Anatomy"), utility.readList(main, "CartTitle"));
        assertEquals(Arrays.asList("Snell"), utility.readList(main, "CartAuthor"));
        assertEquals(Arrays.asList(2), utility.readListInt(main, "CartVendor"));
        assertEquals(Arrays.asList(5), utility.readListInt(main, "CartAmount"));
        assertEquals(Arrays.asList("Medical"), utility.readList(main, "CartSubscription"));
        assertEquals(Arrays.asList(700), utility.readListInt(main, "CartPrice"));
    }

    // Back from the page while it reads the list again on a return to the app
    @Test
    public void leavingMyPriceRequestsBeforeTheAnswerKeepsTheAppRunning() throws Exception {
        signIn();
        // User 2 has no price requests, so the reply is an empty list.
        utility.writeString(Host.context(), "2", "UserID"); // no price requests
        ActivityController<Main2Activity> app = Robolectric.buildActivity(Main2Activity.class).setup();
        Main2Activity main = app.get();
        // Opens the fragment directly, without going through the account list.
        main.updateAccountItem(R.string.drawer_my_request_price, main);
        Host.idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof FragmentAskPrice);
        synchronized (server) { // the server answers only after the page is left
            // Pausing and resuming makes the fragment ask for the list again; back is pressed
            // while the reply is held back.
            app.pause().resume();
            main.onBackPressed();
        }
        // Gives the late reply a chance to arrive before the check that the app still runs and the
        // fragment is gone.
        Host.idleUntil(() -> true);
        assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof FragmentAskPrice);
    }

    @Test
    public void scrolledRowsWithoutAPriceOfferNoCart() throws Exception {
        signIn();
        // Copies alternate between the waiting row and the priced row. i%3==0 picks row 0 for i =
        // 0, 3, 6, 9, 12 and 15, giving 6 waiting and 10 priced copies, 18 rows in all.
        for (int i = 0; i < 16; i++) {
            server.table("priceRequests").add(new JSONObject(server.table("priceRequests").get(i % 3 == 0 ? 0 : 1).toString())
                    .put("PriceRequestID", 10 + i).put("PriceRequestTitle", "Request " + i));
        }
        RecyclerView list = (RecyclerView) shown(priceRequests(), R.id.recycler_view);
        // Scrolling makes holders be reused, so each row must show the cart button only when its
        // own value ends in " SDG".
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            boolean priced = ((TextView) row.findViewById(R.id.value)).getText().toString().endsWith(" SDG");
            assertEquals(priced ? View.VISIBLE : View.GONE, row.findViewById(R.id.add_to_cart).getVisibility());
        }
    }

    @Test
    public void anAccountWithoutPriceRequestsIsToldSo() throws Exception {
        signIn();
        // User 2 has no requests, so the fragment shows the info text instead of rows.
        utility.writeString(Host.context(), "2", "UserID");
        Main2Activity main = priceRequests();
        TextView info = (TextView) shown(main, R.id.info);
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals("You have no price requests yet", info.getText().toString());
    }
}
