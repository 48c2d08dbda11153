/*
 * Lists item categories as tall coloured tiles, taking them from a CategoryModel passed in the
 * intent under "CATEGORIES" or else from a GET to the category URL. The network reply is parsed
 * with Gson on a new thread, which stores the model or an error string id in fields and then posts
 * code 1 or 2 to the main-thread handler. The handler hides the progress dialog and either builds
 * the tiles or shows an error snackbar. A synthetic "All Categories" entry with id 0 always goes
 * first. Tapping a tile opens HomeActivity with that entry, and swiping clears everything and
 * fetches again.
 */
package com.telnodor.craftsworld.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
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
import com.telnodor.craftsworld.models.CategoryModel;
import com.telnodor.craftsworld.models.FilterDataModel;
import com.telnodor.craftsworld.singleton.VolleySingleton;
import com.telnodor.craftsworld.utilities.Utility;

import java.util.ArrayList;

public class BrowseByCategoryActivity extends AppCompatActivity {

    private Toolbar toolbarBrowseByCategory;
    private LinearLayout llBrowseByCategory;
    private SwipeRefreshLayout swipeRefreshLayoutBrowseByCategory;
    /**
     * Entries behind the tiles, in display order; refreshLayout clears it before each refetch.
     */
    private ArrayList<FilterDataModel> categories;
    /**
     * Set from the intent or by the parsing thread; the handler reads it only after that thread
     * has posted code 1.
     */
    private CategoryModel categoryModel;
    private ProgressDialog progressDialog;
    /**
     * String resource id for the error snackbar, written before code 2 is posted so the handler
     * shows the matching text.
     */
    private int message;

    // what == 1: categories loaded, what == 2: show the error in message
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Runs for either code, closing the non-cancellable dialog that callCategoryAPI
            // opened.
            hideProgressDialog();
            if (msg.what == 1) {
                addAndDisplayAllCategories();
            } else if (msg.what == 2) {
                Utility.showErrorSnackBar(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_INDEFINITE , android.R.string.ok);
            }
            // Returning false lets the Handler also run its own handleMessage, which is the empty
            // default here.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Mint.initAndStartSession(this.getApplication(), "YOUR_MINT_APP_KEY");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_by_category);

