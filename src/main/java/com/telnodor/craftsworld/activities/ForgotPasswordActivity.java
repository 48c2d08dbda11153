/*
 * Runs a three-step password reset in which the user requests a one-time code by email, verifies a
 * six-digit code, then sets a new password. Each step checks its field locally, shows a blocking
 * progress dialog and posts a form request through the shared Volley queue. The response string is
 * parsed on a new worker thread, which reports the outcome to the handler as a numeric code.
 * Before sending that code, the worker stores a resource id in message or the server's text in
 * displayMessage, and the handler reads it back. The handler then hides the dialog and either
 * slides in the next panel or shows the error; the email field is sent with all three requests, so
 * it must stay filled.
 */
package com.telnodor.craftsworld.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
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
import com.telnodor.craftsworld.animations.AnimationHelper;
import com.telnodor.craftsworld.constants.APIConstants;
import com.telnodor.craftsworld.constants.Constants;
import com.telnodor.craftsworld.singleton.VolleySingleton;
import com.telnodor.craftsworld.utilities.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on its own buttons and on the resend link, routing each through onClick by
 * view id.
 */
public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Replaced on every showProgressDailog call; only the most recent dialog is dismissed by
	 * hideProgressDailog.
	 */
	private ProgressDialog progressDialog;

	private Toolbar toolbar;

	private AnimationHelper animationHelper;

	private EditText etForgotPasswordEmailID, etForgotPasswordOTP, etForgotPasswordNewPassword, etForgotPasswordConfirmPassword;

	private TextView tvForgotPasswordInvalidPassword, tvForgotPasswordInvalidEmail, tvForgotPasswordInvalidOTP, tvForgotPasswordResendOTP,
			tvForgotPasswordEmail;

	private Button btnForgotPasswordGenerateOTP, btnForgotPasswordVerifyOTP, btnForgotPasswordChangePassword;

	/**
	 * One panel per step: email entry, code entry, then new password; the handler and the resend
	 * link move between them.
	 */
	private View layoutGenrateOTPView, layoutVerifyOTPView, layoutNewPasswordView;

	/**
	 * Server-supplied error text from the response's "message" key, shown by the handler for codes
	 * 3, 5 and 7.
	 */
	private String displayMessage;

	/**
	 * String resource id for the snackbar shown on code 2, set by the error listeners and the
	 * parse catch blocks.
	 */
	private int message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Starts the crash-reporting session before super.onCreate, so failures during the rest of
		// the setup are also covered.
		Mint.initAndStartSession(this.getApplication(), "YOUR_MINT_API_KEY");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);

		animationHelper = new AnimationHelper(this);

		// Must run before setupActionbar and bindWidgetWithAnEvent, which use the toolbar and
		// button fields it fills.
		getAllWidgetReference();

		setupActionbar();

		bindWidgetWithAnEvent();

	}

	private void getAllWidgetReference() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);

		btnForgotPasswordGenerateOTP = (Button) findViewById(R.id.btnForgotPasswordGenerateOTP);
		btnForgotPasswordVerifyOTP = (Button) findViewById(R.id.btnForgotPasswordVerifyOTP);
		btnForgotPasswordChangePassword = (Button) findViewById(R.id.btnForgotPasswordChangePassword);

		layoutGenrateOTPView = findViewById(R.id.layoutGenrateOTPView);
		layoutVerifyOTPView = findViewById(R.id.layoutVerifyOTPView);
		layoutNewPasswordView = findViewById(R.id.layoutNewPasswordView);

		etForgotPasswordEmailID = (EditText) findViewById(R.id.etForgotPasswordEmailID);
		etForgotPasswordOTP = (EditText) findViewById(R.id.etForgotPasswordOTP);
		etForgotPasswordNewPassword = (EditText) findViewById(R.id.etForgotPasswordNewPassword);
		etForgotPasswordConfirmPassword = (EditText) findViewById(R.id.etForgotPasswordConfirmPassword);

		tvForgotPasswordInvalidEmail = (TextView) findViewById(R.id.tvForgotPasswordInvalidEmail);
		tvForgotPasswordInvalidOTP = (TextView) findViewById(R.id.tvForgotPasswordInvalidOTP);
		tvForgotPasswordInvalidPassword = (TextView) findViewById(R.id.tvForgotPasswordInvalidPassword);
		tvForgotPasswordResendOTP = (TextView) findViewById(R.id.tvForgotPasswordResendOTP);
		tvForgotPasswordEmail = (TextView) findViewById(R.id.tvForgotPasswordEmail);
	}

	private void bindWidgetWithAnEvent() {
		btnForgotPasswordGenerateOTP.setOnClickListener(this);
		btnForgotPasswordVerifyOTP.setOnClickListener(this);
		btnForgotPasswordChangePassword.setOnClickListener(this);
		tvForgotPasswordResendOTP.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The pending transition is set right after finish so the closing activity uses the
		// left-to-right slide.
		finish();
		overridePendingTransition(R.anim.left_to_right_enter, R.anim.left_to_right_exit);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean value = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				// The toolbar's up arrow goes through onBackPressed, so it gets the same finish
				// and slide animation as the back key.
				onBackPressed();
				break;
			default:
				value = super.onOptionsItemSelected(item);
		}
		return value;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btnForgotPasswordGenerateOTP:
				onGenerateOTP();
				break;
			case R.id.btnForgotPasswordChangePassword:
				onChangePassword();
				break;
			case R.id.btnForgotPasswordVerifyOTP:
				onVerifyOTP();
				break;
			case R.id.tvForgotPasswordResendOTP:
				// Reverses the transition that code 1 in the handler performs, using swapped
				// from/to arguments, so the user can go back and request a new code.
				animationHelper.doXPositionAnimation(layoutGenrateOTPView, -1, 0, true);
				animationHelper.doXPositionAnimation(layoutVerifyOTPView, 0, 1, false);
				break;
			default:
				break;
		}

	}

	private void onGenerateOTP() {
		// Nothing is sent when validation fails; the field's error icon is the only feedback.
		if (isEmailValid()) {
			callGenerateOTPAPI();
		}
	}

	private void onVerifyOTP() {
		if (isOTPValid()) {
			callVerifyOTPAPI();
		}
	}

	private void onChangePassword() {
		if (isPasswordValid()) {
			callChangePasswordAPI();
		}
	}

	private boolean isEmailValid() {
		boolean isValid = true;
		// Fails on an empty field or on text that does not match Constants.EMAIL_PATTERN; the
		// regex must match the whole string.
		if (!Utility.isValidField(etForgotPasswordEmailID) || !etForgotPasswordEmailID.getText().toString().matches(Constants.EMAIL_PATTERN)) {
			etForgotPasswordEmailID.setError(getString(R.string.invalid_field, "Email Id"));
			isValid = false;
		}
		return isValid;
	}

	private boolean isOTPValid() {
		boolean isValid = true;
		// The code must be exactly six characters: "12345" and "1234567" both fail, while "123456"
		// passes.
		if (!Utility.isValidField(etForgotPasswordOTP) || etForgotPasswordOTP.getText().toString().length() != 6) {
			etForgotPasswordOTP.setError(getString(R.string.invalid_otp));
			isValid = false;
		}
		return isValid;
	}

	private boolean isPasswordValid() {
		boolean isValid = true;
		// Requires at least six characters in the new password.
		if (!Utility.isValidField(etForgotPasswordNewPassword) || etForgotPasswordNewPassword.getText().toString().length() < 6) {
			etForgotPasswordNewPassword.setError(getString(R.string.invalid_password));
			isValid = false;
		}

		// Runs even when the first check failed, so both errors can show at once: entering "abc"
		// and "abd" flags the password field and the confirm field.
		if (!etForgotPasswordNewPassword.getText().toString().equals(etForgotPasswordConfirmPassword.getText().toString())) {
			etForgotPasswordConfirmPassword.setError(getString(R.string.password_mismatch));
			isValid = false;
		}

		return isValid;
	}

	private void setupActionbar() {
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			// An empty title leaves only the up arrow visible in the toolbar.
			actionBar.setTitle("");
		}
	}

	private void showProgressDailog() {
		progressDialog = ProgressDialog.show(this, "", getString(R.string.loading));
		// Not cancelable, so the dialog stays until the handler calls hideProgressDailog on one of
		// its codes.
		progressDialog.setCancelable(false);
	}

	private void hideProgressDailog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	private void resetVerifyOtpFields() {
	}

	private void showPasswordChangeSuccessfullyDailog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so the OK button is the only way out, and it closes the activity.
		builder.setCancelable(false);
		builder.setTitle(getString(R.string.password_change_success_title));
		builder.setMessage(getString(R.string.password_change_success_message));
		builder.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		builder.show();
	}

	private void callGenerateOTPAPI() {
		showProgressDailog();
		StringRequest stringRequest = new StringRequest(Request.Method.POST, APIConstants.GENERATE_OTP_URL, new Response.Listener<String>() {
			@Override
			public void onResponse(final String response) {
				// Parsing happens on a separate thread, so the UI is updated only through the
				// handler's message codes.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject jsonObject = new JSONObject(response);
							// getJSONObject and getString throw JSONException when the "response"
							// object or its "status" key is missing, which ends in code 2.
							String resposnseStatus = jsonObject.getJSONObject("response").getString("status");
							if (resposnseStatus.equals(Constants.RESPONSE_SUCCESS)) {
								// Code 1: the handler slides to the code-entry panel and shows the
								// email there.
								handler.sendEmptyMessage(1);
							} else {
								displayMessage = jsonObject.getJSONObject("response").getString("message");
								handler.sendEmptyMessage(3);
							}
						} catch (NullPointerException e) {
							message = R.string.no_internet_connection;
							handler.sendEmptyMessage(2);
							e.printStackTrace();
						} catch (JSONException e) {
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

				if (error instanceof TimeoutError) {
					message = R.string.connection_timeout_error;
				} else if (error instanceof NoConnectionError) {
					// Volley's NoConnectionError is a subclass of NetworkError, so this branch
					// must stay ahead of the NetworkError check or it would never be reached.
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
				// Every Volley failure becomes code 2; only the resource id stored in message
				// differs between the cases.
				handler.sendEmptyMessage(2);
				error.printStackTrace();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put(APIConstants.TAG_EMAIL, etForgotPasswordEmailID.getText().toString());
				return params;
			}
		};
		// Volley grows the timeout by timeout times the multiplier on each retry: with a 10000 ms
		// timeout and multiplier 1, a retry waits 20000 ms.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(APIConstants.TIMEOUT_IN_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
	}

	private void callVerifyOTPAPI() {
		showProgressDailog();
		StringRequest stringRequest = new StringRequest(Request.Method.POST, APIConstants.VERIFY_OTP_URL, new Response.Listener<String>() {
			@Override
			public void onResponse(final String response) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// Same parsing pattern as the code request, but success sends code 4
							// and failure sends code 5.
							JSONObject jsonObject = new JSONObject(response);
							String resposnseStatus = jsonObject.getJSONObject("response").getString("status");
							if (resposnseStatus.equals(Constants.RESPONSE_SUCCESS)) {
								handler.sendEmptyMessage(4);
							} else {
								displayMessage = jsonObject.getJSONObject("response").getString("message");
								handler.sendEmptyMessage(5);
							}
						} catch (NullPointerException e) {
							message = R.string.no_internet_connection;
							handler.sendEmptyMessage(2);
							e.printStackTrace();
						} catch (JSONException e) {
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
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// The email is sent again alongside the code, so the server receives both values
				// in one request.
				params.put(APIConstants.TAG_EMAIL, etForgotPasswordEmailID.getText().toString());
				params.put(APIConstants.TAG_OTP, etForgotPasswordOTP.getText().toString());
				return params;
			}
		};
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(APIConstants.TIMEOUT_IN_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
	}

	private void callChangePasswordAPI() {
		showProgressDailog();
		// Sends the email and the new password only; the verified code is not included in this
		// request.
		StringRequest stringRequest = new StringRequest(Request.Method.POST, APIConstants.FORGOT_PASSWORD_URL, new Response.Listener<String>() {
			@Override
			public void onResponse(final String response) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject jsonObject = new JSONObject(response);
							String resposnseStatus = jsonObject.getJSONObject("response").getString("status");
							if (resposnseStatus.equals(Constants.RESPONSE_SUCCESS)) {
								// Code 6 opens the success dialog; code 7 shows the server's text
								// under the password fields.
								handler.sendEmptyMessage(6);
							} else {
								displayMessage = jsonObject.getJSONObject("response").getString("message");
								handler.sendEmptyMessage(7);
							}
						} catch (NullPointerException e) {
							message = R.string.no_internet_connection;
							handler.sendEmptyMessage(2);
							e.printStackTrace();
						} catch (JSONException e) {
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
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put(APIConstants.TAG_EMAIL, etForgotPasswordEmailID.getText().toString());
				params.put(APIConstants.TAG_PASSWORD, etForgotPasswordNewPassword.getText().toString());
				return params;
			}
		};
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(APIConstants.TIMEOUT_IN_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
	}

	// Applies the result of the background response parsing on the UI thread
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			hideProgressDailog();
			// Codes 1, 4 and 6 mark success for the three steps, 3, 5 and 7 their server-reported
			// failures, and 2 any network or parse error.
			if (msg.what == 1) {
				animationHelper.doXPositionAnimation(layoutGenrateOTPView, 0, -1, false);
				animationHelper.doXPositionAnimation(layoutVerifyOTPView, 1, 0, true);
				// Copies the email into the code panel so the user can see which address the code
				// was sent to.
				tvForgotPasswordEmail.setText(etForgotPasswordEmailID.getText().toString());
			} else if (msg.what == 2) {
				// LENGTH_INDEFINITE keeps the snackbar up until the user dismisses it with the OK
				// action.
				Utility.showErrorSnackBar(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_INDEFINITE, android.R.string.ok);
			} else if (msg.what == 3) {
				tvForgotPasswordInvalidEmail.setVisibility(View.VISIBLE);
				tvForgotPasswordInvalidEmail.setText(displayMessage);
			} else if (msg.what == 4) {
				animationHelper.doXPositionAnimation(layoutVerifyOTPView, 0, -1, false);
				animationHelper.doXPositionAnimation(layoutNewPasswordView, 1, 0, true);
			} else if (msg.what == 5) {
				tvForgotPasswordInvalidOTP.setVisibility(View.VISIBLE);
				tvForgotPasswordInvalidOTP.setText(displayMessage);
			} else if (msg.what == 6) {
				showPasswordChangeSuccessfullyDailog();
			} else if (msg.what == 7) {
				tvForgotPasswordInvalidPassword.setVisibility(View.VISIBLE);
				tvForgotPasswordInvalidPassword.setText(displayMessage);
			}
			// Returning false lets Handler.handleMessage run as well, and that method does nothing
			// in a plain Handler.
			return false;
		}
	});

}
