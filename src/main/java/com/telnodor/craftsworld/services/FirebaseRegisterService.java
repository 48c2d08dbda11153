/*
 * Keeps the server informed of this device's push token. When the token is refreshed,
 * onTokenRefresh stores it in the app's private preferences and then posts it, together with the
 * device id, to the register endpoint through the shared Volley queue. A success reply is only
 * logged, on a worker thread. A failure maps the Volley error type to a string resource in the
 * message field and then sends what 2 to the handler, which logs the call.
 */
package com.telnodor.craftsworld.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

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
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.telnodor.craftsworld.R;
import com.telnodor.craftsworld.constants.APIConstants;
import com.telnodor.craftsworld.constants.SharedPreferencesConstants;
import com.telnodor.craftsworld.singleton.VolleySingleton;
import com.telnodor.craftsworld.utilities.Utility;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRegisterService extends FirebaseInstanceIdService {
    private static final String TAG = "Firebase";
    /**
     * String resource id picked by a failure path just before it signals the handler.
     */
    private int message;

    /**
     * Built with the service, so it runs on the looper of the thread that creates the service;
     * returning false lets the Handler's own handleMessage run as well, which does nothing by
     * default.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.d(TAG, "Handler Call");

            if(msg.what == 1) {

            }
            return false;
        }
    });

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token received");
        Log.d(TAG, "Device ID: " + Utility.getDeviceID(this));

        SharedPreferences preferences = getSharedPreferences(SharedPreferencesConstants.APP_PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SharedPreferencesConstants.FIREBASE_TOKEN, refreshedToken);
        // The token is saved before the network call, so it stays stored even if registration
        // fails; apply does not wait for the write, so the request below starts at once.
        editor.apply();

        callRegisterDeviceAPI(refreshedToken);
    }

    // Registers the device token and device id with the server
    private void callRegisterDeviceAPI(final String token) {
        // A form POST in which Volley sends the map from getParams as the body; Volley delivers
        // both listeners on the main thread by default.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, APIConstants.FCM_REGISTER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                // Logs the reply on a new thread; a null reply makes Log.d throw
                // NullPointerException, which is caught and reported as no internet connection
                // through the handler.
                Thread thread = new Thread(new Runnable() {

                    @Override

                    public void run() {
                        try {
                            Log.d("Firebase", response);
                        } catch (NullPointerException e) {
                            message = R.string.no_internet_connection;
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
                // NoConnectionError is a subclass of NetworkError, so it has to be tested before
                // the NetworkError branch; for example, a dropped link raises NoConnectionError
                // and picks check_internet_connection instead of the generic message.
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

                // Every failure sends the same what value 2; only the message field tells the
                // cases apart.
                handler.sendEmptyMessage(2);
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this when it writes the body; the token is the one captured when
                // the request was built, while the device id is read at that moment.
                Map<String, String> params = new HashMap<>();
                params.put(APIConstants.TAG_DEVICE_TOKEN, token);
                params.put(APIConstants.TAG_DEVICE_ID, Utility.getDeviceID(FirebaseRegisterService.this));
                return params;
            }
        };

        // Uses the timeout from APIConstants with Volley's default retry count and backoff
        // multiplier; on each retry Volley adds the current timeout times that multiplier to the
        // timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(APIConstants.TIMEOUT_IN_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the app-wide Volley queue; this call returns at once, and the reply arrives
        // later through the listeners above.
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }
}
