/*
 * Shows a signed-in seller's item report, fetched once with a GET to the seller item list endpoint
 * as soon as the screen is created. The request carries a bearer token read from the app's private
 * shared preferences. The reply is parsed with Gson on a worker thread into sellerReportModel,
 * which then posts a code to handler on the main thread. Handler hides the loading dialog and then
 * does one of three things: appends the items to the list shared with the RecyclerView adapter,
 * shows an error snackbar, or shows the server's message as a toast.
 */
package com.telnodor.craftsworld.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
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
import com.telnodor.craftsworld.adapters.SellerReportItemListAdapter;
import com.telnodor.craftsworld.adapters.SpacesItemDecoration;
import com.telnodor.craftsworld.constants.APIConstants;
import com.telnodor.craftsworld.constants.Constants;
import com.telnodor.craftsworld.constants.SharedPreferencesConstants;
import com.telnodor.craftsworld.models.ItemDataModel;
import com.telnodor.craftsworld.models.SellerReportModel;
import com.telnodor.craftsworld.singleton.VolleySingleton;
import com.telnodor.craftsworld.utilities.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SellerReportActivity extends AppCompatActivity {

    private Toolbar toolbarSellerReport;
    private TextView tvSellerReportNoItems;
    private RecyclerView rvSellerReportItems;
    /**
     * The adapter is given this same list instance, so new rows appear by appending here and
     * notifying the adapter; the list must exist before the adapter is built.
     */
    private ArrayList<ItemDataModel> items;
    private SellerReportItemListAdapter adapter;
    /**
     * Parsed reply, written by the worker thread before it sends code 1 and read by handler when
     * that code arrives.
     */
    private SellerReportModel sellerReportModel;
    /**
     * String resource id for the snackbar shown on code 2, set just before that code is sent.
     */
    private int message;
    /**
     * Server-supplied text shown as a toast on code 3.
     */
    private String toastMessage;
    private ProgressDialog progressDialog;
    /**
     * Read by getHeaders to attach the stored auth token.
     */
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Initializing mint bug tracking API
        Mint.initAndStartSession(this.getApplication(), "YOUR_MINT_APP_KEY");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_report);

        //Get shared preference reference
        preferences = getSharedPreferences(SharedPreferencesConstants.APP_PREFERENCE_NAME, Context.MODE_PRIVATE);

        // Setup arraylist
        items = new ArrayList<>();

        // Get all reference
        getAllWidgetReference();

        // Setup activity actionbar
        setupActionbar();

        // setup layout manager for recyclerview
        setLayoutManageForRecyclerview();

        // call seller report api
        callSellerReportAPI();
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives RESULT_OK whether the user leaves by the back key or the up arrow.
        setResult(RESULT_OK);
        super.onBackPressed();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // Routing the up arrow through onBackPressed makes it set RESULT_OK as well.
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
     * Method is used to visible recyclerview if there is any items otherwise display message
     */
    private void checkForData() {
        // Runs after a successful load: an empty list hides the RecyclerView and shows the
        // no-items text, and a non-empty list does the reverse.
        if (items.size() <= 0) {
            rvSellerReportItems.setVisibility(View.GONE);
            tvSellerReportNoItems.setVisibility(View.VISIBLE);
        } else {
            rvSellerReportItems.setVisibility(View.VISIBLE);
            tvSellerReportNoItems.setVisibility(View.GONE);
        }
    }

    /**
     * Method is used to get all widget references
     */
    private void getAllWidgetReference() {
        toolbarSellerReport = findViewById(R.id.toolbarSellerReport);
        tvSellerReportNoItems = findViewById(R.id.tvSellerReportNoItems);
        rvSellerReportItems = findViewById(R.id.rvSellerReportItems);
    }

    /**
     * Method is used to create the activity actionbar
     */
    private void setupActionbar() {
        setSupportActionBar(toolbarSellerReport);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }
    }

    /**
     * Method is used to setup layout manager of recyclerview
     */
    private void setLayoutManageForRecyclerview() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        rvSellerReportItems.setLayoutManager(mLayoutManager);
        // The adapter wraps the shared items list, which is still empty at this point.
        adapter = new SellerReportItemListAdapter(this, items);
        rvSellerReportItems.setAdapter(adapter);
        SpacesItemDecoration decoration = new SpacesItemDecoration(10);
        rvSellerReportItems.addItemDecoration(decoration);
    }

    /**
     * Method is used to show the progress bar while loading data
     */
    private void showProgressDialog() {
        progressDialog = ProgressDialog.show(this, "", getString(R.string.loading));
        progressDialog.setCancelable(false);
    }

    /**
     * Method is used to hide the progress bar when loading is completed
     */
    private void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Method is used to call seller report API
     */
    private void callSellerReportAPI() {
        showProgressDialog();
        // A GET with no body; only getHeaders is overridden. Volley calls both listeners on the
        // main thread.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, APIConstants.SELLER_ITEM_LIST_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Gson maps the whole body onto SellerReportModel, and
                                    // getResponse().getStatus() then decides between code 1 and
                                    // code 3.
                                    sellerReportModel = new Gson().fromJson(response, new TypeToken<SellerReportModel>() {
                                    }.getType());
                                    if (sellerReportModel.getResponse().getStatus().equals(Constants.RESPONSE_SUCCESS)) {
                                        handler.sendEmptyMessage(1);
                                    } else {
                                        toastMessage = sellerReportModel.getResponse().getMessage();
                                        handler.sendEmptyMessage(3);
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
                // NoConnectionError is tested before its Volley superclass NetworkError so it
                // keeps its own text; network errors, parse errors and any other error share the
                // generic text.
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
                // The header value is "Bearer " followed by the stored token; a stored token "abc"
                // gives "Bearer abc".
                params.put(APIConstants.TAG_AUTHORIZATION, "Bearer " + preferences.getString(SharedPreferencesConstants.USER_AUTH_TOKEN, ""));
                return params;
            }
        };
        // Uses APIConstants.TIMEOUT_IN_MS as the initial timeout, with Volley's default retry
        // count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(APIConstants.TIMEOUT_IN_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(SellerReportActivity.this).addToRequestQueue(stringRequest);
    }

    /**
     * Handler used to update the UI with the result from the background thread
     */
    private Handler handler = new Handler(new Handler.Callback() {
        // Bound to the main looper through field initialization, so list and view updates run on
        // the UI thread. Codes: 1 means success, 2 means an error snackbar, 3 means a server
        // message toast.
        @Override
        public boolean handleMessage(Message msg) {
            hideProgressDialog();
            if (msg.what == 1) {
                // Items are appended rather than replaced; the API is called only once, from
                // onCreate, so the list starts empty and ends up holding exactly the returned
                // data.
                items.addAll(sellerReportModel.getData());
                adapter.notifyDataSetChanged();
                checkForData();
            } else if (msg.what == 2) {
                // An indefinite snackbar stays until the user taps OK.
                Utility.showErrorSnackBar(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_INDEFINITE, android.R.string.ok);
            } else if (msg.what == 3) {
                Utility.showToast(SellerReportActivity.this, toastMessage);
            }
            return false;
        }
    });
}
