package com.solsaren.papertownsd;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import bookstore.BookstoreServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app under Robolectric against the stand-in server and takes a first-time user's steps
 * (English, through the slides to the last, the home page loaded), then prints the activity reached and saves
 * its screen as target/start.png. Run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    @Test
    public void start() {
        BookstoreServer server = Host.startServer();
        try {
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            Host.click(welcome, R.id.btn_skip);
            for (int slide = 0; slide < 4; slide++) Host.click(welcome, R.id.btn_next);
            Host.idleUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
            Activity reached = Host.startNext(welcome, Main2Activity.class);
            Host.idleUntil(() -> true);
            Host.screenshot(reached, "start");
            System.out.println("Reached " + reached.getClass().getSimpleName() + "; home page items stored: "
                    + new Utility().readList(reached, "HomepageItemTitle") + "; screen saved as target/start.png");
        } finally {
            server.stop();
        }
    }
}
