/*
 * Exercises the book page and the category grid under Robolectric against a local BookstoreServer
 * replaced before every test. It covers details and reviews, the wishlist heart, the add-to-cart
 * dialog that merges by title, the guest-to-log-in round trip, sorting and paging a category, and
 * each tile's popup menu. Log-in is faked by writing the preference keys the app reads. The cart
 * is seeded and checked through Utility as parallel lists. Native graphics and a fixed screen size
 * give real bitmaps and a known width, so drawables are compared pixel by pixel and views can be
 * laid out by hand.
 */
package com.solsaren.papertownsd;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bookstore.BookstoreServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * xhdpi is two pixels per dp, so the 360dp width is 720 pixels, the width used to lay out the
 * reviews list below.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BooksTest {
    /**
     * Set in setUp before every test and stopped in tearDown; tests add rows to its tables and
     * read what the app sent.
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
     * Marks a user as logged in without the log-in screen by writing the four keys it would write.
     * Icon 3 is what later comes back as reviewWriterIcon. A screen already open sees the change
     * only when it reads the keys again.
     */
    static void logIn(int userId, String name) {
        Utility utility = new Utility();
        utility.writeNumber(Host.context(), 1, "LoginStatus");
        utility.writeString(Host.context(), userId + "", "UserID");
        utility.writeString(Host.context(), name, "UserRealName");
        utility.writeNumber(Host.context(), 3, "iconSelected");
    }

    /**
     * Starts the book page for that id and waits until the title is filled, which marks that the
     * details have arrived.
     */
    private PageBook openBook(int id) {
        PageBook page = Host.start(PageBook.class, new Intent(Host.context(), PageBook.class).putExtra("BookID", id));
        Host.idleUntil(() -> ((TextView) page.findViewById(R.id.book_title)).getText().length() > 0);
        return page;
    }

    /**
     * Fills and submits the review dialog: a star first, then the text, then submit.
     */
    private static void review(Dialog dialog, int star, String text) {
        dialog.findViewById(star).performClick();
        ((EditText) dialog.findViewById(R.id.review_text)).setText(text);
        dialog.findViewById(R.id.review_submit).performClick();
    }

    @Test
    public void bookPageShowsTheBookItsTabsAndAPostedReview() throws Exception {
        logIn(1, "Amna Hassan");
        PageBook page = openBook(1);
        assertEquals("Season of Migration", ((TextView) page.findViewById(R.id.book_title)).getText().toString());
        assertEquals("250 SDG", ((TextView) page.findViewById(R.id.book_price_updated)).getText().toString());
        assertEquals("A classic novel.", ((TextView) page.findViewById(R.id.book_description)).getText().toString());
        RecyclerView reviews = page.findViewById(R.id.book_reviews);
        // One review is already on record for this book before the test posts.
        assertEquals(1, reviews.getAdapter().getItemCount());

        page.findViewById(R.id.star1Review).performClick();
        review(ShadowDialog.getLatestDialog(), R.id.star2, "Loved it");
        // Posting adds the review, and the book's stars are recomputed: the existing 5 and the new
        // 2 average to 3.5, stored as 4.
        Host.idleUntil(() -> reviews.getAdapter().getItemCount() == 2);
        JSONObject book = server.table("books").get(0);
        assertEquals(4, book.getInt("BookStars")); // (5 + 2) / 2, rounded
        JSONObject posted = server.table("reviews").get(server.table("reviews").size() - 1);
        assertEquals(3, posted.getInt("reviewWriterIcon"));

        // a second review by the same writer replaces the first
        ShadowToast.reset();
        page.findViewById(R.id.star5Review).performClick();
        review(ShadowDialog.getLatestDialog(), R.id.star5, "Even better the second time");
        // With the toast reset just above, the latest toast can only come from this fetch, so the
        // wait ends when the refreshed list has arrived.
        Host.idleUntil(() -> "Review Fetched!!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, reviews.getAdapter().getItemCount());
        // Replacing the 2-star review with a 5 makes (5 + 5) / 2 = 5, while the count stays at 2.
        assertEquals(5, book.getInt("BookStars"));
        // The list is measured and laid out at the screen's 720-pixel width so it has child views;
        // the replaced review is the first of them.
        reviews.measure(0, 0);
        reviews.layout(0, 0, 720, 1000);
        assertEquals("Even better the second time", ((TextView) reviews.getChildAt(0).findViewById(R.id.review_text)).getText().toString());
    }

    @Test
    public void aReviewAnsweredAfterThePageIsGoneIsDropped() throws Exception {
        logIn(1, "Amna Hassan");
        // Built through a controller so the test can destroy the page while the post is still in
        // flight.
        ActivityController<PageBook> controller = Robolectric.buildActivity(PageBook.class,
                new Intent(Host.context(), PageBook.class).putExtra("BookID", 1)).setup();
        PageBook page = controller.get();
        Host.idleUntil(() -> ((TextView) page.findViewById(R.id.book_title)).getText().length() > 0);
        page.findViewById(R.id.star1Review).performClick();
        review(ShadowDialog.getLatestDialog(), R.id.star4, "Posted while leaving");
        controller.pause().stop().destroy(); // the page goes (rotation, back) before the server answers
        Host.idleUntil(() -> true);
        // The review still reaches the server exactly once, though its page is gone and the late
        // reply is not shown.
        assertEquals(1, server.table("reviews").stream().filter(r -> "Posted while leaving".equals(r.optString("reviewText"))).count());
    }

    @Test
    public void bookPageHeartAddsAndRemovesAndTheCartMergesByTitle() throws Exception {
        logIn(1, "Amna Hassan");
        // Seeds a one-item cart as six parallel lists, where each index is one item. Title,
        // author, vendor, amount, subscription and price must stay the same length.
        utility.writeList(Host.context(), Arrays.asList("Majid"), "CartTitle");
        utility.writeList(Host.context(), Arrays.asList("Abu Dhabi Media"), "CartAuthor");
        utility.writeListInt(Host.context(), Arrays.asList(1), "CartVendor");
        utility.writeListInt(Host.context(), Arrays.asList(1), "CartAmount");
        utility.writeList(Host.context(), Arrays.asList("3 Issues"), "CartSubscription");
        utility.writeListInt(Host.context(), Arrays.asList(270), "CartPrice");
        PageBook page = openBook(1);

        // The first tap adds the book to the wishlist. The server row and the redrawn heart are
        // awaited separately.
        Host.click(page, R.id.book_add_to_wish_list);
        Host.idleUntil(() -> wished(server, "Season of Migration") != null);
        assertEquals("Books", wished(server, "Season of Migration").getString("wishlistType"));
        Host.idleUntil(() -> heartIs(page, R.drawable.heart_filled));
        // The second tap removes it again: the row goes and the heart empties.
        Host.click(page, R.id.book_add_to_wish_list);
        Host.idleUntil(() -> wished(server, "Season of Migration") == null && heartIs(page, R.drawable.heart_empty));

        // The spinner position is the amount minus one. Adding 2 and then 3 of the same title
        // merges into one entry of 5, appended after the seeded item, whose amount stays 1.
        for (int amount : new int[]{2, 3}) {
            Host.click(page, R.id.book_add_to_cart);
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((Spinner) dialog.findViewById(R.id.spinnerAmount)).setSelection(amount - 1);
            dialog.findViewById(R.id.add_to_cart).performClick();
        }
        assertEquals(Arrays.asList("Majid", "Season of Migration"), utility.readList(page, "CartTitle"));
        assertEquals(Arrays.asList(1, 5), utility.readListInt(page, "CartAmount"));
        // Price is the unit price, not multiplied by the amount.
        assertEquals(Arrays.asList(270, 250), utility.readListInt(page, "CartPrice"));
        assertEquals(Arrays.asList(1, 1), utility.readListInt(page, "CartVendor"));
        assertEquals(Arrays.asList("Abu Dhabi Media", "Tayeb Salih"), utility.readList(page, "CartAuthor"));
        assertEquals(Arrays.asList("3 Issues", "Book"), utility.readList(page, "CartSubscription"));
        assertEquals(1, utility.readNumber(page, "cart_updated"));
    }

    /** Amna's wishlist row of that title on the stand-in, if any. */
    static JSONObject wished(BookstoreServer server, String title) throws Exception {
        // Finds user 1's row with that title; null when there is none, which is how removal is
        // detected.
        for (JSONObject row : server.table("wishlist")) {
            if (row.getInt("wishlistRequesterID") == 1 && row.getString("wishlistTitle").equals(title)) return row;
        }
        return null;
    }

    private static boolean heartIs(PageBook page, int drawable) {
        ImageView heart = page.findViewById(R.id.book_add_to_wish_list);
        // True only when the heart is a bitmap drawable with the same pixels as the given
        // resource; any other drawable type counts as no match.
        return heart.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) heart.getDrawable()).getBitmap()
                .sameAs(BitmapFactory.decodeResource(page.getResources(), drawable));
    }

    @Test
    public void aGuestIsSentToLogInAndThePageReloadsAfterwards() throws Exception {
        // Puts a wishlist row for user 1 on the server before the page opens, so that after log-in
        // the reload must show the heart filled.
        server.table("wishlist").add(new JSONObject().put("wishlistID", 99).put("wishlistRequesterID", 1)
                .put("wishlistType", "Books").put("wishlistTypeID", 1).put("wishlistTitle", "Season of Migration"));
        PageBook page = openBook(1);
        Host.click(page, R.id.book_add_to_wish_list);
        // A guest's tap only warns and starts log-in for a result; the heart stays empty.
        assertEquals(page.getString(R.string.toast_not_log_in), ShadowToast.getTextOfLatestToast());
        Intent login = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(heartIs(page, R.drawable.heart_empty));

        logIn(1, "Amna Hassan");
        // The test logs in first and then returns OK, so the reloaded page reads the new user's
        // wishlist.
        shadowOf(page).receiveResult(login, Activity.RESULT_OK, null);
        Host.idleUntil(() -> heartIs(page, R.drawable.heart_filled));
    }

    private BooksActivity open(String category, int count) {
        // Opens the category and waits for the loading dialog to close, then one more second for
        // layout, and checks the item count.
        BooksActivity books = Host.start(BooksActivity.class, new Intent(Host.context(), BooksActivity.class).putExtra("Category", category));
        Dialog loading = ShadowDialog.getLatestDialog();
        Host.idleUntil(() -> !loading.isShowing());
        later(1); // the grid is laid out
        assertEquals(count, ((RecyclerView) books.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        return books;
    }

    /**
     * Reads only the children currently laid out, in screen order.
     */
    static List<String> titles(RecyclerView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    /** Each tile's filled stars, then its struck price and sale price if it shows them. */
    private static List<String> starsAndSale(RecyclerView grid) {
        // A star counts as filled when its bitmap matches the filled drawable's pixels. For
        // example, a tile with five filled stars, a struck old price and a sale price reads "5
        // struck 250 SDG".
        Bitmap filled = BitmapFactory.decodeResource(grid.getResources(), R.drawable.star_filled);
        List<String> tiles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            int stars = 0;
            for (int star : new int[]{R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5}) {
                if (((BitmapDrawable) ((ImageView) tile.findViewById(star)).getDrawable()).getBitmap().sameAs(filled)) stars++;
            }
            TextView price = tile.findViewById(R.id.price), sale = tile.findViewById(R.id.price_updated);
            tiles.add(stars + ((price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0 ? " struck" : "")
                    + (sale.getVisibility() == View.VISIBLE ? " " + sale.getText() : ""));
        }
        return tiles;
    }

    private static void later(int seconds) {
        // Advances the main looper's clock so delayed posts come due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * by picks the sort key (0 name, 1 price, 2 rating) and order the direction (0 ascending, 1
     * descending), as spinner positions.
     */
    private void sort(BooksActivity books, int by, int order) {
        shadowOf(books).clickMenuItem(R.id.action_filter);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spinnerFilterType1)).setSelection(by);
        ((Spinner) dialog.findViewById(R.id.spinnerFilterType2)).setSelection(order);
        dialog.findViewById(R.id.filter_btn).performClick();
        later(1);
        later(3); // the grid is refilled from the sorted list after three seconds
    }

    /** Chooses an item of the popup menu the tile's overflow opened (the support library's PopupMenu). */
    static void choose(int itemId) {
        // The popup is the most recently added window, so the last window view is searched for its
        // list.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        ListView list = findList(windows.get(windows.size() - 1));
        ListAdapter adapter = list.getAdapter();
        // Matches by menu item id, clicks that row and idles the main looper so the action has run
        // before returning. An id the menu lacks fails the test.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((android.view.MenuItem) adapter.getItem(i)).getItemId() == itemId) {
                list.performItemClick(list.getChildAt(i), i, adapter.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no such menu item");
    }

    /**
     * Depth-first search that returns the first ListView found, or null when there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }

    @Test
    public void aCategoryListsItsBooksAndSortsThem() {
        BooksActivity books = open("Novels", 3);
        RecyclerView grid = books.findViewById(R.id.recycler_view);
        assertEquals(Arrays.asList("Bandarshah", "The Wedding of Zein", "Season of Migration"), titles(grid));
        // Opening a category also stores PickupMARAD as 1.
        assertEquals(1, utility.readNumber(books, "PickupMARAD"));

        sort(books, 1, 0); // price, ascending
        assertEquals(Arrays.asList("The Wedding of Zein", "Bandarshah", "Season of Migration"), titles(grid));
        sort(books, 0, 1); // name, descending
        assertEquals(Arrays.asList("The Wedding of Zein", "Season of Migration", "Bandarshah"), titles(grid));
        // a re-bound tile shows its own stars, and a sale price only where the book has one
        assertEquals(Arrays.asList("4", "5 struck 250 SDG", "2"), starsAndSale(grid));
        sort(books, 2, 0); // rating, ascending
        assertEquals(Arrays.asList("Bandarshah", "The Wedding of Zein", "Season of Migration"), titles(grid));
        sort(books, 2, 1); // rating, descending
        assertEquals(Arrays.asList("Season of Migration", "The Wedding of Zein", "Bandarshah"), titles(grid));
    }

    @Test
    public void aLongCategoryLoadsMoreAtTheEndAndAnEmptyOneStaysOpen() throws Exception {
        // Adds 28 History books copied from the fourth row, with ids 101 to 128 and their own
        // names, so the category is longer than one page.
        for (int i = 1; i <= 28; i++) {
            server.table("books").add(new JSONObject(server.table("books").get(3).toString())
                    .put("BookID", 100 + i).put("BookName", "History " + i).put("BookCategory", "History"));
        }
        // Only the first 25 of them arrive in the first page.
        BooksActivity books = open("History", 25);
        RecyclerView grid = books.findViewById(R.id.recycler_view);
        // Scrolling to the last loaded tile, position 24, asks for the next page. A toast
        // announces it, and three seconds later the other 3 are added: 25 + 3 = 28.
        grid.scrollToPosition(24);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Loading...", ShadowToast.getTextOfLatestToast());
        later(3);
        assertEquals(28, grid.getAdapter().getItemCount());

        // A category with no books shows an empty grid, and the screen stays open.
        BooksActivity empty = open("Diaries", 0);
        assertFalse(empty.isFinishing());
    }

    @Test
    public void theTileMenuAddsToTheCartTheWishlistAndAReview() throws Exception {
        BooksActivity books = open("Novels", 3);
        RecyclerView grid = books.findViewById(R.id.recycler_view);
        View tile = grid.getChildAt(0); // Bandarshah, 280 SDG

        // a guest is sent to log in
        tile.findViewById(R.id.overflow).performClick();
        choose(R.id.action_add_wishlist);
        // Without log-in, the wishlist item starts log-in instead of sending anything.
        assertEquals(LoginActivity.class.getName(), shadowOf(books).getNextStartedActivity().getComponent().getClassName());

        // The cart works for guests: 2 and then 1 of the same tile merge into one entry of 3 at
        // the unit price of 280.
        for (int amount : new int[]{2, 1}) {
            tile.findViewById(R.id.overflow).performClick();
            choose(R.id.action_add_cart);
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((Spinner) dialog.findViewById(R.id.spinnerAmount)).setSelection(amount - 1);
            dialog.findViewById(R.id.add_to_cart).performClick();
        }
        assertEquals(Arrays.asList("Bandarshah"), utility.readList(books, "CartTitle"));
        assertEquals(Arrays.asList(3), utility.readListInt(books, "CartAmount"));
        assertEquals(Arrays.asList(280), utility.readListInt(books, "CartPrice"));
        assertEquals(Arrays.asList("Book"), utility.readList(books, "CartSubscription"));
        assertEquals(1, utility.readNumber(books, "cart_updated"));

        // After faking log-in, the same tile's wishlist item reaches the server without reopening
        // the screen.
        logIn(1, "Amna Hassan");
        tile.findViewById(R.id.overflow).performClick();
        choose(R.id.action_add_wishlist);
        Host.idleUntil(() -> wished(server, "Bandarshah") != null);

        tile.findViewById(R.id.overflow).performClick();
        choose(R.id.action_review);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Submitting the review dialog untouched only shows this toast.
        dialog.findViewById(R.id.review_submit).performClick();
        assertEquals(books.getString(R.string.toast_review_text), ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.star4).performClick();
        ((EditText) dialog.findViewById(R.id.review_text)).setText("A family saga indeed");
        // Row count before posting, so that the wait and the lookup below find exactly the new
        // row.
        int reviews = server.table("reviews").size();
        dialog.findViewById(R.id.review_submit).performClick();
        Host.idleUntil(() -> server.table("reviews").size() == reviews + 1);
        JSONObject review = server.table("reviews").get(reviews);
        assertEquals(4, review.getInt("reviewTypeID"));
        assertEquals(4, review.getInt("reviewStars"));
        // The writer's icon comes from iconSelected, which logIn set to 3.
        assertEquals(3, review.getInt("reviewWriterIcon"));
    }
}
