package com.solsaren.papertownsd;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bookstore.BookstoreServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BooksCategoryTest {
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

    private BooksActivity open(String category, int count) {
        BooksActivity books = Host.start(BooksActivity.class, new Intent(Host.context(), BooksActivity.class).putExtra("Category", category));
        RecyclerView grid = books.findViewById(R.id.recycler_view);
        Host.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == count);
        return books;
    }

    static List<String> titles(RecyclerView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    private static void later(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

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
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        ListView list = findList(windows.get(windows.size() - 1));
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((android.view.MenuItem) adapter.getItem(i)).getItemId() == itemId) {
                list.performItemClick(list.getChildAt(i), i, adapter.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no such menu item");
    }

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
        assertEquals(1, utility.readNumber(books, "PickupMARAD"));

        sort(books, 1, 0); // price, ascending
        assertEquals(Arrays.asList("The Wedding of Zein", "Bandarshah", "Season of Migration"), titles(grid));
        sort(books, 0, 1); // name, descending
        assertEquals(Arrays.asList("The Wedding of Zein", "Season of Migration", "Bandarshah"), titles(grid));
        sort(books, 2, 0); // rating, ascending
        assertEquals(Arrays.asList("Bandarshah", "The Wedding of Zein", "Season of Migration"), titles(grid));
        sort(books, 2, 1); // rating, descending
        assertEquals(Arrays.asList("Season of Migration", "The Wedding of Zein", "Bandarshah"), titles(grid));
    }

    @Test
    public void aLongCategoryLoadsMoreAtTheEndAndAnEmptyOneStaysOpen() throws Exception {
        for (int i = 1; i <= 28; i++) {
            server.table("books").add(new JSONObject(server.table("books").get(3).toString())
                    .put("BookID", 100 + i).put("BookName", "History " + i).put("BookCategory", "History"));
        }
        BooksActivity books = open("History", 25);
        RecyclerView grid = books.findViewById(R.id.recycler_view);
        grid.scrollToPosition(24);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Loading...", ShadowToast.getTextOfLatestToast());
        later(3);
        assertEquals(28, grid.getAdapter().getItemCount());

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
        assertEquals(LoginActivity.class.getName(), shadowOf(books).getNextStartedActivity().getComponent().getClassName());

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

        BooksTest.logIn(1, "Amna Hassan");
        tile.findViewById(R.id.overflow).performClick();
        choose(R.id.action_add_wishlist);
        Host.idleUntil(() -> BooksTest.wished(server, "Bandarshah") != null);

        tile.findViewById(R.id.overflow).performClick();
        choose(R.id.action_review);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.review_submit).performClick();
        assertEquals(books.getString(R.string.toast_review_text), ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.star4).performClick();
        ((EditText) dialog.findViewById(R.id.review_text)).setText("A family saga indeed");
        int reviews = server.table("reviews").size();
        dialog.findViewById(R.id.review_submit).performClick();
        Host.idleUntil(() -> server.table("reviews").size() == reviews + 1);
        JSONObject review = server.table("reviews").get(reviews);
        assertEquals(4, review.getInt("reviewTypeID"));
        assertEquals(4, review.getInt("reviewStars"));
        assertEquals(3, review.getInt("reviewWriterIcon"));
    }
}
