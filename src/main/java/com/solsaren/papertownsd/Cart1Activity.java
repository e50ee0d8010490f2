/*
 * Shows the cart stored in preferences and lets the user pick a collection option, a payment
 * option and a coupon, then passes the computed totals to Cart2Activity. onCreate reads the cart's
 * parallel lists through Utility, wires the listeners and starts UpdateDeliveryOptions, which
 * loads the pickup choices from the server, adds one radio button per choice, fills the recycler
 * list and shows the first totals. CheckCode posts the typed code to the coupon endpoint and, on
 * success, keeps the coupon's type and value in fields and preferences and redraws the total.
 * refreshCartData changes or removes one item in the stored lists, writes them back and redraws
 * the totals of the activity passed in. Totals are items plus delivery minus discount(), and a
 * Cart2Activity result of OK closes this screen with OK as well.
 */
package com.solsaren.papertownsd;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Cart1Activity extends AppCompatActivity {
    private TextView orderItemsCost, OrderDeliveryCost, OrderCoupon, OrderTotalCost;
    private RadioGroup radioBtnCollection, radioBtnPayment;
    EditText coupon;
    TextView  coupon_message;
    /**
     * The six Cart lists are parallel: position i in each describes the same item, so they must
     * keep the same length and order. They are reread from preferences before each recount,
     * because refreshCartData rewrites them there.
     */
    ArrayList<String> CartTitle = new ArrayList<String>();
    ArrayList<String> CartAuthor = new ArrayList<String>();
    ArrayList<Integer> CartVendor= new ArrayList<Integer>();
    ArrayList<Integer> CartAmount = new ArrayList<Integer>();
    ArrayList<String> CartSubscription = new ArrayList<String>();
    ArrayList<Integer> CartPrice = new ArrayList<Integer>();

    private  List<Cart> cartList;
    private RecyclerView cartRecyclerView;
    private CartListAdapter mAdapter;
    private LinearLayout linearLayout;
    String couponCode,collectionOption,paymentOption,couponType;
    CircularProgressButton CheckCodeCouponBtn;
    /**
     * couponValue is an amount in SDG or a percent, depending on couponType; OrderPriceTotal is
     * items plus delivery minus that discount.
     */
    int couponValue, OrderPriceTotal;
    int itemsCounter;
    private Button btn_toConfirmation;
    /**
     * Items only, the sum of price times amount; it is also written to the "totalPrice"
     * preference, which the confirmation button reads to tell an empty cart.
     */
    private int totalPrice = 0;
    private JSONParser jsonParser = new JSONParser();
    /**
     * Price of the checked pickup choice, also kept in the "deliveryValue" preference for
     * refreshCartData.
     */
    int deliveryValue;
    Utility utility = new Utility();
    private String Server_URL,Check_Code_URL,Update_Delivery_Options_URL;

    /**
     * Filled in the background by UpdateDeliveryOptions; the arrays stay null until that succeeds,
     * and a choice's index equals its radio button's id.
     */
    int pickupChoices = 0;
    String[] pickupChoice;
    String[] pickupChoiceArabic;
    int[] pickupChoiceDeliveryPrice;
    private UpdateDeliveryOptions updateDeliveryOptions;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart1);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.title_activity_cart1));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Both endpoints are built on the server address stored in preferences.
        Server_URL = utility.readString(getApplicationContext(),"Server_URL");
        Check_Code_URL = Server_URL+"SudaBookie/getCoupon.php";
        Update_Delivery_Options_URL = Server_URL+"SudaBookie/getStaticsValues.php";

        orderItemsCost = (TextView) findViewById(R.id.order_items_cost);
        OrderDeliveryCost = (TextView) findViewById(R.id.order_delivery_cost);
        OrderCoupon = (TextView) findViewById(R.id.order_coupon);
        OrderTotalCost = (TextView) findViewById(R.id.order_total_cost);
        radioBtnCollection = (RadioGroup) findViewById(R.id.radioBtnCollection);
        radioBtnPayment = (RadioGroup) findViewById(R.id.radioBtnPayment);
        coupon = (EditText) findViewById(R.id.coupon_code);
        coupon_message = (TextView) findViewById(R.id.coupon_message);

        //Initializing Cart Recycle view and its components
        cartRecyclerView = (RecyclerView) findViewById(R.id.cart_recycler_view);
        // The adapter holds this same list; it is filled only in
        // UpdateDeliveryOptions.onPostExecute, followed by notifyDataSetChanged.
        cartList = new ArrayList<>();
        mAdapter = new CartListAdapter(this, cartList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        cartRecyclerView.setLayoutManager(mLayoutManager);
        cartRecyclerView.setItemAnimator(new DefaultItemAnimator());
        cartRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        cartRecyclerView.setAdapter(mAdapter);





        //Reading and Saving Checkout Details
        CartVendor = utility.readListInt(getApplicationContext(),"CartVendor");
        CartTitle = utility.readList(getApplicationContext(),"CartTitle");
        CartAuthor = utility.readList(getApplicationContext(),"CartAuthor");
        CartAmount = utility.readListInt(getApplicationContext(),"CartAmount");
        CartSubscription = utility.readList(getApplicationContext(),"CartSubscription");
        CartPrice = utility.readListInt(getApplicationContext(),"CartPrice");

        //Initializing Values
        couponCode = "";
        couponValue = 0;
        // a coupon of an earlier checkout must not be subtracted in this one
        utility.writeNumber(getApplicationContext(), 0, "CouponValue");
        deliveryValue = 0;
        itemsCounter = 0;

        //Initializing To Confirmation Button
        btn_toConfirmation = (Button)findViewById(R.id.btn_toConfirmation);
        btn_toConfirmation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The stored total is read instead of the field so that edits made through
                // refreshCartData count; zero means the cart is empty, and the screen closes as
                // cancelled.
                int totalPriceForOffline = utility.readNumber(getApplicationContext(),"totalPrice");
                if(totalPriceForOffline == 0){
                    Toast.makeText(getApplicationContext(), "Add Items to Create Order!!", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_CANCELED);
                    finish();
                }
                else {
                    //Updating the values
                    CartVendor = utility.readListInt(getApplicationContext(), "CartVendor");
                    CartTitle = utility.readList(getApplicationContext(), "CartTitle");
                    CartAuthor = utility.readList(getApplicationContext(), "CartAuthor");
                    CartAmount = utility.readListInt(getApplicationContext(), "CartAmount");
                    CartSubscription = utility.readList(getApplicationContext(), "CartSubscription");
                    CartPrice = utility.readListInt(getApplicationContext(), "CartPrice");
                    totalPrice = 0;
                    itemsCounter = 0;
                    // For example, prices 20 and 15 with amounts 2 and 1 give totalPrice 55 and
                    // itemsCounter 3.
                    for (int i = 0; i < CartTitle.size(); i++) {
                        totalPrice = totalPrice + CartPrice.get(i) * CartAmount.get(i);
                        itemsCounter = itemsCounter + CartAmount.get(i);
                    }
                    // The coupon is subtracted as an amount or a percent of the items. For example,
                    // 55 + 10 delivery - 5 = 60.
                    OrderPriceTotal = totalPrice + deliveryValue - discount(totalPrice, couponType, couponValue);

                    Intent intent = new Intent(Cart1Activity.this, Cart2Activity.class);
                    intent.putExtra("CouponCode", couponCode);
                    intent.putExtra("CouponType", couponType);
                    intent.putExtra("CouponValue", couponValue);

                    intent.putExtra("paymentOption", paymentOption);
                    intent.putExtra("collectionOption", collectionOption);


                    intent.putExtra("OrderItemsCounter", itemsCounter);
                    intent.putExtra("OrderDeliveryPrice", deliveryValue);
                    intent.putExtra("OrderPrice", totalPrice);
                    intent.putExtra("OrderPriceTotal", OrderPriceTotal);
                    // Request code 410 is the one onActivityResult matches to pass an OK result
                    // back.
                    startActivityForResult(intent, 410);
                }
            }});

        //Initializing Check Coupon button
        CheckCodeCouponBtn = (CircularProgressButton) findViewById(R.id.progressFix);
        CheckCodeCouponBtn.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("unchecked")
            public void onClick(View v) {
                // This local shadows the field; the field is only set after the server confirms,
                // and then to the code it returned.
                String couponCode = coupon.getText().toString();
                if(couponCode.isEmpty()){
                    Toast.makeText(Cart1Activity.this.getApplicationContext(), "Field is empty", Toast.LENGTH_SHORT).show();
                }
                else{
                    // The animation ends in CheckCode.onPostExecute, with the done icon on success
                    // or reverted on failure.
                    CheckCodeCouponBtn.startAnimation();// Start Loading
                    new CheckCode(couponCode).execute();
                }
            }
        });

       //Initializing Radio button for payment choices
        paymentOption = getResources().getString(R.string.check_out_2_option_cod_1);
        radioBtnPayment.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = (RadioButton)group.findViewById(checkedId);
                // Each branch needs the checked button to exist; an unknown id leaves
                // paymentOption unchanged.
                if (null != rb && checkedId == R.id.radioBtnPayment1) {
                    paymentOption = getResources().getString(R.string.check_out_2_option_cod_1);
                }else if (null != rb && checkedId == R.id.radioBtnPayment2) {
                    paymentOption = getResources().getString(R.string.check_out_2_option_cod_2);
                }
            }
        });

        // Using radioBtnCollection for deliver option
        radioBtnCollection.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                //Re-Calculating values if target is changed after editing
                //Initializing  Order Details Values based on condition of Checkboxes
                CartVendor = utility.readListInt(getApplicationContext(), "CartVendor");
                CartTitle = utility.readList(getApplicationContext(), "CartTitle");
                CartAuthor = utility.readList(getApplicationContext(), "CartAuthor");
                CartAmount = utility.readListInt(getApplicationContext(), "CartAmount");
                CartSubscription = utility.readList(getApplicationContext(), "CartSubscription");
                CartPrice = utility.readListInt(getApplicationContext(), "CartPrice");

                totalPrice = 0;
                OrderPriceTotal = 0;
                for (int i = 0; i < CartTitle.size(); i++) {
                    totalPrice = totalPrice + CartPrice.get(i) * CartAmount.get(i);

                }

                collectionOption = pickupChoice[checkedId];// checkedId on Cart1 activity is RadioButton No. 0, 1, 2 ...etc
                OrderDeliveryCost.setText(pickupChoiceDeliveryPrice[checkedId]+" SDG");
                deliveryValue  = pickupChoiceDeliveryPrice[checkedId];
                // Delivery, item total and option go to preferences, where refreshCartData and the
                // confirmation button read them.
                utility.writeNumber(getApplicationContext(),deliveryValue,"deliveryValue");
                utility.writeNumber(getApplicationContext(),totalPrice,"totalPrice");
                utility.writeString(getApplicationContext(),collectionOption,"collectionOption");

                // With items 55, delivery 10 and a 10 percent coupon: 55 + 10 - 5 = 60.
                OrderPriceTotal = totalPrice + deliveryValue - discount(totalPrice, couponType, couponValue);
                if(totalPrice == 0) {
                    orderItemsCost.setText("Empty");
                    OrderTotalCost.setText("Empty");

                }else {
                    orderItemsCost.setText(totalPrice+" SDG");
                    OrderTotalCost.setText(OrderPriceTotal+" SDG");
                }
            }
        });
        // Initialising the delevery opions and it's cost
        updateDeliveryOptions = new UpdateDeliveryOptions();
        // Kept in a field so onDestroy can cancel it and close its dialog.
        updateDeliveryOptions.execute();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the loading button's resources with the screen.
        CheckCodeCouponBtn.dispose();
        // Options still loading go with the screen: their dialog closes now and their result,
        // meant for this screen's views, is dropped.
        updateDeliveryOptions.cancel(false);
        updateDeliveryOptions.mProgressDialog.dismiss();
    }
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // this is the ID for the back button click.
                setResult(RESULT_CANCELED);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 410 is handled; any result other than OK leaves the user on this screen.
        if (requestCode == 410) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    // Creating method for check Code button click event
    private class CheckCode extends AsyncTask<Void, Void, Boolean> {

        /**
         * Fields set in doInBackground are read in onPostExecute, which AsyncTask runs on the main
         * thread after the background step.
         */
        private String CouponType, FetchedCouponCode, CouponCode, error;
        private ProgressDialog mProgressDialog;
        private JSONObject jsonObjectResult = null;
        /**
         * Stays 0 unless the server answers with success.
         */
        int CouponValue = 0;

        CheckCode(String CouponCode) {
            this.CouponCode = CouponCode;
        }

        @Override
        protected void onPreExecute() {
            // No dialog here; the loading state is shown by the button's animation.
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean isValid = false;


            List<NameValuePair> params2 = new ArrayList<>();
            // Sending the coupon code
            params2.add(new BasicNameValuePair("couponCode", CouponCode));
            //checking the coupon code by making HTTP request
            jsonObjectResult = jsonParser.makeHttpRequest(Check_Code_URL,params2);

            // A null result is treated as a connection failure, and the error text is later shown
            // in a toast.
            if(jsonObjectResult==null) {
                isValid = false;
                error = "Error int the connection";
            }
            else {
                try {
                    //Fetching Status
                    int success = jsonObjectResult.getInt("success");

                    if (success == 1) {
                        //Fetching Coupon Information from the Fetched JSON
                        CouponType = jsonObjectResult.getString("couponType");
                        CouponValue = jsonObjectResult.getInt("couponValue");
                        FetchedCouponCode = jsonObjectResult.getString("couponCode");
                        isValid = true;
                    }
                    else{
                        isValid = false;
                        error = jsonObjectResult.getString("message");
                    }
                }
                catch (Exception e)
                {
                    // Any exception, such as a missing key, makes the code invalid and puts the
                    // raw JSON in the error.
                    isValid = false;
                    error = "Error in JSON"+ jsonObjectResult;
                }
            }
            return isValid;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            if (success) {

                // The confirmed code is locked; nothing in this class enables the field again.
                coupon.setFocusable(false);
                coupon.setEnabled(false);
                // Stored in preferences so refreshCartData subtracts the same coupon.
                utility.writeNumber(getApplicationContext(), CouponValue, "CouponValue");
                Bitmap icon = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.ic_done_white_48dp);
                int mColor = Color.parseColor("#2eafa5");
                CheckCodeCouponBtn.doneLoadingAnimation(mColor, icon);
                coupon_message.setText("Coupon is: " + CouponValue + " SDG");
                couponType = CouponType;
                couponValue = CouponValue;
                couponCode = FetchedCouponCode;
                // A "Value" coupon shows as "-N SDG", any other type as "N%". Integer division
                // truncates the percent: 10 percent of 55 is 5, so with delivery 10 the total is
                // 60.
                if (couponType.equals("Value")) {
                    OrderCoupon.setText("-" + couponValue + " SDG");
                    // Delivery is added only when the chosen option is "Delivery"; for any other
                    // option the total is items minus the coupon.
                    if (collectionOption.equals("Delivery")) {
                        if (totalPrice == 0) {

                            orderItemsCost.setText(getResources().getString(R.string.cart_empty));
                            OrderTotalCost.setText(getResources().getString(R.string.cart_empty));
                            // An empty cart sets the cancelled result, but the screen stays open.
                            setResult(RESULT_CANCELED);
                        } else {
                            orderItemsCost.setText(totalPrice + " SDG");
                            OrderTotalCost.setText(totalPrice + deliveryValue - couponValue + " SDG");
                        }
                    } else if (totalPrice == 0) {

                        orderItemsCost.setText(getResources().getString(R.string.cart_empty));
                        OrderTotalCost.setText(getResources().getString(R.string.cart_empty));
                        setResult(RESULT_CANCELED);
                    } else {
                        orderItemsCost.setText(totalPrice + " SDG");
                        OrderTotalCost.setText(totalPrice - couponValue + " SDG");
                    }
                } else {
                    OrderCoupon.setText(couponValue + "%");
                    if (collectionOption.equals("Delivery")) {
                        if (totalPrice == 0) {

                            orderItemsCost.setText(getResources().getString(R.string.cart_empty));
                            OrderTotalCost.setText(getResources().getString(R.string.cart_empty));
                            setResult(RESULT_CANCELED);
                        } else {
                            orderItemsCost.setText(totalPrice + " SDG");
                            OrderTotalCost.setText(deliveryValue + totalPrice - (totalPrice * couponValue / 100) + " SDG");
                        }
                    } else if (totalPrice == 0) {
                        orderItemsCost.setText(getResources().getString(R.string.cart_empty));
                        OrderTotalCost.setText(getResources().getString(R.string.cart_empty));
                        setResult(RESULT_CANCELED);
                    } else {
                        orderItemsCost.setText(totalPrice + " SDG");
                        OrderTotalCost.setText(totalPrice - (totalPrice * couponValue / 100) + " SDG");
                    }
                }
            } else {
                // Reverting lets the user edit the code and try again.
                CheckCodeCouponBtn.revertAnimation();
                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();

            }
        }

    }
    // Creating method for Update Delivery Options
    private class UpdateDeliveryOptions extends AsyncTask<Void, Void, Boolean> {

        private String operationNumber, error;
        /**
         * Created with the task, so onDestroy can reach it through the field.
         */
        private ProgressDialog mProgressDialog = new ProgressDialog(Cart1Activity.this);
        private JSONObject jsonObjectResult = null;
        private String CouponType, FetchedCouponCode, CouponCode;
        int CouponValue = 0;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //Creating Progress Bar Dialog
            mProgressDialog.setCancelable(false);
            // Not cancelable, so the dialog blocks the screen until onPostExecute dismisses it.
            mProgressDialog.setMessage("Updating...");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setOnCancelListener(
                    new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
            mProgressDialog.show();
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            boolean isValid = false;

            //getting delivery options by making HTTP request
            jsonObjectResult = jsonParser.makeHttpRequest(Update_Delivery_Options_URL,null);
            if(jsonObjectResult==null) {
                isValid = false;
                error = "Error int the connection";
            }
            else {
                try {
                    //Fetching Status
                    operationNumber = jsonObjectResult.getString("operationNumber");
                    // The server gives a count N, then keys pickupChoice1 to pickupChoiceN and
                    // pickupChoiceNDeliveryPrice. The loop maps these 1-based keys to 0-based
                    // slots; for N = 2, pickupChoice1 goes to index 0 and pickupChoice2 to index
                    // 1.
                    pickupChoices = jsonObjectResult.getInt("pickupChoices");
                    pickupChoiceDeliveryPrice = new int[pickupChoices];
                    pickupChoice = new String[pickupChoices];
                    pickupChoiceArabic = new String[pickupChoices];
                    for (int i=1; i<=pickupChoices; i++){
                    pickupChoice[i-1] = jsonObjectResult.getString("pickupChoice"+i);
                    pickupChoiceArabic[i-1] = jsonObjectResult.getString("pickupChoice"+i);
                    pickupChoiceDeliveryPrice[i-1] = jsonObjectResult.getInt("pickupChoice"+i+"DeliveryPrice");
                    }

                    //writting Fetched Information to SharedPrefrences
                    utility.writeString(getApplicationContext(),operationNumber,"operationNumber");
                    isValid = true;
                }
                catch (Exception e)
                {
                    isValid = false;
                    error = "Error in JSON"+ jsonObjectResult;
                }
            }
            return isValid;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            // Dismissed before either branch, so the dialog closes on failure too.
            mProgressDialog.dismiss();

            if (success) {
                // Language 0 shows pickupChoice; any other value shows pickupChoiceArabic.
                int language = utility.readNumber(getApplicationContext(), "language");

                    for (int j = 0; j < pickupChoice.length; j++) {
                        RadioButton rdbtn = new RadioButton(getApplicationContext());
                        rdbtn.setText((language == 0) ? pickupChoice[j] : pickupChoiceArabic[j]);
                        // The id equals the array index, which the collection listener relies on.
                        rdbtn.setId(j);
                        // The first choice starts checked, matching the defaults set from index 0
                        // below.
                        if (j == 0)
                            rdbtn.setChecked(true);
                        radioBtnCollection.addView(rdbtn);
                    }

                    collectionOption = pickupChoice[0];
                    deliveryValue = pickupChoiceDeliveryPrice[0];
                    utility.writeString(getApplicationContext(),collectionOption,"collectionOption");
                    utility.writeNumber(getApplicationContext(),deliveryValue,"deliveryValue");

                //Initializing Cart Lists Details
                OrderPriceTotal = 0;
                totalPrice = 0;
                // The item's position serves as the Cart id; the lists must be the same length, or
                // get() throws.
                for (int i=0; i< CartTitle.size(); i++){
                    Cart cart = new Cart(i, CartVendor.get(i),CartTitle.get(i), CartAuthor.get(i), CartPrice.get(i), CartAmount.get(i), CartSubscription.get(i), null, 1);
                    totalPrice = totalPrice + CartPrice.get(i) * CartAmount.get(i);
                    cartList.add(cart);
                }
                // The first choice's delivery price is added, since it starts checked.
                OrderPriceTotal = totalPrice + pickupChoiceDeliveryPrice[0]- couponValue;
                mAdapter.notifyDataSetChanged();
                utility.writeNumber(getApplicationContext(), totalPrice, "totalPrice");
                if (totalPrice == 0) {
                    orderItemsCost.setText("Empty");
                    OrderTotalCost.setText("Empty");
                } else {
                    orderItemsCost.setText(totalPrice + " SDG");
                    OrderTotalCost.setText(OrderPriceTotal + " SDG");
                }
            } else {
                // The checkout cannot go on without delivery options, so the screen closes.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.dialog_cant_update_title), Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }
    /**
     * Sets the amount of the item whose title matches, or removes it when bookAmount is -1. The
     * lists are read from and written to ct's preferences, and the views and coupon type come from
     * ct, which is cast to Cart1Activity.
     */
    public void refreshCartData(String bookTitle, int bookAmount, Context ct, String collectionOption) {
        // codeLocator records how far the method got, through 1, 2, 3, 44 or 55 and 5, so the
        // exception toast tells where it failed.
        int codeLocator =1;
        try {
            //I should get variables from preferences to update them in other level
            totalPrice = 0;
            CartVendor = utility.readListInt(ct, "CartVendor");
            CartTitle = utility.readList(ct, "CartTitle");
            CartAuthor = utility.readList(ct, "CartAuthor");
            CartAmount = utility.readListInt(ct, "CartAmount");
            CartSubscription = utility.readList(ct, "CartSubscription");
            CartPrice = utility.readListInt(ct, "CartPrice");
            codeLocator++;

            // 1000 marks "nothing removed"; removal waits until after the loop so indexes don't
            // shift while it runs.
            int index = 1000;

            for (int i = 0; i < CartTitle.size(); i++) {
                // Items are matched by title, so every item with that title gets the new amount.
                if(CartTitle.get(i).equals(bookTitle) && bookAmount !=-1 ){

                    CartAmount.set(i,bookAmount);
                }
                else if(CartTitle.get(i).equals(bookTitle) && bookAmount ==-1 ){

                    // the removed item is left out of the total
                    index = i;
                    // Setting bookAmount to 0 sends any later item with the same title through the
                    // first branch, which sets its amount to 0, so index keeps the first match.
                    bookAmount=0;
                    continue;
                }
                // With prices 20 and 15, amounts 2 and 1, and the second item removed, the total
                // is 40.
                totalPrice = totalPrice + CartPrice.get(i) * CartAmount.get(i);
            }
            // The total is written before the removal; the removed item was already left out.
            utility.writeNumber(ct, totalPrice, "totalPrice");
            if(index!=1000 ) {
                CartVendor.remove(index);
                CartTitle.remove(index);
                CartAuthor.remove(index);
                CartAmount.remove(index);
                CartSubscription.remove(index);
                CartPrice.remove(index);
            }
            codeLocator++;

            TextView orderItemsCost = (TextView) ((Cart1Activity) ct).findViewById(R.id.order_items_cost);
            TextView OrderTotalCost = (TextView) ((Cart1Activity) ct).findViewById(R.id.order_total_cost);
            codeLocator++;

            // The collectionOption argument decides whether the stored delivery price is added.
            if(collectionOption.equals("Delivery")) {
                codeLocator=44;
                if (totalPrice == 0) {
                    orderItemsCost.setText(ct.getResources().getString(R.string.cart_empty));
                    OrderTotalCost.setText(ct.getResources().getString(R.string.cart_empty));
                    setResult(RESULT_CANCELED);
                } else {
                    orderItemsCost.setText(totalPrice + " SDG");
                    // Delivery and coupon come from preferences, not the fields; the coupon's type
                    // from the screen.
                    OrderTotalCost.setText(totalPrice + utility.readNumber(ct, "deliveryValue") - discount(totalPrice, ((Cart1Activity) ct).couponType, utility.readNumber(ct, "CouponValue")) + " SDG");
                }
            }
            else {
                codeLocator=55;
                if (totalPrice == 0) {
                    orderItemsCost.setText(ct.getResources().getString(R.string.cart_empty));
                    OrderTotalCost.setText(ct.getResources().getString(R.string.cart_empty));
                    setResult(RESULT_CANCELED);
                } else {
                    orderItemsCost.setText(totalPrice + " SDG");
                    OrderTotalCost.setText(totalPrice - discount(totalPrice, ((Cart1Activity) ct).couponType, utility.readNumber(ct, "CouponValue")) + " SDG");
                }
            }

            codeLocator = 5;

            // All six lists are written back, so any later read of preferences sees the change.
            utility.writeListInt(ct, CartVendor, "CartVendor");
            utility.writeList(ct, CartTitle, "CartTitle");
            utility.writeList(ct, CartAuthor, "CartAuthor");
            utility.writeListInt(ct, CartAmount, "CartAmount");
            utility.writeList(ct, CartSubscription, "CartSubscription");
            utility.writeListInt(ct, CartPrice, "CartPrice");
        }
        catch (Exception e){
            // The toast shows the locator and the exception message instead of letting the
            // exception propagate.
            Toast.makeText(ct,"Exception "+ codeLocator+" "+e.getMessage(),Toast.LENGTH_LONG).show();
        }

    }

    // A "Value" coupon takes its value in SDG off the items, any other type that percent of them.
    static int discount(int totalPrice, String couponType, int couponValue) {
        // "Value".equals avoids a NullPointerException when no coupon was checked; with a null
        // type and value 0 the percent branch gives 0. A "Value" coupon of 5 on 55 gives 5, a 10
        // percent coupon on 55 gives 5, since 550 / 100 truncates.
        return "Value".equals(couponType) ? couponValue : totalPrice * couponValue / 100;
    }
}
