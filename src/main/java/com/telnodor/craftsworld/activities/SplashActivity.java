/*
 * Shows a full-screen splash and decides when to move on to MainActivity. If no auth token is
 * stored, it waits a fixed delay; otherwise it waits for a user-detail GET request to finish. The
 * Volley callbacks parse the reply on a new worker thread and signal the handler with a code: 1
 * for success or for the plain delay, and 2 for any failure, which first clears the stored token.
 * Parsed user data is kept in the shared Constants.CURRENT_USER. The handler always starts
 * MainActivity and finishes this screen, whichever code arrives.
 */
package com.telnodor.craftsworld.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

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
import com.telnodor.craftsworld.constants.SharedPreferencesConstants;
import com.telnodor.craftsworld.models.UserModel;
import com.telnodor.craftsworld.services.FirebaseNotificationService;
import com.telnodor.craftsworld.services.FirebaseRegisterService;
import com.telnodor.craftsworld.singleton.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

/**
 * <h1>SplashActivity</h1>
 * <p>
 * Shown as first screen of App and do startup work
 * like initialization and calling Web-API to load the
 * logged user's details before opening MainActivity
 * </p>
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds (3000 ms, i.e. 3 seconds), used only when no token is stored.
     */
    private int SPLASH_TIME_OUT = 3000;
    /**
     * String resource id chosen by the failure paths just before code 2 is sent.
     */
    private int message;
    private SharedPreferences preferences;
    /**
     * Server-supplied message, copied when the reply's status is not success.
     */
    private String toastMessage;
    /**
     * Built during construction, so it is bound to the creating thread's looper; navigation
     * therefore runs there even when the message is sent from the worker thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Code 2 means the stored token could not be used, so it is overwritten with an empty
            // string; on the next launch onCreate then takes the delayed path instead of calling
            // the API.
            if (msg.what == 2) {
                SharedPreferences preferences = getSharedPreferences(SharedPreferencesConstants.APP_PREFERENCE_NAME,
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(SharedPreferencesConstants.USER_AUTH_TOKEN, "");
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so the navigation below is not held up.
                editor.apply();
            }
            Intent in = new Intent(SplashActivity.this, MainActivity.class);
            startActivity(in);
            // finish removes the splash from the back stack, so Back from MainActivity does not
            // return here.
            finish();
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The session is started with the application object before super.onCreate runs.
        Mint.initAndStartSession(this.getApplication(), "YOUR_MINT_API_KEY");
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or the platform throws; the
        // full-screen flag hides the status bar for the splash.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        preferences = getSharedPreferences(SharedPreferencesConstants.APP_PREFERENCE_NAME, MODE_PRIVATE);

        //Start Firebase register service
        startService(new Intent(this, FirebaseRegisterService.class));

        //Start Firebase notification service
        startService(new Intent(this, FirebaseNotificationService.class));

        // A missing token reads as the default "" and is treated like an empty one: wait
        // SPLASH_TIME_OUT, then send code 1; otherwise the splash lasts as long as the user-detail
        // request takes.
        if (preferences.getString(SharedPreferencesConstants.USER_AUTH_TOKEN, "").equals("")) {
            //Delaying handler to some time
            handler.sendEmptyMessageDelayed(1, SPLASH_TIME_OUT);
        } else {
            getUserData();
        }
    }


    private void getUserData() {

        // Authenticated GET for the current user's details; the retry policy and the shared queue
        // are attached after the request is built.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, APIConstants.USER_DETAIL_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                // Parsing runs on a new thread instead of the Volley callback thread, and the
                // result only reaches the screen through the handler.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Stored in a static field so the parsed user outlives this activity
                            // once it finishes.
                            Constants.CURRENT_USER = new Gson().fromJson(response, new TypeToken<UserModel>() {
                            }.getType());
                            // A null parse result, for example from an empty body, or a reply
                            // without a response block throws NullPointerException here, which the
                            // catch below turns into code 2.
                            if (Constants.CURRENT_USER.getResponse().getStatus().equals(Constants.RESPONSE_SUCCESS)) {
                                handler.sendEmptyMessage(1);
                            } else {
                                toastMessage = Constants.CURRENT_USER.getResponse().getMessage();
                                handler.sendEmptyMessage(2);
                            }
                        } catch (NullPointerException e) {
                            // Any null along the chain is reported as no internet connection and
                            // any other exception as a generic error; both send code 2 and so
                            // clear the token.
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

                // In Volley, NoConnectionError is a subclass of NetworkError, so it must be tested
                // before the NetworkError branch or it would fall into the generic message.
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

                // Every network error, timeouts included, clears the token through code 2 and
                // still opens MainActivity.
                handler.sendEmptyMessage(2);
                error.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The token is read from preferences when Volley asks for headers and is sent with
                // the Bearer scheme.
                params.put(APIConstants.TAG_AUTHORIZATION, "Bearer " + preferences.getString(SharedPreferencesConstants.USER_AUTH_TOKEN, ""));
                return params;
            }
        };
        // Timeout from APIConstants, with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(APIConstants.TIMEOUT_IN_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }
}