        // Created before getDataFromPreviousActivity, which may fill it at once when categories
        // came with the intent.
        categories = new ArrayList<FilterDataModel>();
        getAllWidgetReference();
        // Runs after the widget lookup because both of its paths add tiles to llBrowseByCategory
        // or open a dialog.
        getDataFromPreviousActivity();
        setupActionbar();
        bindWidgetsWithAnEvent();
    }

    private void getAllWidgetReference() {
        toolbarBrowseByCategory = (Toolbar) findViewById(R.id.toolbarBrowseByCategory);
        llBrowseByCategory = (LinearLayout) findViewById(R.id.llBrowseByCategory);
        swipeRefreshLayoutBrowseByCategory = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayoutBrowseByCategory);
    }

    private void bindWidgetsWithAnEvent() {
        swipeRefreshLayoutBrowseByCategory.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout();
            }
        });
    }

    private void setupActionbar() {
        setSupportActionBar(toolbarBrowseByCategory);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing for a pending request goes with the screen.
        hideProgressDialog();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getDataFromPreviousActivity() {
        // A missing extra yields null, so the list is then fetched from the server instead.
        categoryModel = (CategoryModel) getIntent().getSerializableExtra("CATEGORIES");
        if (categoryModel == null) {
            callCategoryAPI();
        } else {
            addAndDisplayAllCategories();
        }
    }

    private void addAndDisplayAllCategories() {
        // The synthetic entry with id 0 stands for every category; with three categories from the
        // server, four tiles are built.
        FilterDataModel filterDataModel = new FilterDataModel();
        filterDataModel.setId(0);
        filterDataModel.setName("All Categories");
        categories.add(filterDataModel);

        // Appends rather than replaces, so the list is expected to be empty here, as on create or
        // after refreshLayout; only the fetch path has checked getData() for null.
        categories.addAll(categoryModel.getData());
        displayAllCategory();
    }

    public void refreshLayout() {
        // The swipe spinner stops at once; the progress dialog opened by callCategoryAPI shows the
        // loading state.
        swipeRefreshLayoutBrowseByCategory.setRefreshing(false);
        categories.clear();
        // List and views are both cleared so that the refetch does not add a second copy of each
        // tile.
        llBrowseByCategory.removeAllViews();
        callCategoryAPI();
    }

    private void displayAllCategory() {
        // Both colour arrays are read once per build and indexed by getColor(i), whose result must
        // be a valid index into each.
        int[] categoryBgColor = getResources().getIntArray(R.array.category_bg_colors);
        int[] categoryShadowColor = getResources().getIntArray(R.array.category_shadow_colors);
        for (int i = 0; i < categories.size(); i++) {
            final FilterDataModel category = categories.get(i);

            // Inflated with no parent, so its layout params are set by hand below.
            LinearLayout linearLayout = (LinearLayout) View.inflate(this, R.layout.category_item_inflater, null);

            // Each tile spans the full width and is 350 pixels tall, with 10 pixels of bottom
            // padding.
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 350);

            linearLayout.setPadding(0, 0, 0, 10);
            linearLayout.setLayoutParams(lp);

            TextView tvCategoryName = (TextView) linearLayout.findViewById(R.id.tvCategoryInflaterName);
            FrameLayout flCategoryParent = (FrameLayout) linearLayout.findViewById(R.id.flCategoryParent);

            tvCategoryName.setText(category.getName());
            flCategoryParent.setBackgroundColor(categoryBgColor[category.getColor(i)]);
            // A radius of 10 with no offset draws a glow around the text, in the shadow colour at
            // the same index as the background.
            tvCategoryName.setShadowLayer(10, 0, 0, categoryShadowColor[category.getColor(i)]);

            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BrowseByCategoryActivity.this, HomeActivity.class);
                    // The tapped entry goes to HomeActivity; the "All Categories" tile sends the
                    // entry with id 0.
                    intent.putExtra(Constants.SELECTED_CATEGORY, category);
                    startActivity(intent);
                }
            });

            // Added in list order, so the synthetic entry is the top tile.
            llBrowseByCategory.addView(linearLayout);
        }
    }

    private void showProgressDialog() {
        progressDialog = ProgressDialog.show(this, "", getString(R.string.loading));
        // Not cancellable, so only hideProgressDialog removes it, called by the handler on either
        // outcome and by onDestroy.
        progressDialog.setCancelable(false);
    }

    private void hideProgressDialog() {
        // The null check covers onDestroy when no request was ever made.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void callCategoryAPI() {
        showProgressDialog();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, APIConstants.ITEM_CATEGORY_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        // Volley calls onResponse on the main thread, so Gson parsing moves to a
                        // new thread and the result comes back through handler.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // JSON fields that are absent stay null in the model, and
                                    // malformed JSON throws JsonSyntaxException.
                                    categoryModel = new Gson().fromJson(response, new TypeToken<CategoryModel>() {
                                    }.getType());
                                    // An empty body or a reply without its list throws
                                    // NullPointerException here and is shown as the error.
                                    categoryModel.getData().size();
                                    handler.sendEmptyMessage(1);
                                } catch (NullPointerException | JsonSyntaxException e) {
                                    // Both a parse failure and a missing list are reported with
                                    // the no_internet_connection text.
                                    message = R.string.no_internet_connection;
                                    handler.sendEmptyMessage(2);
                                    e.printStackTrace();
                                }
                            }
                        }).start();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // In Volley NoConnectionError extends NetworkError, so it must be tested
                        // before NetworkError or it would get the generic text.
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
                        // This listener already runs on the main thread; it still goes through
                        // handler so that the dialog is hidden in one place.
                        handler.sendEmptyMessage(2);
                        error.printStackTrace();
                    }
                });
        // Each attempt may wait APIConstants.TIMEOUT_IN_MS; Volley's default retry count and
        // backoff multiplier are kept.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(APIConstants.TIMEOUT_IN_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the shared request queue; the listeners above fire later, after this method
        // has returned.
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }
}
