/*
 * Runs a two-step password reset. The user enters an email address; the app generates a
 * four-letter code and posts both to sendMail.php, and on success the email entry is hidden and
 * linearLayout is shown. The second button accepts the typed code only if it matches the generated
 * one ignoring case, then posts email, code and new password to updatePassword.php. Each request
 * runs in an AsyncTask: its background step turns the JSON reply into a boolean plus an error
 * message, and its UI step dismisses a non-cancelable progress dialog and reacts. mail and
 * Random_Code are shared fields set by the first step and read by the second.
 */
package com.solsaren.papertownsd;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ForgotPassword extends AppCompatActivity {
    EditText UserMailET, UserCodeET, UserNewPasswordET;
    Button submit1, submit2;
    LinearLayout linearLayout;
    /**
     * mail and Random_Code are set on the first button's click and read on the second's: mail is
     * the address typed at that click, and Random_Code is the code generated for it.
     */
    String mail, newPassword, Random_Code, inseterCode;
    private String Server_URL;
    private String CODE_URL, NEWPSD_URL;
    private JSONParser jsonParser = new JSONParser();
    Utility utility = new Utility();
    TextView mailtv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.title_forgot_password));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Server_URL = utility.readString(getApplicationContext(),"Server_URL");
        // Endpoint URLs are formed by plain concatenation, so the stored Server_URL must already
        // end with a path separator.
        CODE_URL = Server_URL+"SudaBookie/sendMail.php";
        NEWPSD_URL = Server_URL+"SudaBookie/updatePassword.php";
        UserMailET = (EditText) findViewById(R.id.user_mail);
        UserCodeET = (EditText) findViewById(R.id.user_code);
        UserNewPasswordET = (EditText) findViewById(R.id.user_password);
        submit1 = (Button) findViewById(R.id.submit_code);
        submit2 = (Button) findViewById(R.id.submit_change_password);
        linearLayout = (LinearLayout) findViewById(R.id.linearLayout2);
        mailtv = (TextView) findViewById(R.id.mail_tv);

        // Only a stored language number of 1 changes the new-password field's alignment; other
        // values keep the layout's own gravity.
        if(utility.readNumber(getApplicationContext(),"language")==1) {
            UserNewPasswordET.setGravity(Gravity.RIGHT);
        }

        submit1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mail = UserMailET.getText().toString();
                // An empty address is flagged on the field and nothing is sent.
                if(mail.isEmpty()){
                    UserMailET.setError(getResources().getString(R.string.menu_field_empty));
                }
                else{
                    try{
                        // A new code is generated on every send, replacing any earlier one, so
                        // only the latest mailed code is accepted on this screen.
                        Random_Code = ForgotPassword.random();
                        new SendCodeTask(UserMailET.getText().toString(),Random_Code).execute();
                    }
                    catch (Exception e){
                        Random_Code = ForgotPassword.random();
                        new SendCodeTask(UserMailET.getText().toString(),Random_Code).execute();
                    }
                }
            }
        });


        submit2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                inseterCode = UserCodeET.getText().toString();
                newPassword = UserNewPasswordET.getText().toString();

                if(inseterCode.isEmpty()){
                    UserCodeET.setError(getResources().getString(R.string.menu_field_empty));
                }
                else if(newPassword.isEmpty()){
                    UserNewPasswordET.setError(getResources().getString(R.string.menu_field_empty));
                }
                else if(inseterCode.toLowerCase().equals(Random_Code.toLowerCase())){
                    try{
                        new UpdatePasswordTask(mail,inseterCode,newPassword).execute();
                    }
                    catch (Exception e){
                        new UpdatePasswordTask(mail,inseterCode,newPassword).execute();
                    }
                }
                else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_wrong_code), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow reports RESULT_CANCELED to the caller and closes the screen; other
                // items go to the default handling.
                setResult(RESULT_CANCELED);
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    //function to generate random 4 letter string
    public static String random() {
        // nextInt(26) yields 0 to 25, and adding 'A' maps that onto 'A' to 'Z' (for example, 3
        // becomes 'D'). Four draws give 26^4 = 456,976 possible codes.
        Random generator = new SecureRandom();
        StringBuilder randomStringBuilder = new StringBuilder();

        char randomChar ;
        for(int i = 0; i < 4; i++){
            randomChar = (char)(generator.nextInt(26) + 'A');
            randomStringBuilder.append(randomChar);
        }
        return randomStringBuilder.toString();
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed, so this screen closes through the up arrow or after a successful
        // update.
        return;
    }


    /**
     * Posts the address and code. The constructor captures both values so the background step
     * never reads the views.
     */
    private class SendCodeTask extends AsyncTask<Void, Void, Boolean> {

        private JSONObject jsonObjectResult = null;
        private String UserMail;
        private String UserCode;
        private String error;
        private ProgressDialog mProgressDialog;

        private SendCodeTask(String UserMail, String UserCode){
            this.UserMail = UserMail;
            this.UserCode = UserCode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The final false makes the dialog non-cancelable, so it stays until onPostExecute
            // dismisses it.
            this.mProgressDialog = ProgressDialog.show(ForgotPassword.this, getResources().getString(R.string.toast_processing), getResources().getString(R.string.toast_password_send_mail), false, false);
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("UserMail", this.UserMail));
            nameValuePairs.add(new BasicNameValuePair("UserCode", this.UserCode));

            jsonObjectResult = jsonParser.makeHttpRequest(CODE_URL, nameValuePairs);
            // A null reply from JSONParser is reported as no connection. A reply lacking a usable
            // success or message field lands in the catch and reports the exception text.
            if(jsonObjectResult==null){
                error = "No Internet Connection";
                return false;
            }
            try {
                if (jsonObjectResult.getInt("success") == 1) {
                    return true;
                }
                else{
                    error=jsonObjectResult.getString("message");
                }
            }
            catch (Exception e){
                error=e.getMessage();
            }
            return false;
        }
        /**
         * Runs on the UI thread. On success it removes the mail entry, its button and label, and
         * makes linearLayout visible for the code step.
         */
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            this.mProgressDialog.dismiss();

            if (result) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_code_sent), Toast.LENGTH_LONG).show();
                UserMailET.setVisibility(View.GONE);
                submit1.setVisibility(View.GONE);
                mailtv.setVisibility(View.GONE);
                linearLayout.setVisibility(View.VISIBLE);
            }
            else{
                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Handles the reply the same way as SendCodeTask, but posts email, code and new password to
     * NEWPSD_URL.
     */
    private class UpdatePasswordTask extends AsyncTask<Void, Void, Boolean> {

        private JSONObject jsonObjectResult = null;
        private String  UserMail;
        private String UserCode;
        private String NewPassword;
        private String error;
        private ProgressDialog mProgressDialog;

        private UpdatePasswordTask(String UserMail, String UserCode, String NewPassword){
            this.UserMail = UserMail;
            this.UserCode = UserCode;
            this.NewPassword = NewPassword;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.mProgressDialog = ProgressDialog.show(ForgotPassword.this, getResources().getString(R.string.toast_processing), getResources().getString(R.string.toast_password_updating), false, false);
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("UserEmail", this.UserMail));
            // the server changes the password only for the code it mailed to this address
            nameValuePairs.add(new BasicNameValuePair("UserCode", this.UserCode));
            nameValuePairs.add(new BasicNameValuePair("NewPassword", this.NewPassword));

            jsonObjectResult = jsonParser.makeHttpRequest(NEWPSD_URL, nameValuePairs);
            if(jsonObjectResult==null){
                error = "No Internet Connection";
                return false;
            }
            try {
                if (jsonObjectResult.getInt("success") == 1) {
                    return true;
                }
                else{
                    error=jsonObjectResult.getString("message");
                }
            }
            catch (Exception e){
                error=e.getMessage();
            }
            return false;
        }
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            this.mProgressDialog.dismiss();

            // Success returns RESULT_OK to the caller and closes the screen; failure leaves every
            // field in place so the user can retry.
            if (result) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_password_updated), Toast.LENGTH_LONG).show();
                setResult(RESULT_OK);
                finish();
            }
            else{
                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
            }
        }
    }

}
