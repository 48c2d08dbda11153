/*
 * Logs in with a fixed pair of credentials as soon as the screen is created and reports failures
 * in a snackbar. loginUser shows a blocking progress dialog, posts the form through the shared
 * Volley queue, and parses the reply on a new thread into loginModel. Results reach the UI through
 * the handler: 1 for success, which only hides the dialog; 2 for network, null or parse errors;
 * and 3 for a rejected login. The message field carries the string resource id from the sender to
 * the handler, so it is set before each failure message is sent.
 */
package com.telnodor.craftsworld.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;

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
import com.google.gson.reflect.TypeToken;
import com.splunk.mint.Mint;
import com.telnodor.craftsworld.R;
import com.telnodor.craftsworld.constants.APIConstants;
import com.telnodor.craftsworld.constants.Constants;
import com.telnodor.craftsworld.models.LoginModel;
import com.telnodor.craftsworld.singleton.VolleySingleton;
import com.telnodor.craftsworld.utilities.Utility;

import java.util.HashMap;
import java.util.Map;

public class TestActivity extends AppCompatActivity {

    /**
     * Resource id of the error text, written by the worker thread or the error listener just
     * before code 2 or 3 is sent.
     */
    private int message;
    /**
     * Last parsed login reply, assigned on the worker thread.
     */
    private LoginModel loginModel;
    private ProgressDialog progressDialog;
    /**
     * Created during construction, so it runs on that thread's looper even though the messages
     * come from the worker thread or the Volley callbacks.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The dialog is hidden for every code, so success and each failure all end the loading
            // state.
            hideProgressDialog();
            if (msg.what == 1) {


            } else if (msg.what == 2) {
                // Codes 2 and 3 show the same snackbar, passing the text id held in message; they
                // differ only in which path sent them.
                Utility.showErrorSnackBar(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_INDEFINITE, android.R.string.ok);
            } else if (msg.what == 3) {
                Utility.showErrorSnackBar(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_INDEFINITE, android.R.string.ok);
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Mint.initAndStartSession(this.getApplication(), "YOUR_MINT_API_KEY");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        // The login starts on every creation, including re-creation of the activity.
        loginUser();

    }

    /**
     * Show progress Dialog
     */
    private void showProgressDialog() {
        // Empty title with the loading text; it is not cancelable, so the user cannot dismiss it
        // while the request is pending.
        progressDialog = ProgressDialog.show(this, "", getString(R.string.loading));
        progressDialog.setCancelable(false);
    }

    /**
     * Hide progress Dialog
     */
    private void hideProgressDialog() {
        // The check covers calls made before the dialog was ever shown or after it was already
        // dismissed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    private void loginUser() {
        showProgressDialog();
        // POST to the login URL; Volley encodes the map from getParams as the form body.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, APIConstants.LOGIN_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // An empty body makes this null, which throws NullPointerException on
                            // the status check and is reported as code 2.
                            loginModel = new Gson().fromJson(response, new TypeToken<LoginModel>() {
                            }.getType());


                            // Any status other than success counts as a rejected login: code 3
                            // with the invalid-details text.
                            if (loginModel.getResponse().getStatus().equals(Constants.RESPONSE_SUCCESS)) {
                                handler.sendEmptyMessage(1);
                            } else {
                                message = R.string.invalid_user_detail;
                                handler.sendEmptyMessage(3);
                            }
                        } catch (NullPointerException e) {
                            message = R.string.no_internet_connection;
                            handler.sendEmptyMessage(2);
                            e.printStackTrace();
                        } catch (Exception e) {
                            message = R.string.something_went_wrong;
                            handler.sendEmptyMessage(2);
                            e.printStackTrace();
                        }
                    }
                });
                thread.start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // NoConnectionError extends NetworkError in Volley, so it is tested before the
                // NetworkError branch to keep its own message.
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
                // Fixed email and password values sent under the field names from APIConstants.
                Map<String, String> params = new HashMap<String, String>();
                params.put(APIConstants.TAG_EMAIL, "test.user@mail.example");
                params.put(APIConstants.TAG_PASSWORD, "YOUR_PASSWORD");
                return params;
            }
        };
        // Timeout from APIConstants, with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(APIConstants.TIMEOUT_IN_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }
}
