/*
 * Collects customer details for a stored cart and submits them as an order. onCreate reads coupon,
 * price and option extras from the starting Intent, rebuilds the cart from parallel lists kept by
 * Utility, and prefills the form. On a button tap, the form is validated and the items are packed
 * as a JSON array. OrderTask then posts that array off the main thread and writes the returned
 * order ID, date and payment into activity fields. It then starts two SendSMS tasks, one to the
 * customer and one to the operations number, and opens OrderPlacedActivity; when that screen
 * returns, this activity finishes with RESULT_OK.
 */
package com.solsaren.papertownsd;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Cart2Activity extends AppCompatActivity {

    /**
     * Rebuilt in onCreate from the stored lists. The click handler serialises it in this order, so
     * list order is the order in which items are sent.
     */
    private List<Cart> cartList;
    private TextView payment,collection;
    private EditText customerName,customerTelephone,customerAddress,customerNote,customerPassword;

    /**
     * OrderDate, OrderPayment and OrderID are filled by OrderTask.doInBackground from the server
     * reply and read in onPostExecute. OrderItemsCounter, OrderDeliveryPrice and OrderPrice come
     * from Intent extras and default to 0.
     */
    private String OrderDate;
    private String OrderPayment;
    int OrderID,OrderItemsCounter,OrderDeliveryPrice,OrderPrice;
    private Button btn_placeOrder ;
    /**
     * couponCode is rewritten to "Empty" in the click handler when blank, and that replacement
     * stays for later taps.
     */
    private String couponCode,couponType,couponValue;
    /**
     * paymentOption and collectionOption hold the labels shown to the user. OrderTask may rewrite
     * them to English in place before sending.
     */
    private String paymentOption,collectionOption,Server_URL,ADD_ORDER_URL;
    private JSONParser jsonParser = new JSONParser();
    Utility utility = new Utility();

    /**
     * Parallel lists with one entry per cart item at the same index. These initial empty lists are
     * replaced by what Utility returns in onCreate.
     */
    ArrayList CartTitle = new ArrayList();
    ArrayList CartAuthor = new ArrayList();
    ArrayList<Integer> CartVendor = new ArrayList();
    ArrayList <Integer> CartAmount = new ArrayList();
    ArrayList CartSubscription = new ArrayList();
    ArrayList <Integer>CartPrice = new ArrayList();

    /**
     * Grand total taken from the Intent and sent as OrderTotalPrice; it is 0 when the extra is
     * missing.
     */
    int OrderPriceTotal;
    private int totalPrice = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart2);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.title_activity_cart2));
        setSupportActionBar(toolbar);

        // Enabling back arrow button on navigation bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // collectionOption and CouponCode must be supplied, because getStringExtra gives null for
        // a missing key and both values are dereferenced later.
        Intent thisIntent = getIntent(); // gets the previously created intent
        couponCode = thisIntent.getStringExtra("CouponCode");
        couponType = thisIntent.getStringExtra("CouponType");
        couponValue = thisIntent.getStringExtra("CouponValue");
        OrderPriceTotal = thisIntent.getIntExtra("OrderPriceTotal",0);
        paymentOption = thisIntent.getStringExtra("paymentOption");
        collectionOption = thisIntent.getStringExtra("collectionOption");
        OrderItemsCounter = thisIntent.getIntExtra("OrderItemsCounter",0);
        OrderDeliveryPrice=  thisIntent.getIntExtra("OrderDeliveryPrice",0);
        OrderPrice = thisIntent.getIntExtra("OrderPrice",0);
        Server_URL = utility.readString(getApplicationContext(),"Server_URL");
        // The endpoint is formed by plain concatenation onto the stored base URL, with no
        // separator inserted.
        ADD_ORDER_URL = Server_URL+"SudaBookie/orderItems.php";

        cartList = new ArrayList<>();

        // The six lists are read from storage by key and must be index-aligned: entry i of each
        // describes the same item.
        CartVendor = utility.readListInt(getApplicationContext(),"CartVendor");
        CartTitle = utility.readList(getApplicationContext(),"CartTitle");
        CartAuthor = utility.readList(getApplicationContext(),"CartAuthor");
        CartAmount = utility.readListInt(getApplicationContext(),"CartAmount");
        CartSubscription = utility.readList(getApplicationContext(),"CartSubscription");
        CartPrice = utility.readListInt(getApplicationContext(),"CartPrice");


        // CartTitle's size drives the loop, so every other list needs at least as many entries or
        // get(i) throws. The list index becomes the Cart ID, parentClass is fixed at 1, and each
        // thumbnail is loaded under "Image" plus the title. For example, title "X" at index 0
        // gives a Cart with ID 0 and a bitmap read from key "ImageX".
        for(int i=0 ; i<CartTitle.size() ; i++ ){
            Cart bookItem = new Cart(i,CartVendor.get(i),(String)CartTitle.get(i),(String)CartAuthor.get(i),CartPrice.get(i),CartAmount.get(i),(String)CartSubscription.get(i),utility.loadBitmap(getApplicationContext(),"Image"+CartTitle.get(i)),1);
            cartList.add(bookItem);
        }

        customerName =(EditText) findViewById(R.id.order_customer_name);
        customerTelephone =(EditText) findViewById(R.id.order_customer_telephone);
        customerAddress =(EditText) findViewById(R.id.order_customer_address);
        customerPassword =(EditText) findViewById(R.id.order_customer_password);
        customerNote =(EditText) findViewById(R.id.order_customer_note);
        payment =(TextView) findViewById(R.id.paymentChoice);
        collection =(TextView) findViewById(R.id.collectionChoice);
        btn_placeOrder =(Button) findViewById(R.id.btn_placeOrder);


        // Name and telephone are prefilled from stored profile values, and the user can edit them
        // before submitting.
        customerName.setText(utility.readString(getApplicationContext(),"UserRealName"));
        customerTelephone.setText(utility.readString(getApplicationContext(),"UserTelephone"));
        // Both the English and the Arabic delivery labels count as delivery. For any other choice,
        // the address box shows the option text and is disabled, which also satisfies the
        // non-empty address check in the click handler.
        if(collectionOption.equals("Delivery") || collectionOption.equals("توصيل")){
            customerAddress.setText(utility.readString(getApplicationContext(),"UserAddress"));
        }else{
            customerAddress.setText(collectionOption);
            customerAddress.setEnabled(false);
        }

        payment.setText(paymentOption);
        collection.setText(collectionOption);


        btn_placeOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Name, telephone, address and password must be non-empty, while the note may be
                // blank. Whitespace-only text counts as filled because isEmpty does not trim.
                if (!customerName.getText().toString().isEmpty() && !customerTelephone.getText().toString().isEmpty() && !customerAddress.getText().toString().isEmpty() &&  !customerPassword.getText().toString().isEmpty()) {
                    // The requester ID comes from the stored UserID, not from the form.
                    String OrderRequesterID = utility.readString(getApplicationContext(),"UserID");
                    String OrderRequesterName = customerName.getText().toString();
                    String OrderRequesterPassword = customerPassword.getText().toString();
                    String OrderNote = customerNote.getText().toString();
                    String OrderItems = "";
                    // Each Cart becomes one JSON object with Name, Vendor, Subscription, Amount
                    // and Price, so two cart items give a two-element array. The array's string
                    // form is what OrderTask sends as OrderItems. An item whose put throws is left
                    // out after a toast.
                    JSONArray jsonArray2 = new JSONArray();
                    for (int i =0; i< cartList.size(); i++) {
                        OrderItems = OrderItems + "|||||" + cartList.get(i).getName() + "||||" + cartList.get(i).getAmountSubscription() + "|||" + cartList.get(i).getAmount() + "||" + cartList.get(i).getPrice();

                        try {
                            JSONObject jo2 = new JSONObject();
                            jo2.put("Name", cartList.get(i).getName());
                            jo2.put("Vendor", cartList.get(i).getvendorID());
                            jo2.put("Subscription", cartList.get(i).getAmountSubscription());
                            jo2.put("Amount", cartList.get(i).getAmount());
                            jo2.put("Price", cartList.get(i).getPrice());
                            jsonArray2.put(jo2);
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), "Message: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    // The server receives the literal "Empty" instead of a blank coupon.
                    if(couponCode.isEmpty()){
                        couponCode = "Empty" ;
                    }

                    // Integer totals are turned into strings with "" plus the value. Arguments
                    // follow the constructor's order, in which the password comes second.
                    // OrderTask reads OrderItemsCounter, paymentOption and collectionOption
                    // straight from the activity rather than taking them as arguments.
                    new OrderTask(OrderRequesterID,OrderRequesterPassword,OrderRequesterName,jsonArray2.toString(),"" + OrderPriceTotal,OrderNote,couponCode,""+OrderDeliveryPrice,""+OrderPrice).execute();

                } else {

                    Toast.makeText(getApplicationContext(), "Fill All Fields!!", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar back arrow leaves with RESULT_CANCELED reported to the caller.
            case android.R.id.home:
                setResult(RESULT_CANCELED);    // canceled activity
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        // Whatever the request or result code, any returning activity ends this screen with
        // RESULT_OK. The only activity started for a result here is OrderPlacedActivity, with
        // request 120.
        super.onActivityResult(requestCode, resultCode, returnedIntent);

                setResult(RESULT_OK); // Set result Ok since order placed
                this.finish(); // finish the Activity

    }
    /**
     * Posts the order and, on success, sends the SMS notices and opens the confirmation screen.
     * Its string fields OrderDeliveryPrice and OrderPrice shadow the activity's int fields of the
     * same names, so inside the task those names refer to the string copies.
     */
    private class OrderTask extends AsyncTask<Void, Void, Boolean> {
        private JSONObject jsonObjectResult = null;
        private String error;
        private String OrderRequesterID,OrderRequesterName,OrderItems,OrderTotalPrice ,OrderNote ,OrderCoupon,OrderRequesterPassword,OrderDeliveryPrice,OrderPrice;
        private ProgressDialog mProgressDialog;

        //constructor
        private OrderTask(String OrderRequesterID,String OrderRequesterPassword,String OrderRequesterName,String OrderItems,String OrderTotalPrice ,String OrderNote ,String OrderCoupon,String OrderDeliveryPrice,String OrderPrice) {
            this.OrderRequesterID = OrderRequesterID ;
            this.OrderRequesterName = OrderRequesterName ;
            this.OrderItems = OrderItems ;
            this.OrderTotalPrice = OrderTotalPrice ;
            this.OrderNote = OrderNote ;
            this.OrderCoupon = OrderCoupon ;
            this.OrderRequesterPassword = OrderRequesterPassword;
            this.OrderDeliveryPrice =OrderDeliveryPrice;
            this.OrderPrice =OrderPrice;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The last two arguments make the dialog non-indeterminate and non-cancelable.
            // onPostExecute dismisses it on both success and failure.
            mProgressDialog = ProgressDialog.show(Cart2Activity.this,
                    getResources().getString(R.string.toast_processing),
                    getResources().getString(R.string.toast_order_create), false, false);

        }

        @Override
        protected Boolean doInBackground(Void... pVoid) {
            // Form-encoded pairs. OrderStatus is always sent as "Pending".
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("OrderRequesterID", OrderRequesterID));
            params.add(new BasicNameValuePair("OrderRequesterPassword", OrderRequesterPassword ));
            params.add(new BasicNameValuePair("OrderRequesterName", OrderRequesterName));
            params.add(new BasicNameValuePair("OrderItems", OrderItems));
            params.add(new BasicNameValuePair("OrderItemsCounter", "" + OrderItemsCounter));
            params.add(new BasicNameValuePair("OrderDeliveryPrice", OrderDeliveryPrice));
            params.add(new BasicNameValuePair("OrderPrice", OrderPrice));
            params.add(new BasicNameValuePair("OrderTotalPrice", OrderTotalPrice));
            params.add(new BasicNameValuePair("OrderNote", OrderNote));
            params.add(new BasicNameValuePair("OrderCouponCode", OrderCoupon));
            params.add(new BasicNameValuePair("OrderStatus", "Pending"));
            // With stored language 1, the Arabic option labels are mapped to their English values
            // before sending. This runs on the background thread and overwrites the activity
            // fields in place, so the collectionOption passed to OrderPlacedActivity is the
            // English one. Labels with no match are sent unchanged.
            int language = utility.readNumber(getApplicationContext(), "language");
            if (language == 1) {
                if (paymentOption.equals("الدفع بالكاش عند التوصيل")) {
                    paymentOption = "Pay By Cash";
                }
                if (paymentOption.equals("الدفع عبر mBOK")) {
                    paymentOption = "Pay By mBOK";
                }
                if (collectionOption.equals("الإستلام من المكنب")) {
                    collectionOption = "Pickup From Office";
                }
                if (collectionOption.equals("توصيل")) {
                    collectionOption = "Delivery";
                }
                if (collectionOption.equals("الإستلام من معرض الخرطوم")) {
                    collectionOption = "Pickup From MARAD ALKHARTOUM";
                }
            }
            params.add(new BasicNameValuePair("OrderPayment", paymentOption));
            params.add(new BasicNameValuePair("OrderCollection", collectionOption));

            // A null result is reported as no connection, whatever its cause.
            jsonObjectResult = jsonParser.makeHttpRequest(ADD_ORDER_URL, params);
            if(jsonObjectResult ==null) {
                error = "No Internet Connection";
                return false;
            }else{

                try {
                    // Only success equal to 1 counts; any other value takes the server's message
                    // as the error. A missing key makes getInt or getString throw, and the
                    // exception text becomes the error. OrderTotalPrice is overwritten with the
                    // server's figure, which the SMS and the confirmation screen then show.
                    if(jsonObjectResult.getInt("success")==1){
                        OrderID=jsonObjectResult.getInt("OrderID");
                        OrderDate=jsonObjectResult.getString("OrderDate");
                        OrderPayment=jsonObjectResult.getString("OrderPayment");
                        OrderTotalPrice=jsonObjectResult.getString("OrderTotalPrice");

                        return true;
                    }else{
                        error = jsonObjectResult.getString("message");
                        return false;
                    }


                } catch (Exception e) {
                    error = e.getMessage();
                    return false;

                }

            }

        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            mProgressDialog.dismiss();

            if (success) {


                // the server echoes the English label sent above, whatever the language
                if(OrderPayment.equals("Pay By Cash")) {
                    // The customer SMS goes to the stored UserTelephone, not to the telephone
                    // typed in the form. Cash orders get a readiness notice, and every other
                    // payment gets transfer instructions quoting the server's total.
                    String toPhoneNumber = utility.readString(getApplicationContext(), "UserTelephone");
                    String smsMessage = "Your Order " + OrderID + " Placed Successfully, Once your order ready you will be notified.";
                    new SendSMS(toPhoneNumber, smsMessage).execute();
                }
                else {
                    String toPhoneNumber = utility.readString(getApplicationContext(), "UserTelephone");
                    String smsMessage = "Your Order " + OrderID + " Placed Successfully, Transfer "+ OrderTotalPrice +" SDG with Note Order Number to mBOK Account 1234567(Sample Account Holder).";
                    new SendSMS(toPhoneNumber, smsMessage).execute();
                }

                // A second notice with the new order ID goes to the stored operations number. Both
                // SMS tasks run on their own, and their outcome does not hold up the confirmation
                // screen.
                String operationNumber = utility.readString(getApplicationContext(), "operationNumber");
                String smsMessage = "A new Order has been Placed with Order ID: " + OrderID;
                new SendSMS(operationNumber, smsMessage).execute();

                // Stores 0 under cart_updated before leaving this screen.
                utility.writeNumber(getApplicationContext(),0,"cart_updated");

                Intent orderPlacedIntent = new Intent(Cart2Activity.this,OrderPlacedActivity.class);
                orderPlacedIntent.putExtra("OrderID",OrderID);
                orderPlacedIntent.putExtra("OrderDate",OrderDate);
                orderPlacedIntent.putExtra("OrderPayment",OrderPayment);
                orderPlacedIntent.putExtra("OrderTotalPrice",OrderTotalPrice);
                orderPlacedIntent.putExtra("collectionOption",collectionOption);
                // Request code 120; the return lands in onActivityResult, which closes this
                // screen.
                startActivityForResult(orderPlacedIntent,120);
            }  else {
                // On failure the dialog is already gone and the error text is toasted. The form
                // stays filled, so the user can tap again.
                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Posts one SMS through the service at the stored SMS_URL, using the sendmessage, username,
     * password and sender values read from storage.
     */
    private class SendSMS extends AsyncTask<Void, Void, Boolean> {

        private JSONObject jsonObjectResult = null;
        private String error,number,message;
        private SendSMS(String number,String message) {
            this.number=number;
            this.message=message;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(Void... pVoid) {
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("sendmessage",utility.readString(getApplicationContext(),"sendmessage")));
            params.add(new BasicNameValuePair("username",utility.readString(getApplicationContext(),"username") ));
            params.add(new BasicNameValuePair("password", utility.readString(getApplicationContext(),"password")));
            params.add(new BasicNameValuePair("sender", utility.readString(getApplicationContext(),"sender")));
            params.add(new BasicNameValuePair("numbers", number));
            params.add(new BasicNameValuePair("text", message));

            jsonObjectResult = jsonParser.makeHttpRequest(utility.readString(getApplicationContext(), "SMS_URL"), params);
            // A null response sets the connection error and falls through to the final return
            // false.
            if(jsonObjectResult ==null) {
                error = "Error in the connection, check Internet";
            }else{
                try {
                    // success is compared as the string "true"; any other value returns false.
                    if (jsonObjectResult.getString("success").equals("true")) {
                        return true;
                    } else {
                        return false;
                    }
                } catch (Exception e) {
                    error = "Error in JSON" + jsonObjectResult;
                    return false;
                }
            }
            return false;

        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            // Failures are only reported by a toast, and nothing is retried.
            if (!success) {
                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
            }

        }
    }
}
