package com.telnodor.craftsworld.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.util.Log;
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

/**
 * <h1>Special Item List Adapter</h1>
 * <p>
 * This adapter is used to show list of special items.
 * Each item on a list contains appropriate image, name and price.
 * Heart icon on an item is for wish list.
 * An item can be in the following two states:
 * 1. If the item is not purchased: the not purchased layout with the wish list icon is shown
 * 2. If the item is purchased: the purchased layout is shown
 * </p>
 */
@SuppressWarnings("FieldCanBeLocal")
public class SpecialItemListAdapter extends CustomRecyclerViewAdapter {

    private Activity activity;
    /**
     * The caller's list is kept by reference, so changes to it show once the adapter is notified.
     */
    private List<ItemDataModel> items;
    private SharedPreferences preferences;
    private ItemModel itemModel;
    private AnimationHelper animationHelper;
    private ItemDataModel itemForWishList;
    private int screenWidth;
    private int message;
    private String toastMessage;

    /**
     * This holder caches the row views so each bind avoids repeated findViewById lookups.
     */
    private class Holder extends CustomRecycleViewHolder {

        private ImageView ivItemImage;
        private TextView tvItemDescription, tvItemPrice;
        private PrintView iconItemWish;
        private LinearLayout llItemLayout;
        private FrameLayout flItemParent, flItemNotPurchased, flItemPurchased;
        private ProgressBar imageProgressbar;

        private Holder(final View itemView) {
            super(itemView);
            this.ivItemImage = (ImageView) itemView.findViewById(R.id.ivItemImage);
            this.tvItemDescription = (TextView) itemView.findViewById(R.id.tvItemDescription);
            this.tvItemPrice = (TextView) itemView.findViewById(R.id.tvItemPrice);
            this.iconItemWish = (PrintView) itemView.findViewById(R.id.iconItemWish);
            this.llItemLayout = (LinearLayout) itemView.findViewById(R.id.llItemLayout);
            this.flItemParent = (FrameLayout) itemView.findViewById(R.id.flItemParent);
            this.imageProgressbar = (ProgressBar) itemView.findViewById(R.id.imageProgressbar);
            this.flItemNotPurchased = (FrameLayout) itemView.findViewById(R.id.flItemNotPurchased);
            this.flItemPurchased = (FrameLayout) itemView.findViewById(R.id.flItemPurchased);
        }
    }

    /**
     * <h1>Default constructor</h1>
     * <p>
     * This constructor initialize {@link Activity} and {@link ItemDataModel} list.
     * </p>
     * <p>
     * It also initializes {@link SharedPreferences} in a private mode
     * and {@link AnimationHelper} to call methods of a helper class.
     * </p>
     * <p>
     * It also initializes screen width for a various screen size.
     * </p>
     *
     * @param activity The activity for this adapter.
     * @param items The List of {@link ItemDataModel} to be displayed.
     */
    public SpecialItemListAdapter(Activity activity, List<ItemDataModel> items) {
        this.activity = activity;
        this.items = items;
        // These preferences hold the auth token that is checked on each heart tap and sent as the
        // Bearer header.
        this.preferences = activity.getSharedPreferences(SharedPreferencesConstants.APP_PREFERENCE_NAME, Context.MODE_PRIVATE);
        this.animationHelper = new AnimationHelper(activity);
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The width is in pixels and read once, so a later rotation is not reflected until a new
        // adapter is built.
        screenWidth = size.x;
    }

