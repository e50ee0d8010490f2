/*
 * Confirms a just-placed order from the values in its Intent: ID, date, payment, total price and
 * collection option. onCreate fills the labels. For any payment other than cash, it also reveals
 * the hidden message texts and image, filling the first message with the total and the ID. The
 * result is set to RESULT_OK during creation, so the caller receives OK however the screen is
 * left.
 */
package com.solsaren.papertownsd;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class OrderPlacedActivity extends AppCompatActivity {
    String OrderDate, OrderPayment, collectionOption, OrderTotalPrice;
    int OrderID;

    TextView order_id, order_date, order_payment, order_price, order_payment_message, order_payment_message2, order_collection;
    ImageView order_payment_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_placed);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.order_placed_succ));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        order_id = (TextView) findViewById(R.id.order_id);
        order_date = (TextView) findViewById(R.id.order_date);
        order_payment = (TextView) findViewById(R.id.order_payment);
        order_price = (TextView) findViewById(R.id.order_price);
        order_payment_message = (TextView) findViewById(R.id.order_payment_message);
        order_payment_message2 = (TextView) findViewById(R.id.order_payment_message2);
        order_payment_image = (ImageView) findViewById(R.id.order_payment_image);
        order_collection = (TextView) findViewById(R.id.order_collection);

        Intent intent = getIntent();
        // The ID is read as an int with default 0, so a missing extra, or one stored under another
        // type, shows "0".
        OrderID = intent.getIntExtra("OrderID", 0);
        OrderDate = intent.getStringExtra("OrderDate");
        OrderPayment = intent.getStringExtra("OrderPayment");
        OrderTotalPrice = intent.getStringExtra("OrderTotalPrice");
        collectionOption = intent.getStringExtra("collectionOption");

        order_id.setText(OrderID + "");
        order_date.setText(OrderDate);
        // Payment is the English label the server echoes ("Pay By Cash" or "Pay By mBOK"), whatever
        // the language. Any other value takes the else branch and shows the mobile payment
        // instructions. A null payment throws.
        if (OrderPayment.equals("Pay By Cash")) {
            order_payment.setText(getResources().getString(R.string.check_out_cash));
        } else {
            order_payment.setText(getResources().getString(R.string.check_out_2_option_cod_2));
            order_payment_message.setVisibility(View.VISIBLE);
            order_payment_message2.setVisibility(View.VISIBLE);
            order_payment_image.setVisibility(View.VISIBLE);
            // The format arguments are passed in this order, total text then numeric ID, and must
            // match the placeholders of that string resource.
            order_payment_message.setText(getResources().getString(R.string.order_data_payment_message, OrderTotalPrice, OrderID));
            order_payment_message2.setText(getResources().getString(R.string.order_data_payment_message2));
        }
        // The collection option is shown exactly as passed, with no mapping to a localized label.
        order_collection.setText(collectionOption);
        order_price.setText(OrderTotalPrice + " SDG");

        // Set before any user action, so both the up arrow and the back button finish with
        // RESULT_OK.
        setResult(RESULT_OK);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated; the only item handled is the up arrow below.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishing here leaves the RESULT_OK set in onCreate in place.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }
}
