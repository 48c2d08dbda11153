/*
 * Builds the home screen from server data: a sideways list of latest items, a sideways list of
 * special items, a banner made of HTML text and an image, and a column of category tiles. The
 * three requests run one after another: refreshLayout starts the latest-items request, handler
 * code 1 starts the special-items request, code 5 starts the categories request, and code 4 builds
 * the tiles and the banner. Each Volley reply is parsed with Gson on a new thread, stored in a
 * model field and announced to the handler by a code, so views change only in handleMessage. Any
 * failure sends code 2, which shows an indefinite snackbar with the text in the message field and
 * ends the chain at that step. A progress dialog is shown before each request and dismissed only
 * when the chain ends.
 */
package com.telnodor.craftsworld.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.splunk.mint.Mint;
import com.telnodor.craftsworld.R;
import com.telnodor.craftsworld.activities.BrowseByCategoryActivity;
import com.telnodor.craftsworld.activities.HomeActivity;
import com.telnodor.craftsworld.adapters.ItemListAdapter;
import com.telnodor.craftsworld.adapters.SpacesItemDecoration;
import com.telnodor.craftsworld.adapters.SpecialItemListAdapter;
import com.telnodor.craftsworld.constants.APIConstants;
import com.telnodor.craftsworld.constants.Constants;
import com.telnodor.craftsworld.constants.SharedPreferencesConstants;
import com.telnodor.craftsworld.models.CategoryModel;
import com.telnodor.craftsworld.models.FilterDataModel;
import com.telnodor.craftsworld.models.ItemDataModel;
import com.telnodor.craftsworld.models.ItemModel;
import com.telnodor.craftsworld.singleton.VolleySingleton;
import com.telnodor.craftsworld.utilities.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Fragment whose views, lists and adapters are set up once in onCreateView and refilled from the
 * server each time onResume runs. The holding activity can also call refreshLayout and
 * showBrowseByCategory directly, since both are public.
 */
public class FragmentHome extends Fragment {

    /**
     * View references are assigned only in getAllWidgetReference, so nothing may use them before
     * onCreateView has run.
     */
    private LinearLayout llAdvetiseImageParent;
    private WebView webviewHomeNews;
    private ImageView ivHomeNewsImage;
    private RecyclerView rvHomeLatestTrendz;
    private LinearLayout llCategoryItems;
    private SwipeRefreshLayout swipeRefreshLayoutMain;
    private RecyclerView rvHomeSpecialItems;
    private TextView tvHomeSpecialItemsNoRecords;
    private Button btnHomeMostDownloaded;

    /**
     * Last categories reply that passed the parse check. It is written on a parsing thread before
     * code 4 is sent and read on the handler's thread by the tiles, the banner, the banner click
     * and showBrowseByCategory.
     */
    private CategoryModel categoryModel;
    /**
     * Holds an All Categories entry with id 0 first, then the fetched categories. It is refilled
     * by addCategories on each categories reply.
     */
    private ArrayList<FilterDataModel> categories;
    /**
     * The same list object is handed to ItemListAdapter, so it is only cleared and refilled, never
     * replaced, and the adapter must be notified after each change.
     */
    private ArrayList<ItemDataModel> latestTrendzItems;
    private ArrayList<ItemDataModel> specialCollectionItems;
    private ItemListAdapter adapter;
    private SpecialItemListAdapter specialCollectionAdapter;
    /**
     * Each request writes its own model field and sends its own code, so the handler reads the
     * reply that belongs to that code.
     */
    private ItemModel itemModel;
    private ItemModel specialItemModel;

    private Activity activity;
    /**
     * Created once in initializeData and reused by every request, so show and hide act on one
     * dialog.
     */
    private ProgressDialog progressDialog;
    private SharedPreferences preferences;

    /**
     * String resource id written by whichever listener or parser fails just before it sends code
     * 2. The handler reads it for the snackbar.
     */
    private int message;

    /**
     * Constructor
     */
    public FragmentHome() {
    }

