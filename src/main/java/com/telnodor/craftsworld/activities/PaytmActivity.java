/*
 * Pays for a set of items through the Paytm gateway and, once a transaction response arrives,
 * opens the purchase history. The launching intent supplies the item ids. callChecksumAPI posts
 * them with the bearer token and gets back an order id, amount, callback URL and checksum, parsed
 * on a worker thread. The handler then starts the payment with onPaytm, whose callbacks either
 * pass the order to callVerifyTransactionAPI or close the screen. The worker and callbacks pass
 * data to the handler through the checksumModel and message fields, which must be set before a
 * code is sent.
 */
package com.telnodor.craftsworld.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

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
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.splunk.mint.Mint;
import com.telnodor.craftsworld.R;
import com.telnodor.craftsworld.constants.APIConstants;
import com.telnodor.craftsworld.constants.Constants;
import com.telnodor.craftsworld.constants.PaytmConstants;
import com.telnodor.craftsworld.constants.SharedPreferencesConstants;
import com.telnodor.craftsworld.models.ChecksumModel;
import com.telnodor.craftsworld.singleton.VolleySingleton;
import com.telnodor.craftsworld.utilities.Utility;

import java.util.HashMap;
import java.util.Map;

public class PaytmActivity extends AppCompatActivity {

    //SHAREDPREFERENCES
    private SharedPreferences preferences;
    //PROGRESSDIALOG
    private ProgressDialog progressDialog;
    //DATA
    private String itemsToBuy;
    /**
     * Checksum reply, written on the parsing thread before code 1 is sent and read by onPaytm.
     */
    private ChecksumModel checksumModel;
    //HANDLER
    private int message;
    /**
     * Runs on the main thread, where it was created with the activity. Code 1 starts the payment,
     * and codes 2 and 3 toast the message resource and close the screen. Code 4 replaces the whole
     * task with the purchase history, and code 5 just closes the screen.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The dialog is dismissed for every code before acting, so each path ends whatever
            // loading state is shown.
            hideProgressDialog();
            if (msg.what == 1) {
                onPaytm();
            } else if (msg.what == 2) {
                Utility.showToast(PaytmActivity.this, getString(message));
                finish();
            } else if (msg.what == 3) {
                Utility.showToast(PaytmActivity.this, getString(message));
                finish();
            } else if (msg.what == 4) {
                //SUCESSFUL
                hideProgressDialog();
                Intent intent = new Intent(getApplicationContext(), PurchaseHistoryActivity.class);
                // CLEAR_TASK together with NEW_TASK removes every activity in the task. Pressing
                // back in the purchase history therefore can't return to this payment flow or the
                // screens before it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            } else if (msg.what == 5) {
                hideProgressDialog();
                finish();
            }
            return false;
        }
    });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Mint.initAndStartSession(getApplication(),"YOUR_MINT_API_KEY");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paytm_test);
        preferences = getSharedPreferences(SharedPreferencesConstants.APP_PREFERENCE_NAME, Context.MODE_PRIVATE);
        getDataFromPreviousActivity();
    }

    private void getDataFromPreviousActivity() {
        itemsToBuy = getIntent().getStringExtra(Constants.BUY_ITEM_IDS);
        // An empty id string closes the screen with an error toast before any request is made.
        if (itemsToBuy.equals("")) {
            Utility.showToast(this, getString(R.string.something_went_wrong));
            finish();
        } else {
            Log.d("Main", itemsToBuy);
            callChecksumAPI();
        }
    }

    /**
     * The parameter is a string resource id, and inside this method it hides the message field.
     */
    private void showProgressDialog(int message) {
        progressDialog = ProgressDialog.show(PaytmActivity.this, "", getString(message));
        progressDialog.setCancelable(false);
    }

