/*
 * Lists cart items in a RecyclerView and removes one through an authorized DELETE request when its
 * delete icon is tapped. Binding fills each row from a CartDataModel, and a tap shows a blocking
 * progress dialog and queues a Volley request. The reply is parsed on a new worker thread, which
 * stores its outcome in the shared fields positionForRemove, message or toastMessage and then
 * posts a numbered message to the handler. The handler closes the dialog and, on success, lowers
 * the user's cart count and tells the cart screen to drop the row; otherwise it shows an error
 * snackbar or a toast.
 */
package com.telnodor.craftsworld.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.github.johnkil.print.PrintView;
import com.telnodor.craftsworld.R;
import com.telnodor.craftsworld.activities.CartActivty;
import com.telnodor.craftsworld.constants.APIConstants;
import com.telnodor.craftsworld.constants.Constants;
import com.telnodor.craftsworld.constants.SharedPreferencesConstants;
import com.telnodor.craftsworld.models.CartDataModel;
import com.telnodor.craftsworld.singleton.VolleySingleton;
import com.telnodor.craftsworld.utilities.Utility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter used to show cart items.
 */
public class CartItemListAdapter extends CustomRecyclerViewAdapter {

    private Activity activity;
    private List<CartDataModel> items;
    /**
     * App preferences holding the auth token that is sent with each delete request.
     */
    private SharedPreferences preferences;

    /**
     * Kept so hideProgressDialog can dismiss the dialog shown by the last request.
     */
    private ProgressDialog progressDialog;
    /**
     * String resource id that a code-2 handler message shows in the error snackbar.
     */
    private int message;
    /**
     * Adapter position of the row to drop, read by the handler on a code-1 message.
     */
    private int positionForRemove;
    /**
     * Server-supplied text shown as a toast on a code-3 message.
     */
    private String toastMessage;


