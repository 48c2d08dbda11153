/*
 * Shows the signed-in user's purchase history as a two-column grid and loads more pages as the
 * user scrolls to the end. onCreate wires the views, clears the static item list
 * Constants.ALL_ITEMS that backs the adapter, and sends an authorised GET for the first page.
 * Later pages are fetched from the next-page URL held in the last parsed itemModel. Each Volley
 * response is parsed with Gson on a new background thread, which stores its results in fields
 * (itemModel, message, toastMessage) and posts a numeric code to the handler, which is the only
 * part that updates the views. The isLoading flag stops scrolling from starting another page
 * request until the handler next runs.
 */
package com.telnodor.craftsworld.activities;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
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
import com.telnodor.craftsworld.adapters.ItemListAdapter;
import com.telnodor.craftsworld.adapters.SpacesItemDecoration;
import com.telnodor.craftsworld.constants.APIConstants;
import com.telnodor.craftsworld.constants.Constants;
import com.telnodor.craftsworld.constants.SharedPreferencesConstants;
import com.telnodor.craftsworld.models.ItemModel;
import com.telnodor.craftsworld.singleton.VolleySingleton;
import com.telnodor.craftsworld.utilities.Utility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen state lives in fields because background parsing threads write results that the handler
 * and the scroll listener later read.
 */
public class PurchaseHistoryActivity extends AppCompatActivity {
    private Toolbar toolbarPurchaseHistory;
    private RecyclerView rvPurchasedItems;
    private ProgressDialog progressDialog;
    /**
     * Last successfully parsed page. Its current page, last page and next-page URL drive paging,
     * and a failed page request leaves it unchanged.
     */
    private ItemModel itemModel;
    private LinearLayoutManager mLayoutManager;
    private ItemListAdapter adapter;
    private TextView tvPurchaseHistoryNoRecords;
    /**
     * Set by the scroll listener before a page request and cleared by the handler on any result
     * code.
     */
    private boolean isLoading;
    private SharedPreferences preferences;
    /**
     * String resource id for the error snackbar. It is set just before code 2 is posted.
     */
    private int message;
    /**
     * Server-supplied text for the toast shown on code 3.
     */
    private String toastMessage;
    private ProgressBar progressLoadMoreData;

    // Results of the background parsing are delivered here on the main thread.
    private Handler handler = new Handler(new Handler.Callback() {

        // Result codes: 1 first page has items, 2 error snackbar, 3 server refusal toast, 4 first
        // page is empty, 5 another page arrived. Every code first resets loading state and both
        // progress indicators.
        public boolean handleMessage(Message msg) {
            // Cleared first so the next scroll to the end can request a page, whatever the outcome
            // was.
            isLoading = false;
            progressLoadMoreData.setVisibility(View.GONE);
            hideProgressDialog();
            if (msg.what == 1) {
                tvPurchaseHistoryNoRecords.setVisibility(View.GONE);
                rvPurchasedItems.setVisibility(View.VISIBLE);
                // The adapter was built on this same list instance, so appending here and
                // notifying is enough to show the rows.
                Constants.ALL_ITEMS.addAll(itemModel.getData().getData());
                adapter.notifyDataSetChanged();
                // Keeps the shared current user's cart count in step with the count sent alongside
                // the history.
                Constants.CURRENT_USER.getData().setTotalCartItems(itemModel.getData().getCartItems());
                adapter.setItemData(itemModel);
            } else if (msg.what == 2) {
                // Indefinite snackbar with an OK action, using the resource id in message.
                Utility.showErrorSnackBar(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_INDEFINITE, android.R.string.ok);
            } else if (msg.what == 3) {
                Utility.showToast(PurchaseHistoryActivity.this, toastMessage);
            } else if (msg.what == 4) {
                // Empty first page: the placeholder replaces the grid. Because the grid is then
                // hidden, the scroll listener never asks for more pages.
                tvPurchaseHistoryNoRecords.setVisibility(View.VISIBLE);
                rvPurchasedItems.setVisibility(View.GONE);
            } else if (msg.what == 5) {
                // Later pages are appended to the items already shown rather than replacing them.
                Constants.ALL_ITEMS.addAll(itemModel.getData().getData());
                adapter.setItemData(itemModel);
                adapter.notifyDataSetChanged();
            }

            // Returning false lets the Handler also run its own handleMessage, which is the
            // default no-op here.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Starts the crash-reporting session before the activity's own setup.
        Mint.initAndStartSession(this.getApplication(), "YOUR_MINT_API_KEY");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_history);
        // Order matters: views must be found before the toolbar and grid are set up, and the
        // adapter must exist before any response reaches the handler.
        getAllWidgetReference();
        setupActionbar();
        initializeData();
        setGridLayoutManager();
        callPurchaseHistoryAPI();
        bindWidgetsWithAnEvent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // The list is static and outlives this activity, so it is emptied before leaving.
        Constants.ALL_ITEMS.clear();
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // If this activity is the only one in the top task, plain back would leave the app, so
        // MainActivity is opened and this screen finished instead.
        List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(10);
        if (taskList.get(0).numActivities == 1 &&
                taskList.get(0).topActivity.getClassName().equals(this.getClass().getName())) {
            Intent intent = new Intent(PurchaseHistoryActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    private void getAllWidgetReference() {
        toolbarPurchaseHistory = (Toolbar) findViewById(R.id.toolbarPurchaseHistory);
        rvPurchasedItems = (RecyclerView) findViewById(R.id.rvPurchasedItems);
        tvPurchaseHistoryNoRecords = (TextView) findViewById(R.id.tvPurchaseHistoryNoRecords);
        progressLoadMoreData = (ProgressBar) findViewById(R.id.progressLoadMoreData);
    }

    private void bindWidgetsWithAnEvent() {
        rvPurchasedItems.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: with 10 items, the last visible position is 9, and 9 >= 10 - 1 holds.
                // If currentPage is 1 and lastPage is 3, the next page is requested. When
                // currentPage equals lastPage, nothing is requested.
                final int totalItemCount = mLayoutManager.getItemCount();
                final int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                if (lastVisibleItem >= totalItemCount - 1 && itemModel.getData().getCurrentPage() != itemModel.getData().getLastPage()) {
                    // The visibility check skips loading while the empty-state placeholder is
                    // shown in place of the grid.
                    if (!isLoading && rvPurchasedItems.getVisibility() == View.VISIBLE) {
                        isLoading = true;
                        callLoadMoreItemsAPI();
                    }
                }
            }
        });
    }

    private void setupActionbar() {
        setSupportActionBar(toolbarPurchaseHistory);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }
    }

