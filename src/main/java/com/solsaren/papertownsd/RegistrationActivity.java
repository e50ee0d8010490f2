/*
 * Runs a sign-up screen: it collects profile fields, a profile icon and a stored location, then
 * posts them to a registration endpoint built from a stored server address. A successful
 * registration starts a login request with the entered email and password, whose returned account
 * record is written to local storage. Both requests run as background tasks that share the
 * activity's parser, utility helper and URLs, and the login task also shares the retry counter.
 * The screen finishes with RESULT_OK after login succeeds or retries run out, and with
 * RESULT_CANCELED on back.
 */
package com.solsaren.papertownsd;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen that creates an account and then signs into it, finishing with a result code for the
 * screen that launched it.
 */
public class RegistrationActivity extends AppCompatActivity {

    private String LOGIN_URL;
    private String REGISTER_URL;
    EditText realName,realTelephone,realEmail,realAddress,UserPassword;
    private String TelephoneNumber,Server_URL;
    private JSONParser jsonParser = new JSONParser();
    Utility utility = new Utility();
    ArrayList<Icons> iconLists = new ArrayList<>();
    RecyclerView recyclerViewIcons;
    IconsAdapter mAdapter;
    GPSTracker gps;
    /**
     * nOfTries lives on the activity, not on a task, so it keeps counting across each new
     * LoginUserTask created for a retry.
     */
    int iconSelected = 1,nOfTries = 0;
    /**
     * Starting coordinates; onCreate writes them to storage so the submit handler finds a latitude
     * and longitude even if no location is chosen later.
     */
    double latitude = 15.1111111, longitude = 32.2222222;
    Icons iconList;
    ImageView selectLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.title_registration));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Builds eight icons numbered 1 to 8 for the horizontal picker.
        for (int c = 1; c <= 8; c++) {
            iconLists.add(new Icons(c));
        }

        TelephoneNumber =getIntent().getStringExtra("TelephoneNumber");

        recyclerViewIcons = (RecyclerView) findViewById(R.id.recycler_view_profile_icon);
        mAdapter = new IconsAdapter(getApplicationContext(), iconLists);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerViewIcons.setLayoutManager(layoutManager);
        recyclerViewIcons.setItemAnimator(new DefaultItemAnimator());
        recyclerViewIcons.addItemDecoration(new MyDividerItemDecoration(getApplicationContext(), LinearLayoutManager.HORIZONTAL,40));
        recyclerViewIcons.setAdapter(mAdapter);

        // Stores icon 1 under the same key the submit handler reads, so an account created without
        // touching the picker is sent with icon 1.
        utility.writeNumber(getApplicationContext(), 1, "iconSelected");

        Server_URL = utility.readString(getApplicationContext(), "Server_URL");

        // Paths are appended straight onto the stored server address with no separator added, so
        // that address must already end where a path can follow.
        LOGIN_URL      = Server_URL + "SudaBookie/loginProfile.php";
        REGISTER_URL   = Server_URL + "SudaBookie/register&updateProfile.php";

        gps = new GPSTracker(this);

        // Overwrites any previously stored coordinates with the defaults each time this screen is
        // created.
        utility.writeString(getApplicationContext(), latitude + "", "latitude");
        utility.writeString(getApplicationContext(), longitude + "", "longitude");

        realName = (EditText) findViewById(R.id.real_name);
        realTelephone = (EditText) findViewById(R.id.real_telephone);
        realEmail = (EditText) findViewById(R.id.real_email);
        realAddress = (EditText) findViewById(R.id.real_address);
        UserPassword = (EditText) findViewById(R.id.UserPassword);
        Button submit      = (Button) findViewById(R.id.submit);

        selectLocation= (ImageView) findViewById(R.id.select_location);

        // The phone number comes from the launching intent and is locked: disabled and with
        // TYPE_NULL so no keyboard opens, which keeps the value sent equal to the one passed in.
        realTelephone.setText(TelephoneNumber);
        realTelephone.setEnabled(false);
        realTelephone.setInputType(InputType.TYPE_NULL);

        // When the stored language setting is 1, the password text is right-aligned.
        if (utility.readNumber(getApplicationContext(), "language") == 1)
            UserPassword.setGravity(Gravity.RIGHT);
        // Opens the map screen with request code 10; the submit handler reads coordinates from
        // storage at click time, so any values stored under those keys after onCreate are used.
        selectLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegistrationActivity.this,MapsLocation.class);
                RegistrationActivity.this.startActivityForResult(intent, 10);
            }
        });
        // Checks fields in a fixed order and marks only the first empty one; for example, with
        // both name and email empty only the name field shows the error, and nothing is sent.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = realName.getText().toString();
                String telephoone = realTelephone.getText().toString();
                String email = realEmail.getText().toString();
                String address = realAddress.getText().toString();
                String password = UserPassword.getText().toString();
                String userSelectedLatitude = utility.readString(getApplicationContext(), "latitude");
                String userSelectedLongitude = utility.readString(getApplicationContext(), "longitude");

                if (name.isEmpty()) {
                    realName.setError(getResources().getString(R.string.menu_field_empty));
                } else if (telephoone.isEmpty()) {
                    realTelephone.setError(getResources().getString(R.string.menu_field_empty));
                } else if (email.isEmpty()) {
                    realEmail.setError(getResources().getString(R.string.menu_field_empty));
                } else if (password.isEmpty()) {
                    UserPassword.setError(getResources().getString(R.string.menu_field_empty));
                } else if (address.isEmpty()) {
                    realAddress.setError(getResources().getString(R.string.menu_field_empty));
                } else {
                    // Location is sent as "latitude,longitude", for example
                    // "15.1111111,32.2222222" when the defaults were never replaced; the icon is
                    // read from storage at this moment, not from the picker's adapter.
                    RegisterUserTask CreateAccount = new RegisterUserTask(name, telephoone, email, address,
                            userSelectedLatitude +  "," + userSelectedLongitude, " ", password,
                            utility.readNumber(getApplicationContext(), "iconSelected"));
                    CreateAccount.execute();
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The toolbar's up arrow closes the screen without setting a result.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Marks the screen cancelled, empties the icon list and attaches a fresh adapter built on that
     * empty list before finishing.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        iconLists.clear();
        mAdapter = new IconsAdapter(getApplicationContext(), iconLists);
        recyclerViewIcons.setAdapter(mAdapter);
        finish();
    }

    /**
     * Posts the registration on a background thread and, when the server reports success, chains
     * into LoginUserTask with the email as the user name.
     */
    private class RegisterUserTask extends AsyncTask<Void, Void, Boolean> {

        private String error;
        private JSONObject jsonObjectResult = null;
        private ProgressDialog mProgressDialog;
        private String Username,Password,realName,realTelephone,realEmail, realAddress,realLocation;
        private int selectedIcon;

        /**
         * Only stores its arguments; the request is built later in doInBackground.
         */
        private RegisterUserTask(String name, String telephone, String email, String address, String location,String userName, String password,int iconSelected){
            Username = userName;
            Password = password;
            realName = name;
            realTelephone = telephone;
            realEmail = email;
            realAddress = address;
            realLocation = location;
            selectedIcon = iconSelected;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Modal dialog: the last two arguments make it non-indeterminate and non-cancelable,
            // so the user cannot dismiss it while the request runs.
            mProgressDialog = ProgressDialog.show(RegistrationActivity.this,
                    getResources().getString(R.string.toast_processing),
                    getResources().getString(R.string.toast_registration_create), false, false);


        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            List<NameValuePair> params = new ArrayList<>();
            // Select "0" is sent to the shared register-and-update endpoint with the profile
            // fields.
            String action = "0";
            params.add(new BasicNameValuePair("Select",        action));
            params.add(new BasicNameValuePair("UserName",      Username));
            params.add(new BasicNameValuePair("UserPassword",  Password));
            params.add(new BasicNameValuePair("UserRealName",  realName));
            params.add(new BasicNameValuePair("UserTelephone", realTelephone));
            params.add(new BasicNameValuePair("UserEmail",     realEmail));
            params.add(new BasicNameValuePair("UserAddress",   realAddress));
            params.add(new BasicNameValuePair("UserLocation",  realLocation));
            params.add(new BasicNameValuePair("UserLocation",  realLocation));
            params.add(new BasicNameValuePair("UserIcon",      selectedIcon + ""));

            jsonObjectResult = jsonParser.makeHttpRequest(REGISTER_URL, params);

            // A null reply is taken as having no connection and gets a fixed message instead of a
            // server one.
            if (jsonObjectResult == null){
                error = "No Internet Connection";
                return false;
            }

            try {
                // Success means the reply holds success equal to 1; any other value returns the
                // server's message, and a missing key throws and the exception text becomes the
                // error.
                if (jsonObjectResult.getInt("success") == 1){
                    return true;
                } else {
                    error = jsonObjectResult.getString("message");
                    return false;
                }
            } catch (Exception e) {
                error = e.getMessage();
                return false;
            }

        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Runs on the UI thread; the dialog is closed before either a toast or the next task's
            // own dialog is shown.
            mProgressDialog.dismiss();

            if (result){
                LoginUserTask LoginAccount = new LoginUserTask(realEmail,Password);
                LoginAccount.execute();
            } else {
                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Logs in with the new credentials and copies the account record into local storage; on
     * failure it starts a fresh copy of itself until the shared counter runs out.
     */
    private class LoginUserTask extends AsyncTask<Void, Void, Boolean> {

        private String error;
        private JSONObject jsonObjectResult = null;
        private ProgressDialog mProgressDialog;
        private String Username,Password;

        private LoginUserTask(String userName,String password){
            Username = userName;
            Password = password;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = ProgressDialog.show(RegistrationActivity.this, getResources().getString(R.string.toast_processing), getResources().getString(R.string.toast_registration_check), false, false);

        }
        @Override
        protected Boolean doInBackground(Void... arg0) {
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("UserName",      Username));
            params.add(new BasicNameValuePair("UserPassword",  Password));

            // Sends only the user name and password; registration's email value arrives here as
            // the user name.
            jsonObjectResult = jsonParser.makeHttpRequest(LOGIN_URL, params);

            if (jsonObjectResult == null){
                error = "No Internet Connection";
                return false;
            }

            try {
                    // Reads only the first element of AccountInfo. Every field is read before
                    // anything is written, so a missing or mistyped field throws into the catch
                    // and leaves storage untouched.
                    if (jsonObjectResult.getInt("success") == 1){
                        JSONArray userData = jsonObjectResult.getJSONArray("AccountInfo");
                        JSONObject userRecord = userData.getJSONObject(0);

                        int    userId        = userRecord.getInt("UserID");
                        int    userRank      = userRecord.getInt("Rank");

                        String realName      = userRecord.getString("UserRealName");
                        String realTelephone = userRecord.getString("UserTelephone");
                        String realEmail     = userRecord.getString("UserEmail");
                        String realAddress   = userRecord.getString("UserAddress");
                        String realLocation  = userRecord.getString("UserLocation");
                        int    iconSelected  = userRecord.getInt("UserIcon");
                        int    nofBooks  = userRecord.getInt("UserNofBooks");
                        int    nofMagazines  = userRecord.getInt("UserNofMagazines");
                        int    nofOrders  = userRecord.getInt("UserNofOrders");
                        String   UserRating  = userRecord.getString("UserRating");

                        // The user ID and the book, magazine and order counts are stored as
                        // strings, while rank and icon go through the number writer.
                        utility.writeString(getApplicationContext(), userId + "", "UserID");
                        utility.writeNumber(getApplicationContext(), userRank, "AccountRank");
                        utility.writeString(getApplicationContext(), realName, "UserRealName");
                        utility.writeString(getApplicationContext(), realTelephone, "UserTelephone");
                        utility.writeString(getApplicationContext(), realEmail, "UserEmail");
                        utility.writeString(getApplicationContext(), realAddress, "UserAddress");
                        utility.writeString(getApplicationContext(), realLocation, "UserLocation");
                        // Replaces the icon stored at registration with the one the server
                        // returned.
                        utility.writeNumber(getApplicationContext(), iconSelected, "iconSelected");

                        utility.writeString(getApplicationContext(), nofBooks + "", "UserBooks");
                        utility.writeString(getApplicationContext(), nofMagazines + "", "UserMagazines");
                        utility.writeString(getApplicationContext(), nofOrders + "", "UserOrders");
                        utility.writeString(getApplicationContext(), UserRating, "UserRating");

                    return true;
                } else {
                    error = jsonObjectResult.getString("message");
                    return false;
                }
            } catch (Exception e) {
                error = e.getMessage();
                return false;
            }
        }
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();

            // Success finishes with RESULT_OK.
            if (result){
                setResult(RESULT_OK);
                finish();
            } else {
                // Each failure below seven adds one to nOfTries and starts a new task with the
                // same credentials, so one first attempt plus seven retries makes eight requests
                // at most, each showing its own dialog.
                if (nOfTries<7) {
                    nOfTries++;
                    new LoginUserTask(Username,Password).execute();
                }else{
                    // Once the counter reaches seven, the next failure also finishes with
                    // RESULT_OK, so the caller gets the same code as a successful login.
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }
    }

}
