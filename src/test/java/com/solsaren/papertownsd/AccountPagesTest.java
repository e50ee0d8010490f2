/*
 * Robolectric tests drive the account pages through Main2Activity.updateAccountItem against a
 * local BookstoreServer that starts before each test and stops after it. setUp stores a logged-in
 * user in Utility's preferences, as the log-in would, so each page sends that user's id. Rows are
 * reached through listIn and row, which lay out the RecyclerView at a fixed size so view holders
 * exist, and Host.idleUntil waits for background requests. The server's tables are read directly
 * to check what the app stored, and holding the server's monitor delays its answers so a test can
 * close a screen while a request is still open.
 */
package com.solsaren.papertownsd;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import net.gotev.uploadservice.UploadService;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import bookstore.BookstoreServer;

import static com.solsaren.papertownsd.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account's pages: wish list, requested books, selling a used book, the profile with its icon and location. */
@RunWith(RobolectricTestRunner.class)
public class AccountPagesTest {
    /**
     * Started anew in setUp. The two requested books the first test expects come from the server's
     * own starting data, because that test adds none.
     */
    private BookstoreServer server;
    private final Utility utility = new Utility();
    private final Context context = Host.context();

    @Before
    public void setUp() {
        server = Host.startServer();
        // Amna is logged in, as LoginActivity leaves her
        utility.writeNumber(context, 1, "LoginStatus");
        utility.writeString(context, "1", "UserID");
        utility.writeString(context, "Amna Hassan", "UserRealName");
        utility.writeString(context, "0912345678", "UserTelephone");
        utility.writeString(context, "amna@example.com", "UserEmail");
        utility.writeString(context, "Khartoum 2", "UserAddress");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static RecyclerView listIn(Main2Activity main) {
        // Looks inside the fragment container, so it reads whichever page is shown at the moment.
        RecyclerView list = main.findViewById(R.id.frame_container).findViewById(R.id.recycler_view);
        // Without a measure and a layout, the RecyclerView creates no view holders and
        // findViewHolderForAdapterPosition returns null; 720 by 1200 pixels holds the few rows
        // these tests use.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1200);
        return list;
    }

    static View row(Main2Activity main, int position) {
        // Only rows laid out inside that area have a holder, so a position beyond it fails here.
        return listIn(main).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void requestedBooksAreListedAFoundOneGoesToTheCartAndRequestsAreDeleted() {
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        main.updateAccountItem(R.string.drawer_request_book, main);
        // The fragment check makes sure the two counted rows belong to FragmentRequestedBooks and
        // not to a page shown earlier.
        Host.idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof FragmentRequestedBooks
                && listIn(main).getAdapter().getItemCount() == 2);

        // the newest request first: still looked for, then found at a price
        assertEquals("The Prophet", ((TextView) row(main, 0).findViewById(R.id.name)).getText().toString());
        assertEquals("Looking for the book", ((TextView) row(main, 0).findViewById(R.id.statues)).getText().toString());
        assertEquals(View.GONE, row(main, 0).findViewById(R.id.buy).getVisibility());
        // The found request shows its price with a trailing space, as the row formats it.
        assertEquals("150 SDG ", ((TextView) row(main, 1).findViewById(R.id.statues)).getText().toString());

        // Buying the found book opens an amount dialog whose add button writes the cart lists in
        // Utility; index 0 is expected to hold the title, "BookRequested", price 150 and vendor
        // value 145.
        row(main, 1).findViewById(R.id.buy).performClick();
        Dialog amount = ShadowDialog.getLatestDialog();
        amount.findViewById(R.id.add_to_cart).performClick();
        assertEquals("Tuesdays with Morrie", utility.readList(context, "CartTitle").get(0));
        assertEquals("BookRequested", utility.readList(context, "CartSubscription").get(0));
        assertEquals(150, (int) utility.readListInt(context, "CartPrice").get(0));
        assertEquals(145, (int) utility.readListInt(context, "CartVendor").get(0));

        // Each delete goes to the server: after the first the table has one row, and after the
        // second the page shows its empty-state text.
        row(main, 0).findViewById(R.id.delete_icon).performClick();
        Host.idleUntil(() -> listIn(main).getAdapter().getItemCount() == 1);
        assertEquals(1, server.table("requestedBooks").size());
        row(main, 0).findViewById(R.id.delete_icon).performClick();
        Host.idleUntil(() -> listIn(main).getAdapter().getItemCount() == 0);
        TextView info = main.findViewById(R.id.frame_container).findViewById(R.id.info);
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals("You have no requested books", info.getText().toString());
    }

    /** Adds to Amna's wish list as a book or medical page does (uploadWishlist). */
    private void wish(String type, int id, String title, String author, int stars, String image) {
        // Posts straight to uploadWishlist.php through JSONParser, with no screen involved,
        // including the type id and image name that the removal request leaves out.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("wishlistRequesterID", "1"));
        params.add(new BasicNameValuePair("wishlistRequesterName", "Amna Hassan"));
        params.add(new BasicNameValuePair("wishlistType", type));
        params.add(new BasicNameValuePair("wishlistTypeID", id + ""));
        params.add(new BasicNameValuePair("wishlistTitle", title));
        params.add(new BasicNameValuePair("wishlistAuthor", author));
        params.add(new BasicNameValuePair("wishlistStars", stars + ""));
        params.add(new BasicNameValuePair("wishlistImageName", image));
        new JSONParser().makeHttpRequest(server.baseUrl() + "SudaBookie/uploadWishlist.php", params);
    }

    @Test
    public void theWishlistOpensEachItemsPageAndRemovesItemsUntilItIsEmpty() {
        // The Books item is added first, so the Medical item is newer and is expected in row 0.
        wish("Books", 1, "Season of Migration", "Tayeb Salih", 5, "season.jpg");
        wish("Medical", 2, "Robbins Basic Pathology", "Kumar", 4, "robbins.jpg");
        ActivityController<Main2Activity> app = Robolectric.buildActivity(Main2Activity.class).setup();
        Main2Activity main = app.get();
        main.updateAccountItem(R.string.drawer_my_wish_list, main);
        Host.idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof FragmentMyWishlist
                && listIn(main).getAdapter().getItemCount() == 2);

        // the newest first, with its stars
        assertEquals("Robbins Basic Pathology", ((TextView) row(main, 0).findViewById(R.id.name)).getText().toString());
        // A four-star item has star4 filled and star5 empty, checked through the resource id each
        // drawable was made from.
        assertEquals(R.drawable.star_filled, shadowOf(((ImageView) row(main, 0).findViewById(R.id.star4)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.star_empty, shadowOf(((ImageView) row(main, 0).findViewById(R.id.star5)).getDrawable()).getCreatedFromResId());
        // Each row tap starts one activity, and getNextStartedActivity returns them in order: the
        // medical page, then the book page.
        row(main, 0).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(PageMedical.class.getName(), page.getComponent().getClassName());
        assertEquals(2, page.getIntExtra("MedicalID", 0));
        row(main, 1).performClick();
        page = shadowOf(main).getNextStartedActivity();
        assertEquals(PageBook.class.getName(), page.getComponent().getClassName());
        assertEquals(1, page.getIntExtra("BookID", 0));

        row(main, 0).findViewById(R.id.delete_icon).performClick();
        Host.idleUntil(() -> listIn(main).getAdapter().getItemCount() == 1);
        assertEquals(1, server.table("wishlist").size());
        row(main, 0).findViewById(R.id.delete_icon).performClick();
        Host.idleUntil(() -> server.table("wishlist").isEmpty() && listIn(main).getAdapter().getItemCount() == 0);
        TextView info = main.findViewById(R.id.frame_container).findViewById(R.id.info);
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals("Your wish list is empty", info.getText().toString());

        // an item wished for meanwhile shows on the return to the app, and the empty list's text goes
        wish("Books", 1, "Season of Migration", "Tayeb Salih", 5, "season.jpg");
        // Pausing and resuming makes the page read the list again; the new item appears and the
        // empty-state text is hidden.
        app.pause().resume();
        Host.idleUntil(() -> listIn(main).getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, info.getVisibility());
    }

    // Back from the empty wish list while it reads the list again on a return to the app
    @Test
    public void leavingTheWishlistBeforeTheAnswerKeepsTheAppRunning() {
        ActivityController<Main2Activity> app = Robolectric.buildActivity(Main2Activity.class).setup();
        Main2Activity main = app.get();
        main.updateAccountItem(R.string.drawer_my_wish_list, main);
        Host.idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof FragmentMyWishlist);
        // While the monitor is held the server cannot answer: resume starts a reload, and back
        // leaves the page before the answer arrives. The test passes if the app keeps running and
        // the wishlist is no longer shown.
        synchronized (server) { // the server answers only after the page is left
            app.pause().resume();
            main.onBackPressed();
        }
        Host.idleUntil(() -> true);
        assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof FragmentMyWishlist);
    }

