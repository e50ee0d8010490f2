/*
 * Verifies a telephone number by texting it a generated code and then checking what the user types
 * back. The first button reads the number, makes a code with ForgotPassword.random() and starts
 * SendSMS, which posts the number, the message and four gateway settings read through Utility to
 * the stored SMS_URL. Only on success does onPostExecute lock the number and reveal the code
 * section. The second button compares the typed code with the one kept in Random_Code and, on a
 * match, opens RegistrationActivity with request 200, whose outcome onActivityResult passes back
 * to this activity's caller.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class NumberSMSVerification extends AppCompatActivity {
    EditText UserTelephoneET, UserCodeET;
    Button submit1, submit2;
    LinearLayout linearLayout;
    TextView telephonetv;
    /**
     * telephone and Random_Code are written together by the first button before the SMS goes out,
     * and read by the second button when the code is checked.
     */
    String telephone, Random_Code;
    private JSONParser jsonParser = new JSONParser();
    Utility utility = new Utility();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_number_sms_verification);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.title_sms_verification));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        UserTelephoneET = (EditText) findViewById(R.id.user_telephone);
        UserCodeET = (EditText) findViewById(R.id.user_code);
        submit1 = (Button) findViewById(R.id.submit_telephone);
        submit2 = (Button) findViewById(R.id.submit_code);
        linearLayout = (LinearLayout) findViewById(R.id.layout_code);
        telephonetv = (TextView) findViewById(R.id.telephone_tv);

        submit1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                telephone = UserTelephoneET.getText().toString();
                // An empty number only marks the field with an error; nothing is sent.
                if (telephone.isEmpty()) {
                    UserTelephoneET.setError(getResources().getString(R.string.menu_field_empty));
                } else {
                    // A fresh code is made on each press and placed into the message through the
                    // sms_verification_text format string.
                    Random_Code = ForgotPassword.random();
                    new SendSMS(telephone, getResources().getString(R.string.sms_verification_text, Random_Code)).execute();
                }
            }
        });

        submit2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inseterCode = UserCodeET.getText().toString();
                if (inseterCode.isEmpty()) {
                    UserCodeET.setError(getResources().getString(R.string.menu_field_empty));
                } else if (inseterCode.toLowerCase().equals(Random_Code.toLowerCase())) {
                    // The check ignores case, so a typed "ab3" matches a generated "AB3". The
                    // verified number travels on under the extra key TelephoneNumber.
                    Intent intent = new Intent(NumberSMSVerification.this, RegistrationActivity.class);
                    intent.putExtra("TelephoneNumber", telephone);
                    startActivityForResult(intent, 200);
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_wrong_code), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Leaving by the Up arrow reports RESULT_CANCELED to the caller.
                setResult(RESULT_CANCELED);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful registration closes this screen with RESULT_OK. Any other result for
        // request 200 marks it canceled but keeps the screen open, so the user can enter the code
        // again.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == 200) {
            setResult(RESULT_CANCELED);
        }
    }

    /**
     * Sends one SMS off the main thread. A dialog the user cannot dismiss covers the screen until
     * the server answers.
     */
    private class SendSMS extends AsyncTask<Void, Void, Boolean> {

        private JSONObject jsonObjectResult = null;
        private String error, number, message;
        private ProgressDialog mProgressDialog;

        private SendSMS(String number, String message) {
            this.number = number;
            this.message = message;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.mProgressDialog = ProgressDialog.show(NumberSMSVerification.this, getResources().getString(R.string.toast_processing), getResources().getString(R.string.toast_sms_sending), false, false);
        }

        @Override
        protected Boolean doInBackground(Void... pVoid) {
            List<NameValuePair> params = new ArrayList<>();
            // The gateway account values come from storage under these keys; the number and the
            // message text are the only values that change per request.
            params.add(new BasicNameValuePair("sendmessage", utility.readString(getApplicationContext(), "sendmessage")));
            params.add(new BasicNameValuePair("username", utility.readString(getApplicationContext(), "username")));
            params.add(new BasicNameValuePair("password", utility.readString(getApplicationContext(), "password")));
            params.add(new BasicNameValuePair("sender", utility.readString(getApplicationContext(), "sender")));
            params.add(new BasicNameValuePair("numbers", number));
            params.add(new BasicNameValuePair("text", message));

            jsonObjectResult = jsonParser.makeHttpRequest(utility.readString(getApplicationContext(), "SMS_URL"), params);
            // A null reply from JSONParser is reported as a connection failure.
            if (jsonObjectResult == null) {
                error = "Error in the connection, check Internet";
                return false;
            }
            try {
                // The success flag is compared as the string "true". Any other value takes the
                // reply's message field as the error, and optString gives an empty string when
                // that field is absent. A missing success key or an unreadable reply throws
                // instead, and the raw reply is shown.
                if (jsonObjectResult.getString("success").equals("true")) {
                    return true;
                }
                error = jsonObjectResult.optString("message");
            } catch (Exception e) {
                error = "Error in JSON" + jsonObjectResult;
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            this.mProgressDialog.dismiss();
            if (success) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_code_sent), Toast.LENGTH_LONG).show();
                // The number can no longer be edited, and its send button and label disappear,
                // leaving only the code entry, so the code being checked stays tied to the number
                // it was sent to.
                UserTelephoneET.setEnabled(false);
                submit1.setVisibility(View.GONE);
                telephonetv.setVisibility(View.GONE);
                linearLayout.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
            }
        }
    }
}