    @Override
    public CustomRecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(activity).inflate(R.layout.item_inflater, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final CustomRecycleViewHolder holder, final int position) {

        final Holder myHolder = (Holder) holder;
        final ItemDataModel item = items.get(position);

        // Only the first URL is loaded, and an empty URL list throws here. Both callbacks hide the
        // spinner. A failure returns true, so Glide leaves the not-available image in place; a
        // success returns false, so Glide shows the image.
        Glide.with(activity).load(item.getImageUrls().get(0)).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                myHolder.imageProgressbar.setVisibility(View.GONE);
                myHolder.ivItemImage.setImageResource(R.drawable.image_not_available);
                return true;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                           boolean isFromMemoryCache, boolean isFirstResource) {
                myHolder.imageProgressbar.setVisibility(View.GONE);
                return false;
            }
        }).into(myHolder.ivItemImage);

        float scale = activity.getResources().getDisplayMetrics().density;
        // 200 dp is converted to pixels and rounded by adding 0.5 before truncation. A density of
        // 2.0 gives 400 px.
        int heightInPixels = (int) (200 * scale + 0.5f);
        // The width is half the screen less 15 dp: a 1080 px screen at density 3.0 gives 540 - 45
        // + 0.5, truncated to 495 px. For an odd width, screenWidth / 2 drops the remainder.
        int widthInPixels = (int) (((screenWidth / 2) - (15 * scale)) + 0.5f);

        myHolder.llItemLayout.setLayoutParams(new LinearLayout.LayoutParams(widthInPixels, heightInPixels));

        myHolder.tvItemDescription.setText(item.getName());
        myHolder.tvItemPrice.setText("Rs. " + item.getPrice());

        // Both frames are set on every bind because a recycled holder keeps the visibility left by
        // its previous item.
        if (!item.isPurchased()) {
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

        // A new listener is set on each bind so it captures this row's item and holder, not those
        // of the view's earlier use.
        myHolder.iconItemWish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is stored in a field because both request builders read it from there
                // instead of taking a parameter.
                itemForWishList = item;
                // An empty or absent token means the user is not logged in: the dialog is shown
                // and the wish-list state is left unchanged.
                if (preferences.getString(SharedPreferencesConstants.USER_AUTH_TOKEN, "").equals("")) {
                    Utility.showNeedToLoginDialog(activity);
                } else if (!item.isInWishList()) {

                    myHolder.iconItemWish.setIconText(activity.getString(R.string.icon_fontawesome_heart_full));
                    animationHelper.doScaleAnimation(myHolder.iconItemWish, 0, 1, 0, 1);
                    // The flag changes before the request is sent, so the next bind shows the new
                    // state; a refused or failed request puts it back.
                    item.setInWishList(true);
                    callAddItemToWishListAPI();
                } else {
                    myHolder.iconItemWish.setIconText(activity.getString(R.string.icon_fontawesome_heart_empty));
                    animationHelper.doScaleAnimation(myHolder.iconItemWish, 1, 0, 1, 0);
                    item.setInWishList(false);
                    callRemoveItemToWishListAPI();
                }
            }
        });

        myHolder.flItemParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setAllItems reads itemModel, so setItemData must have been called first or this
                // throws NullPointerException.
                setAllItems();
                Intent intent = new Intent(activity, ItemDetailActivity.class);
                intent.putExtra(Constants.ITEM_DATA, itemModel);
                // This is the position captured at bind time, sent along with the full item model.
                intent.putExtra(Constants.CURRENT_ITEM_POSITION, position);
                activity.startActivityForResult(intent, Constants.ITEM_DETAIL_REQUEST_CODE);
            }
        });
    }

    /**
     * <h1>Set all items in local list</h1>
     * <p>
     * This method is used to set all the item in {@link Constants#ALL_ITEMS}
     * before opening {@link ItemDetailActivity}.
     * </p>
     */
    private void setAllItems() {

        // The shared list may already be this model's list; clearing it then would empty the items
        if (Constants.ALL_ITEMS != itemModel.getData().getData()) {
            Constants.ALL_ITEMS.clear();
        }
        Constants.ALL_ITEMS = itemModel.getData().getData();
    }

    /**
     * <h1>Set Item model</h1>
     * <p>
     * This method is used to set item data which is passed on to {@link ItemDetailActivity}.
     * </p>
     * @param itemModel The object of {@link ItemModel}
     */
    public void setItemData(ItemModel itemModel) {
        // The argument is dereferenced for logging, so a null itemModel throws here.
        Log.d("Main", "Item Model : " + itemModel.getData().getData().size());
        this.itemModel = itemModel;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * <h1>Call add item to wish list API using Volley library</h1>
     * <p>
     * This is custom api class for wish list (add item to wish list) which extends {@link StringRequest} from a Volley library.
     * After success and failure of an API, we need to update view or needs to show any toast.
     * So we use {@link Handler}.
     * Only logged in user can access wish list API functionality from an application
     * </p>
     */
    private void callAddItemToWishListAPI() {

        // The id is copied when the request is built. getParams may run later, and by then
        // itemForWishList can point at another tapped row.
        final String itemIdInString = "" + itemForWishList.getId();
        final ItemDataModel tappedItem = itemForWishList;

        final StringRequest stringRequest = new StringRequest(Request.Method.POST, APIConstants.ITEM_ADD_TO_WISHLIST_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {

                        // Volley delivers the response on the main thread. Parsing moves to a
                        // worker thread and the result comes back through handler, so views are
                        // only touched in handleMessage.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    String status = jsonObject.getJSONObject("response")
                                            .getString("status");
                                    // toastMessage must be assigned before the message is sent,
                                    // because the handler reads the field and not the message.
                                    toastMessage = jsonObject.getJSONObject("response")
                                            .getString("message");

                                    if (status.equals(Constants.RESPONSE_SUCCESS)) {
                                        handler.sendEmptyMessage(1);
                                    } else {
                                        tappedItem.setInWishList(false);
                                        handler.sendEmptyMessage(3);
                                    }
                                } catch (JSONException e) {
                                    tappedItem.setInWishList(false);
                                    // message holds a string resource id that code 2 in the
                                    // handler reads, so it has to be set before sending.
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

                // In Volley, NoConnectionError is a subclass of NetworkError. It must be tested
                // before the NetworkError branch, or it would get the generic message.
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
                tappedItem.setInWishList(false);
                handler.sendEmptyMessage(2);
                error.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The token is read when Volley asks for headers, so the value stored at send time
                // is the one used.
                params.put(APIConstants.TAG_AUTHORIZATION, "Bearer " + preferences.getString(
                        SharedPreferencesConstants.USER_AUTH_TOKEN, ""));

                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put(APIConstants.TAG_ITEM_ID, itemIdInString);

                return params;
            }
        };

        // The timeout comes from APIConstants, and the retry count and backoff use Volley's
        // defaults.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(APIConstants.TIMEOUT_IN_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * <h1>Call remove item from wish list API using Volley library</h1>
     * <p>
     * This is custom api class for wish list (remove item from wish list) which extends {@link StringRequest} from a Volley library.
     * After success and failure of an API, we need to update view or needs to show any toast.
     * So we use {@link Handler}.
     * Only logged in user can access wish list API functionality from an application
     * </p>
     */
    private void callRemoveItemToWishListAPI() {

        // The id is put into the URL at construction for the same reason: every row shares
        // itemForWishList.
        final ItemDataModel tappedItem = itemForWishList;
        final StringRequest stringRequest = new StringRequest(Request.Method.DELETE,
                APIConstants.ITEM_REMOVE_FROM_WISHLIST_URL + "/" + itemForWishList.getId(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {

                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    String status = jsonObject.getJSONObject("response")
                                            .getString("status");
                                    toastMessage = jsonObject.getJSONObject("response")
                                            .getString("message");

                                    if (status.equals(Constants.RESPONSE_SUCCESS)) {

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
                        }).start();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // This uses the same order as the add request: the NoConnectionError check has to
                // stay ahead of NetworkError.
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
                Map<String, String> params = new HashMap<>();
                params.put(APIConstants.TAG_AUTHORIZATION, "Bearer " + preferences.getString(
                        SharedPreferencesConstants.USER_AUTH_TOKEN, ""));

                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(APIConstants.TIMEOUT_IN_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * <h1>Initialize Handler</h1>
     * <p>
     * The handler handles messages and executes runnable objects on the corresponding thread
     * </p>
     * <p>
     * This is a callback interface used by Handler to handle any messages it dispatches.
     * When Handler is constructed without an explicit callback, the Handler handles messages by calling its Handler#handleMessage method.
     * If a Handler is constructed with a Callback, messages dispatched to that Handler will be passed to Callback#handleMessage method
     * rather than to the Handler itself.
     * </p>
     * <p>
     * Here, we use it to show the API result toasts and error snack bar on the main thread.
     * </p>
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // Codes 1 and 4 change the stored total on CURRENT_USER by one and refresh the
            // counters in any live HomeActivity or MainActivity. Codes 2, 3 and 5 redraw the tiles
            // to show the flag the request put back.
            if (msg.what == 1) {
                Utility.showToast(activity, toastMessage);
                Constants.CURRENT_USER.getData().setTotalCartItems(
                        Constants.CURRENT_USER.getData().getTotalCartItems() + 1);
                // getInstance can return null when that activity is not alive, so each refresh is
                // guarded.
                if (HomeActivity.getInstance() != null) {
                    HomeActivity.getInstance().displayTotalCartItems();
                }

                if (MainActivity.getInstance() != null) {
                    MainActivity.getInstance().displayTotalCartItems();
                }
            } else if (msg.what == 2) {
                notifyDataSetChanged();
                // An indefinite snackbar stays on screen until the user taps OK.
                Utility.showErrorSnackBar(activity.getWindow().getDecorView().getRootView(), message,
                        Snackbar.LENGTH_INDEFINITE, android.R.string.ok);
            } else if (msg.what == 3) {
                notifyDataSetChanged();
                Utility.showToast(activity, toastMessage);
            } else if (msg.what == 4) {
                Utility.showToast(activity, toastMessage);
                Constants.CURRENT_USER.getData().setTotalCartItems(
                        Constants.CURRENT_USER.getData().getTotalCartItems() - 1);
                if (HomeActivity.getInstance() != null) {
                    HomeActivity.getInstance().displayTotalCartItems();
                }

                if (MainActivity.getInstance() != null) {
                    MainActivity.getInstance().displayTotalCartItems();
                }
            } else if (msg.what == 5) {
                notifyDataSetChanged();
                Utility.showToast(activity, toastMessage);
            }

            // Returning false lets the base Handler.handleMessage run as well, and it does nothing
            // here.
            return false;
        }
    });
}