    /**
     * Handler to handle background task
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Codes 1 and 5 start the next request, which shows the dialog again, so it stays up
            // between steps. Codes 2, 3 and 4 end the chain and dismiss it.
            if (msg.what != 1 && msg.what != 5)
                hideProgressDialog();

            // Code 1 means the latest items were parsed. If the reply holds no items, the list
            // keeps what refreshLayout left, which is empty after a refresh, and the special-items
            // request still runs.
            if (msg.what == 1) {
                // When Latest trendz API success
                if (itemModel.getData().getData() != null && itemModel.getData().getData().size() > 0) {
                    // itemModel holds only the latest items and specialItemModel the special
                    // ones, so two loads in flight (a return from a child screen refreshes from
                    // onActivityResult and onResume) never show one section's result in the other.
                    latestTrendzItems.clear();
                    latestTrendzItems.addAll(itemModel.getData().getData());

                    // This stores the same list object, not a copy. Later clear and addAll calls
                    // on latestTrendzItems are seen through Constants.ALL_ITEMS, and refreshLayout
                    // clearing ALL_ITEMS empties this list too.
                    Constants.ALL_ITEMS = latestTrendzItems;

                    // The adapter already holds latestTrendzItems from setRecyclerViewAdapter. The
                    // model is passed in as well, and the notify call redraws the rows.
                    adapter.setItemData(itemModel);
                    adapter.notifyDataSetChanged();
                }

                // The next request starts only after the latest items are on screen. A failure of
                // the latest-items request therefore also skips the special items and the
                // categories.
                callGetSpecialItemsAPI();

            } else if (msg.what == 2) {
                // Code 2. The message field was set before the code was sent, so it holds a string
                // resource id. The snackbar stays until the user taps OK.
                Utility.showErrorSnackBar(activity.getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_INDEFINITE, android.R.string.ok);

            } else if (msg.what == 3) {

                Utility.showErrorSnackBar(activity.getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_INDEFINITE, android.R.string.ok);

            } else if (msg.what == 4) {
                // Code 4 means the categories were parsed. The tiles are rebuilt first, then the
                // banner reads the extras of the same model.
                addCategories();
                displayAdvertisement();
            } else if (msg.what == 5) {
                // When Special items API success
                if (specialItemModel.getData().getData() != null && specialItemModel.getData().getData().size() > 0) {
                    tvHomeSpecialItemsNoRecords.setVisibility(View.GONE);
                    specialCollectionItems.clear();
                    specialCollectionItems.addAll(specialItemModel.getData().getData());
                    specialCollectionAdapter.setItemData(specialItemModel);
                    specialCollectionAdapter.notifyDataSetChanged();

                } else {
                    // An empty reply shows the no-records text instead. The list stays as
                    // refreshLayout cleared it, so no old special items remain after a refresh.
                    tvHomeSpecialItemsNoRecords.setVisibility(View.VISIBLE);

                }

                // Categories load last. A failure here leaves both item lists on screen but no
                // tiles and an unchanged banner.
                callCategoryAPI();
            }
            // Returning false lets Handler.handleMessage run as well. That method does nothing
            // here because the Handler is not subclassed.
            return false;
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Starts a Mint session with the application object each time the view is created.
        Mint.initAndStartSession(getActivity().getApplication(), "YOUR_MINT_API_KEY");
        View view = inflater.inflate(R.layout.fragment_category, container, false);
        // The order matters. activity must be set before the helpers, which all use it.
        // initializeData creates the lists before the adapters take them, and the adapters must
        // exist before onResume's refresh notifies them.
        activity = getActivity();
        getAllWidgetReference(view);
        initializeData();
        setRecyclerViewAdapter();
        setRecyclerViewAdapterForSpecialCollections();
        bindWidgetsWithAnEvent();

        return view;
    }

    /**
     * Method to get all widget reference
     *
     * @param view
     */
    private void getAllWidgetReference(View view) {
        ivHomeNewsImage = (ImageView) view.findViewById(R.id.ivHomeNewsImage);
        rvHomeLatestTrendz = (RecyclerView) view.findViewById(R.id.rvHomeLatestTrendz);
        llCategoryItems = (LinearLayout) view.findViewById(R.id.llCategoryItems);
        llAdvetiseImageParent = (LinearLayout) view.findViewById(R.id.llAdvetiseImageParent);
        webviewHomeNews = (WebView) view.findViewById(R.id.webviewHomeNews);
        swipeRefreshLayoutMain = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayoutMain);
        rvHomeSpecialItems = (RecyclerView) view.findViewById(R.id.rvHomeSpecialItems);
        tvHomeSpecialItemsNoRecords = (TextView) view.findViewById(R.id.tvHomeSpecialItemsNoRecords);
        btnHomeMostDownloaded = (Button) view.findViewById(R.id.btnHomeMostDownloaded);
    }

    /**
     * Method to bind widgets with an event
     */
    private void bindWidgetsWithAnEvent() {

        // The banner image opens HomeActivity only when the stored categories extras carry a
        // non-empty URL. That URL is passed as the item filter, with a category built here with id
        // 0. The fragment's own startActivityForResult routes the result back to this fragment.
        ivHomeNewsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (categoryModel.getExtras().getUrl() != null && !categoryModel.getExtras().getUrl().equals("")) {
                    FilterDataModel category = new FilterDataModel();
                    category.setId(0);
                    category.setName("All Categories");
                    Intent intent = new Intent(activity, HomeActivity.class);
                    intent.putExtra(Constants.SELECTED_CATEGORY, category);
                    intent.putExtra(Constants.ITEM_FILTER, categoryModel.getExtras().getUrl());
                    startActivityForResult(intent, Constants.HOME_ACTIVITY_REQUEST_CODE);
                }
            }
        });

        // Opens the same screen with a category built here with id -3 and no filter extra.
        btnHomeMostDownloaded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilterDataModel category = new FilterDataModel();
                category.setId(-3);
                category.setName("Most Downloaded");
                Intent intent = new Intent(activity, HomeActivity.class);
                intent.putExtra(Constants.SELECTED_CATEGORY, category);
                startActivityForResult(intent, Constants.HOME_ACTIVITY_REQUEST_CODE);
            }
        });

        // Pull-to-refresh reruns the whole three-request chain.
        swipeRefreshLayoutMain.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout();
            }
        });
    }

    /**
     * Empties the lists, the shared item list and the category views at once. The result handlers
     * empty their section again before filling it, so two refreshes in flight (MainActivity's
     * onActivityResult, then onResume) do not duplicate them.
     */
    public void refreshLayout() {
        // The swipe spinner stops at once. Progress is shown instead by the dialog that the first
        // request opens.
        swipeRefreshLayoutMain.setRefreshing(false);

        categories.clear();
        latestTrendzItems.clear();
        specialCollectionItems.clear();
        // Both adapters hold these same list objects, so they are notified right after the clear
        // to drop the old rows.
        adapter.notifyDataSetChanged();
        specialCollectionAdapter.notifyDataSetChanged();
        Constants.ALL_ITEMS.clear();
        llCategoryItems.removeAllViews();
        // Only the first request starts here. The special items and the categories follow from
        // handler codes 1 and 5.
        callGetLatestTrendzItemsAPI();
    }

    /**
     * Method to initialize all object
     */
    private void initializeData() {
        // These preferences are read in each items request's getHeaders for the auth token.
        preferences = activity.getSharedPreferences(SharedPreferencesConstants.APP_PREFERENCE_NAME, Context.MODE_PRIVATE);
        progressDialog = new ProgressDialog(activity);

        // The lists are created once. The adapters keep references to them, so later code only
        // clears and refills them.
        categories = new ArrayList<>();
        latestTrendzItems = new ArrayList<>();
        specialCollectionItems = new ArrayList<>();
    }

    /**
     * Method to set the Latest Trendz list adapter
     */
    private void setRecyclerViewAdapter() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
        rvHomeLatestTrendz.setLayoutManager(mLayoutManager);

        adapter = new ItemListAdapter(activity, latestTrendzItems);
        rvHomeLatestTrendz.setAdapter(adapter);

        SpacesItemDecoration decoration = new SpacesItemDecoration(10);
        rvHomeLatestTrendz.addItemDecoration(decoration);

        // The vertical manager set above is replaced here by a horizontal one, so the latest items
        // scroll sideways.
        rvHomeLatestTrendz.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
    }

    /**
     * Method to set the Special Collection list adapter
     */
    private void setRecyclerViewAdapterForSpecialCollections() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
        rvHomeSpecialItems.setLayoutManager(mLayoutManager);

        // The adapter takes specialCollectionItems itself, so the handler's clear and addAll on
        // that list show up after notify.
        specialCollectionAdapter = new SpecialItemListAdapter(activity, specialCollectionItems);
        rvHomeSpecialItems.setAdapter(specialCollectionAdapter);

        SpacesItemDecoration decoration = new SpacesItemDecoration(10);
        rvHomeSpecialItems.addItemDecoration(decoration);

        // The horizontal manager replaces the vertical one set above, so the special items also
        // scroll sideways.
        rvHomeSpecialItems.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));

    }

    /**
     * Rebuilds everything on each call. It clears the list and the tile views so that repeated
     * replies don't stack tiles, puts an All Categories entry with id 0 first, then appends the
     * reply's categories in server order. For example, a reply with 4 categories gives 5 tiles.
     * getData() is non-null here because the parser rejected any reply whose list was null.
     */
    private void addCategories() {
        categories.clear();
        llCategoryItems.removeAllViews();
        FilterDataModel filterDataModel = new FilterDataModel();
        filterDataModel.setId(0);
        filterDataModel.setName("All Categories");
        categories.add(filterDataModel);
        categories.addAll(categoryModel.getData());
        displayAllCategory();
    }

    /**
     * Method to display the advertisement
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void displayAdvertisement() {

        // When the reply has no extras, neither the web view nor the image changes, so both keep
        // their previous visibility.
        if (categoryModel.getExtras() != null) {
            // Display Banner text
            if (categoryModel.getExtras().getBannerText() != null) {
                // The banner HTML comes from the reply and is rendered with JavaScript on.
                // loadData takes the markup itself, not a URL.
                webviewHomeNews.setVisibility(View.VISIBLE);
                webviewHomeNews.getSettings().setJavaScriptEnabled(true);
                webviewHomeNews.loadData(categoryModel.getExtras().getBannerText(), "text/html; charset=UTF-8", "utf-8");
            } else {
                webviewHomeNews.setVisibility(View.GONE);
            }


            // Display Banner Image
            if (categoryModel.getExtras().getBannerImage() != null) {
                ivHomeNewsImage.setVisibility(View.VISIBLE);
                llAdvetiseImageParent.setVisibility(View.VISIBLE);
                // Both listener methods return false, so Glide still applies its default handling:
                // it sets the image on success and takes its error path on failure.
                Glide.with(activity)
                        .load(categoryModel.getExtras().getBannerImage())
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .into(ivHomeNewsImage);
            } else {
                ivHomeNewsImage.setVisibility(View.GONE);
                llAdvetiseImageParent.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Method to show progress dialog
     */
    private void showProgressDialog() {
        // The dialog cannot be cancelled, so the user cannot dismiss it while the chain is
        // running. Only the handler closes it.
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Method  to hide progress dialog
     */
    private void hideProgressDialog() {
        // Does nothing when the dialog is not showing, so any ending code can call it.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Method to display all categories
     */
    private void displayAllCategory() {
        // Two colour arrays come from resources. category.getColor(i) gives the index into both,
        // so a tile's background and its text shadow come from the same position.
        int categoryBgColor[] = activity.getResources().getIntArray(R.array.category_bg_colors);
        int categoryShadowColor[] = activity.getResources().getIntArray(R.array.category_shadow_colors);

        // To display categories
        for (int i = 0; i < categories.size(); i++) {
            final FilterDataModel category = categories.get(i);
            LinearLayout linearLayout = (LinearLayout) View.inflate(activity, R.layout.category_item_inflater, null);
            // Each tile is full width and 350 pixels high, since layout params take pixels, with
            // 10 pixels of bottom padding.
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 350);
            linearLayout.setPadding(0, 0, 0, 10);
            linearLayout.setLayoutParams(lp);

            TextView tvCategoryName = (TextView) linearLayout.findViewById(R.id.tvCategoryInflaterName);
            FrameLayout flCategoryParent = (FrameLayout) linearLayout.findViewById(R.id.flCategoryParent);

            tvCategoryName.setText(category.getName());
            flCategoryParent.setBackgroundColor(categoryBgColor[category.getColor(i)]);
            tvCategoryName.setShadowLayer(10, 0, 0, categoryShadowColor[category.getColor(i)]);

            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, HomeActivity.class);
                    intent.putExtra(Constants.SELECTED_CATEGORY, category);
                    // This goes through the activity's startActivityForResult, so the result
                    // reaches the activity's onActivityResult. The banner and Most Downloaded
                    // buttons use the fragment's instead.
                    activity.startActivityForResult(intent, Constants.HOME_ACTIVITY_REQUEST_CODE);
                }
            });

            // Tiles are appended in list order, so All Categories always comes first.
            llCategoryItems.addView(linearLayout);

        }
    }

    /**
     * Method to Start category list activity
     */
    public void showBrowseByCategory() {
        // Passes the last stored categories reply. The result goes to the activity under its own
        // request code.
        Intent intent = new Intent(activity, BrowseByCategoryActivity.class);
        intent.putExtra("CATEGORIES", categoryModel);
        activity.startActivityForResult(intent, Constants.BROWSE_BY_DESIGNER_AND_CATEGORY);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads all three sections on every resume, the first one right after onCreateView
        // included.
        refreshLayout();
    }

    /**
     * Method to call Get items API
     */
    private void callGetLatestTrendzItemsAPI() {
        // The dialog goes up before the request is queued. Only handler codes 2, 3 or 4 dismiss
        // it.
        showProgressDialog();
        // POST to the items URL with a limit of 20 in the query string and category id -1 in the
        // form body built by getParams.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, APIConstants.ITEMS_URL + "?limit=20", new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                // A new thread is started for each reply, so Gson parsing runs off the thread that
                // delivered the response.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Parsing runs off the main thread. A reply that is not JSON, or one
                            // without its data object (an empty body gives null), is turned into
                            // the no-connection message here, and the last good model stays.
                            ItemModel model = new Gson().fromJson(response, new TypeToken<ItemModel>() {
                            }.getType());
                            model.getData().getData();
                            // The field is assigned before the message is sent, so handler code 1
                            // reads this reply.
                            itemModel = model;
                            handler.sendEmptyMessage(1);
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
                // Maps Volley error types to string ids, and network, parse and any other type
                // share something_went_wrong. NoConnectionError extends NetworkError, so it must
                // be tested before NetworkError to get its own text.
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
                // Code 2 ends the chain, so neither the special items nor the categories are
                // requested.
                handler.sendEmptyMessage(2);
                error.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // When the stored token is missing or empty, no Authorization header is sent.
                // Otherwise the token is sent as Bearer followed by the token.
                if (!preferences.getString(SharedPreferencesConstants.USER_AUTH_TOKEN, "").equals("")) {
                    params.put(APIConstants.TAG_AUTHORIZATION, "Bearer " + preferences.getString(SharedPreferencesConstants.USER_AUTH_TOKEN, ""));
                }
                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Volley sends these params as the form body of the POST.
                params.put(APIConstants.TAG_CATEGORY_ID, "-1");

                return params;
            }
        };
        // One retry by default. With a multiplier of 1 the retry waits twice TIMEOUT_IN_MS, so a
        // request can wait three times TIMEOUT_IN_MS in all before the error listener runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(APIConstants.TIMEOUT_IN_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }


    /**
     * Method to call Get items API
     */
    private void callGetSpecialItemsAPI() {
        // Reached only from handler code 1. The dialog that code 1 left up is shown again with the
        // same text.
        showProgressDialog();
        // Same URL and limit as the latest-items request; only the category id -2 in getParams
        // differs.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, APIConstants.ITEMS_URL + "?limit=20", new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ItemModel model = new Gson().fromJson(response, new TypeToken<ItemModel>() {
                            }.getType());
                            model.getData().getData();
                            // This reply goes in its own field so that handler code 5 never reads
                            // the latest-items model.
                            specialItemModel = model;
                            handler.sendEmptyMessage(5);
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
                // A failure here leaves the latest items on screen and skips the categories
                // request.
                handler.sendEmptyMessage(2);
                error.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                if (!preferences.getString(SharedPreferencesConstants.USER_AUTH_TOKEN, "").equals("")) {
                    params.put(APIConstants.TAG_AUTHORIZATION, "Bearer " + preferences.getString(SharedPreferencesConstants.USER_AUTH_TOKEN, ""));
                }
                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put(APIConstants.TAG_CATEGORY_ID, "-2");

                return params;
            }
        };
        // Same retry policy as the latest-items request.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(APIConstants.TIMEOUT_IN_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Method to call Get categories API
     */
    private void callCategoryAPI() {
        // Reached only from handler code 5, after both item lists have been handled.
        showProgressDialog();
        // A plain GET with no overridden headers or params, so no auth token is sent with this
        // request.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, APIConstants.ITEM_CATEGORY_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The result is kept in categoryModel. The banner click, the
                            // advertisement and showBrowseByCategory read it later, so a reply
                            // without its data (an empty body gives null) throws here and leaves
                            // the last good one.
                            CategoryModel model = new Gson().fromJson(response, new TypeToken<CategoryModel>() {
                            }.getType());
                            model.getData().size();
                            categoryModel = model;
                            // Code 4 builds the tiles and the banner from categoryModel and
                            // dismisses the dialog.
                            handler.sendEmptyMessage(4);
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
                // Code 2 shows the snackbar. The tiles and banner from an earlier successful load
                // stay as they were, though a refresh has already emptied the tiles.
                handler.sendEmptyMessage(2);
                error.printStackTrace();
            }
        });
        // Same retry policy as the two items requests.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(APIConstants.TIMEOUT_IN_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

}
