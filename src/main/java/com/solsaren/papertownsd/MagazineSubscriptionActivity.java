/*
 * Collects a magazine subscription order and submits it to the server. The magazine's ID, name,
 * image and per-length prices come in as Intent extras. The two spinners drive updateCost, which
 * keeps totalPrice and amountPerIssue current. The radio groups set the payment and collection
 * options. Placing the order checks the password, then starts SubscribeTask, which posts every
 * field as a form parameter. On success the task returns RESULT_OK and closes the screen; on
 * failure it shows a toast and leaves the screen open.
 */
package com.solsaren.papertownsd;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MagazineSubscriptionActivity extends AppCompatActivity {

    private JSONParser jsonParser = new JSONParser();
    Utility utility = new Utility();

    private RadioGroup radioBtnPayment, radioBtnCollection;
    private String paymentOption;
    private String collectionOption;

    private EditText customerPassword;
    private EditText customerNote;

    private Button btn_placeOrder;

    private TextView issueCost;
    private TextView deliveryCost;
    private TextView totalCost;
    private TextView delivery_message;

    private Spinner subscribe;
    private Spinner amount;

    /**
     * Recomputed by updateCost from the selected length and amount; it is read directly when the
     * order is sent.
     */
    private int totalPrice = 0;
    private int amountPerIssue = 0;
    private int delivery = 80;
    /**
     * Prices for 1, 2, 3 and 6 issues, read from the Intent; a missing extra defaults to 0, which
     * makes that option's total 0.
     */
    int price1Issues,price2Issues,price3Issues,price6Issues,magazineID,OrderPriceTotal;
    private String Server_URL;
    private String magazineName,magazineImage;
    private String SUBSCRIPE_URL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magazine_subscibe);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.order_subs_title_new);
        setSupportActionBar(toolbar);
        getSupportActionBar()
                .setDisplayHomeAsUpEnabled(true);

        Intent i = getIntent();
        price1Issues =  i.getIntExtra("price1Issues", 0);
        price2Issues =  i.getIntExtra("price2Issues", 0);
        price3Issues =  i.getIntExtra("price3Issues", 0);
        price6Issues =  i.getIntExtra("price6Issues", 0);
        magazineID =  i.getIntExtra("magazineID", 0);
        magazineName =  i.getStringExtra("magazineName");
        magazineImage = i.getStringExtra("magazineImage");


        amount = (Spinner) findViewById(R.id.spinnerAmount);

        subscribe = (Spinner) findViewById(R.id.spinnerSubscribe);

        // URL for uploading subscription requests
        Server_URL = utility.readString(getApplicationContext(), "Server_URL");
        // Plain concatenation, so the stored Server_URL must already end with the path separator
        // for this to form a valid address.
        SUBSCRIPE_URL = Server_URL + "SudaBookie/uploadSubscriptionRequest.php";

        customerPassword = (EditText) findViewById(R.id.order_customer_password);
        customerNote = (EditText) findViewById(R.id.order_customer_note);

        btn_placeOrder = (Button) findViewById(R.id.add_to_cart);

        issueCost = (TextView) findViewById(R.id.order_items_cost);
        deliveryCost = (TextView) findViewById(R.id.order_delivery_cost);
        totalCost = (TextView) findViewById(R.id.order_total_cost);
        delivery_message = (TextView) findViewById(R.id.delivery_message);

        // Right-align the password box when the language setting is 1
        if (utility.readNumber(getApplicationContext(), "language") == 1) {
            customerPassword.setGravity(Gravity.RIGHT);
        }


        // Starting values, used until the user changes a radio button; they are what gets sent if
        // neither group is touched.
        paymentOption = "Cash";
        collectionOption = "Delivery";

        // Shows the single-issue price whatever subscription length is selected; only totalCost
        // follows the selection.
        issueCost.setText(price1Issues + " SDG");
        // Runs before any spinner listener is attached, so both spinners must already have a
        // selected item, and the amount entries must parse as integers, or this call throws.
        updateCost();

        radioBtnPayment = (RadioGroup) findViewById(R.id.radioBtnPayment);
        radioBtnCollection = (RadioGroup) findViewById(R.id.radioBtnCollection);
        radioBtnPayment.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = (RadioButton) group.findViewById(checkedId);

                // Any checked id other than the first two buttons, including a cleared group where
                // rb is null, falls to the else branch and selects PayChat.
                if (rb != null && checkedId == R.id.radioBtnPayment1) {
                    paymentOption = "Cash";
                } else if (rb != null && checkedId == R.id.radioBtnPayment2) {
                    paymentOption = "mBok";
                } else {
                    paymentOption = "PayChat";
                }
            }
        });

        radioBtnCollection.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = (RadioButton) group.findViewById(checkedId);

                // There is no else branch, so an unrecognised or cleared selection keeps the
                // previous collection option.
                if (rb != null && checkedId == R.id.radioBtnCollection1) {
                    collectionOption = "Pickup From Store";
                    delivery_message.setVisibility(View.INVISIBLE);


                } else if (rb != null && checkedId == R.id.radioBtnCollection2) {
                    collectionOption = "Delivery";
                    delivery_message.setVisibility(View.VISIBLE);
                }
                // The shown total does not depend on the collection choice, so this only
                // re-applies the current spinner values.
                updateCost();

            }
        });

        // Clicking on place order
        btn_placeOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refreshes amountPerIssue and totalPrice first, so the request uses the values
                // for the current spinner selections.
                updateCost();

                String password = customerPassword.getText().toString();
                String note = customerNote.getText().toString();
                String subType = "1 Issue";

                // Each check accepts the English label or its Arabic counterpart and maps both to
                // the English value sent to the server. The ifs are independent and no two labels
                // are equal, so at most one matches; a label that matches none keeps the "1 Issue"
                // default.
                if(subscribe.getSelectedItem().toString().equals("1 Issue") || subscribe.getSelectedItem().toString().equals("عدد واحد"))
                {
                    subType = "1 Issue";
                }
                if(subscribe.getSelectedItem().toString().equals("2 Issues") || subscribe.getSelectedItem().toString().equals("عددان"))
                {
                    subType = "2 Issues";
                }
                if(subscribe.getSelectedItem().toString().equals("3 Issues") || subscribe.getSelectedItem().toString().equals("ثلاث أعداد"))
                {
                    subType = "3 Issues";
                }
                if(subscribe.getSelectedItem().toString().equals("6 Issues") || subscribe.getSelectedItem().toString().equals("ست أعداد"))
                {
                    subType = "6 Issues";
                }


                // An empty password only marks the field with an error; no request is started, so
                // the user can correct it and tap again.
                if (password.isEmpty()) {
                    customerPassword.setError("Field is Empty");
                }
                else {
                    // Numbers are turned into strings with "" + value. Example: with 3 Issues
                    // selected, price3Issues 500 and amount 2, the task sends a total of "1000",
                    // while the issue-price parameter is always price1Issues, whatever length is
                    // chosen.
                    new SubscribeTask(
                            utility.readString(getApplicationContext(), "UserID"),
                            password,
                            utility.readString(getApplicationContext(), "UserRealName"),
                            ""+magazineID,
                            magazineName,
                            subType,
                            "" + amountPerIssue,
                            "" + price1Issues,
                            "" + totalPrice,
                            magazineImage,
                            paymentOption,
                            collectionOption,
                            note).execute();
                }

            }
        });

        // Recalculate the cost when the subscription type or amount changes
        subscribe.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                updateCost();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                updateCost();
            }
        });

        amount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                updateCost();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                updateCost();
            }
        });
    }

    /**
     * Multiplies the price for the selected length by the amount chosen per issue. Example: "6
     * Issues" with price6Issues 900 and amount 3 gives totalPrice 2700, shown as "2700 SDG". If
     * the label matches none of the four pairs, totalPrice keeps its previous value.
     */
    void updateCost() {



        // Throws NumberFormatException if the amount spinner holds a non-numeric entry.
        amountPerIssue = Integer.parseInt(amount.getSelectedItem().toString());

        if(subscribe.getSelectedItem().toString().equals("1 Issue") || subscribe.getSelectedItem().toString().equals("عدد واحد")) {
            totalPrice = price1Issues*amountPerIssue;
        }
        if(subscribe.getSelectedItem().toString().equals("2 Issues") || subscribe.getSelectedItem().toString().equals("عددان")) {
            totalPrice = price2Issues*amountPerIssue;
        }
        if(subscribe.getSelectedItem().toString().equals("3 Issues") || subscribe.getSelectedItem().toString().equals("ثلاث أعداد")) {
            totalPrice = price3Issues*amountPerIssue;
        }
        if(subscribe.getSelectedItem().toString().equals("6 Issues") || subscribe.getSelectedItem().toString().equals("ست أعداد")) {
            totalPrice = price6Issues*amountPerIssue;
        }



        // Only the product above is shown here; no delivery charge is added to this total.
        totalCost.setText(totalPrice + " SDG");

    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Leaving through the toolbar's up arrow reports RESULT_CANCELED, so the caller
                // can tell this apart from a placed order.
                setResult(RESULT_CANCELED);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Background Async Task that sends the subscription request to the server
     * */
    private class SubscribeTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Created in onPreExecute and dismissed in onPostExecute; both run on the UI thread, so
         * the dialog is only touched from there.
         */
        private ProgressDialog mProgressDialog;

        /**
         * Filled by doInBackground; it stays null when the request returns nothing.
         */
        private JSONObject jsonObjectResult = null;

        /**
         * Text for the failure toast. It is set only when the response is null or reports a
         * failure with a message.
         */
        private String error;

        private String subscriptionRequesterID;
        private String subscriptionRequesterPassword;
        private String subscriptionRequesterName;
        private String subscriptionMagazineID;
        private String subscriptionMagazineName;
        private String subscriptionType;
        private String subscriptionNumberPerIssue;
        private String subscriptionIssuePrice;
        private String subscriptionIssueTotalPrice;
        private String MagazineImage;
        private String OrderPayment;
        private String OrderCollection;
        private String subscriptionNote;


        /**
         * Takes every value as a String already formatted by the click handler, so no conversion
         * happens inside the task.
         */
        private SubscribeTask(String subscriptionRequesterID, String subscriptionRequesterPassword, String subscriptionRequesterName, String subscriptionMagazineID, String subscriptionMagazineName, String subscriptionType, String subscriptionNumberPerIssue, String subscriptionIssuePrice, String subscriptionIssueTotalPrice, String magazineImage, String orderPayment, String orderCollection, String subscriptionNote) {
            this.subscriptionRequesterID = subscriptionRequesterID;
            this.subscriptionRequesterPassword = subscriptionRequesterPassword;
            this.subscriptionRequesterName = subscriptionRequesterName;
            this.subscriptionMagazineID = subscriptionMagazineID;
            this.subscriptionMagazineName = subscriptionMagazineName;
            this.subscriptionType = subscriptionType;
            this.subscriptionNumberPerIssue = subscriptionNumberPerIssue;
            this.subscriptionIssuePrice = subscriptionIssuePrice;
            this.subscriptionIssueTotalPrice = subscriptionIssueTotalPrice;
            this.MagazineImage = magazineImage;
            this.OrderPayment = orderPayment;
            this.OrderCollection = orderCollection;
            this.subscriptionNote = subscriptionNote;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The last argument makes the dialog non-cancelable, so the user cannot dismiss it
            // while the request runs.
            mProgressDialog = ProgressDialog.show(MagazineSubscriptionActivity.this, getResources().getString(R.string.toast_processing), getResources().getString(R.string.order_subs_create_new), false, false);
        }

        /**
         * Runs off the UI thread and only builds parameters and reads the response; any view
         * updates wait for onPostExecute.
         */
        protected Boolean doInBackground(Void... unused) {
            boolean returnVal = false;

            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Each field goes out as a name/value pair whose name the server script expects,
            // including the password as entered.
            params.add(new BasicNameValuePair("subscriptionRequesterID", subscriptionRequesterID));
            params.add(new BasicNameValuePair("subscriptionRequesterPassword", subscriptionRequesterPassword));
            params.add(new BasicNameValuePair("subscriptionRequesterName", subscriptionRequesterName));
            params.add(new BasicNameValuePair("subscriptionMagazineID", subscriptionMagazineID));
            params.add(new BasicNameValuePair("subscriptionMagazineName", subscriptionMagazineName));
            params.add(new BasicNameValuePair("subscriptionType", subscriptionType));
            params.add(new BasicNameValuePair("subscriptionNumberPerIssue", subscriptionNumberPerIssue));
            params.add(new BasicNameValuePair("subscriptionIssuePrice", subscriptionIssuePrice));
            params.add(new BasicNameValuePair("subscriptionIssueTotalPrice", subscriptionIssueTotalPrice));
            params.add(new BasicNameValuePair("MagazineImage", MagazineImage));
            params.add(new BasicNameValuePair("OrderPayment", OrderPayment));
            params.add(new BasicNameValuePair("OrderCollection", OrderCollection));
            params.add(new BasicNameValuePair("subscriptionNote", subscriptionNote));
            // getting JSON Object
            jsonObjectResult = jsonParser.makeHttpRequest(SUBSCRIPE_URL, params);

            // A null result from makeHttpRequest is reported to the user as having no connection.
            if (jsonObjectResult == null) {
                error = "No Internet Connection";
            } else {
                try {
                    int success = jsonObjectResult.getInt("success");

                    // Only a success value of exactly 1 counts as placed; any other value takes
                    // the server's "message" as the error text.
                    if (success == 1) {
                        returnVal = true;
                    } else {
                        // server rejected the request
                        error = jsonObjectResult.getString("message");
                    }
                } catch (Exception e) {
                    // Do nothing
                }
            }

            return returnVal;
        }

        /**
         * On success it shows a confirmation, sets RESULT_OK and closes the screen. On failure it
         * shows the error and stays open so the order can be sent again.
         */
        protected void onPostExecute(Boolean result) {
            // dismiss the dialog once done
            super.onPostExecute(result);

            // Dismissed before either branch, so the dialog closes whatever the outcome.
            mProgressDialog.dismiss();

            if (result) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.order_subs_paced), Toast.LENGTH_LONG).show();
                setResult(RESULT_OK);
                finish();
            } else {
                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
            }

        }
    }

}
