/*
 * Shows one design from the shared Constants.ALL_ITEMS list and lets the user step left or right
 * through that list. The screen holds the design's image pager with indicator circles, its price
 * and specifications, and its wish-list or purchased state. onCreate reads the start index and the
 * latest page model from the intent. setDataOfCurrentItem then redraws every widget for the item
 * at currentPosition, and checkForCurrentPosition sets the arrows, asking the server for the next
 * page when the last loaded item is shown and a next-page URL exists. Each Volley reply is parsed
 * on a fresh thread, which stores its result in a field (itemModel, downloadDesignModel, message
 * or toastMessage) and posts a numeric code to handler, whose callback updates the screen.
 * Changing the wish list and buying both need a stored auth token, and downloading a purchased
 * design ends with the decoded file written to external storage.
 */
package com.telnodor.craftsworld.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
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
import com.github.johnkil.print.PrintView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.splunk.mint.Mint;
import com.telnodor.craftsworld.R;
import com.telnodor.craftsworld.adapters.ViewPagerAdapter;
import com.telnodor.craftsworld.constants.APIConstants;
import com.telnodor.craftsworld.constants.Constants;
import com.telnodor.craftsworld.constants.SharedPreferencesConstants;
import com.telnodor.craftsworld.models.DownloadDesignModel;
import com.telnodor.craftsworld.models.ItemDataModel;
import com.telnodor.craftsworld.models.ItemModel;
import com.telnodor.craftsworld.singleton.VolleySingleton;
import com.telnodor.craftsworld.utilities.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the two arrows and the two buttons itself through onClick, and tracks pager
 * swipes through a listener added in bindWidgetsWithAnEvent.
 */
