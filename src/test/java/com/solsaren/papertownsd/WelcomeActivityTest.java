/*
 * Checks WelcomeActivity against a BookstoreServer started before each test and stopped after it.
 * On a first launch, the chosen language is stored, the home page lists are stored, and
 * Main2Activity opens. A later launch goes straight to Main2Activity. With the server stopped, a
 * dialog appears, and closing it finishes the activity without starting another.
 */
package com.solsaren.papertownsd;

import android.app.Dialog;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import bookstore.BookstoreServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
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

    @Test
    public void firstLaunchStoresTheHomePageAndOpensTheMainScreen() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // On the first slide, btn_skip chooses English and stores language 0, while btn_next
        // chooses Arabic and stores 1.
        Host.click(welcome, R.id.btn_skip); // English
        assertEquals(0, utility.readNumber(welcome, "language"));
        Host.click(welcome, R.id.btn_skip); // skip to the last slide: the home page downloads
        Host.idleUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);

        Main2Activity main = Host.startNext(welcome, Main2Activity.class);
        assertNotNull(main);
        assertTrue(utility.readList(welcome, "HomepageItemTitle").contains("Season of Migration"));
        assertTrue(utility.readList(welcome, "HomepageType").contains("Magazines"));

        // a later launch goes straight to the main screen; a missing server setting gets the encrypted default
        utility.writeString(welcome, null, "Server_URL");
        // Uses the data the first launch stored, so no slides are shown and Main2Activity is
        // started at once.
        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(Main2Activity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertEquals("https://bookstore.example/", utility.readString(again, "Server_URL"));
    }

    @Test
    public void withoutTheServerTheNoInternetDialogClosesTheApp() {
        // The server stops before the activity is built, so the home page download fails.
        server.stop();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Host.click(welcome, R.id.btn_next); // Arabic
        assertEquals(1, utility.readNumber(welcome, "language"));
        Host.click(welcome, R.id.btn_skip);
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(welcome.isFinishing());
        // Closing the dialog finishes the activity and starts no other activity.
        assertEquals(null, shadowOf(welcome).getNextStartedActivity());
    }
}
