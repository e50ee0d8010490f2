package com.solsaren.papertownsd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import com.facebook.internal.FacebookInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import bookstore.BookstoreServer;

import static org.robolectric.Shadows.shadowOf;

/** Does the host's part for tests and the start: the stand-in server, the settings that point at it, and Android's own steps. */
final class Host {
    private Host() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the stand-in and points "Server_URL" and "SMS_URL" at it, as a run does before WelcomeActivity starts. */
    static BookstoreServer startServer() {
        BookstoreServer server = BookstoreServer.start();
        new Utility().writeString(context(), server.baseUrl(), "Server_URL");
        new Utility().writeString(context(), server.smsUrl(), "SMS_URL");
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.solsaren.papertownsd.FacebookInitProvider");
        // an installed app is signed: WelcomeActivity logs the signature's hash
        shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName()).signatures =
                new Signature[]{new Signature("3082")};
        return server;
    }

    /**
     * Runs the main looper until the condition holds and no AsyncTask that the app started with execute() runs or waits,
     * as Espresso waits before it looks: those tasks run one by one on a background thread.
     */
    static void idleUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            shadowOf(Looper.getMainLooper()).idle(); // what was posted may start a task
            while (!condition.call() || ReflectionHelpers.getField(AsyncTask.SERIAL_EXECUTOR, "mActive") != null) {
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that an activity asked for, as Android would, and brings it up. */
    static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view == null) throw new AssertionError("no view " + activity.getResources().getResourceName(id));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the activity's window into target/<name>.png, to look at the screen. */
    static void screenshot(Activity activity, String name) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target", name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