    private void initializeData() {
        preferences = getSharedPreferences(SharedPreferencesConstants.APP_PREFERENCE_NAME, MODE_PRIVATE);
        Constants.ALL_ITEMS.clear();
    }

    private void setGridLayoutManager() {
        // Two columns. GridLayoutManager extends LinearLayoutManager, which gives the scroll
        // listener findLastVisibleItemPosition.
        mLayoutManager = new GridLayoutManager(this, 2);
        rvPurchasedItems.setLayoutManager(mLayoutManager);
        // The adapter shares the static list that the handler appends to.
        adapter = new ItemListAdapter(this, Constants.ALL_ITEMS);
        rvPurchasedItems.setAdapter(adapter);
        SpacesItemDecoration decoration = new SpacesItemDecoration(15);
        rvPurchasedItems.addItemDecoration(decoration);
    }

    private void showProgressDialog() {
        // A non-cancelable dialog blocks the screen until the handler dismisses it on the first
        // result.
        progressDialog = ProgressDialog.show(this, "", getString(R.string.loading));
        progressDialog.setCancelable(false);
    }

    private void hideProgressDialog() {
        // hideProgressDialog runs for every result code, including page loads that never showed
        // the dialog, so it checks the dialog exists and is still showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void callPurchaseHistoryAPI() {
        showProgressDialog();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, APIConstants.PURCHASE_ITEMS_HISTORY_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        // Gson parsing runs off the main thread. Results go back only through
                        // handler messages, so views are touched on the main thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    itemModel = new Gson().fromJson(response, new TypeToken<ItemModel>() {
                                    }.getType());
                                    if (itemModel.getResponse().getStatus().equals(Constants.RESPONSE_SUCCESS)) {
                                        // A successful status with a non-empty list posts code 1.
                                        // An empty list posts code 4, which shows the placeholder.
                                        if (itemModel.getData().getData().size() > 0) {
                                            handler.sendEmptyMessage(1);
                                        } else {
                                            handler.sendEmptyMessage(4);
                                        }
                                    } else {
                                        // A non-success status carries the server's message, which
                                        // is shown as a toast.
                                        toastMessage = itemModel.getResponse().getMessage();
                                        handler.sendEmptyMessage(3);
                                    }
                                } catch (NullPointerException | JsonSyntaxException exception) {
                                    message = R.string.no_internet_connection;
                                    handler.sendEmptyMessage(2);
                                    exception.printStackTrace();
                                }
                            }
                        }).start();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // NoConnectionError is a subclass of NetworkError in Volley, so it must be tested
                // before NetworkError or it would get the generic message.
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
                // Errors go through the handler too, so the dialog and isLoading are reset in the
                // same place as for successes.
                handler.sendEmptyMessage(2);
                error.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The auth token is read from preferences each time Volley builds the request
                // headers.
                params.put(APIConstants.TAG_AUTHORIZATION, "Bearer " + preferences.getString(SharedPreferencesConstants.USER_AUTH_TOKEN, ""));
                return params;
            }
        };
        // Uses the app's timeout together with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(APIConstants.TIMEOUT_IN_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    private void callLoadMoreItemsAPI() {
        // A small footer spinner is used here instead of the blocking dialog, so the items already
        // shown stay usable.
        progressLoadMoreData.setVisibility(View.VISIBLE);
        // The URL comes from the most recently loaded page, so each request fetches the page after
        // the one last shown.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, itemModel.getData().getNextPageUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // A refused page shows the server's message and leaves
                                    // itemModel on the last page shown, so a later scroll asks
                                    // for the same next page again.
                                    ItemModel page = new Gson().fromJson(response, new TypeToken<ItemModel>() {
                                    }.getType());
                                    if (page.getResponse().getStatus().equals(Constants.RESPONSE_SUCCESS)) {
                                        // Only a successful page replaces itemModel, which moves
                                        // the current page and next URL forward for the next
                                        // scroll.
                                        itemModel = page;
                                        handler.sendEmptyMessage(5);
                                    } else {
                                        toastMessage = page.getResponse().getMessage();
                                        handler.sendEmptyMessage(3);
                                    }
                                } catch (NullPointerException | JsonSyntaxException exception) {
                                    message = R.string.no_internet_connection;
                                    handler.sendEmptyMessage(2);
                                    exception.printStackTrace();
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
                // Network errors also reach the handler, which clears isLoading, so scrolling to
                // the end again retries the same URL.
                handler.sendEmptyMessage(2);
                error.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Same bearer header as the first request. Without it, each page request would go
                // out unauthenticated.
                params.put(APIConstants.TAG_AUTHORIZATION, "Bearer " + preferences.getString(SharedPreferencesConstants.USER_AUTH_TOKEN, ""));
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(APIConstants.TIMEOUT_IN_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }
}
