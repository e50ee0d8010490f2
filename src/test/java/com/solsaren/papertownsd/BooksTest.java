package com.solsaren.papertownsd;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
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

import bookstore.BookstoreServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BooksTest {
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

    private void logIn() {
        utility.writeNumber(Host.context(), 1, "LoginStatus");
        utility.writeString(Host.context(), "1", "UserID");
        utility.writeString(Host.context(), "Amna Hassan", "UserRealName");
        utility.writeNumber(Host.context(), 3, "iconSelected");
    }

    @Test
    public void bookPageShowsTheBookItsTabsAndAPostedReview() throws Exception {
        logIn();
        PageBook page = Host.start(PageBook.class, new Intent(Host.context(), PageBook.class).putExtra("BookID", 1));
        Host.idleUntil(() -> "Season of Migration".equals(((TextView) page.findViewById(R.id.book_title)).getText().toString()));
        assertEquals("A classic novel.", ((TextView) page.findViewById(R.id.book_description)).getText().toString());
        RecyclerView reviews = page.findViewById(R.id.book_reviews);
        assertEquals(1, reviews.getAdapter().getItemCount());

        page.findViewById(R.id.star1Review).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.review_text)).setText("Loved it");
        dialog.findViewById(R.id.star2).performClick();
        dialog.findViewById(R.id.review_submit).performClick();
        Host.idleUntil(() -> reviews.getAdapter().getItemCount() == 2);
        JSONObject book = server.table("books").get(0);
        assertEquals(4, book.getInt("BookStars")); // (5 + 2) / 2 rounded
    }
}
