/*
 * Lets a signed-in user change their password. It checks the three fields locally, then POSTs the
 * old and new password with the saved bearer token through the shared Volley queue. The reply is
 * parsed with org.json on a background thread, which stores any message in a field and posts a
 * code to the main-thread Handler. The Handler then shows a dialog that closes the screen on
 * success, the server's text inline on rejection, or a snackbar for network and parse failures.
 * The progress dialog shown when the request starts is dismissed by the Handler or in onDestroy.
 */
package com.telnodor.craftsworld.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.splunk.mint.Mint;
import com.telnodor.craftsworld.R;
import com.telnodor.craftsworld.constants.APIConstants;
import com.telnodor.craftsworld.constants.Constants;
import com.telnodor.craftsworld.constants.SharedPreferencesConstants;
import com.telnodor.craftsworld.singleton.VolleySingleton;
import com.telnodor.craftsworld.utilities.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity {

	private Button btnChangePassword;
	private EditText etChangePasswordOld, etChangePasswordNew, etChangePasswordConfirm;
	private TextView tvChangePasswordError;
	private Toolbar toolbar;
	private ProgressDialog progressDialog;
	/**
	 * String resource id for the code 2 snackbar, set by the parsing thread or the error listener
	 * before sending the code.
	 */
	private int message;
	/**
	 * Server-supplied rejection text, written just before code 3 is posted.
	 */
	private String displayMessage;
	private SharedPreferences preferences;

	/**
	 * Same code scheme as the cart screen. 1 opens the success dialog, 2 shows a snackbar with the
	 * resource in message, and 3 shows the server text inline. The inline error view is hidden on
	 * every message, so text from an earlier attempt never lingers. A reply that arrives after the
	 * screen is destroyed (e.g. rotated) is ignored, as its window is gone.
	 */
	private Handler handler=new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(isDestroyed()){
				return false;
			}
			tvChangePasswordError.setVisibility(View.GONE);
			hideProgressDailog();
			if(msg.what==1){
				showPasswordChangedDialog();
			}else if(msg.what==2){
				Utility.showErrorSnackBar(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_INDEFINITE,
						android.R.string.ok);
			}else if(msg.what==3){
				tvChangePasswordError.setVisibility(View.VISIBLE);
				tvChangePasswordError.setText(displayMessage);
			}
			return false;
		}

	});
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Starts the Mint session before the activity's own setup runs.
		Mint.initAndStartSession(this.getApplication(), "74ae02e7");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		preferences=getSharedPreferences(SharedPreferencesConstants.APP_PREFERENCE_NAME, Context.MODE_PRIVATE);
		getAllWidgetReference();
		setupActionbar();
		bindWidgetsWithAnEvent();
	}

	@Override
	protected void onDestroy() {
		// Dismisses a still-showing progress dialog so it is not left attached to a window that is
		// going away.
		hideProgressDailog();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The toolbar up arrow behaves exactly like the back button.
		case android.R.id.home:
			onBackPressed();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	private void getAllWidgetReference() {
		etChangePasswordOld=(EditText)findViewById(R.id.etChangePasswordOld);
		etChangePasswordNew=(EditText)findViewById(R.id.etChangePasswordNew);
		etChangePasswordConfirm=(EditText)findViewById(R.id.etChangePasswordConfirm);
		tvChangePasswordError=(TextView)findViewById(R.id.tvChangePasswordError);
		toolbar=(Toolbar)findViewById(R.id.toolbar);
		btnChangePassword=(Button)findViewById(R.id.btnChangePassword);
	}

	private void setupActionbar() {
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle("");
		}
	}

	private void bindWidgetsWithAnEvent() {
		btnChangePassword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The request is sent only when every check passes; otherwise each failing field
				// already shows its own error.
				if(isAllFieldsAreValid()){
					callChangePasswordAPI();
				}
			}
		});
	}

	private void showPasswordChangedDialog() {
		AlertDialog.Builder alertDialog=new AlertDialog.Builder(this);
		// Not cancelable, so the OK button is the only way out, and that also finishes the
		// activity.
		alertDialog.setCancelable(false);
		alertDialog.setTitle(getString(R.string.change_password));
		alertDialog.setMessage(getString(R.string.password_change_message));
		alertDialog.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		alertDialog.show();
	}

	/**
	 * Runs all three checks without stopping at the first failure, so every bad field gets its
	 * error at once. New must pass Utility.isValidField and be at least 6 characters, confirm must
	 * equal new exactly, and old must be at least 6 characters. Example: new "abc12" (5
	 * characters), confirm "abc12", old "secret1" flags only the new field and returns false.
	 */
	private boolean isAllFieldsAreValid(){
		boolean isFilelsaValid=true;
		if(!Utility.isValidField(etChangePasswordNew)||etChangePasswordNew.getText().toString().length()<6){
			etChangePasswordNew.setError(getString(R.string.invalid_password));
			isFilelsaValid=false;
		}
		// String.equals is case-sensitive and counts spaces, so "Secret1" and "secret1 " both fail
		// to match "secret1".
		if(!etChangePasswordNew.getText().toString().equals(etChangePasswordConfirm.getText().toString())){
			etChangePasswordConfirm.setError(getString(R.string.password_mismatch));
			isFilelsaValid=false;
		}
		if(etChangePasswordOld.getText().toString().length()<6){
			etChangePasswordOld.setError(getString(R.string.invalid_password));
			isFilelsaValid=false;
		}
		return isFilelsaValid;
	}
	
	private void showProgressDailog() {
		progressDialog = ProgressDialog.show(this, "", getString(R.string.loading));
		// Not cancelable, so it stays up until a reply, an error or onDestroy dismisses it.
		progressDialog.setCancelable(false);
	}

	private void hideProgressDailog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	private void callChangePasswordAPI() {
		showProgressDailog();
		StringRequest stringRequest = new StringRequest(Request.Method.POST, APIConstants.CHANGE_PASSWORD_URL,
				new Response.Listener<String>() {
					@Override
					public void onResponse(final String response) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Log.d("Main", response);
									JSONObject jsonObject = new JSONObject(response);
									// A reply lacking the "response" object, or its "status" or
									// "message" key, throws JSONException and is shown as the
									// generic error snackbar.
									String resposnseStatus = jsonObject.getJSONObject("response").getString("status");
									if (resposnseStatus.equals(Constants.RESPONSE_SUCCESS)) {
										handler.sendEmptyMessage(1);
									}else{
										displayMessage=jsonObject.getJSONObject("response").getString("message");
										handler.sendEmptyMessage(3);
									}
								} catch (NullPointerException e) {
									message = R.string.no_internet_connection;
									handler.sendEmptyMessage(2);
									e.printStackTrace();
								}catch (JSONException e) {
									message = R.string.something_went_wrong;
									handler.sendEmptyMessage(2);
									e.printStackTrace();
								}
							}
						}).start();
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// NoConnectionError is a subclass of Volley's NetworkError, so it is tested first
				// to keep its own message.
				if (error instanceof TimeoutError) {
					message = R.string.connection_timeout_error;
				} else if (error instanceof NoConnectionError) {
					message = R.string.check_internet_connection;
				} else if (error instanceof AuthFailureError) {
					message = R.string.authorization_error;
				} else if (error instanceof ServerError) {
					message = R.string.can_not_connect;
				} else if (error instanceof NetworkError) {
					message = R.string.something_went_wrong;
				} else if (error instanceof ParseError) {
					message = R.string.something_went_wrong;
				} else {
					message = R.string.something_went_wrong;
				}
				handler.sendEmptyMessage(2);
				error.printStackTrace();
			}
		}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<>();
				// Sends the saved token as a bearer credential, falling back to an empty token
				// when none is stored.
				params.put(APIConstants.TAG_AUTHORIZATION, "Bearer "+preferences.getString(SharedPreferencesConstants.USER_AUTH_TOKEN, ""));
				return params;
			}

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley calls this when building the POST body, so the field text is read at that
				// point, not at the click. The confirm field is only checked locally and is not
				// sent.
				Map<String, String> params = new HashMap<String, String>();
				params.put(APIConstants.TAG_PASSWORD, etChangePasswordNew.getText().toString());
				params.put(APIConstants.TAG_OLD_PASSWORD, etChangePasswordOld.getText().toString());
				return params;
			}
		};

		// Each attempt waits APIConstants.TIMEOUT_IN_MS, with Volley's default retry count and
		// backoff multiplier.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(APIConstants.TIMEOUT_IN_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
	}
}