    public CartItemListAdapter(Activity activity, List<CartDataModel> items){
        this.activity = activity;
        this.items = items;
        // Preferences are opened once here, but the token itself is read each time the request
        // headers are built.
        preferences = activity.getSharedPreferences(SharedPreferencesConstants.APP_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public CustomRecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView adds the row itself while the parent still
        // supplies layout params.
        View view = LayoutInflater.from(activity).inflate(R.layout.cart_item_inflater, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(CustomRecycleViewHolder holder, final int position) {

        Holder myHolder = (Holder) holder;
        // Final so the delete listener below can capture the item for its id.
        final CartDataModel item = items.get(position);

        //Setting image
        Glide.with(activity).load(item.getImageUrl().get(0)).into(myHolder.ivCartItemImage);
        //Setting item name
        myHolder.tvCartItemName.setText(item.getItemName());

        //Setting item price if discount is applied or not.
        if (item.getDiscount() != null) {
            // Price and discount are turned into strings and passed as format arguments, and
            // Html.fromHtml renders any markup in the resource. For price 250 and discount 10 the
            // arguments are "250" and "10%".
            myHolder.tvCartItemPrice.setText(Html.fromHtml(activity.getString(R.string.item_price_with_discount, item.getPrice() + "", item.getDiscount() + "%")));
        } else {
            // Without a discount only the price string is passed, e.g. "250".
            myHolder.tvCartItemPrice.setText(Html.fromHtml(activity.getString(R.string.item_price_with_out_discount, item.getPrice() + "")));
        }

        //On delete click listener | This will remove item from cart.
        myHolder.iconCartDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bind-time position travels through the request and is later used to remove
                // that row.
                callRemoveItemFromCartAPI(item.getItemId(), position);
            }
        });

        //Setting item description
        myHolder.tvCartItemDescription.setText(item.getItemDescription());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Method used to show progress dialog.
     */
    private void showProgressDialog() {
        // Blank title and not cancellable, so the back key cannot dismiss it while the request
        // runs.
        progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.loading));
        progressDialog.setCancelable(false);
    }

    /**
     * Method used to hide progress dialog.
     */
    private void hideProgressDialog() {
        // Guarded so a reply that arrives when no dialog is showing does nothing here.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    /**
     * Api call to remove item from cart
     */
    private void callRemoveItemFromCartAPI(int itemId, final int position){
        showProgressDialog();
        // The URL is the base constant plus "/" and the item id, so id 42 gives ".../42".
        StringRequest stringRequest = new StringRequest(Request.Method.DELETE, APIConstants.ITEM_REMOVE_FROM_WISHLIST_URL + "/" + itemId, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                // Parsing runs off the main thread, and results reach the UI only through the
                // handler messages.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // Expects a top-level "response" object whose "status" is compared
                            // with the success constant.
                            String resposnseStatus = jsonObject.getJSONObject("response").getString("status");
                            if (resposnseStatus.equals(Constants.RESPONSE_SUCCESS)) {
                                // Stored before the message is sent so the handler reads the
                                // position for this reply.
                                positionForRemove = position;
                                handler.sendEmptyMessage(1);
                            } else {
                                // On a non-success status the server's own "message" text is shown
                                // instead of a string resource.
                                toastMessage = jsonObject.getJSONObject("response").getString("message");
                                handler.sendEmptyMessage(3);
                            }
                        } catch (NullPointerException e) {
                            // A NullPointerException during parsing is reported with the
                            // no-internet string.
                            message = R.string.no_internet_connection;
                            handler.sendEmptyMessage(2);
                            e.printStackTrace();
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

                // Each Volley error type picks a string resource. NoConnectionError is checked
                // before NetworkError because Volley's NoConnectionError is a NetworkError
                // subclass and would otherwise get the generic message.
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
                // The resource id is set first so the handler shows the matching text.
                handler.sendEmptyMessage(2);
                error.printStackTrace();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // With no saved token the header value is "Bearer " followed by an empty string.
                params.put(APIConstants.TAG_AUTHORIZATION, "Bearer " + preferences.getString(SharedPreferencesConstants.USER_AUTH_TOKEN, ""));
                return params;
            }
        };

        // Timeout comes from the app constants, and the retry count and backoff use Volley's
        // defaults.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(APIConstants.TIMEOUT_IN_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request is queued on the shared queue, and this method returns before any reply
        // arrives.
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * ViewHolder
     */
    private class Holder extends CustomRecycleViewHolder {

        private ImageView ivCartItemImage;
        private TextView tvCartItemDescription, tvCartItemPrice, tvCartItemName;
        private PrintView iconCartDelete;

        /**
         * Looks up the row views once so binding does not repeat findViewById.
         */
        private Holder(View itemView) {
            super(itemView);

            ivCartItemImage = (ImageView) itemView.findViewById(R.id.ivCartItemImage);
            tvCartItemDescription = (TextView) itemView.findViewById(R.id.tvCartItemDescription);
            tvCartItemPrice = (TextView) itemView.findViewById(R.id.tvCartItemPrice);
            iconCartDelete = (PrintView) itemView.findViewById(R.id.iconCartDelete);
            tvCartItemName = (TextView) itemView.findViewById(R.id.tvCartItemName);
        }
    }


    /**
     * Built without a Looper, so it handles messages on the thread that created the adapter. Code
     * 1 means success, 2 means an error snackbar, and 3 means a server-message toast.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The dialog is closed for every outcome before the code is checked.
            hideProgressDialog();
            if (msg.what == 1) {
                //Subtracting 1 item from total items.
                Constants.CURRENT_USER.getData().setTotalCartItems(Constants.CURRENT_USER.getData().getTotalCartItems() - 1);
                // The global total is lowered before the cart screen is told which row to remove.
                CartActivty.getInstance().updateCartItems(positionForRemove);
            } else if (msg.what == 2) {
                // An indefinite snackbar stays until the user presses OK.
                Utility.showErrorSnackBar(activity.getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_INDEFINITE, android.R.string.ok);
            } else if (msg.what == 3) {
                Utility.showToast(activity, toastMessage);
            }
            // Returning false lets Handler.handleMessage run as well, which this Handler does not
            // override.
            return false;
        }
    });

}