    private void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Asks the server for the transaction parameters, with the item ids in the form body and the
     * token in the header. A parsed reply with order data leads to code 1; anything else leads to
     * code 2.
     */
    private void callChecksumAPI() {
        showProgressDialog(R.string.redirecting_to_paytm);
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                APIConstants.CHECKSUM_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        // Volley calls this listener on the main thread, so parsing moves to a new
                        // thread and reports back through the handler.
                        Thread networkThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Gson gson = new Gson();
                                    checksumModel = gson.fromJson(response, new TypeToken<ChecksumModel>() {
                                    }.getType());
                                    // An empty reply leaves checksumModel null, and one without its
                                    // order has no data: either throws NullPointerException here,
                                    // before onPaytm reads them.
                                    checksumModel.getData().getOrderId();
                                    // checksumModel now holds data with an order id, which onPaytm
                                    // relies on.
                                    handler.sendEmptyMessage(1);
                                } catch (NullPointerException | JsonSyntaxException e) {
                                    message = R.string.no_internet_connection;
                                    handler.sendEmptyMessage(2);
                                    e.printStackTrace();
                                }
                            }
                        });
                        networkThread.start();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // In Volley NoConnectionError extends NetworkError, so it is tested before
                        // it, and every unmatched error falls to the generic message. Code 2 then
                        // toasts the message and closes the screen.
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
                Map<String, String> params = new HashMap<String, String>();
                params.put(APIConstants.TAG_AUTHORIZATION, "Bearer " + preferences.getString(SharedPreferencesConstants.USER_AUTH_TOKEN, ""));
                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The ids are posted as the single string the intent carried.
                params.put(APIConstants.TAG_ITEMS, itemsToBuy);
                return params;
            }
        };
        // App-wide timeout with Volley's default retries and backoff.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                APIConstants.TIMEOUT_IN_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Builds the order parameters from the checksum reply and the current user, then starts a
     * production Paytm transaction. ORDER_ID, TXN_AMOUNT, CALLBACK_URL and CHECKSUMHASH all come
     * from the same server reply. It runs on the main thread after code 1, when checksumModel is
     * set.
     */
    private void onPaytm() {
        PaytmPGService Service = PaytmPGService.getProductionService();
        Map<String, String> paramMap = new HashMap<String, String>();
        Log.d("Main", "Paytm Transaction Start");
        paramMap.put("MID", "YOUR_PAYTM_MERCHANT_ID");
        paramMap.put("ORDER_ID", checksumModel.getData().getOrderId());
        // The customer id is the user id prefixed with "cust", so id 42 gives cust42.
        // Constants.CURRENT_USER must already hold the signed-in user here.
        paramMap.put("CUST_ID", "cust" + Constants.CURRENT_USER.getData().getId());
        paramMap.put("INDUSTRY_TYPE_ID", "Retail109");
        paramMap.put("CHANNEL_ID", "WAP");
        paramMap.put("TXN_AMOUNT", checksumModel.getData().getTotalPrice());
        paramMap.put("WEBSITE", "CRAFTSWAP");
        paramMap.put("EMAIL", Constants.CURRENT_USER.getData().getEmail());
        paramMap.put("CALLBACK_URL", checksumModel.getData().getCallbackURL());
        paramMap.put("CHECKSUMHASH", checksumModel.getData().getChecksum());
        PaytmOrder Order = new PaytmOrder(paramMap);
        Service.initialize(Order, null);
        // Every callback except a response carrying STATUS sends code 5, which closes the screen.
        // That response instead goes on to server verification.
        Service.startPaymentTransaction(this, true, true, new PaytmPaymentTransactionCallback() {
            /*Call Backs*/
            @Override
            public void someUIErrorOccurred(String inErrorMessage) {
                Log.d("Main", "Error Message : " + inErrorMessage);
                // Like every other failure, it closes the screen.
                handler.sendEmptyMessage(5);
            }

            @Override
            public void onTransactionResponse(Bundle inResponse) {
                // Response bundle contains the merchant response parameters.
                String responseMessage = inResponse.getString("RESPMSG");
                // RESPMSG is toasted before the status check, so the user sees Paytm's message on
                // both branches.
                Utility.showToast(PaytmActivity.this, responseMessage);
                // Only whether STATUS is present is tested, not its value. The verify call
                // receives the merchant and order id either way.
                if (inResponse.containsKey("STATUS")) {
                    String merchantID = inResponse.getString(PaytmConstants.MID);
                    String orderID = inResponse.getString(PaytmConstants.ORDERID);
                    // Posts to the verify endpoint, which shows its own loading dialog.
                    callVerifyTransactionAPI(merchantID, orderID);
                } else {
                    Utility.showToast(PaytmActivity.this, getString(R.string.something_went_wrong));
                    handler.sendEmptyMessage(5);
                }
            }

            @Override
            public void networkNotAvailable() {
                Log.d("Main", "Network Not Available");
                Utility.showToast(PaytmActivity.this, "Network Not Available");
                handler.sendEmptyMessage(5);
            }

            @Override
            public void clientAuthenticationFailed(String inErrorMessage) {
                Log.d("Main", "Client Authentication Failed");
                Utility.showToast(PaytmActivity.this, "Client Authentication Failed");
                handler.sendEmptyMessage(5);
            }

            @Override
            public void onErrorLoadingWebPage(int iniErrorCode,
                                              String inErrorMessage, String inFailingUrl) {
                Log.d("Main", "Error Loading Webpage");
                Utility.showToast(PaytmActivity.this, "Error Loading Web Page");
                handler.sendEmptyMessage(5);

            }

            @Override
            public void onBackPressedCancelTransaction() {
                Log.d("Main", "Cancel Transaction");
                Utility.showToast(PaytmActivity.this, "Transaction Canceld");
                handler.sendEmptyMessage(5);
            }

            @Override
            public void onTransactionCancel(String inErrorMessage,
                                            Bundle inResponse) {
                Log.d("Main", "Payment Transaction Failed " + inErrorMessage);
                Toast.makeText(getBaseContext(), "Payment Transaction Failed "
                        + inErrorMessage, Toast.LENGTH_LONG).show();
                handler.sendEmptyMessage(5);

            }

        });

    }

    /**
     * Sends the merchant and order id from the Paytm response to the server. The reply body is not
     * read: any successful reply sends code 4, which opens the purchase history. A Volley error
     * sends code 2 with a mapped message.
     */
    private void callVerifyTransactionAPI(final String merchantID, final String orderID) {
        showProgressDialog(R.string.loading);
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                APIConstants.VERIFY_TRANSACTION_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        // Kept on a new thread like the other replies, though all it does is post
                        // code 4.
                        Thread networkThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    handler.sendEmptyMessage(4);
                                } catch (NullPointerException e) {
                                    message = R.string.no_internet_connection;
                                    handler.sendEmptyMessage(2);
                                    e.printStackTrace();
                                }
                            }
                        });
                        networkThread.start();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Same error mapping as the checksum request.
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
                Map<String, String> params = new HashMap<String, String>();
                params.put(APIConstants.TAG_AUTHORIZATION, "Bearer " + preferences.getString(SharedPreferencesConstants.USER_AUTH_TOKEN, ""));
                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The keys reuse the Paytm response field names held in PaytmConstants.
                params.put(PaytmConstants.MID, merchantID);
                params.put(PaytmConstants.ORDERID, orderID);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                APIConstants.TIMEOUT_IN_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }
}