    /** The gallery answers the picker with an image of the given colour (a .jpg or .png file), as MediaStore hands its path. */
    private void pickImage(SellItemActivity sell, int colour, String name) throws Exception {
        // Writes a 40 by 70 one-colour bitmap to the cache directory as PNG or JPEG by extension.
        // A content-resolver cursor then returns that file's path for the picked uri, and the
        // method clicks the image button, checks the picker intent and answers it.
        File file = new File(context.getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 70, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        }
        Uri uri = Uri.parse("content://gallery.example/images/" + name);
        // getColumnIndexOrThrow asserts that the app asks for MediaStore.Images.Media.DATA, so a
        // query for any other column fails here.
        shadowOf(sell.getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override
            public int getColumnIndexOrThrow(String column) {
                assertEquals(MediaStore.Images.Media.DATA, column);
                return 0;
            }

            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public String getString(int column) {
                return file.getPath();
            }
        });
        Host.click(sell, R.id.btn_image);
        Intent picker = shadowOf(sell).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        // The result goes to the activity's onActivityResult. The wait of 1100 ms that follows
        // crosses a full second, so two picks in a row get different copy names.
        shadowOf(sell).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        // the app keeps a copy named to the second
        Thread.sleep(1100);
    }

    /**
     * Returns only the HTTP status code and disconnects either way; the test uses it to see
     * whether an uploaded image is served.
     */
    private static int status(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the start's mode, where decodeFile reads the picked file natively
    public void aUsedBookIsOfferedWithItsImagesWhichTheServerThenHolds() throws Exception {
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        // The used-books item starts SellItemActivity, which the test then fills in.
        main.updateAccountItem(R.string.drawer_used_books, main);
        SellItemActivity sell = Host.startNext(main, SellItemActivity.class);
        type(sell, R.id.item_name, "Mawsim al-Hijra");
        type(sell, R.id.item_author, "Tayeb Salih");
        type(sell, R.id.item_price, "120");
        pickImage(sell, 0xFF2E8B57, "first.jpg");
        // One image is below the minimum of two, so submit is refused with a toast.
        Host.click(sell, R.id.submit);
        assertEquals("Select at Least 2 Images", ShadowToast.getTextOfLatestToast());
        pickImage(sell, 0xFFDC143C, "second.png");
        // After the second pick, the counter shows the formatted string with 2.
        assertEquals(sell.getString(R.string.page_sell_item_image_number, 2),
                ((TextView) sell.findViewById(R.id.image_counter)).getText().toString());

        Host.click(sell, R.id.submit);
        Application app = (Application) context;
        // the host runs the upload service for each image the activity handed it (the Facebook SDK starts others)
        List<Intent> uploads = new ArrayList<>();
        // Started services are drained on each check and only UploadService intents are kept,
        // because other services start too.
        Host.idleUntil(() -> {
            for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(UploadService.class.getName())) uploads.add(next);
            }
            return uploads.size() >= 2;
        });
        assertEquals(2, uploads.size());
        // The offer is stored before any upload runs: default collection and condition, and an
        // empty third image name because only two images were picked.
        JSONObject item = server.table("sellItems").get(0);
        assertEquals("Send to PaperTown", item.getString("sellItemCollection"));
        assertEquals("Good", item.getString("sellItemCondition"));
        assertEquals("", item.getString("sellItemImage3"));
        // each image's address carries its own extension
        assertTrue(item.getString("sellItemImage").endsWith("_1.jpg"));

        // One service is built from the first intent and then given every intent with start ids 1
        // and 2, so both files go up; the test then polls each image address until it answers 200.
        UploadService service = Robolectric.buildService(UploadService.class, uploads.get(0)).create().get();
        for (int i = 0; i < uploads.size(); i++) service.onStartCommand(uploads.get(i), 0, i + 1);
        Host.idleUntil(() -> status(item.getString("sellItemImage")) == 200 && status(item.getString("sellItemImage2")) == 200);

        // After five seconds of main-looper time, the screen has finished with RESULT_OK.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(sell.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sell).getResultCode());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aUsedBookSentAsItsScreenClosesStillGetsItsImages() throws Exception {
        ActivityController<SellItemActivity> controller = Robolectric.buildActivity(SellItemActivity.class).setup();
        SellItemActivity sell = controller.get();
        type(sell, R.id.item_name, "Mawsim al-Hijra");
        type(sell, R.id.item_author, "Tayeb Salih");
        type(sell, R.id.item_price, "120");
        pickImage(sell, 0xFF2E8B57, "first.jpg");
        pickImage(sell, 0xFFDC143C, "second.png");
        Dialog sending;
        // With the server held, submit opens the sending dialog, then back and destroy close the
        // screen before any answer. The dialog is expected to be gone by then.
        synchronized (server) { // the server answers only once the screen is closed
            Host.click(sell, R.id.submit);
            sending = ShadowDialog.getLatestDialog();
            sell.onBackPressed();
            controller.pause().stop().destroy();
            assertFalse(sending.isShowing());
        }
        // both images still go up, and the closed screen opens no dialog
        Application app = (Application) context;
        int uploads = 0;
        // Lets the delayed answer be handled. Both uploads must still start, and the latest dialog
        // must still be the one from before the screen closed.
        Host.idleUntil(() -> true);
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(UploadService.class.getName())) uploads++;
        }
        assertEquals(2, uploads);
        assertEquals(sending, ShadowDialog.getLatestDialog());
    }

    @Test
    public void theProfileKeepsTheChosenIconAndTheLocationPickedOnTheMap() throws Exception {
        // the phone has a GPS fix, and the app may read it
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Together with the granted fine-location permission, the enabled GPS provider and the
        // simulated fix give the map a position to centre on.
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(15.59);
        fix.setLongitude(32.53);
        shadowOf(locations).simulateLocation(fix);

        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        main.updateAccountItem(R.string.page_profile_change_password, main);
        UpdatePersonalData profile = Host.startNext(main, UpdatePersonalData.class);
        RecyclerView icons = profile.findViewById(R.id.recycler_view_profile_icon);
        // The icon at position 3 is saved as iconSelected 4, one more than its position, and that
        // value later reaches the server account.
        icons.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(4, utility.readNumber(context, "iconSelected"));

        Host.click(profile, R.id.select_location);
        MapsLocation maps = Host.startNext(profile, MapsLocation.class);
        // The one-element array lets the getMapAsync callback hand the map out of the lambda.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        // The map opens at zoom 13, centres on the fix after three seconds, and the float button
        // brings it back to the fix at zoom 17.
        assertEquals(13, map[0].getCameraPosition().zoom, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the map centres on the fix
        assertEquals(15.59, map[0].getCameraPosition().target.latitude, 1e-9);
        map[0].moveCamera(CameraUpdateFactory.newLatLng(new LatLng(15.5, 32.5)));
        Host.click(maps, R.id.float_button);
        assertEquals(15.59, map[0].getCameraPosition().target.latitude, 1e-9);
        assertEquals(17, map[0].getCameraPosition().zoom, 0);
        // the person pans the map a little, takes a while, then selects the point under the centre
        map[0].moveCamera(CameraUpdateFactory.newLatLng(new LatLng(15.6, 32.55)));
        // After a pan and ten quiet seconds, select stores the camera centre as the strings "15.6"
        // and "32.55" and closes the map.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Host.click(maps, R.id.select_location);
        assertTrue(maps.isFinishing());
        assertEquals("15.6", utility.readString(context, "latitude"));
        assertEquals("32.55", utility.readString(context, "longitude"));

        type(profile, R.id.real_address, "Khartoum 3");
        Host.click(profile, R.id.submit);
        // Without a password, submit only shows a toast. With one, the account gets the address,
        // icon 4, the point as "lat,lng" and the password, while no password is kept on the
        // device.
        assertEquals("No Password Inserted!!!", ShadowToast.getTextOfLatestToast());
        type(profile, R.id.real_password, "amna456");
        Host.click(profile, R.id.submit);
        Host.idleUntil(profile::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        JSONObject account = AccountTest.account(server, "0912345678");
        assertEquals("Khartoum 3", account.getString("UserAddress"));
        assertEquals(4, account.getInt("UserIcon"));
        assertEquals("15.6,32.55", account.getString("UserLocation"));
        assertEquals("amna456", account.getString("UserPassword"));
        assertEquals("Khartoum 3", utility.readString(context, "UserAddress"));
        assertFalse(utility.readNumber(context, "LoginStatus") == 0);
        assertNull(utility.readString(context, "UserPassword"));
    }

    @Test
    public void anUpdateWithoutANewIconOrPointKeepsTheSavedOnes() throws Exception {
        // as the log-in leaves them
        utility.writeNumber(context, 3, "iconSelected");
        // A saved icon and location stand for what the log-in leaves. A lone latitude from an
        // earlier screen does not replace the location, so the account keeps 3 and "15.5,32.5".
        utility.writeString(context, "15.5,32.5", "UserLocation");
        utility.writeString(context, "15.7", "latitude"); // a point picked on an earlier screen
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        main.updateAccountItem(R.string.page_profile_change_password, main);
        UpdatePersonalData profile = Host.startNext(main, UpdatePersonalData.class);
        type(profile, R.id.real_email, "amna@example.org");
        type(profile, R.id.real_password, "amna123");
        Host.click(profile, R.id.submit);
        Host.idleUntil(profile::isFinishing);
        JSONObject account = AccountTest.account(server, "0912345678");
        assertEquals("amna@example.org", account.getString("UserEmail"));
        assertEquals(3, account.getInt("UserIcon"));
        assertEquals("15.5,32.5", account.getString("UserLocation"));
    }

    @Test
    public void withoutLocationTheMapOffersTheSettingsAndStoresItsOwnCentre() {
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, the map can get no fix.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MapsLocation maps = Robolectric.buildActivity(MapsLocation.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // it asked for the location permission, got no fix, and offers the settings
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(maps).getNextStartedActivity().getAction());
        // The map first asks for the location permission, then shows an alert whose positive
        // button opens the location-source settings.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(maps).getNextStartedActivity().getAction());
        // no fix: the button and the later tries leave the camera on the map's own centre
        Host.click(maps, R.id.float_button);
        // With no fix, neither the float button nor ten seconds of retries moves the camera, so
        // select stores the map's starting centre.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Host.click(maps, R.id.select_location);
        assertEquals("15.563189", utility.readString(context, "latitude"));
        assertEquals("32.541764", utility.readString(context, "longitude"));
    }
}
