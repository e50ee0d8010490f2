/*
 * Lets a user sign in with a username and password checked by the server, or through a Facebook
 * login button, and links to the sign-up and password reset screens. The password login runs
 * LoginUserTask off the main thread. The task posts the credentials to LOGIN_URL and saves the
 * returned account fields through Utility. On success it sets login flags, returns RESULT_OK and
 * closes the screen. A successful sign-up result is handled the same way in onActivityResult. The
 * Facebook path only fetches the profile and shows the email and name.
 */
package com.solsaren.papertownsd;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

	private EditText mUsernameET;
	private EditText mPasswordET;
	private Button login;
	private TextView Signup;
	private TextView resetPassword;
	/**
	 * Its reply is checked for null in doInBackground, which reports null as no connection.
	 */
	private JSONParser jsonParser = new JSONParser();
	private String Server_URL, LOGIN_URL;
	Utility  utility =new Utility();
	private CallbackManager callbackManager;

	private static final String EMAIL = "email";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		toolbar.setTitle(getResources().getString(R.string.title_activity_login));

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		//Server url
		Server_URL = utility.readString(getApplicationContext(),"Server_URL");
		LOGIN_URL= Server_URL+"SudaBookie/loginProfile.php";
		login = (Button)findViewById(R.id.btn_login);
		Signup = (TextView)findViewById(R.id.btn_signup);
		resetPassword = (TextView)findViewById(R.id.btn_forgot_password);
		mUsernameET = (EditText) findViewById(R.id.UserName);
		mPasswordET = (EditText) findViewById(R.id.UserPassword);

		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String username = mUsernameET.getText().toString();
				String password = mPasswordET.getText().toString();

				// Check for an empty username.
				if (TextUtils.isEmpty(username)) {
					mUsernameET.setError(getString(R.string.error_empty_field));
				}
				// Check for an empty password.
				else if (TextUtils.isEmpty(password)) {
					mPasswordET.setError(getString(R.string.error_empty_field));
				} else {
					// if the data is successfully validated,
					// then authenticate user login details with server
					// by passing data in AsyncTask
					try {
						// Each valid tap starts a new task. The progress dialog it shows cannot be
						// cancelled, which blocks further taps while a request runs.
						new LoginUserTask(username, password).execute();
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), "Exception: " + e.getMessage(), Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		Signup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, NumberSMSVerification.class);
				// Request code 200 identifies the sign-up flow in onActivityResult.
				startActivityForResult(intent, 200);
			}
		});
		resetPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, ForgotPassword.class);
				// Request code 300 identifies the reset flow; only its cancel result is acted on.
				startActivityForResult(intent, 300);

			}
		});
        callbackManager = CallbackManager.Factory.create();

		LoginButton loginButton = (LoginButton)findViewById(R.id.login_button);
        // These callbacks only fire if the callback manager receives activity results, which
        // onActivityResult forwards.
        loginButton.setPermissions(Arrays.asList("email", "public_profile", "user_status"));
        // Callback registration
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                GraphRequest request = GraphRequest.newMeRequest(

                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                // A response with an error is dropped with no message. optString
                                // gives an empty string for a missing field.
                                if (response.getError() == null) {
                                    Log.d("LoginActivity", "JSON: " + object.toString());

                                    String email = object.optString("email");
                                    String name = object.optString("name");
                                    Toast.makeText(getApplicationContext(), "email: "+email+"  name: "+name, Toast.LENGTH_LONG).show();

                                }
                            }

                        });
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                Toast.makeText(getApplicationContext(), "Canceled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(FacebookException exception) {
                Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG).show();
            }
        });


	}

	@Override
	public boolean onOptionsItemSelected(MenuItem Item) {
		switch (Item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(Item);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded first, so the Facebook login button gets its result whatever the request code.
        callbackManager.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
		// A completed sign-up counts as a login: the same two flags as a password login are set
		// before returning RESULT_OK.
		if (requestCode == 200 && resultCode == RESULT_OK) {
			utility.writeNumber(getApplicationContext(), 1, "LoginStatus");
			utility.writeNumber(getApplicationContext(), 1, "refreshDrawer");
			Toast.makeText(getApplicationContext(), "Successfully Registered!", Toast.LENGTH_LONG).show();
			this.setResult(RESULT_OK);
			finish();
		} else if (requestCode == 200 && resultCode == RESULT_CANCELED) {
			this.setResult(RESULT_CANCELED);
		}else if (requestCode == 300 && resultCode == RESULT_CANCELED) {
			this.setResult(RESULT_CANCELED);
		}
	}

	/**
	 * Runs the password login. It shows a blocking dialog, posts the credentials in the background
	 * and stores the account fields from the reply. It then reports success or an error message on
	 * the main thread.
	 */
	private class LoginUserTask extends AsyncTask<Void, Void, Boolean> {
		private ProgressDialog mProgressDialog;
		private String Username;
		private String Password;
		private JSONObject jsonObjectResult = null;
		/**
		 * Set only on failure paths, and shown by onPostExecute.
		 */
		private String error;

		private LoginUserTask(String username, String password) {
			this.Username = username;
			this.Password = password;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog before sending http request
			mProgressDialog = ProgressDialog.show(
					LoginActivity.this, getResources().getString(R.string.toast_processing), getResources().getString(R.string.toast_registration_check), false, false);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The credentials are sent as form fields named UserName and UserPassword.
			List<NameValuePair> loginParams = new ArrayList<NameValuePair>();
			loginParams.add(new BasicNameValuePair("UserName", Username));
			loginParams.add(new BasicNameValuePair("UserPassword", Password));
			jsonObjectResult = jsonParser.makeHttpRequest(LOGIN_URL, loginParams);
			if(jsonObjectResult == null){
				error = "No Internet Connection";
				return false;
			}
			// Stage counter reported in the error message
			int stage = 0;
			try {
				// PickupMARAD is read and saved before success is checked. A reply without it
				// fails as "Error 0", even when the server refused the login.
				utility.writeString(getApplicationContext(), jsonObjectResult.getString("PickupMARAD"), "PickupMARAD");
				if (jsonObjectResult.getInt("success") == 1) {
					JSONArray jsonArray = jsonObjectResult.getJSONArray("AccountInfo");
					// Only the first AccountInfo entry is used; an empty array throws and is
					// reported with stage 0.
					JSONObject jsonObject = jsonArray.getJSONObject(0);
					int UserID = jsonObject.getInt("UserID");
					stage = 1;
					int Rank = jsonObject.getInt("Rank");
					stage = 2;
					String UserRealName = jsonObject.getString("UserRealName");
					String UserTelephone = jsonObject.getString("UserTelephone");
					String UserEmail = jsonObject.getString("UserEmail");
					String UserAddress = jsonObject.getString("UserAddress");
					String UserLocation = jsonObject.getString("UserLocation");
					int UserIcon = jsonObject.getInt("UserIcon");
					int UserNofBooks = jsonObject.getInt("UserNofBooks");
					int UserNofMagazines = jsonObject.getInt("UserNofMagazines");
					int UserNofOrders = jsonObject.getInt("UserNofOrders");
					String UserRating = jsonObject.getString("UserRating");
					// Every account field is read before any is written, so a reply missing one of
					// them stores none of them.
					stage = 3;
					// Save the account info
					utility.writeString(getApplicationContext(), UserID+"", "UserID");
					stage = 4;
					utility.writeNumber(getApplicationContext(), Rank, "AccountRank");
					stage = 5;
					utility.writeString(getApplicationContext(), UserRealName, "UserRealName");
					utility.writeString(getApplicationContext(), UserTelephone, "UserTelephone");
					utility.writeString(getApplicationContext(), UserEmail, "UserEmail");
					utility.writeString(getApplicationContext(), UserAddress, "UserAddress");
					utility.writeString(getApplicationContext(), UserLocation, "UserLocation");
					utility.writeNumber(getApplicationContext(), UserIcon, "iconSelected");
					utility.writeString(getApplicationContext(), UserNofBooks+"", "UserBooks");
					utility.writeString(getApplicationContext(), UserNofMagazines+"", "UserMagazines");
					utility.writeString(getApplicationContext(), UserNofOrders+"", "UserOrders");
					utility.writeString(getApplicationContext(), UserRating, "UserRating");
					return true;
				} else {
					// A refused login uses the server's message as the error text.
					error = jsonObjectResult.getString("message");
					return false;
				}
			}catch (Exception e) {
				error = "Error "+stage+" "+e.getMessage();
				return false;
			}
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				mProgressDialog.dismiss();
				if (result) {
					// Login status and a drawer refresh request are both stored as 1 before the
					// activity returns RESULT_OK to its caller.
					utility.writeNumber(getApplicationContext(), 1, "LoginStatus");
					utility.writeNumber(getApplicationContext(), 1, "refreshDrawer");
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_login_done), Toast.LENGTH_LONG).show();
					setResult(RESULT_OK);
					finish();
				} else {
					//Toast the error message.
					Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
				}
			}catch (Exception e) {
				// Any exception here, including one from dismissing the dialog, is shown as a
				// toast instead of crashing the app.
				Toast.makeText(getApplicationContext(), "Exception: " + e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	}
}
