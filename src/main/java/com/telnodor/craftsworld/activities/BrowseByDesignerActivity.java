/*
 * Lists designers as tall coloured tiles fetched with a GET to the designer list URL on every
 * create and every swipe refresh. The reply is parsed with Gson on a new thread, which stores the
 * model or an error string id in fields and posts code 1 or 2 to the main-thread handler. On code
 * 1 the handler appends the designers and builds one tile each; on code 2 it shows an error
 * snackbar; on both it hides the progress dialog. Tapping a tile opens HomeActivity with that
 * designer.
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

public class BrowseByDesignerActivity extends AppCompatActivity {

    private Toolbar toolbarBrowseByDesigner;
    private LinearLayout llBrowseByDesigner;
    private SwipeRefreshLayout swipeRefreshLayoutBrowseByDesigner;
    /**
     * Entries behind the tiles, in display order; filled only by the handler and cleared by
     * refreshLayout.
     */
    private ArrayList<FilterDataModel> designers;
    /**
     * Reuses CategoryModel for the designer list; written by the parsing thread before it posts
     * code 1.
     */
    private CategoryModel designerModel;
    private ProgressDialog progressDialog;
    /**
     * String resource id for the error snackbar, set before code 2 is posted.
     */
    private int message;

    // what == 1: designers loaded, what == 2: show the error in message
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Runs for either code, closing the non-cancellable dialog opened by
            // callGetDesignersAPI.
            hideProgressDialog();
            if (msg.what == 1) {
                // Designers are appended straight from the model with no synthetic first entry;
                // getData() was already checked on the parsing thread.
                designers.addAll(designerModel.getData());
                displayAllDesigners();
            } else if (msg.what == 2) {
                Utility.showErrorSnackBar(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_INDEFINITE , android.R.string.ok);
            }
            // Returning false lets the Handler's own empty handleMessage run as well.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Mint.initAndStartSession(this.getApplication(), "YOUR_MINT_APP_KEY");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_by_designer);

        getAllWidgetReference();
        // Must run before the fetch so that the handler has a list to append to.
        initializeData();
        setupActionbar();
        // Every create starts a fetch, which opens the progress dialog at once.
        callGetDesignersAPI();
        bindWidgetsWithAnEvent();
    }

    private void getAllWidgetReference() {
        toolbarBrowseByDesigner = (Toolbar) findViewById(R.id.toolbarBrowseByDesigner);
        llBrowseByDesigner = (LinearLayout) findViewById(R.id.llBrowseByDesigner);
        swipeRefreshLayoutBrowseByDesigner = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayoutBrowseByDesigner);
    }

    private void bindWidgetsWithAnEvent() {
        swipeRefreshLayoutBrowseByDesigner.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout();
            }
        });
    }

    public void refreshLayout() {
        // The swipe spinner stops at once; the progress dialog shows the loading state instead.
        swipeRefreshLayoutBrowseByDesigner.setRefreshing(false);
        designers.clear();
        // List and views are both cleared so that the refetch does not add each designer twice.
        llBrowseByDesigner.removeAllViews();
        callGetDesignersAPI();
    }

    private void initializeData() {
        designers = new ArrayList<>();
    }

    private void setupActionbar() {
        setSupportActionBar(toolbarBrowseByDesigner);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }
    }

    private void showProgressDialog() {
        progressDialog = ProgressDialog.show(this, "", getString(R.string.loading));
        // Not cancellable, so only hideProgressDialog removes it, which the handler calls on
        // either outcome.
        progressDialog.setCancelable(false);
    }

    private void hideProgressDialog() {
        // The null check covers a call made before any dialog was created.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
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

    private void displayAllDesigners() {

        // Uses the category colour arrays, indexed by getColor(i), whose result must be a valid
        // index into both.
        int[] categoryBgColor = getResources().getIntArray(R.array.category_bg_colors);
        int[] categoryShadowColor = getResources().getIntArray(R.array.category_shadow_colors);
        for (int i = 0; i < designers.size(); i++) {
            final FilterDataModel designer = designers.get(i);

            // Inflated with no parent from the category tile layout, so its layout params are set
            // by hand.
            LinearLayout linearLayout = (LinearLayout) View.inflate(BrowseByDesignerActivity.this, R.layout.category_item_inflater, null);

            // Each tile spans the full width and is 350 pixels tall, with 10 pixels of bottom
            // padding.
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 350);

            linearLayout.setPadding(0, 0, 0, 10);
            linearLayout.setLayoutParams(lp);

            TextView tvDesignerName = (TextView) linearLayout.findViewById(R.id.tvCategoryInflaterName);
            FrameLayout flDesignerParent = (FrameLayout) linearLayout.findViewById(R.id.flCategoryParent);

            tvDesignerName.setText(designer.getName());
            flDesignerParent.setBackgroundColor(categoryBgColor[designer.getColor(i)]);
            // The glow around the name uses the shadow colour at the same index as the background.
            tvDesignerName.setShadowLayer(10, 0, 0, categoryShadowColor[designer.getColor(i)]);

            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BrowseByDesignerActivity.this, HomeActivity.class);
                    // The tapped designer goes to HomeActivity under SELECTED_DESIGNER rather than
                    // the category key.
                    intent.putExtra(Constants.SELECTED_DESIGNER, designer);
                    startActivity(intent);
                }
            });

            // Added in the order the server returned them.
            llBrowseByDesigner.addView(linearLayout);
        }
    }

    private void callGetDesignersAPI() {
        showProgressDialog();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, APIConstants.DESIGNER_LIST_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        // Volley calls onResponse on the main thread, so parsing moves to a new
                        // thread and the result returns through handler.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Absent JSON fields stay null, and malformed JSON throws
                                    // JsonSyntaxException.
                                    designerModel = new Gson().fromJson(response, new TypeToken<CategoryModel>() {
                                    }.getType());
                                    // An empty body or a reply without its list throws
                                    // NullPointerException here and is shown as the error.
                                    designerModel.getData().size();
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
                        // NoConnectionError extends NetworkError in Volley, so it is tested first
                        // to keep its own text.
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
                        // Goes through handler so that the dialog is hidden and the snackbar shown
                        // in one place.
                        handler.sendEmptyMessage(2);
                        error.printStackTrace();
                    }
                });
        // Each attempt may wait APIConstants.TIMEOUT_IN_MS, with Volley's default retry count and
        // backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(APIConstants.TIMEOUT_IN_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the shared request queue; the listeners fire after onCreate has returned.
        VolleySingleton.getInstance(BrowseByDesignerActivity.this).addToRequestQueue(stringRequest);
    }
}
