/*
 * Shows the full details of one order, taken entirely from string extras of the launching Intent.
 * onCreate fills the ID, date, costs, note, payment and collection labels and colours the one
 * status label that matches the order's status. It then parses the items text as a JSON array into
 * Cart rows. The rows go into a list shared with a CartListAdapter on a vertical RecyclerView.
 * Pressing up returns RESULT_CANCELED to the caller.
 */
package com.solsaren.papertownsd;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderActivity extends AppCompatActivity {
    /**
     * This same list object is passed to mAdapter, and rows added to it are announced with
     * notifyDataSetChanged once parsing ends.
     */
    List<Cart> cartList;
    RecyclerView orderItems;
    CartListAdapter mAdapter;
    Utility utility = new Utility();
    TextView orderStatues1, orderStatues2, orderStatues3, orderStatues4, orderID, orderDate, orderPayment,
            orderCollection, orderCost, orderDeliveryCost, orderTotalCost, orderNote;

    /**
     * Raw string copies of the Intent extras; each is null when its key is absent.
     */
    String OrderID, OrderRequesterID, OrderRequesterName, OrderItems, OrderNote,
            OrderStatues, OrderTotalPrice, OrderDate, OrderPayment, OrderCollection, OrderPrice, OrderDeliveryPrice;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);

        Toolbar tb = (Toolbar) findViewById(R.id.toolbar);
        tb.setTitle(R.string.order_page_title);
        setSupportActionBar(tb);
        final ActionBar actionBar = getSupportActionBar();

        // getSupportActionBar is non-null here because the toolbar was installed as the action bar
        // just above.
        actionBar.setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();

        // Several of these values are used below without null checks: total price is parsed, and
        // collection, note, payment and status have methods called on them. A missing extra for
        // any of them throws in onCreate.
        OrderID = intent.getStringExtra("OrderID");
        OrderRequesterID = intent.getStringExtra("OrderRequesterID");
        OrderRequesterName = intent.getStringExtra("OrderRequesterName");
        OrderItems = intent.getStringExtra("OrderItems");
        OrderStatues = intent.getStringExtra("OrderStatues");
        OrderNote = intent.getStringExtra("OrderNote");
        OrderTotalPrice = intent.getStringExtra("OrderTotalPrice");
        OrderDate = intent.getStringExtra("OrderDate");
        OrderPayment = intent.getStringExtra("OrderPayment");
        OrderCollection = intent.getStringExtra("OrderCollection");
        OrderPrice = intent.getStringExtra("OrderPrice");
        OrderDeliveryPrice = intent.getStringExtra("OrderDeliveryPrice");

        orderID = (TextView) findViewById(R.id.order_id);
        orderDate = (TextView) findViewById(R.id.order_date);

        orderStatues1 = (TextView) findViewById(R.id.order_statues1);
        orderStatues2 = (TextView) findViewById(R.id.order_statues2);
        orderStatues3 = (TextView) findViewById(R.id.order_statues3);
        orderStatues4 = (TextView) findViewById(R.id.order_statues4);

        orderCost = (TextView) findViewById(R.id.order_items_cost);
        orderDeliveryCost = (TextView) findViewById(R.id.order_delivery_cost);
        orderTotalCost = (TextView) findViewById(R.id.order_total_cost);
        orderNote = (TextView) findViewById(R.id.order_customer_note);

        orderPayment = (TextView) findViewById(R.id.order_payment);
        orderCollection = (TextView) findViewById(R.id.order_collection);

        // Concatenating with "" turns a null ID into the text "null" instead of throwing.
        orderID.setText(getResources().getString(R.string.order_id, ""+OrderID));
        orderDate.setText(OrderDate);
        // parseInt needs a plain integer string; a total such as "150.5" throws
        // NumberFormatException and stops the screen before the items load.
        int TotalPrice = Integer.parseInt(OrderTotalPrice);
        orderCollection.setText(OrderCollection);
        // The raw collection text set just above is always replaced. Only the exact English value
        // "Delivery" shows the delivery price with " SDG" and the first label. Any other value
        // puts the same resource string into both the delivery cost and collection views.
        if (OrderCollection.equals("Delivery")){
            orderDeliveryCost.setText(OrderDeliveryPrice+" SDG");
            orderCollection.setText(getResources().getString(R.string.check_out_1_option_cod_1));
        }
        else {
            orderDeliveryCost.setText(getResources().getString(R.string.check_out_1_option_cod_0));
            orderCollection.setText(getResources().getString(R.string.check_out_1_option_cod_0));
        }
        orderCost.setText(OrderPrice+" SDG");
        orderTotalCost.setText(OrderTotalPrice+" SDG");
        orderNote.setText(OrderNote);
        // An empty note is replaced by a placeholder, while a null note throws on isEmpty.
        if (OrderNote.isEmpty())
        {
            orderNote.setText(getResources().getString(R.string.order_note_no));
        }
        // "Pay By Cash" and "Cash" share one label and "Pay By mBOK" gets another. Any other value
        // leaves the view with its layout text.
        if (OrderPayment.equals("Pay By Cash") || OrderPayment.equals("Cash")){
            orderPayment.setText(getResources().getString(R.string.check_out_2_option_cod_1));
        }else if (OrderPayment.equals("Pay By mBOK")){
            orderPayment.setText(getResources().getString(R.string.check_out_2_option_cod_2));
        }

        // Highlight colour applied to the single label for the current status step.
        String Temp = "#2135b3";
        int statues = -1;
        int style = Color.parseColor(Temp);

        // Maps the status text to a step index. For example, "On Delivery" gives 2, so only
        // orderStatues3 is coloured. An unknown status keeps -1 and nothing is highlighted. A null
        // status throws, because a switch on a null String throws NullPointerException.
        switch (OrderStatues)
        {
            case "Pending":
                statues = 0;
                break;
            case "Processing":
                statues = 1;
                break;
            case "On Delivery":
                statues = 2;
                break;
            case "Completed":
                statues = 3;
        }
        switch (statues)
        {
            case 0:
                orderStatues1.setTextColor(style);
                break;
            case 1:
                orderStatues2.setTextColor(style);
                break;
            case 2:
                orderStatues3.setTextColor(style);
                break;
            case 3:
                orderStatues4.setTextColor(style);
        }

        orderItems = (RecyclerView) findViewById(R.id.order_recycler_view);

        // A fresh list on each onCreate, so rows are never duplicated across recreation.
        cartList = new ArrayList<>();
        mAdapter = new CartListAdapter(this, cartList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());

        orderItems.setLayoutManager(mLayoutManager);
        orderItems.setItemAnimator(new DefaultItemAnimator());
        orderItems.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        orderItems.setAdapter(mAdapter);
        // count marks the parsing step reached, reported if parsing fails
        int count = 0;
        try {

            // Expects an array of objects with an int "Vendor", strings "Name" and "Subscription",
            // and "Price" and "Amount" that parse as integers. The loop walks from the last
            // element to the first, so with three items the rows are added as indices 2, 1, 0 and
            // the last item appears on top. Each Cart keeps its original index as its first
            // argument.
            JSONArray json_arr = new JSONArray(this.OrderItems);
            count = 1;
            for (int i = json_arr.length()-1; i >=0; i--) {
                JSONObject itemObj = json_arr.getJSONObject(i);
                count = 2;
                Cart cart = new Cart(i, itemObj.getInt("Vendor"), itemObj.getString("Name"), "Null", Integer.parseInt(itemObj.getString("Price")), Integer.parseInt(itemObj.getString("Amount")), itemObj.getString("Subscription"), null, 2);
                count = 3;
                int check_1 = Integer.parseInt(itemObj.getString("Amount"));
                int check_2 = Integer.parseInt(itemObj.getString("Price"));
                cartList.add(cart);
                count = 4;
            }
        } catch (Exception e) {
            Toast.makeText(this, "Message" + e.getMessage()+" count = "+count, Toast.LENGTH_SHORT).show();
        }
        // Runs after success or failure, so a partly parsed list is still shown.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up tells the caller nothing was done on this screen.
                setResult(RESULT_CANCELED);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }
}
