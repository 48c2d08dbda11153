/*
 * Binds a list of ItemDataModel entries into tiles sized to half the screen width, each showing an
 * image, name, price, purchase state and a wish-list heart, and sends add or remove wish-list
 * requests when the heart is tapped. A heart tap stores the item in itemForWishList, and the
 * request method it calls copies that item and its id at build time. Each Volley response is
 * parsed on a new worker thread, which writes toastMessage or message and then posts a numeric
 * code to the Handler. The Handler runs on the thread that built the adapter and shows toasts or
 * snackbars, redraws tiles and changes the global cart count. Tapping the tile body opens
 * ItemDetailActivity for a result.
 */
package com.telnodor.craftsworld.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.johnkil.print.PrintView;
import com.telnodor.craftsworld.R;
import com.telnodor.craftsworld.activities.HomeActivity;
import com.telnodor.craftsworld.activities.ItemDetailActivity;
import com.telnodor.craftsworld.activities.MainActivity;
import com.telnodor.craftsworld.animations.AnimationHelper;
import com.telnodor.craftsworld.constants.APIConstants;
import com.telnodor.craftsworld.constants.Constants;
import com.telnodor.craftsworld.constants.SharedPreferencesConstants;
import com.telnodor.craftsworld.models.ItemDataModel;
import com.telnodor.craftsworld.models.ItemModel;
import com.telnodor.craftsworld.singleton.VolleySingleton;
import com.telnodor.craftsworld.utilities.Utility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemListAdapter extends CustomRecyclerViewAdapter {

    private Activity activity;
    private List<ItemDataModel> items;
    private SharedPreferences preferences;
    private AnimationHelper animationHelper;
    /**
     * Pixel width of the default display, read once in the constructor, so a later rotation does
     * not change the tile width computed from it.
     */
    private int screenWidth;
    /**
     * String resource id for the error snackbar; every error path sets it before posting code 2,
     * which reads it.
     */
    private int message;
    /**
     * Item of the latest heart tap; each request method copies it into a local at once, so a later
     * tap does not change which item an earlier response rolls back.
     */
    private ItemDataModel itemForWishList;
    /**
     * Text of response.message from the server, set by the worker thread before it posts codes 1,
     * 3, 4 or 5.
     */
    private String toastMessage;
    /**
     * Whole response model, null until setItemData is called, and put as an extra on every detail
     * intent.
     */
    private ItemModel itemModel;

    public ItemListAdapter(Activity activity, List<ItemDataModel> items) {
        this.activity = activity;
        this.items = items;
        // The auth token stored here decides whether a heart tap opens a login dialog or sends a
        // request, and it fills the Bearer header of both requests.
        preferences = activity.getSharedPreferences(SharedPreferencesConstants.APP_PREFERENCE_NAME, Context.MODE_PRIVATE);
        animationHelper = new AnimationHelper(activity);
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        this.screenWidth = size.x;
    }

    @Override
    public CustomRecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_inflater, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(CustomRecycleViewHolder holder, final int position) {
        final Holder myHolder = (Holder) holder;
        final ItemDataModel item = items.get(position);
        // Only the first image URL is loaded, so getImageUrls must hold at least one entry or
        // get(0) throws. onException returns true so Glide skips its own error handling and the
        // placeholder set here stays. onResourceReady returns false so Glide still puts the loaded
        // image into the view.
        Glide.with(activity).load(item.getImageUrls().get(0)).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                myHolder.imageProgressbar.setVisibility(View.GONE);
                myHolder.ivItemImage.setImageResource(R.drawable.image_not_available);
                return true;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                myHolder.imageProgressbar.setVisibility(View.GONE);
                return false;
            }
        }).into(myHolder.ivItemImage);
        // Converts dp to pixels and adds 0.5 so the cast rounds to the nearest pixel instead of
        // truncating.
        float dp = activity.getResources().getDisplayMetrics().density;
        int height = (int) ((200 * dp) + 0.5f);
        // Example: at density 2.0 and screenWidth 1080, height is 400 and width is (int)(540 - 30
        // + 0.5) = 510. The screenWidth / 2 step is integer division, so an odd width of 1081 also
        // gives 540.
        int width = (int) ((screenWidth / 2) - (15 * dp) + 0.5f);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        myHolder.llItemLayout.setLayoutParams(layoutParams);
        myHolder.tvItemDescription.setText(item.getName());
        myHolder.tvItemPrice.setText("Rs. " + item.getPrice());
        // Purchased items show only the purchased frame, so the heart is set only for unpurchased
        // items. The heart is reset on every bind because recycled holders keep the icon of the
        // item they showed last.
        if (item.isPurchased() == false) {
            myHolder.flItemNotPurchased.setVisibility(View.VISIBLE);
            myHolder.flItemPurchased.setVisibility(View.GONE);
            if (item.isInWishList()) {
                myHolder.iconItemWish.setIconText(activity.getString(R.string.icon_fontawesome_heart_full));
            } else {
                myHolder.iconItemWish.setIconText(activity.getString(R.string.icon_fontawesome_heart_empty));
            }
        } else {
            myHolder.flItemNotPurchased.setVisibility(View.GONE);
            myHolder.flItemPurchased.setVisibility(View.VISIBLE);
        }
        // The icon, its animation and the model flag all change before the request is sent, so the
        // tile reflects the tap at once; a refused or failed request puts the flag back.
        myHolder.iconItemWish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recorded before the login check so that the request method called below reads
                // this item and not one from an earlier tap.
                itemForWishList = item;
                // A missing or empty token counts as logged out; only the dialog is shown, and
                // neither the icon nor the model flag changes.
                if (preferences.getString(SharedPreferencesConstants.USER_AUTH_TOKEN, "").equals("")) {
                    Utility.showNeedToLoginDialog(activity);
                } else {
                    if (!item.isInWishList()) {
                        myHolder.iconItemWish.setIconText(activity.getString(R.string.icon_fontawesome_heart_full));
                        animationHelper.doScaleAnimation(myHolder.iconItemWish,0,1,0,1);
                        item.setInWishList(true);
                        callAddItemToWishListAPI();
                    } else {
                        myHolder.iconItemWish.setIconText(activity.getString(R.string.icon_fontawesome_heart_empty));
                        animationHelper.doScaleAnimation(myHolder.iconItemWish,1,0,1,0);
                        item.setInWishList(false);
                        callRemoveItemToWishListAPI();
                    }
                }
            }
        });
        myHolder.flItemParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent carries the whole itemModel and the position captured when this tile
                // was bound, and the result comes back to the activity under
                // ITEM_DETAIL_REQUEST_CODE.
                Intent intent = new Intent(activity, ItemDetailActivity.class);
                intent.putExtra(Constants.ITEM_DATA, itemModel);
                intent.putExtra(Constants.CURRENT_ITEM_POSITION, position);
                activity.startActivityForResult(intent, Constants.ITEM_DETAIL_REQUEST_CODE);
            }
        });
    }

    /**
     * Copies the nested item list of itemModel into the global Constants.ALL_ITEMS; itemModel must
     * already be set through setItemData.
     */
    private void setAllItems(){
        Constants.ALL_ITEMS = itemModel.getData().getData();
    }

    /**
     * Must be called before a tile body is tapped, or the detail intent carries a null ITEM_DATA
     * extra.
     */
    public void setItemData(ItemModel itemModel) {
        this.itemModel = itemModel;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up each child view once per inflated tile so that later binds reuse the references.
     */
    private class Holder extends CustomRecycleViewHolder {

        private ImageView ivItemImage;
        private TextView tvItemDescription;
        private TextView tvItemPrice;
        private PrintView iconItemWish;
        private LinearLayout llItemLayout;
        private FrameLayout flItemParent;
        private ProgressBar imageProgressbar;
        private FrameLayout flItemNotPurchased;
        private FrameLayout flItemPurchased;

        private Holder(View itemView) {
            super(itemView);
            ivItemImage = (ImageView) itemView.findViewById(R.id.ivItemImage);
            tvItemDescription = (TextView) itemView.findViewById(R.id.tvItemDescription);
            tvItemPrice = (TextView) itemView.findViewById(R.id.tvItemPrice);
            iconItemWish = (PrintView) itemView.findViewById(R.id.iconItemWish);
            llItemLayout = (LinearLayout) itemView.findViewById(R.id.llItemLayout);
            flItemParent = (FrameLayout) itemView.findViewById(R.id.flItemParent);
            imageProgressbar = (ProgressBar) itemView.findViewById(R.id.imageProgressbar);
            flItemNotPurchased = (FrameLayout) itemView.findViewById(R.id.flItemNotPurchased);
            flItemPurchased = (FrameLayout) itemView.findViewById(R.id.flItemPurchased);
        }
    }

    /**
     * POSTs the item id as a form parameter with the Bearer token. The id text and the item are
     * captured here, so getParams and the callbacks use the tapped item even if itemForWishList
     * changes before the request runs.
     */
    private void callAddItemToWishListAPI() {
        // Concatenating with an empty string turns the id into its decimal text; for example, an
        // id of 42 is sent as "42".
        final String itemIdInString = "" + itemForWishList.getId();
        final ItemDataModel tappedItem = itemForWishList;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, APIConstants.ITEM_ADD_TO_WISHLIST_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        // Parsing runs on a new thread that must not touch views, so its results
                        // reach the UI only through codes posted to handler.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    final JSONObject jsonObject = new JSONObject(response);
                                    // Expects a body shaped like
                                    // {"response":{"status":...,"message":...}}; a missing object
                                    // or key throws JSONException, and the catch block rolls back
                                    // the flag and posts code 2.
                                    final String status = jsonObject.getJSONObject(
                                            "response").getString("status");
                                    toastMessage = jsonObject.getJSONObject("response").
                                            getString("message");
                                    // Any status other than RESPONSE_SUCCESS undoes the optimistic
                                    // add, and code 3 redraws the tile with an empty heart and
                                    // shows the server's message.
                                    if (status.equals(Constants.RESPONSE_SUCCESS)) {
                                        handler.sendEmptyMessage(1);
                                    } else {
                                        tappedItem.setInWishList(false);
                                        handler.sendEmptyMessage(3);
                                    }
                                } catch (JSONException e) {
                                    tappedItem.setInWishList(false);
                                    message = R.string.something_went_wrong;
                                    handler.sendEmptyMessage(2);
                                    e.printStackTrace();
                                }
                            }
                        });
                        thread.start();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // NoConnectionError is tested before NetworkError because Volley's
                        // NoConnectionError extends NetworkError; in the other order it would get
                        // the generic message.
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
                        // Rolls back the optimistic add before code 2 redraws the tiles and shows
                        // the snackbar.
                        tappedItem.setInWishList(false);
                        handler.sendEmptyMessage(2);
                        error.printStackTrace();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The token is read again each time headers are built; an empty stored token sends
                // just "Bearer ".
                params.put(APIConstants.TAG_AUTHORIZATION, "Bearer " + preferences.getString(SharedPreferencesConstants.USER_AUTH_TOKEN, ""));
                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Sent by Volley as the form-encoded body of the POST.
                Map<String, String> params = new HashMap<String, String>();
                params.put(APIConstants.TAG_ITEM_ID, itemIdInString);
                return params;
            }
        };
        // Uses the app's timeout together with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(APIConstants.TIMEOUT_IN_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Sends a DELETE with the id as the last path segment and no body. Otherwise it follows the
     * add flow, but refusal or error sets the flag back to true, and the codes are 4, 5 and 2.
     */
    private void callRemoveItemToWishListAPI() {
        final ItemDataModel tappedItem = itemForWishList;
        StringRequest stringRequest = new StringRequest(Request.Method.DELETE, APIConstants.ITEM_REMOVE_FROM_WISHLIST_URL + "/" + itemForWishList.getId(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    final JSONObject jsonObject = new JSONObject(response);
                                    final String status = jsonObject.getJSONObject(
                                            "response").getString("status");
                                    toastMessage = jsonObject.getJSONObject("response").
                                            getString("message");
                                    if (status.equals(Constants.RESPONSE_SUCCESS)) {
                                        // Success posts 4. Any other status, handled in the else
                                        // branch, restores the heart and posts 5.
                                        handler.sendEmptyMessage(4);
                                    } else {
                                        tappedItem.setInWishList(true);
                                        handler.sendEmptyMessage(5);
                                    }
                                } catch (JSONException e) {
                                    tappedItem.setInWishList(true);
                                    message = R.string.something_went_wrong;
                                    handler.sendEmptyMessage(2);
                                    e.printStackTrace();
                                }
                            }
                        });
                        thread.start();
                    }
                },
                new Response.ErrorListener() {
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
                        tappedItem.setInWishList(true);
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
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(APIConstants.TIMEOUT_IN_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    // Results of the wish list requests are posted here from worker threads to update the UI
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Codes: 1 is add succeeded, 3 is add refused, 4 is remove succeeded, 5 is remove
            // refused, and 2 is an error whose string id is in message. On 2, 3 and 5 the tiles
            // are redrawn to show the flag the request put back.
            if (msg.what == 1) {
                Utility.showToast(activity, toastMessage);
                // Add success raises the shared user's total cart item count by one and refreshes
                // the count on whichever of HomeActivity and MainActivity currently has an
                // instance; code 4 lowers it by one in the same way.
                Constants.CURRENT_USER.getData().setTotalCartItems(Constants.CURRENT_USER.getData().getTotalCartItems() + 1);
                if(HomeActivity.getInstance() != null){
                    HomeActivity.getInstance().displayTotalCartItems();
                }
                if(MainActivity.getInstance() != null){
                    MainActivity.getInstance().displayTotalCartItems();
                }
            } else if (msg.what == 2) {
                // Rebinding every tile picks up the flag the failed request put back, then the
                // error string held in message is shown until dismissed.
                notifyDataSetChanged();
                Utility.showErrorSnackBar(activity.getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_INDEFINITE, android.R.string.ok);
            } else if (msg.what == 3) {
                notifyDataSetChanged();
                Utility.showToast(activity, toastMessage);
            }else if (msg.what == 4) {
                Utility.showToast(activity, toastMessage);
                Constants.CURRENT_USER.getData().setTotalCartItems(Constants.CURRENT_USER.getData().getTotalCartItems() - 1);
                if(HomeActivity.getInstance() != null){
                    HomeActivity.getInstance().displayTotalCartItems();
                }
                if(MainActivity.getInstance() != null){
                    MainActivity.getInstance().displayTotalCartItems();
                }
            } else if (msg.what == 5) {
                notifyDataSetChanged();
                Utility.showToast(activity, toastMessage);
            }
            // Returning false lets the Handler go on to its own handleMessage, which does nothing
            // more for these codes.
            return false;
        }
    });
}
