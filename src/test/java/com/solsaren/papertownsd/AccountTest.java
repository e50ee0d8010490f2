/*
 * Drives the account screens under Robolectric against a local BookstoreServer that is replaced
 * before every test and stopped after it. The flows covered are log-in by e-mail or telephone, the
 * Facebook button's request, sign-up through SMS verification and registration, and password reset
 * by a mailed code. Tests fill fields with type, click through Host, and wait with Host.idleUntil
 * for the asynchronous replies. They then check both the preference keys the app wrote through
 * Utility and the rows the server holds. Screens are chained as the app chains them, each taken
 * from the one that launched it, and results are handed back with receiveResult.
 */
package com.solsaren.papertownsd;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.facebook.login.widget.LoginButton;

import org.apache.http.NameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import bookstore.BookstoreServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log-in, Facebook, sign-up and password reset against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Set in setUp before every test and stopped in tearDown after it; the tests read its tables
     * directly to see what the app sent.
     */
    private BookstoreServer server;
    /**
     * Reads the same stored preference keys the activities write, so assertions see exactly what a
     * screen saved.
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
     * Sets the text directly instead of simulating keystrokes. It is package-visible and static so
     * other tests can fill forms the same way. The cast fails if the id is not an EditText.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Linear scan of the accounts table: returns the first row whose UserTelephone equals the
     * given number, or null when none does.
     */
    static JSONObject account(BookstoreServer server, String telephone) throws Exception {
        for (JSONObject row : server.table("accounts")) if (row.getString("UserTelephone").equals(telephone)) return row;
        return null;
    }

    @Test
    public void logInWithTheEmailStoresTheProfile() {
        // a guest's "join us" on the account page
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        // the home page has loaded and stored the guest's counts, as before a user's tap
        Host.idleUntil(() -> utility.readString(main, "UserOrders") != null);
        // Takes the path of tapping the drawer's join-us item, which launches log-in. The wait
        // above makes the home page's own write of the counts land first, so the counts checked
        // below are the log-in's.
        main.updateAccountItem(R.string.drawer_join_us, main);
        LoginActivity login = Host.startNext(main, LoginActivity.class);
        type(login, R.id.UserName, "amna@example.com");
        type(login, R.id.UserPassword, "amna123");
        Host.click(login, R.id.btn_login);
        // The request runs asynchronously and the screen finishes after a successful reply, so
        // isFinishing marks the point where the preferences below have been written.
        Host.idleUntil(login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(1, utility.readNumber(login, "LoginStatus"));
        assertEquals("1", utility.readString(login, "UserID"));
        assertEquals("Amna Hassan", utility.readString(login, "UserRealName"));
        assertEquals(3, utility.readNumber(login, "iconSelected"));
        assertEquals("1", utility.readString(login, "PickupMARAD"));
        // The password must not be kept on the device after log-in.
        assertNull(utility.readString(login, "UserPassword"));
        // the counts go where the account page reads them
        int orders = 0, books = 0;
        // Expected counts are recomputed from the server's orders for user 1: each order adds one
        // to orders and its OrderItemsCounter to books, so two orders of 3 and 2 items give 2 and
        // 5.
        for (JSONObject order : server.table("orders")) {
            if (order.optInt("OrderRequesterID") == 1) {
                orders++;
                books += order.optInt("OrderItemsCounter");
            }
        }
        // Both counts are stored as strings, hence the + "" conversion.
        assertEquals(orders + "", utility.readString(login, "UserOrders"));
        assertEquals(books + "", utility.readString(login, "UserBooks"));
    }

    @Test
    public void logInRefusesAnEmptyFieldAndAWrongPasswordAndTakesTheTelephone() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.UserName, "0912345678");
        // With the password empty, the field gets an error and no request is sent or screen
        // started.
        Host.click(login, R.id.btn_login);
        assertNotNull(((EditText) login.findViewById(R.id.UserPassword)).getError());
        assertNull(shadowOf(login).getNextStartedActivity());

        type(login, R.id.UserPassword, "wrong");
        Host.click(login, R.id.btn_login);
        // The wrong-password reply arrives asynchronously as a toast, so the test waits until one
        // exists.
        Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wrong user name or password", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // A refused log-in leaves LoginStatus at 0 and keeps the screen open for another try.
        assertEquals(0, utility.readNumber(login, "LoginStatus"));

        // The same telephone as user name now succeeds, and the stored e-mail shows the account
        // was found by its telephone.
        type(login, R.id.UserPassword, "amna123");
        Host.click(login, R.id.btn_login);
        Host.idleUntil(login::isFinishing);
        assertEquals("amna@example.com", utility.readString(login, "UserEmail"));
    }

    @Test
    public void theFacebookButtonAsksForItsPermissionsAndHandsTheAnswerToItsCallback() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LoginButton button = login.findViewById(R.id.login_button);

        // a click starts Facebook's log-in screen for a result, asking for the button's permissions
        button.performClick();
        Intent facebook = shadowOf(login).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
        // The request travels in a bundle under the SDK's fragment key. getPermissions is not
        // accessible from here, so it is called reflectively.
        Object request = facebook.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        Method permissions = request.getClass().getDeclaredMethod("getPermissions");
        permissions.setAccessible(true);
        // All three permissions are checked, compared as a set so their order does not matter.
        assertEquals(new HashSet<>(Arrays.asList("email", "public_profile", "user_status")), permissions.invoke(request));
        // nothing can reach Facebook here: the person backs out, and the registered callback says so
        shadowOf(login).receiveResult(facebook, Activity.RESULT_CANCELED, null);
        // The cancel reaches the button's registered callback, which shows this toast and leaves
        // the screen open.
        assertEquals("Canceled", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    /** The SMS gateway's credentials, as the home page stores them from readHomepageInfo. */
    private void gatewaySettings() throws Exception {
        // Fetches the home-page info the way the app does and copies the four gateway keys into
        // preferences for the verification screen; note that writeString takes the value before
        // the key.
        JSONObject home = new JSONParser().makeHttpRequest(server.baseUrl() + "SudaBookie/readHomepageInfo.php",
                new ArrayList<NameValuePair>());
        for (String key : new String[]{"sendmessage", "username", "password", "sender"}) {
            utility.writeString(Host.context(), home.getString(key), key);
        }
    }

    @Test
    public void signUpChecksTheTelephoneBySmsThenRegistersWithTheChosenIconAndLogsIn() throws Exception {
        // This must run before the verification screen sends its code.
        gatewaySettings();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Host.click(login, R.id.btn_signup);
        NumberSMSVerification check = Host.startNext(login, NumberSMSVerification.class);
        type(check, R.id.user_telephone, "0911111111");
        Host.click(check, R.id.submit_telephone);
        Host.idleUntil(() -> check.findViewById(R.id.layout_code).getVisibility() == View.VISIBLE);
        // The latest message the server recorded; its text ends in the four-character code.
        JSONObject sms = server.sentMessages.get(server.sentMessages.size() - 1);
        assertEquals("0911111111", sms.getString("numbers"));
        String code = sms.getString("text").substring(sms.getString("text").length() - 4);

        // Builds a code that differs only in its first character, turning A into B and anything
        // else into A, so A7K2 is typed as B7K2 and is surely wrong.
        type(check, R.id.user_code, code.charAt(0) == 'A' ? "B" + code.substring(1) : "A" + code.substring(1));
        Host.click(check, R.id.submit_code);
        // The wrong code is refused at once with a toast, and no next screen starts.
        assertEquals("Wrong code", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(check).getNextStartedActivity());

        // The lower-case form is accepted, so the code comparison ignores case.
        type(check, R.id.user_code, code.toLowerCase());
        Host.click(check, R.id.submit_code);
        RegistrationActivity registration = Host.startNext(check, RegistrationActivity.class);
        // The verified telephone is carried into registration and prefilled there.
        assertEquals("0911111111", ((EditText) registration.findViewById(R.id.real_telephone)).getText().toString());
        type(registration, R.id.real_name, "Omer Ali");
        type(registration, R.id.real_email, "omer@example.com");
        type(registration, R.id.UserPassword, "omer123");
        Host.click(registration, R.id.submit);
        // Submitting with the address empty marks that field, and registration does not finish.
        assertNotNull(((EditText) registration.findViewById(R.id.real_address)).getError());
        type(registration, R.id.real_address, "Omdurman");
        RecyclerView icons = registration.findViewById(R.id.recycler_view_profile_icon);
        // Adapter position 4 is the fifth icon, and the stored UserIcon counts from one, so it
        // becomes 5. The holder exists only because the recycler has laid that row out.
        icons.findViewHolderForAdapterPosition(4).itemView.performClick();
        Host.click(registration, R.id.submit);
        Host.idleUntil(registration::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(registration).getResultCode());
        JSONObject stored = account(server, "0911111111");
        assertEquals(5, stored.getInt("UserIcon"));
        assertEquals("15.1111111,32.2222222", stored.getString("UserLocation"));
        // Registration also logs the new user in: UserID in preferences is the id the server gave
        // the new row.
        assertEquals(stored.get("UserID").toString(), utility.readString(login, "UserID"));
        assertEquals(5, utility.readNumber(login, "iconSelected"));

        // Hands the results back as the system would. Verification then finishes with OK, and
        // passing that result on finishes log-in with LoginStatus 1.
        shadowOf(check).receiveResult(registration.getIntent(), Activity.RESULT_OK, null);
        assertTrue(check.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
        shadowOf(login).receiveResult(check.getIntent(), Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        assertEquals(1, utility.readNumber(login, "LoginStatus"));
    }

    @Test
    public void registrationIsRefusedForAKnownTelephone() throws Exception {
        // Opens registration directly with a telephone that is already on record, as if
        // verification had passed.
        RegistrationActivity registration = Host.start(RegistrationActivity.class,
                new Intent(Host.context(), RegistrationActivity.class).putExtra("TelephoneNumber", "0912345678"));
        type(registration, R.id.real_name, "Someone Else");
        type(registration, R.id.real_email, "else@example.com");
        type(registration, R.id.UserPassword, "else123");
        type(registration, R.id.real_address, "Bahri");
        Host.click(registration, R.id.submit);
        Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This telephone number is already registered", ShadowToast.getTextOfLatestToast());
        assertFalse(registration.isFinishing());
        // The existing account is untouched: its e-mail is still the original one.
        assertEquals("amna@example.com", account(server, "0912345678").getString("UserEmail"));
    }

    @Test
    public void forgotPasswordSendsACodeChecksItAndTheNewPasswordLogsIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Host.click(login, R.id.btn_forgot_password);
        ForgotPassword forgot = Host.startNext(login, ForgotPassword.class);
        type(forgot, R.id.user_mail, "amna@example.com");
        Host.click(forgot, R.id.submit_code);
        // The code-entry row becomes visible once the server has accepted the e-mail and mailed a
        // code.
        Host.idleUntil(() -> forgot.findViewById(R.id.linearLayout2).getVisibility() == View.VISIBLE);
        // The first mailed row holds the code the server generated.
        String code = server.table("sentMails").get(0).optString("UserCode");

        // A code of question marks cannot match, so the change is refused with a toast and the
        // screen stays open.
        type(forgot, R.id.user_code, "????");
        type(forgot, R.id.user_password, "fresh456");
        Host.click(forgot, R.id.submit_change_password);
        assertEquals("Wrong code", ShadowToast.getTextOfLatestToast());
        assertFalse(forgot.isFinishing());

        type(forgot, R.id.user_code, code);
        Host.click(forgot, R.id.submit_change_password);
        Host.idleUntil(forgot::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(forgot).getResultCode());

        // Log-in is still open beneath the finished reset screen, and the new password now
        // succeeds there.
        type(login, R.id.UserName, "amna@example.com");
        type(login, R.id.UserPassword, "fresh456");
        Host.click(login, R.id.btn_login);
        Host.idleUntil(login::isFinishing);
        assertEquals(1, utility.readNumber(login, "LoginStatus"));
    }
}
