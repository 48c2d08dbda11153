/*
 * Signs a user in with email and password; on success it stores the access token, registers the
 * device for push messages when a Firebase token is saved, loads the user profile and returns
 * RESULT_OK to the caller. Each network step is a Volley StringRequest whose success callback
 * parses the body on a new background thread. Those threads and the error listeners report back by
 * sending message codes 1 to 6 to handler, whose callback does all the UI work and starts the next
 * request. Results cross threads through the fields loginModel, displayMessage, toastMessage and
 * message, each of which is set before its code is sent.
 */
package com.telnodor.craftsworld.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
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
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.splunk.mint.Mint;
import com.telnodor.craftsworld.R;
import com.telnodor.craftsworld.constants.APIConstants;
import com.telnodor.craftsworld.constants.Constants;
import com.telnodor.craftsworld.constants.SharedPreferencesConstants;
import com.telnodor.craftsworld.models.LoginModel;
import com.telnodor.craftsworld.models.UserModel;
import com.telnodor.craftsworld.singleton.VolleySingleton;
import com.telnodor.craftsworld.utilities.Utility;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private Button btnLogin;
    private TextView tvLoginForgotPassword, tvLoginSignUp, tvLoginError;
    private EditText etLoginEmailId, etLoginPassword;
    private String displayMessage, toastMessage;
    private ProgressDialog progressDialog;
    private LoginModel loginModel;
    private SharedPreferences preferences;
    private int message;

    /**
     * The Handler takes the looper of the thread that builds the activity, the main thread, so
     * this callback can touch views even when background threads send the messages.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // Any earlier inline error is hidden whatever message arrives.
            tvLoginError.setVisibility(View.GONE);

            // Code 1, login accepted: apply() writes to disk in the background but updates the
            // in-memory value at once, so the Bearer headers built next already see the token.
            if (msg.what == 1) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(SharedPreferencesConstants.USER_AUTH_TOKEN, loginModel.getData().getAccessToken());
                editor.apply();

                // A missing or empty Firebase token skips device registration, shows a toast and
                // goes straight to the profile request.
                if (!preferences.getString(SharedPreferencesConstants.FIREBASE_TOKEN, "").equals("")) {
                    callRegisterDeviceAPI();
                } else {
                    toastMessage = getString(R.string.something_went_wrong);
                    Utility.showToast(LoginActivity.this, toastMessage);
                    getUserData();
                }
            } else if (msg.what == 2) {
                hideProgressDialog();
                Utility.showErrorSnackBar(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_INDEFINITE, android.R.string.ok);
            } else if (msg.what == 3) {
                hideProgressDialog();
                resetFields();
                tvLoginError.setVisibility(View.VISIBLE);
                tvLoginError.setText(displayMessage);
            } else if (msg.what == 4) {
                hideProgressDialog();
                setResult(Activity.RESULT_OK);
                finish();
            } else if (msg.what == 5) {
                hideProgressDialog();
                Utility.showToast(LoginActivity.this, toastMessage);
            } else if (msg.what == 6) {
                getUserData();
            }

            // Returning false lets Handler.handleMessage run as well, which for a plain Handler
            // does nothing.
            return false;
        }
    });


    Runnable animationComplete = new Runnable() {
        public void run() {
            System.out.println("Hello");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Mint.initAndStartSession(this.getApplication(), "YOUR_MINT_API_KEY");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Private preferences shared by the handler, which writes the token, and the request
        // headers and params, which read it.
        preferences = getSharedPreferences(SharedPreferencesConstants.APP_PREFERENCE_NAME, Context.MODE_PRIVATE);

        getAllWidgetReference();
        setupActionbar();
        bindWidgetsWithAnEvent();
    }

    @Override
    public void onBackPressed() {

        // The caller sees RESULT_CANCELED whenever the user leaves by back or Up.
        setResult(Activity.RESULT_CANCELED);
        finish();

        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {

            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up is routed through onBackPressed so it also reports RESULT_CANCELED.
                onBackPressed();
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void getAllWidgetReference() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        btnLogin = (Button) findViewById(R.id.btnLogin);
        tvLoginForgotPassword = (TextView) findViewById(R.id.tvLoginForgotPassword);
        tvLoginSignUp = (TextView) findViewById(R.id.tvLoginSignUp);
        etLoginEmailId = (EditText) findViewById(R.id.etLoginEmailId);
        etLoginPassword = (EditText) findViewById(R.id.etLoginPassword);
        tvLoginError = (TextView) findViewById(R.id.tvLoginError);
    }

    private void bindWidgetsWithAnEvent() {
        btnLogin.setOnClickListener(this);
        tvLoginForgotPassword.setOnClickListener(this);
        tvLoginSignUp.setOnClickListener(this);

    }

    private void setupActionbar() {

        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();

        // Enable the Up button
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // An empty title leaves only the Up arrow on the toolbar.
            actionBar.setTitle("");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvLoginForgotPassword:
                onForgotPassword();
                break;
            case R.id.btnLogin:
                onLogin();
                break;
            case R.id.tvLoginSignUp:
                onSignUp();
                break;
            default:
                break;
        }
    }

    private void onLogin() {
        // No request is sent and no dialog is shown unless both fields pass validation.
        if (isAllFieldsAreValid()) {
            loginUser();
        }
    }

    private void onSignUp() {

        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.right_to_left_enter, R.anim.right_to_left_exit);
        // The form is cleared on leaving, so coming back shows empty fields with no error icons.
        resetFields();
    }

    private void onForgotPassword() {

        Intent intent = new Intent(this, ForgotPasswordActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.right_to_left_enter, R.anim.right_to_left_exit);
        resetFields();
    }

    private void showProgressDialog() {
        // A non-cancelable dialog blocks input until a code from 2 to 5 hides it.
        progressDialog = ProgressDialog.show(this, "", getString(R.string.loading));
        progressDialog.setCancelable(false);
    }

    private void hideProgressDialog() {
        // Does nothing when no dialog was created or it is already dismissed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * @return return true if all the fields are follow the requried pattern
     */
    private boolean isAllFieldsAreValid() {

        boolean isFieldsValid = true;

        // Both checks always run, so email and password errors can show at the same time;
        // String.matches must match the whole text against EMAIL_PATTERN.
        if (!Utility.isValidField(etLoginEmailId) || !etLoginEmailId.getText().toString().matches(Constants.EMAIL_PATTERN)) {
            etLoginEmailId.setError(getString(R.string.invalid_field, "Email Id"));
            isFieldsValid = false;
        }

        // The password needs at least 6 characters: "abc12" has 5 and is rejected.
        if (!Utility.isValidField(etLoginPassword) || etLoginPassword.getText().toString().length() < 6) {
            etLoginPassword.setError(getString(R.string.invalid_password));
            isFieldsValid = false;
        }

        return isFieldsValid;
    }

    /**
     * clear the whole data from the UI
     */
    private void resetFields() {
        etLoginEmailId.setText("");
        etLoginPassword.setText("");

        // Passing null removes the error icon and popup that setError left on the field.
        etLoginEmailId.setError(null);
        etLoginPassword.setError(null);
    }

    private void loginUser() {

        showProgressDialog();

        final StringRequest stringRequest = new StringRequest(Request.Method.POST, APIConstants.LOGIN_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Gson returns null for an empty body and throws
                                    // JsonSyntaxException for a malformed one. Null here, or a
                                    // null response or status below, lands in the catch as code 2.
                                    loginModel = new Gson().fromJson(response,
                                            new TypeToken<LoginModel>() {
                                            }.getType());

                                    if (loginModel.getResponse().getStatus().equals(Constants.RESPONSE_SUCCESS)) {
                                        handler.sendEmptyMessage(1);
                                    } else {
                                        // displayMessage is set before code 3 is sent, because the
                                        // handler reads it there.
                                        displayMessage = getString(R.string.invalid_user_detail);
                                        handler.sendEmptyMessage(3);
                                    }
                                } catch (NullPointerException | JsonSyntaxException e) {
                                    // A body that cannot be parsed is reported with the
                                    // no-internet text.
                                    message = R.string.no_internet_connection;
                                    handler.sendEmptyMessage(2);
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // NoConnectionError is a subclass of NetworkError in Volley, so it must be tested
                // before NetworkError to get its own message.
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
                // Posting parameters to login url
                Map<String, String> params = new HashMap<>();
                // Volley calls this when it builds the request body, so the values are the field
                // contents at send time, sent as form parameters.
                params.put(APIConstants.TAG_EMAIL, etLoginEmailId.getText().toString());
                params.put(APIConstants.TAG_PASSWORD, etLoginPassword.getText().toString());

                return params;
            }
        };
        // The timeout comes from APIConstants with Volley's default retry count and backoff; a
        // retry sends the login POST again.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(APIConstants.TIMEOUT_IN_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // One shared request queue from VolleySingleton serves all three requests.
        VolleySingleton.getInstance(LoginActivity.this).addToRequestQueue(stringRequest);
    }

    /**
     * This method is responsible for calling register device API
     */
    private void callRegisterDeviceAPI() {
        Log.d("Main", "Call register Device");

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                APIConstants.FCM_REGISTER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.d("Main", "Response : " + response);
                            // Any successful response moves on to code 6; the body is only logged.
                            handler.sendEmptyMessage(6);
                        } catch (NullPointerException e) {
                            message = R.string.no_internet_connection;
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
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Uses the token stored when code 1 was handled; a missing token gives the header
                // "Bearer " followed by nothing.
                params.put(APIConstants.TAG_AUTHORIZATION, "Bearer " +
                        preferences.getString(SharedPreferencesConstants.USER_AUTH_TOKEN, ""));
                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Sends the Firebase token checked in the code 1 branch together with the ID from
                // Utility.getDeviceID.
                params.put(APIConstants.TAG_DEVICE_TOKEN,
                        preferences.getString(SharedPreferencesConstants.FIREBASE_TOKEN, ""));
                params.put(APIConstants.TAG_DEVICE_ID, Utility.getDeviceID(LoginActivity.this));
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(APIConstants.TIMEOUT_IN_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(LoginActivity.this).addToRequestQueue(stringRequest);
    }

    /**
     * Method is responsible for call user detail api
     */
    private void getUserData() {

        final StringRequest stringRequest = new StringRequest(Request.Method.GET, APIConstants.USER_DETAIL_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // CURRENT_USER is a static shared outside this activity, and
                                    // it is replaced even when the status below is not a success.
                                    Constants.CURRENT_USER = new Gson().fromJson(
                                            response, new TypeToken<UserModel>() {
                                            }.getType());

                                    if (Constants.CURRENT_USER.getResponse().getStatus().equals(Constants.RESPONSE_SUCCESS)) {
                                        handler.sendEmptyMessage(4);
                                    } else {
                                        // The server's own message becomes the toast for code 5.
                                        toastMessage = Constants.CURRENT_USER.getResponse().getMessage();
                                        handler.sendEmptyMessage(5);
                                    }
                                } catch (NullPointerException | JsonSyntaxException e) {
                                    message = R.string.no_internet_connection;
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
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The profile request is authorised by the same stored Bearer token as device
                // registration.
                params.put(APIConstants.TAG_AUTHORIZATION, "Bearer " +
                        preferences.getString(SharedPreferencesConstants.USER_AUTH_TOKEN, ""));
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(APIConstants.TIMEOUT_IN_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(LoginActivity.this).addToRequestQueue(stringRequest);
    }
}
