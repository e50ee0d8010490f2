/*
 * Shows one subscription read-only. onCreate copies every value from the launching Intent's extras
 * into fields, puts them into formatted resource strings, maps the stored type, payment and
 * collection values onto localized labels, and colours the current status stage. The cover comes
 * from a private app file through loadImageFromStorage when that file exists; otherwise Picasso
 * fetches it from the server address saved by Utility. The Up button closes the screen with
 * RESULT_CANCELED, and nothing is written back.
 */
package com.solsaren.papertownsd;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Shows one magazine subscription, read-only, from the extras MagazineSubsriptionAdapter's details
 * button gives it: six of them are int and the rest String.
 */
public class SubscriptionDetailsActivity extends AppCompatActivity {
    /**
     * Used only to read the stored "Server_URL" when the cover has to be downloaded.
     */
    Utility utility = new Utility();
    TextView subscriptionID, subscriptionDate, magazineName, subscriptionType, numberPerIssue, issuePrice, totalPrice,
            requesterName, payment, collection, note;
    ImageView cover;

    /**
     * The int extras default to 0 when absent, so a missing id shows as 0 instead of failing.
     */
    int SubscriptionID, NumberPerIssue, IssuePrice, IssueTotalPrice;
    /**
     * String extras come back null when absent, and the type, payment, collection, note and status
     * are dereferenced below, so the caller has to send each of them.
     */
    String RequesterName, MagazineName, SubscriptionType, StartData, Statues, MagazineImage, OrderPayment,
            OrderCollection, SubscriptionNote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_details);

        Toolbar tb = (Toolbar) findViewById(R.id.toolbar);
        tb.setTitle(R.string.subs_details_title);
        setSupportActionBar(tb);
        // The Up arrow enabled here reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        SubscriptionID = intent.getIntExtra("subscriptionID", 0);
        RequesterName = intent.getStringExtra("subscriptionRequesterName");
        MagazineName = intent.getStringExtra("subscriptionMagazineName");
        SubscriptionType = intent.getStringExtra("subscriptionType");
        NumberPerIssue = intent.getIntExtra("subscriptionNumberPerIssue", 0);
        IssuePrice = intent.getIntExtra("subscriptionIssuePrice", 0);
        IssueTotalPrice = intent.getIntExtra("subscriptionIssueTotalPrice", 0);
        StartData = intent.getStringExtra("subscriptionStartData");
        Statues = intent.getStringExtra("subscriptionStatus");
        MagazineImage = intent.getStringExtra("MagazineImage");
        OrderPayment = intent.getStringExtra("OrderPayment");
        OrderCollection = intent.getStringExtra("OrderCollection");
        SubscriptionNote = intent.getStringExtra("subscriptionNote");

        subscriptionID = (TextView) findViewById(R.id.subs_details_id);
        subscriptionDate = (TextView) findViewById(R.id.subs_details_date);
        cover = (ImageView) findViewById(R.id.subs_details_cover);
        magazineName = (TextView) findViewById(R.id.subs_details_name);
        subscriptionType = (TextView) findViewById(R.id.subs_details_type);
        numberPerIssue = (TextView) findViewById(R.id.subs_details_copies);
        issuePrice = (TextView) findViewById(R.id.subs_details_issue_price);
        totalPrice = (TextView) findViewById(R.id.subs_details_total);
        requesterName = (TextView) findViewById(R.id.subs_details_requester);
        payment = (TextView) findViewById(R.id.subs_details_payment);
        collection = (TextView) findViewById(R.id.subs_details_collection);
        note = (TextView) findViewById(R.id.subs_details_note);

        // Each getString(id, arg) substitutes the value into that resource's format, so the
        // wording and the position of the number come from the string resources, not from this
        // code.
        subscriptionID.setText(getResources().getString(R.string.subs_details_id, SubscriptionID));
        subscriptionDate.setText(getResources().getString(R.string.subs_details_date, StartData));
        magazineName.setText(MagazineName);
        numberPerIssue.setText(getResources().getString(R.string.magazine_subs_num, NumberPerIssue));
        issuePrice.setText(getResources().getString(R.string.subs_details_issue_price, IssuePrice));
        totalPrice.setText(getResources().getString(R.string.magazine_subs_price, IssueTotalPrice));
        requesterName.setText(getResources().getString(R.string.subs_details_requester, RequesterName));

        // The type comes in English (or Arabic for older rows); an unknown one is shown as it is.
        String type = SubscriptionType;
        // The comparisons are exact and case-sensitive: "6 Issues" maps to subs_magazine_issues_6,
        // but "6 issues" falls through and is shown raw inside magazine_subs_type.
        if (SubscriptionType.equals("1 Issue") || SubscriptionType.equals("عدد واحد"))
            type = getResources().getString(R.string.subs_magazine_issues_1);
        else if (SubscriptionType.equals("2 Issues") || SubscriptionType.equals("عددان"))
            type = getResources().getString(R.string.subs_magazine_issues_2);
        else if (SubscriptionType.equals("3 Issues") || SubscriptionType.equals("ثلاث أعداد"))
            type = getResources().getString(R.string.subs_magazine_issues_3);
        else if (SubscriptionType.equals("6 Issues") || SubscriptionType.equals("ست أعداد"))
            type = getResources().getString(R.string.subs_magazine_issues_6);
        subscriptionType.setText(getResources().getString(R.string.magazine_subs_type, type));

        // The subscription form sends "Cash", "mBok" or "PayChat", and "Delivery" or "Pickup From Store".
        String paymentText = OrderPayment;
        // A value outside the three known ones, for example "Card", is printed unchanged inside
        // subs_details_payment.
        if (OrderPayment.equals("Cash"))
            paymentText = getResources().getString(R.string.subs_payment_cash);
        else if (OrderPayment.equals("mBok"))
            paymentText = getResources().getString(R.string.subs_payment_mbok);
        else if (OrderPayment.equals("PayChat"))
            paymentText = getResources().getString(R.string.subs_payment_paychat);
        payment.setText(getResources().getString(R.string.subs_details_payment, paymentText));

        String collectionText = OrderCollection;
        // The match is exact, so "Pickup From Store" has to arrive with the same words and
        // capitals.
        if (OrderCollection.equals("Delivery"))
            collectionText = getResources().getString(R.string.subs_collection_delivery);
        else if (OrderCollection.equals("Pickup From Store"))
            collectionText = getResources().getString(R.string.subs_collection_pickup);
        collection.setText(getResources().getString(R.string.subs_details_collection, collectionText));

        // The raw note is set first and replaced below when it is empty, so an empty note never
        // leaves a blank field.
        note.setText(SubscriptionNote);
        // Only the empty string counts here; a note of spaces is shown as it is.
        if (SubscriptionNote.isEmpty()) {
            note.setText(getResources().getString(R.string.subs_details_note_no));
        }

        // The same five stages as the list row; only the current one is coloured.
        int style = Color.parseColor("#2135b3");
        // A stage keeps its layout colour unless its case matches; a status outside the five
        // cases, with no default branch, colours none of them.
        switch (Statues) {
            case "Pending":
                ((TextView) findViewById(R.id.statues1)).setTextColor(style);
                break;
            case "Processing":
                ((TextView) findViewById(R.id.statues2)).setTextColor(style);
                break;
            case "On Delivery":
                ((TextView) findViewById(R.id.statues3)).setTextColor(style);
                break;
            case "Completed":
                ((TextView) findViewById(R.id.statues4)).setTextColor(style);
                break;
            case "Canceled":
                ((TextView) findViewById(R.id.statues5)).setTextColor(style);
        }

        // The list has saved the cover under "Image" + the magazine's name; without that file it
        // comes from the server.
        Bitmap saved = loadImageFromStorage(MagazineName);
        // A stored copy wins over the network, so a cover changed on the server is not seen while
        // the local file exists.
        if (saved != null) {
            cover.setImageBitmap(saved);
        } else {
            // The address is the stored server base, a fixed magazine image path and the
            // MagazineImage file name; the logo placeholder shows until the download arrives, and
            // remains if it fails.
            Picasso.with(this)
                    .load(utility.readString(getApplicationContext(), "Server_URL") + "SudaBookie/Images/Magazines/" + MagazineImage)
                    .placeholder(R.drawable.paper_town_logo_150)
                    .into(cover);
        }
    }

    /**
     * Reads the file "Image" + name from the app's private "Images" directory; for the name
     * "Science" that is "ImageScience". A missing file gives null, and decodeStream also returns
     * null for data it cannot decode, so either way the caller falls back to Picasso.
     */
    private Bitmap loadImageFromStorage(String MagazineName) {
        try {
            File directory = new ContextWrapper(getApplicationContext()).getDir("Images", Context.MODE_PRIVATE);
            return BitmapFactory.decodeStream(new FileInputStream(new File(directory, "Image" + MagazineName)));
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up button is handled here; every other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation reports RESULT_CANCELED to the caller, as OrderActivity does.
                setResult(RESULT_CANCELED);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
