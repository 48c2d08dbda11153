/*
 * Shows a two-column grid of items fetched from a server page by page, filtered by category,
 * designer, search text and the filter id lists kept in static fields of Constants. resetData
 * empties the shared Constants.ALL_ITEMS list and requests page one, and scrolling to the last row
 * requests the page at the next-page URL of the latest response. Each reply is parsed on a worker
 * thread, which stores the result in itemModel or an error text id in message and then sends a
 * numbered message to the handler, which updates the views on the main thread. onCreate has to
 * build the widgets and the adapter before resetData, because resetData notifies the adapter.
 * Coming back from the filter, cart, login or item detail screens reloads from page one and
 * refreshes the cart count.
 */
package com.telnodor.craftsworld.activities;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.telnodor.craftsworld.models.FilterDataModel;
import com.telnodor.craftsworld.models.ItemModel;
import com.telnodor.craftsworld.singleton.VolleySingleton;
import com.telnodor.craftsworld.utilities.Utility;

import java.util.HashMap;
import java.util.Map;

public class HomeActivity extends AppCompatActivity {

    /* Widgets */
    private Toolbar toolbarHome;
    private RecyclerView rvHomeItems;
    private TextView tvHomeNoRecords;
    private ProgressBar progressLoadMoreData;
    /**
     * Shows the passed category name, or the designer name when both are passed, because the
     * designer name is set second.
     */
    private TextView tvHomeCategoryName;
    private ImageView ivHomeFilter;
    private FrameLayout flHomeCart;
    private TextView tvHomeTotalCartItems;
    private SwipeRefreshLayout swipeRefreshLayoutHome;


    /* Other Objects */
    private ProgressDialog progressDialog;
    /**
     * Holds the auth token, which is sent as the Bearer header and is checked before the cart may
     * open.
     */
    private SharedPreferences preferences;
    /**
     * Typed as LinearLayoutManager but holds the GridLayoutManager set in setGridLayoutManager;
     * the scroll listener reads the item count and the last visible position from it.
     */
    private LinearLayoutManager mLayoutManager;
    /**
     * Built over the shared Constants.ALL_ITEMS list itself, so clearing or adding to that list
     * changes what it shows once it is notified.
     */
    private ItemListAdapter adapter;
    /**
     * Set in onCreate to the most recently created activity and read through getInstance; nothing
     * in this class clears it.
     */
    public static HomeActivity instance;

    /* GSON Models */
    private ItemModel itemModel;

    /* Constant Values */
    private int selectedCategoryID;
    /**
     * True while a page-one or next-page request is in flight. It is set before each request and
     * cleared by the handler on every message, so the scroll listener cannot start a second
     * request meanwhile.
     */
    private boolean isLoading;
    /**
     * Sent as the user-id parameter; 0 when no designer was passed in.
     */
    private int selectedDesignerID;
    /**
     * String resource id of the error text, written by the network callbacks just before they send
     * message 2 and read by the handler.
     */
    private int message;
    /**
     * Search term sent as the name filter. getDataFromPreviousActivity replaces it with the intent
     * extra, which is null when the extra is absent, and a null term leaves the parameter out of
     * the request.
     */
    private String filterByName = "";
    /**
     * Kept in a field so that onOptionsItemSelected can attach it again.
     */
    private SearchView.OnQueryTextListener queryTextListener;
    /**
     * Stays null until onCreateOptionsMenu finds the search item's action view.
     */
    private SearchView searchView = null;



