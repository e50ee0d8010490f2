package com.solsaren.papertownsd;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import bookstore.BookstoreServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MagazinesTest {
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

    private void logIn(int userId, String name, int rank) {
        utility.writeNumber(Host.context(), 1, "LoginStatus");
        utility.writeString(Host.context(), "" + userId, "UserID");
        utility.writeString(Host.context(), name, "UserRealName");
        utility.writeNumber(Host.context(), rank, "AccountRank");
    }

    /** The extras PageMagazine and MagazinesAdapter give the subscription form, for Majid. */
    private static Intent subscriptionForm() {
        return new Intent(Host.context(), MagazineSubscriptionActivity.class).putExtra("price1Issues", 100)
                .putExtra("price2Issues", 190).putExtra("price3Issues", 270).putExtra("price6Issues", 500)
                .putExtra("magazineID", 1).putExtra("magazineName", "Majid").putExtra("magazineImage", "majid.jpg");
    }

    @Test
    public void theSubscriptionFormPlacesAPendingSubscription() throws Exception {
        logIn(1, "Amna Hassan", 0);
        MagazineSubscriptionActivity form = Host.start(MagazineSubscriptionActivity.class, subscriptionForm());
        ((Spinner) form.findViewById(R.id.spinnerSubscribe)).setSelection(2); // 3 Issues
        ((Spinner) form.findViewById(R.id.spinnerAmount)).setSelection(1); // 2 copies
        Host.idleUntil(() -> true);
        ((RadioGroup) form.findViewById(R.id.radioBtnPayment)).check(R.id.radioBtnPayment2);
        ((RadioGroup) form.findViewById(R.id.radioBtnCollection)).check(R.id.radioBtnCollection1);
        ((EditText) form.findViewById(R.id.order_customer_password)).setText("amna123");
        ((EditText) form.findViewById(R.id.order_customer_note)).setText("Morning please");
        Host.click(form, R.id.add_to_cart);
        Host.idleUntil(form::isFinishing);

        assertEquals(form.getString(R.string.order_subs_paced), ShadowToast.getTextOfLatestToast());
        List<JSONObject> mine = server.table("subscriptions");
        JSONObject placed = mine.get(mine.size() - 1);
        assertEquals("3 Issues", placed.getString("subscriptionType"));
        assertEquals(2, placed.getInt("subscriptionNumberPerIssue"));
        assertEquals(100, placed.getInt("subscriptionIssuePrice"));
        assertEquals(540, placed.getInt("subscriptionIssueTotalPrice"));
        assertEquals("mBok", placed.getString("OrderPayment"));
        assertEquals("Pickup From Store", placed.getString("OrderCollection"));
        assertEquals("Pending", placed.getString("subscriptionStatus"));
        assertEquals("Morning please", placed.getString("subscriptionNote"));
    }
}
