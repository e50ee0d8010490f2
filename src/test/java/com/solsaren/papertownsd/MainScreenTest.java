/*
 * Robolectric tests for the main screen and its bottom tabs: home lists and refresh, library
 * sections and categories, account items and their pages, the cart tab and its stored cart, log
 * out, and switching language from the welcome screen. Each test starts a bookstore server in
 * setUp, stops it in tearDown, and writes stored values through Utility, such as the login keys
 * and six parallel cart lists. It then waits with Host.idleUntil before asserting on views, stored
 * values, started intents and the fragment in the frame container. Answers from child screens are
 * fed back with receiveResult.
 */
package com.solsaren.papertownsd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

import bookstore.BookstoreServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainScreenTest {
    /**
     * Set again in setUp and read or edited by tests to change what the screen loads.
     */
    private BookstoreServer server;
    private final Utility utility = new Utility();

    @Before
    public void setUp() {
        server = Host.startServer();
        utility.writeNumber(Host.context(), 1, "iconSelected"); // as the start writes
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Runs the screen through its full start lifecycle, then idles so its first server requests
     * are answered before the test asserts.
     */
    private static Main2Activity start() {
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        Host.idleUntil(() -> true);
        return main;
    }

    /**
     * Writes the session keys the account page and profile read; UserBooks is the count shown on
     * the profile.
     */
    private void logIn() {
        utility.writeNumber(Host.context(), 1, "LoginStatus");
        utility.writeString(Host.context(), "1", "UserID");
        utility.writeString(Host.context(), "Amna Osman", "UserRealName");
        utility.writeString(Host.context(), "0912345678", "UserTelephone");
        utility.writeString(Host.context(), "3", "UserBooks");
    }

    /**
     * The fragment in the frame container is the current tab or the page opened over it.
     */
    private static Fragment page(Main2Activity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Taps the account page's row with that title. */
    private static void tapAccountItem(Main2Activity main, int titleId) {
        // Scrolls each row into view before reading its title, because only laid-out rows have a
        // view holder.
        RecyclerView list = page(main).getView().findViewById(R.id.recycler_view);
        String title = main.getString(titleId);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            Host.idleUntil(() -> true);
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            if (((TextView) row.itemView.findViewById(R.id.title)).getText().toString().equals(title)) {
                row.itemView.performClick();
                Host.idleUntil(() -> true);
                return;
            }
        }
        throw new AssertionError("no account item " + title);
    }

    /**
     * Writes the cart as six parallel lists, one entry per line at the same index in each. Every
     * line gets vendor 7, an author built from its title and the type "Book", so only titles,
     * amounts and prices differ.
     */
    private void storeCart(String[] titles, Integer[] amounts, Integer[] prices) {
        ArrayList<Integer> vendors = new ArrayList<>();
        ArrayList<String> authors = new ArrayList<>(), types = new ArrayList<>();
        for (String title : titles) {
            vendors.add(7);
            authors.add("Author of " + title);
            types.add("Book");
        }
        utility.writeListInt(Host.context(), vendors, "CartVendor");
        utility.writeList(Host.context(), new ArrayList<>(Arrays.asList(titles)), "CartTitle");
        utility.writeList(Host.context(), authors, "CartAuthor");
        utility.writeListInt(Host.context(), new ArrayList<>(Arrays.asList(amounts)), "CartAmount");
        utility.writeList(Host.context(), types, "CartSubscription");
        utility.writeListInt(Host.context(), new ArrayList<>(Arrays.asList(prices)), "CartPrice");
    }

    @Test
    public void homeTabShowsTheStandInsBooksAndMagazinesAndRefreshes() throws Exception {
        Main2Activity main = start();
        assertTrue(page(main) instanceof FragmentHomePage);
        RecyclerView books = main.findViewById(R.id.home_page_recycler_view_books);
        RecyclerView magazines = main.findViewById(R.id.home_page_recycler_view_magazines);
        Host.idleUntil(() -> books.getAdapter().getItemCount() == 2); // the stand-in's new books
        // The home page shows one magazine next to the two new books.
        assertEquals(1, magazines.getAdapter().getItemCount());
        assertTrue(main.findViewById(R.id.home_page_books_layout).isShown());
        assertTrue(main.findViewById(R.id.home_page_magazines_layout).isShown());
        Host.idleUntil(() -> utility.readString(main, "UserOrders") != null); // then the profile counts

        // the menu's refresh reads the home page again
        for (org.json.JSONObject book : server.table("books")) {
            if (book.getString("BookName").equals("Bandarshah")) book.put("Homepage", "New");
        }
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        Host.idleUntil(() -> books.getAdapter().getItemCount() == 3);

        // the menu's search opens the results of the typed text
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("Season", true);
        // Submitting the query starts SearchActivity with the typed text in its "Search" extra.
        assertEquals("Season", Host.startNext(main, SearchActivity.class).getIntent().getStringExtra("Search"));

        // The trending button switches the books list to the single trending book.
        Host.click(main, R.id.home_page_books_trending);
        assertEquals(1, books.getAdapter().getItemCount());
        // View all also moves the bottom navigation selection to the library tab, not only the
        // fragment.
        Host.click(main, R.id.view_all_books);
        assertEquals(R.id.navigation_library, ((BottomNavigationView) main.findViewById(R.id.navigation)).getSelectedItemId());
        assertTrue(page(main) instanceof FragmentLibrary);
    }

    @Test
    public void aRefreshShowsTheNewTrendingBooksWhileTheyAreShown() throws Exception {
        Main2Activity main = start();
        RecyclerView books = main.findViewById(R.id.home_page_recycler_view_books);
        Host.idleUntil(() -> books.getAdapter().getItemCount() == 2);
        // Here the trending list is the one showing when Bandarshah becomes trending, so the
        // refresh must update that list.
        Host.click(main, R.id.home_page_books_trending);
        Host.idleUntil(() -> books.getChildCount() == 1);
        for (org.json.JSONObject book : server.table("books")) {
            if (book.getString("BookName").equals("Bandarshah")) book.put("Homepage", "Trending");
        }
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        Host.idleUntil(() -> books.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("Bandarshah", "Season of Migration"), BooksTest.titles(books));
    }

    @Test
    public void librarySectionsOpenTheirCategoriesAndATileOpensItsCategory() {
        Main2Activity main = start();
        Host.idleUntil(() -> utility.readNumber(main, "UpdatedHomepage") == 1); // the home page stored the shown sections
        Host.click(main, R.id.navigation_library);
        RecyclerView sections = main.findViewById(R.id.library_list);
        // With the section flags the home page stored, all four library sections show.
        assertEquals(4, sections.getAdapter().getItemCount());

        // each section by its own kind, wherever it stands
        sections.getChildAt(2).findViewById(R.id.image).performClick();
        Host.idleUntil(() -> true);
        // The third section opens the education fragment and the fourth starts the sell screen,
        // each chosen by its kind.
        assertTrue(page(main) instanceof FragmentLibraryEducation);
        // Back returns to the sections list so its children can be tapped again.
        main.onBackPressed();
        sections.getChildAt(3).findViewById(R.id.image).performClick();
        assertEquals(SellItemActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        sections.getChildAt(0).findViewById(R.id.image).performClick();
        Host.idleUntil(() -> true);
        assertTrue(page(main) instanceof FragmentLibraryBooks);
        RecyclerView categories = page(main).getView().findViewById(R.id.library_list);
        // The books section lists nine categories, and the first passes "Novels" as the "Category"
        // extra.
        assertEquals(9, categories.getAdapter().getItemCount());
        categories.getChildAt(0).findViewById(R.id.image).performClick();
        Intent category = shadowOf(main).peekNextStartedActivity();
        assertEquals("Novels", category.getStringExtra("Category"));
        Host.startNext(main, BooksActivity.class);

        // back from a category page (request 700), the cart shows the line added there
        storeCart(new String[]{"Season of Migration"}, new Integer[]{2}, new Integer[]{100});
        // cart_updated is set as if the category page had changed the cart. The cancelled result
        // then makes the screen reload it: one line of 2 × 100 = 200 SDG.
        utility.writeNumber(main, 1, "cart_updated");
        shadowOf(main).receiveResult(category, Activity.RESULT_CANCELED, null);
        assertEquals("1", ((TextView) main.findViewById(R.id.cart_badge)).getText().toString());
        assertEquals("Items: 200 SDG", ((TextView) main.findViewById(R.id.cart_items_total)).getText().toString());

        // with only Books and Used Books shown, Used Books (second) still opens the sell page
        utility.writeNumber(main, 0, "showMagazines");
        utility.writeNumber(main, 0, "showMedical");
        // Switching to another tab and back rebuilds the library page so it reads the new flags.
        Host.click(main, R.id.navigation_account);
        Host.click(main, R.id.navigation_library);
        sections = page(main).getView().findViewById(R.id.library_list);
        // Two sections remain and position 1 is Used Books, so the click has to be resolved by
        // section kind rather than by a fixed position.
        assertEquals(2, sections.getAdapter().getItemCount());
        sections.getChildAt(1).findViewById(R.id.image).performClick();
        assertEquals(SellItemActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void accountItemsOpenTheirPages() {
        Main2Activity main = start();
        Host.click(main, R.id.navigation_account);
        tapAccountItem(main, R.string.drawer_join_us); // a guest logs in
        Intent login = shadowOf(main).peekNextStartedActivity();
        LoginActivity loginActivity = Host.startNext(main, LoginActivity.class);
        ((EditText) loginActivity.findViewById(R.id.UserName)).setText("amna@example.com");
        ((EditText) loginActivity.findViewById(R.id.UserPassword)).setText("amna123");
        Host.click(loginActivity, R.id.btn_login);
        Host.idleUntil(loginActivity::isFinishing);
        // Feeding RESULT_OK back as the login's answer reloads the account items to nine rows,
        // where a guest sees four as the log-out test shows. It also leaves refreshDrawer at 0.
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
        Host.idleUntil(() -> true);
        assertEquals(0, utility.readNumber(main, "refreshDrawer"));
        assertEquals(9, ((RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        int[] titles = {R.string.drawer_magazine_sub, R.string.drawer_request_book, R.string.drawer_my_wish_list,
                R.string.drawer_my_request_price, R.string.drawer_my_orders, R.string.drawer_about_us};
        Class<?>[] pages = {FragmentMyMagazinesSubscription.class, FragmentRequestedBooks.class, FragmentMyWishlist.class,
                FragmentAskPrice.class, FragmentMyOrders.class, FragmentPolices.class};
        // Each account item opens its own fragment. After Back, the account list must again hold
        // nine rows.
        for (int i = 0; i < titles.length; i++) {
            tapAccountItem(main, titles[i]);
            assertEquals(pages[i], page(main).getClass());
            main.onBackPressed(); // Back: the account page as it was
            assertEquals(9, ((RecyclerView) page(main).getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        }

        tapAccountItem(main, R.string.page_profile_change_password);
        Intent update = shadowOf(main).peekNextStartedActivity();
        assertEquals(UpdatePersonalData.class.getName(), update.getComponent().getClassName());
        Fragment before = page(main);
        // When the profile update answers OK, the account page is replaced by a new
        // FragmentMyAccount instance.
        shadowOf(main).receiveResult(update, Activity.RESULT_OK, null);
        Host.idleUntil(() -> true);
        assertTrue(page(main) instanceof FragmentMyAccount);
        assertFalse(page(main) == before); // the account page is built anew
    }

    @Test
    public void refreshCartDataRemovesSetsAndRereadsTheStoredCart() {
        // Three lines make 1 × 100 + 2 × 50 + 1 × 30 = 230 SDG, and the badge counts lines, not
        // copies (3, not 4).
        storeCart(new String[]{"Season of Migration", "Atomic Habits", "Majid"}, new Integer[]{1, 2, 1}, new Integer[]{100, 50, 30});
        utility.writeNumber(Host.context(), 3, "cart_updated");
        Main2Activity main = start();
        TextView total = main.findViewById(R.id.cart_items_total);
        TextView badge = main.findViewById(R.id.cart_badge);
        assertEquals("Items: 230 SDG", total.getText().toString());
        assertEquals("3", badge.getText().toString());

        // as the adapters call it: on a new instance, through the screen's context
        new Main2Activity().refreshCartData("Atomic Habits", 4, main);
        // Setting Atomic Habits to 4 adds 2 × 50, taking 230 to 330, which is also stored under
        // totalPrice.
        assertEquals(Arrays.asList(1, 4, 1), utility.readListInt(main, "CartAmount"));
        assertEquals("Items: 330 SDG", total.getText().toString());
        assertEquals(330, utility.readNumber(main, "totalPrice"));

        // An amount of -1 removes the line at the same index from all six lists. 330 − 100 = 230
        // remains.
        new Main2Activity().refreshCartData("Season of Migration", -1, main);
        assertEquals(Arrays.asList("Atomic Habits", "Majid"), utility.readList(main, "CartTitle"));
        assertEquals(Arrays.asList(4, 1), utility.readListInt(main, "CartAmount"));
        assertEquals(Arrays.asList(50, 30), utility.readListInt(main, "CartPrice"));
        assertEquals(2, utility.readList(main, "CartAuthor").size());
        assertEquals(2, utility.readListInt(main, "CartVendor").size());
        assertEquals(2, utility.readList(main, "CartSubscription").size());
        assertEquals("Items: 230 SDG", total.getText().toString());
        assertEquals("2", badge.getText().toString());

        // a null title only re-reads: a line added by another screen shows, nothing else changes
        storeCart(new String[]{"Atomic Habits", "Majid", "Bandarshah"}, new Integer[]{4, 1, 2}, new Integer[]{50, 30, 10});
        utility.writeNumber(main, 3, "cart_updated");
        // Reloading the rewritten lists gives 4 × 50 + 1 × 30 + 2 × 10 = 250 SDG over three lines.
        new Main2Activity().refreshCartData(null, -1, main);
        assertEquals(Arrays.asList(4, 1, 2), utility.readListInt(main, "CartAmount"));
        assertEquals("Items: 250 SDG", total.getText().toString());
        assertEquals("3", badge.getText().toString());

        // an unknown title changes nothing; the last lines removed leave the cart empty, without a count
        new Main2Activity().refreshCartData("Not in the cart", -1, main);
        // An unknown title leaves all three lines in place.
        assertEquals(3, utility.readList(main, "CartTitle").size());
        // Removing each remaining line empties the cart. The total then shows the empty-cart
        // string and the badge is hidden.
        for (String title : new String[]{"Atomic Habits", "Majid", "Bandarshah"}) new Main2Activity().refreshCartData(title, -1, main);
        assertEquals(0, utility.readList(main, "CartTitle").size());
        assertEquals(main.getString(R.string.main_cart_empty), total.getText().toString());
        assertFalse(badge.isShown());
    }

    @Test
    public void cartTabListsEditsCountsAndChecksOut() {
        // Two lines make 100 + 2 × 50 = 200 SDG.
        storeCart(new String[]{"Season of Migration", "Atomic Habits"}, new Integer[]{1, 2}, new Integer[]{100, 50});
        utility.writeNumber(Host.context(), 2, "cart_updated");
        Main2Activity main = start();
        Host.click(main, R.id.navigation_cart);
        // The cart tab shows its own page and hides the frame container rather than swapping the
        // fragment.
        assertTrue(main.findViewById(R.id.cart_page).isShown());
        assertFalse(main.findViewById(R.id.frame_container).isShown());
        RecyclerView list = main.findViewById(R.id.cart_list);
        assertEquals(2, list.getChildCount());
        assertEquals("Items: 200 SDG", ((TextView) main.findViewById(R.id.cart_items_total)).getText().toString());
        assertEquals("2", ((TextView) main.findViewById(R.id.cart_badge)).getText().toString());

        // Plus on the second row raises its amount from 2 to 3, giving 100 + 3 × 50 = 250.
        list.getChildAt(1).findViewById(R.id.qty_plus).performClick();
        Host.idleUntil(() -> true);
        assertEquals(Arrays.asList(1, 3), utility.readListInt(main, "CartAmount"));
        assertEquals("Items: 250 SDG", ((TextView) main.findViewById(R.id.cart_items_total)).getText().toString());
        assertEquals("3 Qty", ((TextView) list.getChildAt(1).findViewById(R.id.amount)).getText().toString());

        // Deleting the first row leaves Atomic Habits alone at 3 × 50 = 150, and the badge drops
        // to 1.
        list.getChildAt(0).findViewById(R.id.delete_icon).performClick();
        Host.idleUntil(() -> true);
        assertEquals(Arrays.asList("Atomic Habits"), utility.readList(main, "CartTitle"));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Items: 150 SDG", ((TextView) main.findViewById(R.id.cart_items_total)).getText().toString());
        assertEquals("1", ((TextView) main.findViewById(R.id.cart_badge)).getText().toString());

        Host.click(main, R.id.cart_checkout);
        Intent checkout = shadowOf(main).peekNextStartedActivity();
        Host.startNext(main, Cart1Activity.class);
        // the order is placed: Cart1Activity answers RESULT_OK and the cart is emptied
        shadowOf(main).receiveResult(checkout, Activity.RESULT_OK, null);
        // After the RESULT_OK answer, the stored cart lists and the adapter are empty and the
        // total shows the empty-cart string.
        assertEquals(0, utility.readList(main, "CartTitle").size());
        assertEquals(0, utility.readListInt(main, "CartPrice").size());
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(main.getString(R.string.main_cart_empty), ((TextView) main.findViewById(R.id.cart_items_total)).getText().toString());
    }

    @Test
    public void logOutClearsTheUserAndLeavesTheGuestItems() {
        logIn();
        Main2Activity main = start();
        Host.click(main, R.id.navigation_account);
        assertTrue(page(main) instanceof FragmentMyAccount);
        assertEquals("Amna Osman", ((TextView) main.findViewById(R.id.profile_name)).getText().toString());
        assertEquals("3", ((TextView) main.findViewById(R.id.profile_books)).getText().toString());
        assertNotNull(utility.loadBitmap(main, "UserIconBitmap8")); // the profile icons are stored

        // Log out removes the stored user keys so their reads return null, blanks the profile name
        // and cuts the account list to four guest items.
        tapAccountItem(main, R.string.drawer_logout);
        assertEquals(0, utility.readNumber(main, "LoginStatus"));
        assertNull(utility.readString(main, "UserID"));
        assertNull(utility.readString(main, "UserRealName"));
        assertNull(utility.readString(main, "UserBooks"));
        assertEquals("", ((TextView) main.findViewById(R.id.profile_name)).getText().toString());
        assertEquals(4, ((RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void choosingArabicRestartsTheMainScreenInArabic() {
        // Marks the app as already launched with a stored current version, so the welcome screen
        // goes on to start the main screen.
        PrefManager launched = new PrefManager(Host.context());
        launched.setFirstTimeLaunch(false);
        launched.setCurrentVersion(191);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent started = shadowOf(welcome).peekNextStartedActivity();
        Main2Activity main = Host.startNext(welcome, Main2Activity.class);
        Host.idleUntil(() -> true);
        Host.click(main, R.id.navigation_account);
        tapAccountItem(main, R.string.drawer_setting);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(1); // العربية
        // Choosing the second item stores language 1, finishes the main screen and sets result
        // code 1234 for the welcome screen.
        assertEquals(1, utility.readNumber(main, "language"));
        assertTrue(main.isFinishing());
        assertEquals(1234, shadowOf(main).getResultCode());

        // Given that result, the welcome screen starts a new main screen that shows the Arabic
        // title, while the welcome screen itself stays open.
        shadowOf(welcome).receiveResult(started, 1234, null);
        Main2Activity arabic = Host.startNext(welcome, Main2Activity.class);
        assertEquals("الرئيسية", arabic.getTitle().toString());
        assertFalse(welcome.isFinishing());
    }
}