public class ItemDetailActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbarItemDetail;
    private TextView tvItemDetailItemName, tvItemDetailItemPrice, tvItemDetailDesignId, tvItemDetailNumberOfNeedle;
    private TextView tvItemDetailArea, tvItemDetailTypeOfMachine, tvItemDetailNumberOfStich, tvItemDetailDescription;
    private TextView tvItemDetailNumberOfPurchases;
    private ImageView ivItemDetailLeftSideArrow, ivItemDetailRightSideArrow;
    private ViewPager viewPagerItemDetailImage;
    private ViewPagerAdapter viewPagerAdapter;
    private Button btnItemDetailAddToCart, btnItemDetailBuyNow;
    private PrintView iconItemDetailWishIcon, iconItemDetailPurchased;
    /**
     * Holds the ten indicator circles in layout order, so list index i marks pager image i; images
     * beyond the tenth have no circle.
     */
    private ArrayList<PrintView> iconCircles;
    /**
     * Starts empty in onCreate and is replaced by the current item's own URL list each time an
     * item is drawn.
     */
    private ArrayList<String> images;
    private ItemDataModel currentItem;
    /**
     * Index into Constants.ALL_ITEMS of the design on screen; currentItem is assigned only in
     * setDataOfCurrentItem, by reading the list at this index.
     */
    private int currentPosition;
    /**
     * First the page model passed in by the previous activity, then each next page parsed here;
     * its next-page URL decides whether the right arrow may go past the last loaded item.
     */
    private ItemModel itemModel;
    private ProgressDialog progressDialog;
    private SharedPreferences preferences;
    /**
     * Server message text, written by a worker thread before it posts code 4, 5, 7 or 9 so the
     * handler can show it.
     */
    private String toastMessage;
    /**
     * Parsed download reply; handler code 8 reads the encoded file from it and writeFile reads the
     * file name from it.
     */
    private DownloadDesignModel downloadDesignModel;
    /**
     * Set to each newly created activity in initializeData, so getInstance returns the latest one;
     * it stays null until the first onCreate.
     */
    public static ItemDetailActivity instance;

    /**
     * String resource id that handler code 2 shows in its snackbar; set just before code 2 is
     * sent.
     */
    private int message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Mint.initAndStartSession(this.getApplication(), "YOUR_MINT_APP_KEY");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_detail);

        // The order matters: initializeData creates the lists that initializeCircles fills, and
        // the widget lookups must come before getDataFromPreviousActivity because it draws the
        // first item into them. Listeners are attached last, once the first item is on screen.
        initializeData();
        initializeCircles();
        getAllWidgetReference();
        // Gives the pager an adapter over the still-empty list; drawing the first item swaps in a
        // new adapter over that item's images.
        setViewPagerData();
        setupActionbar();
        getDataFromPreviousActivity();
        bindWidgetsWithAnEvent();
    }

    private void initializeData() {
        preferences = getSharedPreferences(SharedPreferencesConstants.APP_PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Published before anything else so that writeFile can show its toast through getInstance.
        instance = this;
        // One dialog is shared by the next-page load and the design download.
        progressDialog = new ProgressDialog(this);
        images = new ArrayList<>();
        iconCircles = new ArrayList<>();
    }

    private void initializeCircles() {
        // The order of these adds fixes which circle stands for which image, so it must follow the
        // layout from left to right.
        iconCircles.add((PrintView) findViewById(R.id.iconCircle1));
        iconCircles.add((PrintView) findViewById(R.id.iconCircle2));
        iconCircles.add((PrintView) findViewById(R.id.iconCircle3));
        iconCircles.add((PrintView) findViewById(R.id.iconCircle4));
        iconCircles.add((PrintView) findViewById(R.id.iconCircle5));
        iconCircles.add((PrintView) findViewById(R.id.iconCircle6));
        iconCircles.add((PrintView) findViewById(R.id.iconCircle7));
        iconCircles.add((PrintView) findViewById(R.id.iconCircle8));
        iconCircles.add((PrintView) findViewById(R.id.iconCircle9));
        iconCircles.add((PrintView) findViewById(R.id.iconCircle10));
    }

    /**
     * Returns the activity most recently created, as stored by initializeData; the result is null
     * if no instance has been created yet.
     */
    public static ItemDetailActivity getInstance() {
        return instance;
    }

    private void getAllWidgetReference() {
        toolbarItemDetail = (Toolbar) findViewById(R.id.toolbarItemDetail);
        tvItemDetailItemName = (TextView) findViewById(R.id.tvItemDetailItemName);
        tvItemDetailItemPrice = (TextView) findViewById(R.id.tvItemDetailItemPrice);
        ivItemDetailLeftSideArrow = (ImageView) findViewById(R.id.ivItemDetailLeftSideArrow);
        ivItemDetailRightSideArrow = (ImageView) findViewById(R.id.ivItemDetailRightSideArrow);
        tvItemDetailDesignId = (TextView) findViewById(R.id.tvItemDetailDesignId);
        tvItemDetailNumberOfNeedle = (TextView) findViewById(R.id.tvItemDetailNumberOfNeedle);
        tvItemDetailArea = (TextView) findViewById(R.id.tvItemDetailArea);
        tvItemDetailTypeOfMachine = (TextView) findViewById(R.id.tvItemDetailTypeOfMachine);
        tvItemDetailNumberOfStich = (TextView) findViewById(R.id.tvItemDetailNumberOfStich);
        tvItemDetailDescription = (TextView) findViewById(R.id.tvItemDetailDescription);
        btnItemDetailAddToCart = (Button) findViewById(R.id.btnItemDetailAddToCart);
        btnItemDetailBuyNow = (Button) findViewById(R.id.btnItemDetailBuyNow);
        tvItemDetailNumberOfPurchases = (TextView) findViewById(R.id.tvItemDetailNumberOfPurchases);
        iconItemDetailWishIcon = (PrintView) findViewById(R.id.iconItemDetailWishIcon);
        iconItemDetailPurchased = (PrintView) findViewById(R.id.iconItemDetailPurchased);
        viewPagerItemDetailImage = (ViewPager) findViewById(R.id.viewPagerItemDetailImage);
    }

    private void bindWidgetsWithAnEvent() {
        // All four views send their clicks to onClick, which tells them apart by view id.
        btnItemDetailAddToCart.setOnClickListener(this);
        btnItemDetailBuyNow.setOnClickListener(this);
        ivItemDetailLeftSideArrow.setOnClickListener(this);
        ivItemDetailRightSideArrow.setOnClickListener(this);

        viewPagerItemDetailImage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe only moves the filled circle between neighbours; a full reset happens in
                // resetCirclesForFirstTime whenever a new item is drawn.
                resetCircles(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void getDataFromPreviousActivity() {
        // Falls back to the first item when no position was passed.
        currentPosition = getIntent().getIntExtra(Constants.CURRENT_ITEM_POSITION, 0);
        // The intent must carry this model, because the first draw reads its next-page URL in
        // checkForCurrentPosition.
        itemModel = (ItemModel) getIntent().getSerializableExtra(Constants.ITEM_DATA);
        setDataOfCurrentItem();
    }

    private void setViewPagerData() {
        // Each call builds a fresh adapter over the current images list, which replaces the
        // pager's pages.
        viewPagerAdapter = new ViewPagerAdapter(this, images);
        viewPagerItemDetailImage.setAdapter(viewPagerAdapter);
    }

    private void setupActionbar() {
        setSupportActionBar(toolbarItemDetail);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            //enabling Up button
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The Up button enabled in setupActionbar acts like the back key and returns to the
            // previous screen.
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
        super.onBackPressed();
    }

    private void setDataOfCurrentItem() {
        // Throws IndexOutOfBoundsException for an index outside the list; the callers stay in
        // range because the left arrow is disabled at zero and the right arrow only advances while
        // a later item exists.
        currentItem = Constants.ALL_ITEMS.get(currentPosition);

        loadCurrentItemImages();
        // Every newly drawn item opens on its first image, matching the first circle filled just
        // after.
        viewPagerItemDetailImage.setCurrentItem(0, true);
        resetCirclesForFirstTime();

        tvItemDetailItemName.setText(currentItem.getName());

        // With a discount the format gets the price and the discount with a percent sign appended,
        // so a discount of 10 is shown as "10%"; Html.fromHtml turns any markup in the string
        // resource into styled text.
        if (currentItem.getDiscount() != null) {
            tvItemDetailItemPrice.setText(Html.fromHtml(getString(R.string.item_price_with_discount, currentItem.getPrice(),
                    currentItem.getDiscount() + "%")));
        } else {
            tvItemDetailItemPrice.setText(Html.fromHtml(getString(R.string.item_price_with_out_discount, currentItem.getPrice())));
        }

        tvItemDetailDesignId.setText(currentItem.getItemCode());
        tvItemDetailNumberOfNeedle.setText(currentItem.getNumberOfNiddle());
        tvItemDetailArea.setText(currentItem.getSelectArea());
        tvItemDetailTypeOfMachine.setText(currentItem.getMachineType());
        tvItemDetailNumberOfStich.setText(currentItem.getNumberOfStitch());
        tvItemDetailDescription.setText(currentItem.getDescription());
        // Concatenating with an empty string hands setText a String; if the count is an int,
        // setText(int) would look it up as a string resource id.
        tvItemDetailNumberOfPurchases.setText("" + currentItem.getDownload());

        // The state icons are set before the arrows, since checkForCurrentPosition may start a
        // next-page load that shows the progress dialog.
        checkForItemPurchaedOrInWishList();
        checkForCurrentPosition();
    }

    private void loadCurrentItemImages() {
        images = currentItem.getImageUrls();
        setViewPagerData();
    }

    private void checkForItemPurchaedOrInWishList() {
        // Both icons are hidden first so that only the one matching the item's state is shown
        // again below.
        iconItemDetailPurchased.setVisibility(View.GONE);
        iconItemDetailWishIcon.setVisibility(View.GONE);

        // An item not yet purchased shows the heart and the cart button, and the heart and the
        // button text follow the wish-list flag. A purchased item hides the cart button and turns
        // the buy button into a download button.
        if (!currentItem.isPurchased()) {
            iconItemDetailWishIcon.setVisibility(View.VISIBLE);
            btnItemDetailAddToCart.setVisibility(View.VISIBLE);
            btnItemDetailBuyNow.setText(getString(R.string.buy_now));
            if (currentItem.isInWishList()) {
                iconItemDetailWishIcon.setIconText(getString(R.string.icon_fontawesome_heart_full));
                btnItemDetailAddToCart.setText(getString(R.string.remove_from_cart));
            } else {
                iconItemDetailWishIcon.setIconText(getString(R.string.icon_fontawesome_heart_empty));
                btnItemDetailAddToCart.setText(getString(R.string.add_to_cart));
            }
        } else {
            iconItemDetailPurchased.setVisibility(View.VISIBLE);
            btnItemDetailAddToCart.setVisibility(View.GONE);
            btnItemDetailBuyNow.setText(getString(R.string.downloadItem));
        }
    }

    private void checkForCurrentPosition() {
        // At the first item the left arrow is dimmed to half opacity and stops taking clicks,
        // which keeps currentPosition from going below zero.
        if (currentPosition == 0) {
            ivItemDetailLeftSideArrow.setAlpha(0.5f);
            ivItemDetailLeftSideArrow.setEnabled(false);
        } else {
            ivItemDetailLeftSideArrow.setEnabled(true);
            ivItemDetailLeftSideArrow.setAlpha(1.0f);
        }

        // With 20 items loaded and currentPosition 19, the arrow is disabled only when the page
        // model has no next-page URL. Otherwise it stays enabled, and since 19 equals the last
        // index, the next page is requested.
        if (currentPosition == (Constants.ALL_ITEMS.size() - 1) && itemModel.getData().getNextPageUrl() == null) {
            ivItemDetailRightSideArrow.setAlpha(0.5f);
            ivItemDetailRightSideArrow.setEnabled(false);
        } else {
            ivItemDetailRightSideArrow.setAlpha(1.0f);
            ivItemDetailRightSideArrow.setEnabled(true);
            if (currentPosition == (Constants.ALL_ITEMS.size() - 1)) {
                // The progress dialog shown by this load cannot be cancelled, so it stays over the
                // screen until handler code 1 or 2 dismisses it.
                callLoadMoreItemsAPI();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivItemDetailLeftSideArrow:
                // The left arrow is disabled at index zero, so this never goes below zero from a
                // click.
                --currentPosition;
                setDataOfCurrentItem();
                break;

            case R.id.ivItemDetailRightSideArrow:
                // Until the next page has arrived (its load may have failed), the last loaded item
                // stays, and redrawing it asks for that page again.
                if (currentPosition < Constants.ALL_ITEMS.size() - 1) {
                    ++currentPosition;
                }
                setDataOfCurrentItem();
                break;

            case R.id.btnItemDetailAddToCart:
                onAddOrRemoveItemFromCart();
                break;

            case R.id.btnItemDetailBuyNow:
                // The same button buys an item that is not yet purchased and downloads one that
                // is, matching the text set in checkForItemPurchaedOrInWishList.
                if (!currentItem.isPurchased()) {
                    onBuyNow();
                } else {
                    onDownloadDesign();
                }
                break;
        }
    }

    private void onAddOrRemoveItemFromCart() {
        // A missing token reads as the empty default, which means no user is logged in; the dialog
        // is shown instead of any request.
        if (preferences.getString(SharedPreferencesConstants.USER_AUTH_TOKEN, "").equals("")) {
            Utility.showNeedToLoginDialog(this);
        } else {
            // The item's wish-list flag chooses the call, so the same button adds or removes
            // depending on the item's state.
            if (currentItem.isInWishList()) {
                callRemoveItemToWishListAPI();
            } else {
                callAddItemToWishListAPI();
            }
        }
    }

    /**
     * Only the circles next to the new page are cleared, so this relies on the previous selection
     * being adjacent, as it is for a single swipe. Images past the ten circles have no circle.
     */
    private void resetCircles(int positionForActive) {

        // For example, with 5 images and page 3 selected, index 4 is cleared because 4 is below
        // both 5 and 10, index 2 is cleared, and index 3 is filled.
        if (positionForActive + 1 < currentItem.getImageUrls().size() && positionForActive + 1 < iconCircles.size()) {
            iconCircles.get(positionForActive + 1).setIconText(getString(R.string.icon_fontawesome_empty_circle));
        }

        if (positionForActive - 1 >= 0 && positionForActive - 1 < iconCircles.size()) {
            iconCircles.get(positionForActive - 1).setIconText(getString(R.string.icon_fontawesome_empty_circle));
        }

        if (positionForActive < iconCircles.size()) {
            iconCircles.get(positionForActive).setIconText(getString(R.string.icon_fontawesome_full_circle));
        }
    }

    private void resetCirclesForFirstTime() {
        // The counter is 1-based, so with 3 images circles 1 to 3 stay visible and circles 4 to 10
        // are hidden, and every circle starts empty.
        int i = 1;
        for (PrintView circle : iconCircles) {
            circle.setIconText(getString(R.string.icon_fontawesome_empty_circle));
            if (i > currentItem.getImageUrls().size()) {
                circle.setVisibility(View.GONE);
            } else {
                circle.setVisibility(View.VISIBLE);
            }
            i++;
        }
        // The first circle is filled even when an item has no images and that circle has just been
        // hidden.
        iconCircles.get(0).setIconText(getString(R.string.icon_fontawesome_full_circle));
    }

    private void onBuyNow() {
        // Buying needs the same stored token as the cart button; without it only the login dialog
        // appears.
        if (preferences.getString(SharedPreferencesConstants.USER_AUTH_TOKEN, "").equals("")) {
            Utility.showNeedToLoginDialog(this);
        } else {
            Intent intent = new Intent(this, PaytmActivity.class);
            // The item id is passed as a string under BUY_ITEM_IDS.
            intent.putExtra(Constants.BUY_ITEM_IDS,""+currentItem.getId());
            startActivity(intent);
        }
    }

    private void onDownloadDesign() {
        // From Android 6 storage access is a runtime permission; on older versions it is granted
        // at install, so the download starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Utility.checkForStoragePermission(this)) {
                callDownloadDesignAPI();
            } else {
                // Nothing is downloaded on this tap when the permission is missing; the user is
                // told and asked for it.
                Utility.showToast(this, "Storage Permission Require");
                Utility.askForStoragePermission(this);
            }
        } else {
            callDownloadDesignAPI();
        }
    }

    private void showProgressDialog() {
        progressDialog.setMessage(getString(R.string.loading));
        // Not cancelable, so the back key cannot dismiss it while a request is pending.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void hideProgressDialog() {
        // Dismisses only a dialog that is showing, so codes that arrive without a prior show do no
        // harm.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Created during construction on the main thread, so handleMessage runs on the UI thread.
     * Worker threads send a code, and any text they need travels in message or toastMessage,
     * set before sending. Codes: 1 next page loaded, 2 error snackbar, 4 removed, 5 server refusal
     * toast, 7 added, 8 file received, 9 download refused. Codes 4 and 7 carry their design.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // The codes of the requests that show the dialog dismiss it first. The wish list
            // replies leave it, as it may belong to a next-page load still pending.
            if (msg.what != 4 && msg.what != 5 && msg.what != 7) {
                hideProgressDialog();
            }
            if (msg.what == 1) {
                // Appends the new page's items to the shared list without redrawing. The right
                // arrow was left enabled, so its next tap moves onto the first new item.
                Constants.ALL_ITEMS.addAll(itemModel.getData().getData());
            } else if (msg.what == 2) {
                // The snackbar stays until the user presses OK, and it shows whichever resource id
                // was last stored in message.
                Utility.showErrorSnackBar(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_INDEFINITE, android.R.string.ok);
            } else if (msg.what == 3) {
                Utility.showErrorSnackBar(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_INDEFINITE, android.R.string.ok);
            } else if (msg.what == 4) {
                Utility.showToast(ItemDetailActivity.this, toastMessage);
                // The local cart count is adjusted by one to mirror the server change. The flag is
                // flipped on the design the request was for, and the heart icon and button text
                // are redrawn for the design shown.
                Constants.CURRENT_USER.getData().setTotalCartItems(Constants.CURRENT_USER.getData().getTotalCartItems() - 1);
                ((ItemDataModel) msg.obj).setInWishList(false);
                checkForItemPurchaedOrInWishList();
            } else if (msg.what == 5) {
                Utility.showToast(ItemDetailActivity.this, toastMessage);
            } else if (msg.what == 7) {
                Utility.showToast(ItemDetailActivity.this, toastMessage);
                Constants.CURRENT_USER.getData().setTotalCartItems(Constants.CURRENT_USER.getData().getTotalCartItems() + 1);
                ((ItemDataModel) msg.obj).setInWishList(true);
                checkForItemPurchaedOrInWishList();
            } else if (msg.what == 8) {
                // The file arrives as Base64 text in the reply; it is decoded here and written
                // straight away.
                byte[] data = Base64.decode(downloadDesignModel.getData().getFile(), Base64.DEFAULT);
                writeFile(data);

            } else if (msg.what == 9) {
                Utility.showToast(ItemDetailActivity.this, toastMessage);
            }
            // Returning false lets the Handler's own handleMessage run as well after this
            // callback.
            return false;
        }
    });

    private void callLoadMoreItemsAPI() {
        showProgressDialog();
        // Posts to the next-page URL of the current page model, so each successful load moves this
        // URL one page forward.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, itemModel.getData().getNextPageUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {

                // The reply is parsed on a new thread, and the result only reaches the screen
                // through the handler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // http response to itemModel object. An empty reply, or one missing its
                            // data list, throws NullPointerException here and leaves itemModel as it was.
                            ItemModel nextPage = new Gson().fromJson(response, new TypeToken<ItemModel>() {}.getType());
                            nextPage.getData().getData().size();
                            // itemModel is replaced only after the check above passes, so a failed
                            // parse keeps the previous page and its next-page URL.
                            itemModel = nextPage;
                            handler.sendEmptyMessage(1);
                        } catch (NullPointerException | JsonSyntaxException e) {
                            // A reply that cannot be parsed is reported with the no-internet
                            // message.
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

                // NoConnectionError is a subclass of NetworkError in Volley, so it is tested
                // before NetworkError to get its own message.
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

                // Every failure goes through code 2, which also dismisses the progress dialog
                // shown for this load.
                handler.sendEmptyMessage(2);

                error.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Sends the stored auth token as a Bearer token in the authorization header.
                params.put(APIConstants.TAG_AUTHORIZATION, "Bearer " + preferences.getString(SharedPreferencesConstants.USER_AUTH_TOKEN, ""));
                return params;
            }
        };

        // Timeout and retry policy for the request
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(APIConstants.TIMEOUT_IN_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The shared Volley queue sends the request asynchronously, and the listeners above run
        // when it completes.
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);

    }

    private void callAddItemToWishListAPI() {
        // The design and its id are captured now because getParams and the reply come later, by
        // which time the user may have moved to another item.
        final ItemDataModel item = currentItem;
        // The id is fixed as a string now, so the form sent names the item the user tapped even if
        // they have moved on.
        final String itemIdInString = "" + currentItem.getId();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, APIConstants.ITEM_ADD_TO_WISHLIST_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The reply must hold a response object with status and message; a
                            // missing key throws JSONException, which is reported through code 2.
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getJSONObject("response").getString("status");
                            toastMessage = jsonObject.getJSONObject("response").getString("message");
                            // A refusal is only toasted through code 5, leaving the wish-list flag
                            // and the cart count unchanged.
                            if (status.equals(Constants.RESPONSE_SUCCESS)) {
                                handler.sendMessage(handler.obtainMessage(7, item));
                            } else {
                                handler.sendEmptyMessage(5);
                            }
                        } catch (JSONException e) {
                            message = R.string.something_went_wrong;
                            handler.sendEmptyMessage(2);
                            e.printStackTrace();
                        }
                    }
                }).start();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // These are the same error messages as for the next-page load; this request shows
                // no dialog, so code 2 dismisses nothing here.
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
                params.put(APIConstants.TAG_AUTHORIZATION, "Bearer " + preferences.getString(SharedPreferencesConstants.USER_AUTH_TOKEN, ""));
                return params;
            }

            //Data which we passing to the server
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The item id is sent as a form field in the POST body.
                params.put(APIConstants.TAG_ITEM_ID, itemIdInString);

                return params;
            }
        };

        // Timeout and retry policy for the request
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(APIConstants.TIMEOUT_IN_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);

    }

    private void callRemoveItemToWishListAPI() {
        // Removal uses DELETE with the item id in the URL path and sends no body. The design is
        // captured for the reply, which may come after the user moved to another item.
        final ItemDataModel item = currentItem;
        // The path is the base URL, a slash and the numeric id, so item 42 is removed through the
        // base URL followed by /42.
        StringRequest stringRequest = new StringRequest(Request.Method.DELETE, APIConstants.ITEM_REMOVE_FROM_WISHLIST_URL + "/" + currentItem.getId(), new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getJSONObject("response").getString("status");
                            toastMessage = jsonObject.getJSONObject("response").getString("message");
                            if (status.equals(Constants.RESPONSE_SUCCESS)) {
                                // Code 4 carries the captured design, so the flag is cleared on
                                // that design rather than on the one now on screen.
                                handler.sendMessage(handler.obtainMessage(4, item));
                            } else {
                                handler.sendEmptyMessage(5);
                            }
                        } catch (JSONException e) {
                            message = R.string.something_went_wrong;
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

                handler.sendEmptyMessage(2);

                error.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put(APIConstants.TAG_AUTHORIZATION, "Bearer " + preferences.getString(SharedPreferencesConstants.USER_AUTH_TOKEN, ""));
                return params;
            }

        };

        // Timeout and retry policy for the request
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(APIConstants.TIMEOUT_IN_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);

    }

    private void callDownloadDesignAPI() {
        // Captured before the request so the form sent names the design the user tapped.
        final String itemIdInString = "" + currentItem.getId();
        // The dialog stays up until code 8, 9 or 2 reaches the handler.
        showProgressDialog();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, APIConstants.DOWNLOAD_DESIGN_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.d("Main", "Download : " + response);
                            // The parsed reply goes into a field because handler code 8 and
                            // writeFile read it after this thread ends.
                            downloadDesignModel = new Gson().fromJson(response, new TypeToken<DownloadDesignModel>() {
                            }.getType());
                            // An empty reply gives a null model here and lands in the
                            // NullPointerException catch, reported as code 2.
                            if (downloadDesignModel.getResponse().getStatus().equals(Constants.RESPONSE_SUCCESS)) {
                                handler.sendEmptyMessage(8);
                            } else {
                                // The server's own text explains a refused download and is shown
                                // by code 9.
                                toastMessage = downloadDesignModel.getResponse().getMessage();
                                handler.sendEmptyMessage(9);
                            }

                        } catch (NullPointerException | JsonSyntaxException e) {
                            // Parse failures and missing fields are both shown with the
                            // no-internet message.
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

                // The same error mapping as the other requests; code 2 also dismisses the download
                // dialog.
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
                params.put(APIConstants.TAG_AUTHORIZATION, "Bearer " + preferences.getString(SharedPreferencesConstants.USER_AUTH_TOKEN, ""));
                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                Log.d("Main", "Item id : " + itemIdInString);
                // The captured id goes into the POST form as the item to download.
                params.put(APIConstants.TAG_ITEM_ID, itemIdInString);
                return params;
            }
        };

        // Timeout and retry policy for the request
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(APIConstants.TIMEOUT_IN_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);

    }

    /**
     * Writes the decoded bytes to a CraftsWorld folder under external storage, using the file name
     * the server supplied. A failure is logged and shown as a toast, and the success toast appears
     * only after the write completes.
     */
    public void writeFile(byte[] decodeString) {
        try {
            // Files go under the root of shared external storage, which is why the storage
            // permission is checked before downloading.
            File root = Environment.getExternalStorageDirectory();
            File dir = new File(root.getAbsolutePath() + "/CraftsWorld/");
            // Creates the CraftsWorld folder and any missing parents on the first download.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The name comes from the server reply, so it is checked against the folder before
            // anything is written.
            File document = new File(dir, downloadDesignModel.getData().getFileName());
            // Both paths are resolved to canonical form, so a name such as "../x" resolves outside
            // CraftsWorld, fails this prefix test and ends in the catch below.
            if (!document.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                throw new IOException("Invalid file name");
            }

            // Any earlier copy with the same name is removed before the new bytes are written.
            if (document.exists()) {
                document.delete();
            }

            FileOutputStream fos = new FileOutputStream(document.getPath());
            // The finally block closes the stream even if the write throws, and the exception
            // still reaches the catch.
            try {
                fos.write(decodeString);
            } finally {
                fos.close();
            }
            // Reached only when the write finished without an exception.
            Toast.makeText(ItemDetailActivity.getInstance(), "File Downloaded Successfully", Toast.LENGTH_LONG).show();

        } catch (Exception e) {
            Log.e("Main", "error: " + e.getMessage());
            Utility.showToast(this, getString(R.string.something_went_wrong));
        }

    }
}
