/*
 * Lets a new user fill in a registration form, checks it on the device and posts it to the
 * create-account endpoint through the shared Volley queue. A click on the create button runs
 * isAllFieldsAreValid, then getSelectedGender, then callCreateAccountAPI, which shows a blocking
 * progress dialog and sends the form fields as POST parameters. The reply is parsed on a worker
 * thread. That thread stores any text in the message or displayMessage fields and then posts a
 * code to handler. Handler runs on the main thread, hides the dialog and shows a success dialog,
 * an error snackbar or the server's message.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.telnodor.craftsworld.singleton.VolleySingleton;
import com.telnodor.craftsworld.utilities.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

    private Toolbar toolbar;
    private EditText etRegisterFirstName, etRegisterLastName, etRegisterEmailId,
            etRegisterPassword, etRegisterConfirmPassword, etRegisterMobile,
            etRegisterAddress, etRegisterState, etRegisterCity;

    private Button btnRegisterCreateAccount;
    private RadioGroup rgRegisterGender;
    /**
     * Gender radio button chosen at submit time; getParams reads its text later, when Volley
     * builds the request body.
     */
    private RadioButton selectedGender;
    private TextView tvRegisterError;
    private ProgressDialog progressDialog;
    /**
     * String resource id for the snackbar shown on handler code 2; the worker thread or the error
     * listener sets it just before sending that code.
     */
    private int message;
    /**
     * Server-supplied text shown in tvRegisterError on handler code 3; it is filled only when the
     * reply's status is not the success constant.
     */
    private String displayMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Initializing mint bug tracking API
        Mint.initAndStartSession(this.getApplication(), "YOUR_MINT_APP_KEY");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // Get all reference
        getAllWidgetReference();

        // Setup activity actionbar
        setupActionbar();

        // Adding click events to the all buttons
        bindWidgetsWithAnEvent();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity; overridePendingTransition afterwards
        // replaces the default exit animation with the left-to-right pair.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.left_to_right_enter, R.anim.left_to_right_exit);
    }

    @Override
    protected void onDestroy() {
        // The dialog of a request still pending goes with the screen; the handler drops its reply.
        hideProgressDailog();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // The toolbar's up arrow goes through onBackPressed, so it leaves with the same
            // animation as the back key.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Method is used to get all widget references
     */
    private void getAllWidgetReference() {
        toolbar = findViewById(R.id.toolbar);
        etRegisterFirstName = findViewById(R.id.etRegisterFirstName);
        etRegisterLastName = findViewById(R.id.etRegisterLastName);
        etRegisterEmailId = findViewById(R.id.etRegisterEmailId);
        etRegisterPassword = findViewById(R.id.etRegisterPassword);
        etRegisterConfirmPassword = findViewById(R.id.etRegisterConfirmPassword);
        etRegisterMobile = findViewById(R.id.etRegisterMobile);
        etRegisterAddress = findViewById(R.id.etRegisterAddress);
        etRegisterState = findViewById(R.id.etRegisterState);
        etRegisterCity = findViewById(R.id.etRegisterCity);
        btnRegisterCreateAccount = findViewById(R.id.btnRegisterCreateAccount);
        rgRegisterGender = findViewById(R.id.rgRegisterGender);
        tvRegisterError = findViewById(R.id.tvRegisterError);
    }

    /**
     * Method is used to add events on widgets
     */
    private void bindWidgetsWithAnEvent() {
        btnRegisterCreateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent only when every check passes; the gender lookup must come
                // before the API call because getParams reads selectedGender.
                if (isAllFieldsAreValid()) {
                    getSelectedGender();
                    callCreateAccountAPI();
                }
            }
        });
    }

    /**
     * Method is used to create the activity actionbar
     */
    private void setupActionbar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }
    }

    /**
     * Method is used to get selected gender value
     */
    private void getSelectedGender() {
        // Takes the id of the checked button in the group and resolves it to the view whose text
        // becomes the gender parameter.
        int selectedId = rgRegisterGender.getCheckedRadioButtonId();
        selectedGender = findViewById(selectedId);
    }

    /**
     * Method identify all the fields are valid or not
     * @return true if every field is valid
     */
    private boolean isAllFieldsAreValid() {
        // Every check runs even after one fails, so each bad field gets its own error marker at
        // once; the flag can only turn false. The address field has no check.
        boolean isFieldsValid = true;
        if (!Utility.isValidField(etRegisterFirstName)) {
            etRegisterFirstName.setError(getString(R.string.invalid_field, "First Name"));
            isFieldsValid = false;
        }
        if (!Utility.isValidField(etRegisterLastName)) {
            etRegisterLastName.setError(getString(R.string.invalid_field, "Last Name"));
            isFieldsValid = false;
        }
        // The email must pass the generic field check and also match Constants.EMAIL_PATTERN;
        // String.matches requires the whole text to match, not just a part of it.
        if (!Utility.isValidField(etRegisterEmailId) || !etRegisterEmailId.getText().toString().matches(Constants.EMAIL_PATTERN)) {
            etRegisterEmailId.setError(getString(R.string.invalid_field, "Email ID"));
            isFieldsValid = false;
        }
        // Passwords shorter than six characters fail: "abc12" has length 5 and gets the
        // invalid_password error, while "abc123" passes this check.
        if (!Utility.isValidField(etRegisterPassword) || etRegisterPassword.getText().toString().length()<6) {
            etRegisterPassword.setError(getString(R.string.invalid_password));
            isFieldsValid = false;
        }
        // The confirmation is compared with the password text exactly, case and spaces included,
        // and this runs whether or not the password itself passed.
        if (!etRegisterPassword.getText().toString().equals(etRegisterConfirmPassword.getText().toString())) {
            etRegisterConfirmPassword.setError(getString(R.string.password_mismatch));
            isFieldsValid = false;
        }
        // The mobile number must pass the field check and fully match Constants.MOBILE_PATTERN.
        if (!Utility.isValidField(etRegisterMobile) || !etRegisterMobile.getText().toString().matches(Constants.MOBILE_PATTERN)) {
            etRegisterMobile.setError(getString(R.string.invalid_field, "Mobile Number"));
            isFieldsValid = false;
        }
        if (!Utility.isValidField(etRegisterState)) {
            etRegisterState.setError(getString(R.string.invalid_field, "State Name"));
            isFieldsValid = false;
        }
        if (!Utility.isValidField(etRegisterCity)) {
            etRegisterCity.setError(getString(R.string.invalid_field, "City Name"));
            isFieldsValid = false;
        }
        return isFieldsValid;
    }

    /**
     * Method is used to show the dialog about successfully creating new account
     */
    private void showAccountCreatedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled, so the only way out is OK, which closes it and finishes
        // this screen, returning to whatever launched registration.
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.account_create_success_title));
        builder.setMessage(getString(R.string.account_create_success_message));
        builder.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.show();
    }

    /**
     * Method is used to show the progress bar while loading data
     */
    private void showProgressDailog() {
        // Blocks the screen with a non-cancelable loading dialog until handler hides it; the
        // reference is kept so handler and onDestroy can dismiss it.
        progressDialog = ProgressDialog.show(this, "", getString(R.string.loading));
        progressDialog.setCancelable(false);
    }

    /**
     * Method is used to hide the progress bar when loading is completed
     */
    private void hideProgressDailog() {
        // The null check covers calls made before any request has shown a dialog, such as
        // onDestroy on a screen that never submitted.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Method is used to call the create account API
     */
    private void callCreateAccountAPI() {
        showProgressDailog();
        // Volley delivers both listeners on the main thread; the success listener hands parsing to
        // a new thread, and both paths report back only through handler codes 1, 2 or 3.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, APIConstants.CREATE_ACCOUNT_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // Expects a body shaped like
                                    // {"response":{"status":...,"message":...}}; a missing object
                                    // or key makes getJSONObject or getString throw JSONException.
                                    String resposnseStatus = jsonObject.getJSONObject("response").getString("status");
                                    if (resposnseStatus.equals(Constants.RESPONSE_SUCCESS)) {
                                        handler.sendEmptyMessage(1);
                                    } else {
                                        // displayMessage is written before the code is sent, so
                                        // handler finds the server's text when it handles code 3.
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
                // Tests run from specific to general; Volley's NoConnectionError is a subclass of
                // NetworkError, so it must be tested first to get its own text. Network errors,
                // parse errors and any other error all share the generic text.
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
                Map<String, String> params = new HashMap<>();
                params.put(APIConstants.TAG_EMAIL, etRegisterEmailId.getText().toString());
                params.put(APIConstants.TAG_PASSWORD, etRegisterPassword.getText().toString());
                params.put(APIConstants.TAG_FIRST_NAME, etRegisterFirstName.getText().toString());
                params.put(APIConstants.TAG_LAST_NAME, etRegisterLastName.getText().toString());
                params.put(APIConstants.TAG_CITY, etRegisterCity.getText().toString());
                params.put(APIConstants.TAG_STATE, etRegisterState.getText().toString());
                params.put(APIConstants.TAG_PHONE, etRegisterMobile.getText().toString());
                params.put(APIConstants.TAG_ADDRESS, etRegisterAddress.getText().toString());
                params.put(APIConstants.TAG_GENDER, selectedGender.getText().toString());
                params.put(APIConstants.TAG_DEVICE_ID, Utility.getDeviceID(RegisterActivity.this));
                return params;
            }
        };
        // Uses APIConstants.TIMEOUT_IN_MS as the initial timeout, with Volley's default retry
        // count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(APIConstants.TIMEOUT_IN_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(RegisterActivity.this).addToRequestQueue(stringRequest);
    }

    /**
     * Handler used to update the UI with the result from the background thread
     */
    private Handler handler = new Handler(new Handler.Callback() {
        // The handler is created during field initialization without a Looper, so it binds to the
        // main thread's looper and its UI work runs there. Codes: 1 means success, 2 means a
        // snackbar showing the message resource, 3 means the server's text.
        @Override
        public boolean handleMessage(Message msg) {
            // A reply that arrives after the screen is destroyed (rotated or closed) is dropped.
            if (isDestroyed()) {
                return false;
            }
            // The previous server message is hidden first, so stale text does not stay next to a
            // success dialog or a network snackbar.
            tvRegisterError.setVisibility(View.GONE);
            hideProgressDailog();
            if (msg.what == 1) {
                showAccountCreatedDialog();
            } else if (msg.what == 2) {
                // An indefinite snackbar stays until the user taps OK.
                Utility.showErrorSnackBar(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_INDEFINITE, android.R.string.ok);
            } else if (msg.what == 3) {
                tvRegisterError.setVisibility(View.VISIBLE);
                tvRegisterError.setText(displayMessage);
            }
            return false;
        }
    });
}