    /**
     * Created in a field initializer on the main thread, so the worker threads post through it to
     * the main looper. Codes used here: 2 and 3 show the error in message, 4 shows page one, 5
     * appends a further page, 6 reports an empty page one.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // Every message ends the load, whatever its outcome: the footer spinner is hidden and
            // isLoading is cleared.
            progressLoadMoreData.setVisibility(View.GONE);
            isLoading = false;
            // Only code 6 hides the grid; any other code, errors included, makes it visible.
            // Because the scroll listener also checks visibility, a hidden grid cannot start
            // paging.
            if(msg.what == 6){
                rvHomeItems.setVisibility(View.GONE);
            } else {
                rvHomeItems.setVisibility(View.VISIBLE);
            }

            if(msg.what == 2) {
                hideProgressDialog();
                // The snackbar stays until it is dismissed with its OK action.
                Utility.showErrorSnackBar(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_INDEFINITE, android.R.string.ok);
            } else if(msg.what == 3){
                hideProgressDialog();
                Utility.showErrorSnackBar(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_INDEFINITE, android.R.string.ok);
            }  else if(msg.what == 4) {
                hideProgressDialog();
                // Appends rather than replaces. resetData cleared the list before page one, so a
                // page one of 20 items leaves 20 entries and a second page of 20 makes 40.
                Constants.ALL_ITEMS.addAll(itemModel.getData().getData());
                // Hands the newest model to the adapter as well as notifying it.
                adapter.setItemData(itemModel);
                adapter.notifyDataSetChanged();
                // Hides the no-records text left over from an earlier empty result.
                tvHomeNoRecords.setVisibility(View.GONE);
            }  else if(msg.what == 5) {
                hideProgressDialog();
                // Leaves the no-records text as it is; it is already hidden, because paging only
                // starts after a non-empty page one.
                Constants.ALL_ITEMS.addAll(itemModel.getData().getData());
                adapter.setItemData(itemModel);
                adapter.notifyDataSetChanged();
            } else if(msg.what == 6) {
                hideProgressDialog();
                tvHomeNoRecords.setVisibility(View.VISIBLE);
            }

            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Starts the Mint session on the application before super.onCreate and any other setup.
        Mint.initAndStartSession(this.getApplication(), "YOUR_MINT_API_KEY");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        instance = this;
        initializeData();
        getAllWidgetReference();
        setupActionbar();
        bindWidgetsWithAnEvent();
        // Reads the category, designer and search term before the first request, whose parameters
        // use them.
        getDataFromPreviousActivity();
        setGridLayoutManager();
        // Runs only after the adapter exists, because resetData notifies it before it starts the
        // page-one request.
        resetData();
        // Shows the cart count only when a user is stored.
        displayTotalCartItems();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        // The search view is wired only once the menu exists, which is after onCreate has started
        // the first load.
        implementSearchView(menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        /*Reload items when returning from Filter, Cart, Login or Item Detail*/
        if (requestCode == Constants.FILTER_ITEMS_REQUEST_CODE || requestCode == Constants.CART_ITEMS_REQUEST_CODE || requestCode == Constants.LOGIN_SUCCESS_REQUEST_CODE
                || requestCode == Constants.ITEM_DETAIL_REQUEST_CODE) {
            // Reloads from page one because the filters, the login token or the cart may have
            // changed. resultCode is not checked, so a cancelled screen also causes a reload.
            resetData();
            displayTotalCartItems();
        }
    }

    /**
     * Finds the search action view, restores any search term passed in, and installs submit and
     * close listeners, each of which restarts loading from page one with the new term.
     */
    private void implementSearchView(Menu menu) {

        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        // When the menu has no search item, searchView stays null and no listeners are installed.
        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
            // The query listener is attached only below, so this submit does not reach
            // onQueryTextSubmit. It only restores the term already applied by the first load.
            if (filterByName != null && !filterByName.equals("")) {
                searchView.setQuery(filterByName, true);
                searchView.setIconified(false);
            }
            // Links the view to this activity's searchable configuration through SearchManager.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

            queryTextListener = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    // Handles text changes without doing anything, so typing alone never reloads;
                    // only a submit does.
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    isLoading = true;
                    // The term is stored before resetData so that getParams sends it with the
                    // page-one request.
                    filterByName = query;
                    resetData();
                    return true;
                }
            };
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {

                @Override
                public boolean onClose() {
                    isLoading = true;
                    // Closing sets the term to an empty string rather than null, so the name
                    // parameter is still sent, but empty.
                    filterByName = "";
                    resetData();
                    // Returning false lets SearchView carry out its default close handling after
                    // the reload has started.
                    return false;
                }
            });
            searchView.setOnQueryTextListener(queryTextListener);
        }
    }

    /**
     * Returns the most recently created activity, or null before any onCreate has run.
     */
    public static HomeActivity getInstance() {
        return instance;
    }

    /**
     * Method to initialize the required objects
     */
    private void initializeData() {
        // Opens the app's private preferences file, from which the auth token is read.
        preferences = getSharedPreferences(SharedPreferencesConstants.APP_PREFERENCE_NAME, MODE_PRIVATE);
        // One dialog is reused for every page-one load.
        progressDialog = new ProgressDialog(this);
    }

    /**
     * Method to reset the required values
     */
    private void resetData() {
        // Clears the shared list before fetching page 1 so the new results do not mix with the old
        // ones, and empties the grid at once. isLoading keeps the scroll listener from paging the
        // old results meanwhile.
        isLoading = true;
        Constants.ALL_ITEMS.clear();
        adapter.notifyDataSetChanged();
        callGetItemsAPI();
    }

    /**
     * Method to initialize all layout reference
     */
    private void getAllWidgetReference() {

        toolbarHome = (Toolbar) findViewById(R.id.toolbarHome);
        rvHomeItems = (RecyclerView) findViewById(R.id.rvHomeItems);
        tvHomeNoRecords = (TextView) findViewById(R.id.tvHomeNoRecords);
        progressLoadMoreData = (ProgressBar) findViewById(R.id.progressLoadMoreData);
        tvHomeCategoryName = (TextView) findViewById(R.id.tvHomeCategoryName);
        ivHomeFilter = (ImageView) findViewById(R.id.ivHomeFilter);
        flHomeCart = (FrameLayout) findViewById(R.id.flHomeCart);
        tvHomeTotalCartItems = (TextView) findViewById(R.id.tvHomeTotalCartItems);
        swipeRefreshLayoutHome = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayoutHome);
    }

    /**
     * Method to setup ActionBar
     */
    private void setupActionbar() {
        setSupportActionBar(toolbarHome);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Shows the Up arrow; onOptionsItemSelected treats it as a back press.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Method to show ProgressDialog
     */
    private void showProgressDialog() {
        progressDialog.setMessage(getString(R.string.loading));
        // Cannot be cancelled by the user, so it stays until the handler dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Method to hide ProgressDialog
     */
    private void hideProgressDialog() {
        // The isShowing check lets the handler call this for next-page and error messages too,
        // when no dialog is up.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnVal;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes through onBackPressed so that the same OK result is set.
                onBackPressed();
                returnVal = true;
                break;

            default:
                // Attaches the query listener again for any other item before the default
                // handling.
                searchView.setOnQueryTextListener(queryTextListener);
                returnVal = super.onOptionsItemSelected(item);
                break;
        }
        return returnVal;
    }

    @Override
    public void onBackPressed() {
        // Every back press reports RESULT_OK to the caller, whatever happened on this screen.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        // Refreshes the cart count each time the activity comes to the foreground.
        displayTotalCartItems();
        super.onResume();
    }

    /**
     * Method to implement all the required events on widgets
     */
    private void bindWidgetsWithAnEvent() {

        /* On Scroll Event of RecyclerView */
        rvHomeItems.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: 40 items loaded, last visible position 39, which is at least 40 - 1; if
                // current page 2 is not the last page, nothing is loading and the grid is visible,
                // the next page is requested.
                int totalItemCount = mLayoutManager.getItemCount();
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                if (lastVisibleItem >= totalItemCount - 1 && itemModel.getData().getCurrentPage() != itemModel.getData().getLastPage() && !isLoading && rvHomeItems.getVisibility() == View.VISIBLE) {
                    // Set before the request so that further scroll events during it do not start
                    // another one.
                    isLoading = true;
                    callLoadMoreItemsAPI();
                }
            }
        });

        /* On filter image click */
        ivHomeFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, FilterActivity.class);
                // The result arrives in onActivityResult under the filter request code, which
                // reloads page one.
                startActivityForResult(intent, Constants.FILTER_ITEMS_REQUEST_CODE);
                overridePendingTransition(R.anim.right_to_left_enter, R.anim.right_to_left_exit);
            }
        });

        /* On cartFrameLayout Click */
        flHomeCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A missing or empty token counts as logged out and opens the login prompt instead
                // of the cart.
                if (preferences.getString(SharedPreferencesConstants.USER_AUTH_TOKEN, "").equals("")) {
                    Utility.showNeedToLoginDialog(HomeActivity.this);
                } else {
                    Intent intent = new Intent(HomeActivity.this, CartActivty.class);
                    startActivityForResult(intent, Constants.CART_ITEMS_REQUEST_CODE);
                }
            }
        });


        swipeRefreshLayoutHome.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Stops the pull spinner at once; the progress dialog from resetData shows the
                // reload instead.
                swipeRefreshLayoutHome.setRefreshing(false);
                resetData();
            }
        });
    }

    public void displayTotalCartItems() {
        if (Constants.CURRENT_USER != null) {
            // Concatenating with "" passes a String, so setText does not take the count as a
            // string resource id.
            tvHomeTotalCartItems.setText("" + Constants.CURRENT_USER.getData().getTotalCartItems());
        }
    }

    private void getDataFromPreviousActivity() {
        FilterDataModel selectedCategory = (FilterDataModel) getIntent().getSerializableExtra(Constants.SELECTED_CATEGORY);
        FilterDataModel selectedDesigner = (FilterDataModel) getIntent().getSerializableExtra(Constants.SELECTED_DESIGNER);
        // Bundle.getString returns null when the extra is absent, which sets filterByName to null.
        filterByName = getIntent().getExtras().getString(Constants.ITEM_FILTER);

        // With no category passed, the header text is left unchanged and 0 is sent.
        if (selectedCategory != null) {
            selectedCategoryID = selectedCategory.getId();
            tvHomeCategoryName.setText(selectedCategory.getName());
        } else {
            selectedCategoryID = 0;
        }

        if (selectedDesigner != null) {
            selectedDesignerID = selectedDesigner.getId();
            tvHomeCategoryName.setText(selectedDesigner.getName());
        } else {
            selectedDesignerID = 0;
        }
    }

    /**
     * Use to set a two-column GridLayoutManager on RecyclerView.
     */
    private void setGridLayoutManager() {
        // Two columns; the scroll listener's positions count items across both columns.
        mLayoutManager = new GridLayoutManager(this, 2);
        rvHomeItems.setLayoutManager(mLayoutManager);
        adapter = new ItemListAdapter(this, Constants.ALL_ITEMS);
        rvHomeItems.setAdapter(adapter);
        SpacesItemDecoration decoration = new SpacesItemDecoration(15);
        rvHomeItems.addItemDecoration(decoration);
    }

    /**
     * Method to call Get Items API
     */
    private void callGetItemsAPI() {

        // Logs the designer id sent with this request.
        Log.d("Main", "Designer : " + selectedDesignerID);

        // The dialog blocks the screen until the handler dismisses it on any outcome.
        showProgressDialog();

        // Volley delivers both the response and the error callbacks on the main thread; the
        // response is parsed off it on a new thread.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, APIConstants.ITEMS_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {

                // Parsing on a separate thread keeps Gson off the main thread; results reach the
                // views only through the handler.
                new Thread(new Runnable() {

                    @Override
                    public void run() {

                        try {

                            Log.d("Main2", response);

                            Gson gson = new Gson();
                            // itemModel is replaced as soon as the parse returns, before the size
                            // check, so an empty result still becomes the current model.
                            itemModel = gson.fromJson(response, new TypeToken<ItemModel>() {
                            }.getType());

                            // A non-empty list sends code 4 to show the items; an empty one sends
                            // code 6, which hides the grid and shows the no-records text.
                            if (itemModel.getData().getData().size() > 0) {
                                handler.sendEmptyMessage(4);
                            } else {
                                handler.sendEmptyMessage(6);
                            }

                        } catch (NullPointerException | JsonSyntaxException e) {
                            // A reply with no data, a missing list or a body Gson cannot parse is
                            // reported with the no-internet text.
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

                // NoConnectionError is a subclass of NetworkError in Volley, so it has to be
                // tested before NetworkError to get its own text.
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
                // Goes through the handler like the success path so that the spinner and isLoading
                // are reset the same way.
                handler.sendEmptyMessage(2);
                error.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                // The token is read each time the request is sent, so a login made in the meantime
                // is picked up.
                params.put(APIConstants.TAG_AUTHORIZATION, "Bearer " + preferences.getString(SharedPreferencesConstants.USER_AUTH_TOKEN, ""));
                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();

                // The ids are sent as decimal strings, for example "0" when no category was
                // passed.
                String categoryID = String.valueOf(selectedCategoryID);
                String designerID = String.valueOf(selectedDesignerID);
                String csv;

                params.put(APIConstants.TAG_CATEGORY_ID, categoryID);
                params.put(APIConstants.TAG_USER_ID, designerID);
                // A null term leaves the parameter out; an empty term is sent as an empty value.
                if (filterByName != null) {
                    params.put(APIConstants.TAG_CATEGORY_FILTER_BY_NAME, filterByName);
                }

                /*Filter Values*/
                csv = TextUtils.join(",", Constants.FILTER_SELECTED_SELECT_AREA_IDS);
                // Each filter list is sent as comma-joined ids, for example [3, 7] becomes "3,7";
                // an empty list becomes an empty string.
                params.put(APIConstants.TAG_AREA, csv);

                csv = TextUtils.join(",", Constants.FILTER_SELECTED_MACHINE_TYPE_IDS);
                params.put(APIConstants.TAG_MACHINE_TYPE_ID, csv);

                csv = TextUtils.join(",", Constants.FILTER_SELECTED_NO_OF_NIDDLE_IDS);
                params.put(APIConstants.TAG_NO_OF_NIDDLE, csv);

                csv = TextUtils.join(",", Constants.FILTER_SELECTED_NO_OF_STITCH_IDS);
                params.put(APIConstants.TAG_NO_OF_STITCH, csv);
                return params;
            }
        };
        // Uses the app's timeout with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(APIConstants.TIMEOUT_IN_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the shared Volley queue from VolleySingleton.
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Method to call Load More Items API
     */
    private void callLoadMoreItemsAPI() {

        // A next-page load shows the footer spinner instead of the dialog; the handler hides it on
        // any outcome.
        progressLoadMoreData.setVisibility(View.VISIBLE);
        // Posts to the next-page URL from the latest response with the same filters. Each page
        // that arrives whole replaces itemModel, so the page checks in the scroll listener always
        // refer to the newest good page.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, itemModel.getData().getNextPageUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {

                new Thread(new Runnable() {

                    @Override
                    public void run() {

                        try {

                            Gson gson = new Gson();
                            ItemModel nextPage = gson.fromJson(response, new TypeToken<ItemModel>() {
                            }.getType());
                            // A reply missing its data lists throws NullPointerException here, so
                            // itemModel keeps the last good page for the scroll listener.
                            nextPage.getData().getData().size();
                            itemModel = nextPage;
                            // Code 5 appends the new page's items to the shared list and leaves
                            // the no-records text alone.
                            handler.sendEmptyMessage(5);
                        } catch (NullPointerException | JsonSyntaxException e) {
                            // On failure the loaded items stay on screen, and itemModel still
                            // holds the last good page.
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
                // Once the handler clears isLoading, the next scroll to the end retries the same
                // next-page URL, because itemModel has not changed.
                handler.sendEmptyMessage(2);
                error.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                // Same Bearer header as the page-one request, read when the request is sent.
                params.put(APIConstants.TAG_AUTHORIZATION, "Bearer " + preferences.getString(SharedPreferencesConstants.USER_AUTH_TOKEN, ""));
                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();

                // Sends the same category, designer, name and filter parameters as page one, so
                // every page uses the same filters.
                String categoryID = String.valueOf(selectedCategoryID);
                String designerID = String.valueOf(selectedDesignerID);
                String csv;

                params.put(APIConstants.TAG_CATEGORY_ID, categoryID);
                params.put(APIConstants.TAG_USER_ID, designerID);
                if (filterByName != null) {
                    params.put(APIConstants.TAG_CATEGORY_FILTER_BY_NAME, filterByName);
                }

                /*Filter Values*/
                csv = TextUtils.join(",", Constants.FILTER_SELECTED_SELECT_AREA_IDS);
                params.put(APIConstants.TAG_AREA, csv);

                csv = TextUtils.join(",", Constants.FILTER_SELECTED_MACHINE_TYPE_IDS);
                params.put(APIConstants.TAG_MACHINE_TYPE_ID, csv);

                csv = TextUtils.join(",", Constants.FILTER_SELECTED_NO_OF_NIDDLE_IDS);
                params.put(APIConstants.TAG_NO_OF_NIDDLE, csv);

                csv = TextUtils.join(",", Constants.FILTER_SELECTED_NO_OF_STITCH_IDS);
                params.put(APIConstants.TAG_NO_OF_STITCH, csv);

                return params;
            }
        };

        // Same timeout and retry policy as the page-one request.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(APIConstants.TIMEOUT_IN_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

}
