package com.solsaren.papertownsd;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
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
import org.json.JSONObject;

public class UpdatePersonalData extends AppCompatActivity implements IconsAdapter.ItemClickListener {

    EditText realTelephone;
    EditText realEmail;
    EditText realAddress;
    EditText UserPassword;
    ImageView selectLocation;
    private JSONParser jsonParser = new JSONParser();
    Utility utility = new Utility();
    private String LOGIN_URL;
    private String REGISTER_URL;
    private String Server_URL;

    RecyclerView recyclerViewIcons;
    IconsAdapter mAdapter;
    Icons iconList;
    ArrayList<Icons> iconLists = new ArrayList<Icons>();
    int iconSelected = 0;

    GPSTracker gps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_personal_data);

        //Initialize the ToolBar using the object of id from LayOut
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        //set the title for ToolBar to the string for update data
        toolbar.setTitle(getResources().getString(R.string.title_update_data));

        //setup the ToolBar for this activity, the action bar from APP Cat will load the action bar settings from the Tool bar in Layout
        setSupportActionBar(toolbar);

        //Initialize the action bar as variable
        ActionBar actionBar = getSupportActionBar();

        //Enable Back Arrow in Action Bar to go to the main screen
        actionBar.setDisplayHomeAsUpEnabled(true);

        for (int i=1;i<=8;i++)
        {
            iconLists.add(new Icons(i));
        }

        //initialize Icon recycler view and adapter using the object of id from LayOut
        recyclerViewIcons = (RecyclerView) findViewById(R.id.recycler_view_profile_icon);
        mAdapter = new IconsAdapter(getApplicationContext(), iconLists);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);

        //set the layout manager of recycler view
        recyclerViewIcons.setLayoutManager(layoutManager);

        //set item animation of recycler view
        recyclerViewIcons.setItemAnimator(new DefaultItemAnimator());

        //add decoration line between items in recycler view spaceInPixels will be add before and after the items of Icon recycler view
        recyclerViewIcons.addItemDecoration(new MyDividerItemDecoration(getApplicationContext(), LinearLayoutManager.HORIZONTAL, 40));
        //set the adapter of recycler view
        recyclerViewIcons.setAdapter(mAdapter);
        //Set icon click listener
        mAdapter.setClickListener(this);

        //Read the URL from Shard Preference
        Server_URL = utility.readString(getApplicationContext(),"Server_URL");
        //Save the value of the login page using the Server URL and the name of page
        LOGIN_URL = Server_URL + "SudaBookie/loginProfile.php";
        //Save the value of the Register page using the Server URL and the name of page
        REGISTER_URL = Server_URL + "SudaBookie/register&updateProfile.php";

        // create class object
        gps = new GPSTracker(this);

        //clear Latitude and Longitude in shared Preference: until the user picks a point, the saved location stays
        utility.writeString(getApplicationContext(), null, "latitude");
        utility.writeString(getApplicationContext(), null, "longitude");

        //linking the variables the xml layout text and button
        realTelephone = (EditText) findViewById(R.id.real_telephone);
        realEmail = (EditText) findViewById(R.id.real_email);
        realAddress = (EditText) findViewById(R.id.real_address);
        UserPassword = (EditText) findViewById(R.id.real_password);
        Button submit = (Button) findViewById(R.id.submit);
        selectLocation = (ImageView) findViewById(R.id.select_location);

        realTelephone.setHint(utility.readString(getApplicationContext(), "UserTelephone"));
        realEmail.setHint(utility.readString(getApplicationContext(), "UserEmail"));
        realAddress.setHint(utility.readString(getApplicationContext(), "UserAddress"));

        int selectedLanguage = utility.readNumber(getApplicationContext(),"language");
        // change text to RTL if current language is arabic
        if(selectedLanguage == 1)
        {
            UserPassword.setGravity(Gravity.RIGHT);
        }

        selectLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //open the map to select the location
                Intent myIntent = new Intent(UpdatePersonalData.this, MapsLocation.class);
                //show the next activity and save from the activity with a request code, where the request code will help identify the source
                startActivityForResult(myIntent, 10);
            }
        });

        //setup the listener for the submit button
        submit.setOnClickListener(new View.OnClickListener()
        {
            // on submit clicked
            @Override
            public void onClick(View v)
            {
                // get the values of the registration forms
                String tempTelephone = realTelephone.getText().toString();
                String tempEmail = realEmail.getText().toString();
                String tempAddress = realAddress.getText().toString();
                String tempPassword = UserPassword.getText().toString();

                // true when no field was changed
                boolean noDataChanged = false;

                // check if the fields are empty
                if (tempTelephone.isEmpty() && tempEmail.isEmpty() && tempAddress.isEmpty())
                {
                    noDataChanged = true;
                }

                // check if the fields are empty
                if(tempTelephone.isEmpty())
                {
                    tempTelephone = utility.readString(getApplicationContext(), "UserTelephone");
                }

                // check if the fields are empty
                if(tempEmail.isEmpty())
                {
                    tempEmail = utility.readString(getApplicationContext(), "UserEmail");
                }

                if(tempAddress.isEmpty())
                {
                    tempAddress = utility.readString(getApplicationContext(), "UserAddress");
                }

                //get Latitude and longitude values from the shared preference **
                String curLatitude = utility.readString(getApplicationContext(), "latitude");
                String curLongitude = utility.readString(getApplicationContext(), "longitude");

                // if the password field is empty
                if (tempPassword.isEmpty())
                {
                    //display the error to the user
                    Toast.makeText(getApplicationContext(), "No Password Inserted!!!", Toast.LENGTH_SHORT).show();
                }
                else if (noDataChanged == true)
                {
                    //display the error to the user
                    Toast.makeText(getApplicationContext(), "No data changed!!!", Toast.LENGTH_SHORT).show();
                }
                // update the user data if everything is A-OK
                else
                {
                    //update the user data
                    new RegisterUserTask(utility.readString(getApplicationContext(),"UserID"),utility.readString(getApplicationContext(),"UserTelephone"),tempTelephone, tempEmail,tempAddress,
                            curLatitude == null ? utility.readString(getApplicationContext(), "UserLocation") : curLatitude + "," + curLongitude,"", tempPassword,
                            utility.readNumber(getApplicationContext(), "iconSelected")).execute();
                }
            }
        });
    }

    // on options item in toolbar selected open appropriate
    // activity or perform appropriate action
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // if the back button selected
            // go back to previous activity
            case android.R.id.home:

                //Save that the no data changed
                setResult(RESULT_CANCELED);
                // finish the current activity
                finish();
                return true;

            default:
                return super.onOptionsItemSelected (item);
        }
    }

    @Override
    public void onBackPressed() {

        // on back pressed go back to the previous page
        super.onBackPressed();
        //Save that the no data changed
        setResult(RESULT_CANCELED);
        // finish the current activity
        finish();
    }

    @Override
    public void onItemClick(View view, int position) {
        //Show the number of selected icon to the user
        Toast.makeText(this, "You clicked " + " on Icon number " + (position), Toast.LENGTH_SHORT).show();

        //save the value of the selected icon
        iconSelected = position+1;
        utility.writeNumber(getApplicationContext(), iconSelected, "iconSelected");
    }

    /**
     * Async Task to check and login the user credentials
     */
    private class LoginUserTask extends AsyncTask<Void, Void, Boolean>
    {

        private String Username;
        private String Password;
        private String error;
        private JSONObject jsonObjectResult = null;

        private LoginUserTask(String Username, String Password)
        {
            this.Username = Username;
            this.Password = Password;
        }

        // display the lading message during the processing of code
        private ProgressDialog mProgressDialog;

        // default pre execute method
        @Override
        protected void onPreExecute()
        {
            //Display message to the user
            super.onPreExecute();
            mProgressDialog = ProgressDialog.show(UpdatePersonalData.this, "Processing...", "Updating User Data", false, false);

        }

        // do in background execution method containing main logic
        @Override
        protected Boolean doInBackground(Void... arg0)
        {
            //Create array list
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            //Put the value of Username
            params.add(new BasicNameValuePair("UserName", Username));
            //Put the value of password
            params.add(new BasicNameValuePair("UserPassword", Password));

            //read the JSON data from the server by passing the queries to the server, and save the result as an object
            jsonObjectResult = jsonParser.makeHttpRequest(LOGIN_URL, params);

            // check if the data returned from the server is null
            if (jsonObjectResult == null)
            {
                error = "No Internet Connection";
                return false;
            }

            // return the appropriate error message
            try
            {
                if (jsonObjectResult.getInt("success") == 1)
                {
                    //Get all the data from JSON file
                    JSONObject AccountInfo = null;
                    AccountInfo = jsonObjectResult.getJSONArray("AccountInfo").getJSONObject(0);
                    int userid = AccountInfo.getInt("UserID");
                    String UserRealName = AccountInfo.getString("UserRealName");
                    String UserTelephone = AccountInfo.getString("UserTelephone");
                    String UserEmail = AccountInfo.getString("UserEmail");
                    String UserAddress = AccountInfo.getString("UserAddress");
                    String UserLocation = AccountInfo.getString("UserLocation");
                    //Save the data
                    utility.writeString(getApplicationContext(), "" + userid, "UserID");
                    utility.writeString(getApplicationContext(), UserRealName, "UserRealName");
                    utility.writeString(getApplicationContext(), UserTelephone, "UserTelephone");
                    utility.writeString(getApplicationContext(), UserEmail, "UserEmail");
                    utility.writeString(getApplicationContext(), UserAddress, "UserAddress");
                    utility.writeString(getApplicationContext(), UserLocation, "UserLocation");

                    // return true if the login got success
                    return true;

                } else
                {
                    // set error message to the local error variable if the data inserted wrong
                    error = jsonObjectResult.getString("message");
                }
            }
            catch (Exception ex)
            {
                // return false if anything went wrong with the processing
                return false;
            }

            return false;
        }

        // default post execute method
        @Override
        protected void onPostExecute(Boolean result)
        {
            // super call
            super.onPostExecute(result);

            // dismiss the progressDialog loading message
            mProgressDialog.dismiss();

            // check if the data has been updated
            if (result == true)
            {
                //update the login status of the user to read it in the main activity every time it open
                utility.writeNumber(getApplicationContext(), 1, "LoginStatus");

                // display the message to the user
                Toast.makeText(getApplicationContext(), "Successfully Update Data!", Toast.LENGTH_LONG).show();

                //Save that the data was changed successfully
                setResult(RESULT_OK);
                // finish the current activity
                finish();
            }
            else
            {
                // show the error message to the user
                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Async Task to send the updated user data to the server
     */
    private class RegisterUserTask extends AsyncTask<Void, Void, Boolean>
    {

        private String Username;
        private String Password;
        private String oldTelephone;
        private String realTelephone;
        private String realEmail;
        private String realAddress;
        private String realLocation;
        private String userID;
        private int selectedIcon;
        private String error;
        private JSONObject jsonObjectResult = null;

        private RegisterUserTask(String userID, String oldTelephone, String realTelephone, String realEmail, String realAddress, String realLocation, String Username, String Password, int selectedIcon)
        {
            this.userID = userID;
            this.Username = Username;
            this.Password = Password;
            this.oldTelephone = oldTelephone;
            this.realTelephone = realTelephone;
            this.realEmail = realEmail;
            this.realAddress = realAddress;
            this.realLocation = realLocation;
            this.selectedIcon = selectedIcon;
        }

        // display the lading message during the processing of code
        private ProgressDialog mProgressDialog;

        // default pre execute method
        @Override
        protected void onPreExecute()
        {
            // super call
            super.onPreExecute();
            mProgressDialog = ProgressDialog.show(UpdatePersonalData.this, "Processing...", "Updating User Data", false, false);
        }

        // do in background execution method containing main logic
        @Override
        protected Boolean doInBackground(Void... arg0)
        {
            // populate a list of parameters using
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            //Fill the parameter with the fields approval string
            params.add(new BasicNameValuePair("Select", "1"));
            params.add(new BasicNameValuePair("UserID", "" + userID));
            params.add(new BasicNameValuePair("UserPassword", Password));
            params.add(new BasicNameValuePair("oldTelephone", oldTelephone));
            params.add(new BasicNameValuePair("UserTelephone", realTelephone));
            params.add(new BasicNameValuePair("UserEmail", realEmail));
            params.add(new BasicNameValuePair("UserAddress", realAddress));
            params.add(new BasicNameValuePair("UserLocation", realLocation));
            params.add(new BasicNameValuePair("UserIcon", "" + selectedIcon));

            // send the request and receive the response
            jsonObjectResult = jsonParser.makeHttpRequest(REGISTER_URL, params);

            // check if the data returned from the server is null
            if (jsonObjectResult == null)
            {
                error = "No Internet Connection";
                return false;
            }

            // return the appropriate error message
            try
            {
                if (jsonObjectResult.getInt("success") == 1)
                {
                    // return true if the data inserted successfully into the database
                    return true;
                }
                else
                {
                    // set error message to the local error variable if the data inserted wrong
                    error = jsonObjectResult.getString("message");
                }
            }
            catch (Exception ex)
            {
                // return false if anything went wrong with the processing
                return false;
            }

            // return false by default
            return false;
        }

        // default post execute method
        @Override
        protected void onPostExecute(Boolean result)
        {
            // super call
            super.onPostExecute(result);

            // dismiss the progressDialog loading message
            mProgressDialog.dismiss();

            // check if the data has been updated
            if (result == true)
            {

                // login the user
                new LoginUserTask(realTelephone, Password).execute();


            }
            else
            {
                // show the error message to the user
                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
            }
        }
    }

}
