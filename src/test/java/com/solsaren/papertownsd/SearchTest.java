/*
 * Checks SearchActivity against a BookstoreServer that is started before each test and stopped
 * after it. The search helper opens the activity with the query in the "Search" extra, waits for
 * the searching dialog to close, and lets the grid lay out. The helpers tile, otherCovers, opens
 * and cover then read the tiles the RecyclerView currently has attached. The tests cover the
 * listed results and the pages they open, loading a second page, covers kept in the app's private
 * "Images" directory, failed and offline searches, and the overflow-menu actions of staff and
 * customer accounts. Tests change the server's tables directly with server.table(...) and read
 * them back to check what the app sent.
 */
package com.solsaren.papertownsd;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bookstore.BookstoreServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchTest {
    /**
     * Tests edit this server's tables before searching, or stop it to make the app go offline.
     */
    private BookstoreServer server;
    /**
     * Writes stored values such as AccountRank, the same way the app's own code reads them.
     */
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
     * ShadowDialog.getLatestDialog is read right after start, so it is taken to be the searching
     * dialog. The one-second idle that follows matters because tile and otherCovers see only
     * children the grid has already attached.
     */
    private SearchActivity search(String text) {
        SearchActivity search = Host.start(SearchActivity.class, new Intent(Host.context(), SearchActivity.class).putExtra("Search", text));
        Dialog searching = ShadowDialog.getLatestDialog();
        Host.idleUntil(() -> !searching.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the grid is laid out
        return search;
    }

    /**
     * Looks only at attached children, so a result scrolled off screen is not found. A missing
     * title fails with the list of titles that are shown.
     */
    private static View tile(SearchActivity search, String title) {
        RecyclerView grid = search.findViewById(R.id.recycler_view_results);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            if (((TextView) tile.findViewById(R.id.title)).getText().toString().equals(title)) return tile;
        }
        throw new AssertionError("no tile " + title + " in " + BooksTest.titles(grid));
    }

    /** The titles of the tiles that do not show the cover saved for them. */
    private static List<String> otherCovers(SearchActivity search) {
        RecyclerView grid = search.findViewById(R.id.recycler_view_results);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            String title = ((TextView) tile.findViewById(R.id.title)).getText().toString();
            Bitmap shown = ((BitmapDrawable) ((ImageView) tile.findViewById(R.id.cover)).getDrawable()).getBitmap();
            // The saved cover is the file "Image" + title in the private "Images" directory. A
            // missing or undecodable file decodes to null and counts as another cover.
            Bitmap saved = BitmapFactory.decodeFile(new File(search.getDir("Images", Context.MODE_PRIVATE), "Image" + title).getPath());
            if (saved == null || !shown.sameAs(saved)) titles.add(title);
        }
        return titles;
    }

    /**
     * Clicks the cover and reads the next started intent. The result is, for example, ".PageBook
     * 3": the short class name, which starts with a dot for a class in the app's package, then the
     * int extra, which is 0 if it is absent. If nothing was started, the intent is null and this
     * throws.
     */
    private static String opens(SearchActivity search, String title, String extra) {
        tile(search, title).findViewById(R.id.cover).performClick();
        Intent intent = shadowOf(search).getNextStartedActivity();
        return intent.getComponent().getShortClassName() + " " + intent.getIntExtra(extra, 0);
    }

    @Test
    public void searchListsMatchingBooksMagazinesAndMedicalsAndEachOpensItsPage() {
        // "ab" returns a magazine and a book, in this order. ".PageMagazine 2" means PageMagazine
        // opened with MagazineID 2.
        SearchActivity search = search("ab");
        RecyclerView grid = search.findViewById(R.id.recycler_view_results);
        assertEquals(Arrays.asList("Al Arabi", "Atomic Habits"), BooksTest.titles(grid));
        assertEquals(".PageBook 3", opens(search, "Atomic Habits", "BookID"));
        assertEquals(".PageMagazine 2", opens(search, "Al Arabi", "MagazineID"));

        search = search("anatomy");
        assertEquals(".PageMedical 1", opens(search, "Gray's Anatomy", "MedicalID"));
        // a medical book without a price asks for one
        assertEquals(search.getString(R.string.page_medical_ask_price2),
                ((TextView) tile(search, "Gray's Anatomy").findViewById(R.id.price)).getText().toString());
    }

    /** Books "History 1" to "History n", each with its own cover. */
    private void addBooks(int count) throws Exception {
        for (int i = 1; i <= count; i++) {
            // Each copy comes from the first books row through a toString round trip, so it keeps
            // that row's other fields. It then gets BookID 101, 102 and so on, and its own image
            // name, so every tile has a distinct cover.
            server.table("books").add(new JSONObject(server.table("books").get(0).toString())
                    .put("BookID", 100 + i).put("BookName", "History " + i).put("BookImage", "history" + i + ".jpg"));
        }
    }

    private static Bitmap cover(View tile) {
        return ((BitmapDrawable) ((ImageView) tile.findViewById(R.id.cover)).getDrawable()).getBitmap();
    }

    @Test
    public void aNewSearchAfterAShortOnePagesToItsEnd() throws Exception {
        // 25 matches for "history" give a first page of 20. Scrolling to position 19 loads the
        // remaining 5, so 20 + 5 = 25.
        addBooks(25);
        SearchActivity search = search("ab"); // two results, both shown: nothing more to load
        // setQuery with submit true runs the new search inside the same activity instead of
        // starting another one.
        SearchView field = (SearchView) ((Toolbar) search.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        field.setQuery("history", true);
        Dialog searching = ShadowDialog.getLatestDialog();
        Host.idleUntil(() -> !searching.isShowing());
        RecyclerView grid = search.findViewById(R.id.recycler_view_results);
        assertEquals(20, grid.getAdapter().getItemCount());

        grid.scrollToPosition(19);
        shadowOf(Looper.getMainLooper()).idle();
        // The toast is read after a plain idle, before the three-second idle in which the next
        // page arrives.
        assertEquals("Loading...", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(25, grid.getAdapter().getItemCount());
    }

    /**
     * Native graphics decode real pixels, so sameAs and getPixel compare actual cover content.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTileScrolledBackBeforeACoverArrivesKeepsItsOwnCover() throws Exception {
        addBooks(20);
        SearchActivity search = search("history");
        Host.idleUntil(() -> true); // the first tiles' covers are downloaded and stored
        RecyclerView grid = search.findViewById(R.id.recycler_view_results);
        grid.scrollBy(0, 10000); // the last tiles start their downloads
        // After scrolling away and back, the downloads started for the last tiles can finish while
        // their recycled views show the first results.
        grid.scrollBy(0, -10000); // and their recycled tiles show the first results again
        Host.idleUntil(() -> true);
        // Each attached tile must match the file stored for its own title. The assertion message
        // names the tile that failed.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            String title = ((TextView) tile.findViewById(R.id.title)).getText().toString();
            // A mode of 0 is Context.MODE_PRIVATE, the same directory otherCovers reads.
            Bitmap stored = BitmapFactory.decodeFile(new File(search.getDir("Images", 0), "Image" + title).getPath());
            assertTrue(title, cover(tile).sameAs(stored));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCoverTheShopReplacedShowsInTheNextSearch() throws Exception {
        SearchActivity search = search("season");
        Host.idleUntil(() -> true); // the cover is downloaded and stored
        // The pixel at (60, 80) is sampled, so the cover must be at least 61 by 81 pixels, or
        // getPixel throws.
        int before = cover(tile(search, "Season of Migration")).getPixel(60, 80);
        // Row 0 of books is "Season of Migration". Only its image name changes, so the second
        // search must fetch a different cover.
        server.table("books").get(0).put("BookImage", "season_new.jpg");
        search = search("season");
        Host.idleUntil(() -> true);
        assertNotEquals(before, cover(tile(search, "Season of Migration")).getPixel(60, 80));
    }

    @Test
    public void aFailedSearchKeepsTheScreenAndNoAnswerClosesIt() {
        // A search with no match keeps the activity open, while a search with no server closes it.
        SearchActivity search = search("no such title");
        assertEquals("Nothing matches \"no such title\"", ShadowToast.getTextOfLatestToast());
        assertFalse(search.isFinishing());

        server.stop();
        SearchActivity offline = search("season");
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertTrue(offline.isFinishing());
    }

    @Test
    public void aStaffAccountChangesABooksPriceFromTheSearch() throws Exception {
        // Besides logging in, the test stores AccountRank 1; the tiles then offer edit and remove
        // in the overflow menu.
        BooksTest.logIn(2, "Shop Staff");
        utility.writeNumber(Host.context(), 1, "AccountRank");
        SearchActivity search = search("season");
        View tile = tile(search, "Season of Migration");

        tile.findViewById(R.id.overflow).performClick();
        BooksTest.choose(R.id.action_edit);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog shows the row's price, 300. Updating with the new price empty is refused with
        // a toast, and the update succeeds only once 350 is entered.
        assertEquals("300", ((TextView) dialog.findViewById(R.id.current_price)).getText().toString());
        assertEquals(search.getString(R.string.vendor_update_available), ((TextView) dialog.findViewById(R.id.current_status)).getText().toString());
        dialog.findViewById(R.id.btn_update).performClick();
        assertEquals("Fill all fields before update", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.new_price)).setText("350");
        dialog.findViewById(R.id.btn_update).performClick();
        Host.idleUntil(() -> "Item updated".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(350, server.table("books").get(0).getInt("BookPriceNew"));
        // After the update the row holds BookPriceNew 350 and BookStatus "5".
        assertEquals("5", server.table("books").get(0).getString("BookStatus"));

        tile.findViewById(R.id.overflow).performClick();
        BooksTest.choose(R.id.action_remove);
        Host.idleUntil(() -> "Item removed".equals(ShadowToast.getTextOfLatestToast()));
        // Every remaining row is checked, so no book with BookID 1 may be left.
        for (JSONObject book : server.table("books")) assertNotEquals(1, book.getInt("BookID"));

        // a staff account's results open their pages too
        assertEquals(".PageMedical 1", opens(search("gray"), "Gray's Anatomy", "MedicalID"));
    }

    @Test
    public void aStaffAccountsResultsShowTheirOwnCovers() {
        BooksTest.logIn(2, "Shop Staff");
        utility.writeNumber(Host.context(), 1, "AccountRank");
        // "a" matches many results, so scrolling to the last one makes the grid reuse rows. Each
        // reused row must show the cover of its new result, not of an earlier one.
        SearchActivity search = search("a");
        RecyclerView grid = search.findViewById(R.id.recycler_view_results);
        Host.idleUntil(() -> true); // the covers are downloaded
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList(), otherCovers(search));
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1); // rows are used again for the last results
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList(), otherCovers(search));
    }

    @Test
    public void searchTilesSubscribeToAMagazineAndAskForAMedicalBooksPrice() throws Exception {
        BooksTest.logIn(1, "Amna Hassan");
        SearchActivity search = search("arabi");
        tile(search, "Al Arabi").findViewById(R.id.overflow).performClick();
        BooksTest.choose(R.id.action_add_cart); // subscribe, once checkSubscription agrees
        Host.idleUntil(() -> shadowOf(search).peekNextStartedActivity() != null);
        Intent subscribe = shadowOf(search).getNextStartedActivity();
        assertEquals(MagazineSubscriptionActivity.class.getName(), subscribe.getComponent().getClassName());
        // The subscription screen receives MagazineID 2, the six-issue price 780 and the name as
        // extras.
        assertEquals(2, subscribe.getIntExtra("magazineID", 0));
        assertEquals(780, subscribe.getIntExtra("price6Issues", 0));
        assertEquals("Al Arabi", subscribe.getStringExtra("magazineName"));

        // The row count is taken before the request, so the new request is the row at index
        // requests.
        int requests = server.table("priceRequests").size();
        SearchActivity medical = search("gray");
        tile(medical, "Gray's Anatomy").findViewById(R.id.overflow).performClick();
        BooksTest.choose(R.id.action_request_price);
        Host.idleUntil(() -> server.table("priceRequests").size() == requests + 1);
        JSONObject request = server.table("priceRequests").get(requests);
        assertEquals(1, request.getInt("PriceRequestRequesterID"));
        assertEquals("Medical", request.getString("PriceRequestType"));
        assertEquals(1, request.getInt("PriceRequestTypeID"));
    }
}
