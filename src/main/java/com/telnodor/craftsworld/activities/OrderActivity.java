/*
 * Shows the signed-in user's order history as a list and opens OrderDetailActivity for a tapped
 * order. onCreate finds the views, builds one empty orders list with an adapter over it, then
 * posts the history request with a bearer token read from shared preferences. Volley hands the
 * reply to a listener that parses the JSON on a new thread. That thread stores its result in a
 * field and sends a code to the handler, which runs on the main thread, hides the progress dialog
 * and either fills the list or shows an error. Only the handler touches views, and only after the
 * worker has set the field it reads.
 */
package com.telnodor.craftsworld.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.AdapterView;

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
import com.telnodor.craftsworld.adapters.OrderItemListAdapter;
import com.telnodor.craftsworld.adapters.SpacesItemDecoration;
import com.telnodor.craftsworld.constants.APIConstants;
import com.telnodor.craftsworld.constants.Constants;
import com.telnodor.craftsworld.constants.SharedPreferencesConstants;
import com.telnodor.craftsworld.models.OrderDetailModel;
import com.telnodor.craftsworld.models.OrderModel;
import com.telnodor.craftsworld.singleton.VolleySingleton;
import com.telnodor.craftsworld.utilities.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OrderActivity extends AppCompatActivity {

    //UI
    private Toolbar toolbarOrder;
    private RecyclerView rvOrders;

    //PROGRESSDIALOG
    private ProgressDialog progressDialog;

    //SHAREDPREFERENCE
    private SharedPreferences preferences;

    /**
     * The one list instance shared with the adapter and read by the click listener. Results are
     * appended to it, so replacing it would leave the adapter showing the old list.
     */
    private ArrayList<OrderDetailModel> orders;
    private OrderItemListAdapter adapter;

    //HANDLER to handle thread
    private String toastMessage;
    /**
     * String resource id shown by the error snackbar for code 2. The network callbacks set it just
     * before they send that code.
     */
    private int message;
    /**
     * Parsed reply, written on the worker thread and read by the handler when it gets code 1.
     */
    private OrderModel orderModel;
    /**
     * Created with the activity on the main thread, so its callback runs there. Code 1 appends the
     * parsed orders, code 2 shows an indefinite snackbar with the message resource, and code 3
     * toasts the server's own message.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // A reply that arrives after the screen is destroyed (rotated or closed) is dropped.
            if (isDestroyed()) {
                return false;
            }
            hideProgressDialog();
            if (msg.what == 1) {
                // getData().getData() is the order list nested inside the reply's data object; it
                // is added to the shared list, then the adapter is told to redraw.
                orders.addAll(orderModel.getData().getData());
                adapter.notifyDataSetChanged();
            } else if (msg.what == 2) {
                Utility.showErrorSnackBar(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_INDEFINITE, android.R.string.ok);
            } else if (msg.what == 3) {
                Utility.showToast(OrderActivity.this, toastMessage);
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Mint.initAndStartSession(getApplication(),"YOUR_MINT_API_KEY");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        // The order matters. Views are found first, and the list exists before the adapter wraps
        // it. The adapter exists before the click listener is attached to it. The request goes out
        // last, so its reply always has a list and adapter to fill.
        getAllWidgetReference();
        initializeData();
        setupActionbar();
        setLayoutManageForRecyclerview();
        bindWidgetsWithAnEvent();
        callGetOrdersAPI();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The dialog of a request still pending goes with the screen; the handler drops its reply.
        hideProgressDialog();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow behaves exactly like the back key.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void getAllWidgetReference() {
        toolbarOrder = (Toolbar) findViewById(R.id.toolbarOrder);
        rvOrders = (RecyclerView) findViewById(R.id.rvOrders);
    }

    private void initializeData() {
        orders = new ArrayList<OrderDetailModel>();
        preferences = getSharedPreferences(SharedPreferencesConstants.APP_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    private void setupActionbar() {
        setSupportActionBar(toolbarOrder);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Clears the title so no text is shown beside the up arrow.
            actionBar.setTitle("");
        }
    }

    private void bindWidgetsWithAnEvent() {
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(OrderActivity.this, OrderDetailActivity.class);
                // The key must match the one OrderDetailActivity reads.
                intent.putExtra("SELECTED_ORDER", orders.get(position));
                startActivity(intent);
            }
        });
    }

    private void setLayoutManageForRecyclerview() {
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        rvOrders.setLayoutManager(mLayoutManager);
        adapter = new OrderItemListAdapter(this, orders);
        rvOrders.setAdapter(adapter);
        // Gap between rows, handed to SpacesItemDecoration as a raw pixel count rather than
        // converted from dp.
        int spaceInPixels = 10;
        SpacesItemDecoration itemDecorator = new SpacesItemDecoration(spaceInPixels);
        rvOrders.addItemDecoration(itemDecorator);
    }

    private void showProgressDialog() {
        // Not cancelable, so the user waits until the handler or onDestroy dismisses it.
        progressDialog = ProgressDialog.show(OrderActivity.this, "", getString(R.string.loading));
        progressDialog.setCancelable(false);
    }

    private void hideProgressDialog() {
        // Guards against a call before any dialog was shown and against dismissing one that is
        // already gone.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Posts the order-history request. Whichever way it ends, exactly one handler message follows,
     * and that message dismisses the dialog shown here.
     */
    private void callGetOrdersAPI() {
        showProgressDialog();
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                APIConstants.ORDER_HISTORY_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        // Volley delivers this callback on the main thread, so parsing moves to a
                        // new thread and reports back through the handler.
                        Thread networkThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Gson gson = new Gson();
                                    orderModel = gson.fromJson(response, new TypeToken<OrderModel>() {
                                    }.getType());
                                    // An empty body parses to null, and a reply missing its
                                    // response or status throws NullPointerException here. Both
                                    // cases, like malformed JSON, end in the catch with the
                                    // no-internet message.
                                    if (orderModel.getResponse().getStatus().equals(Constants.RESPONSE_SUCCESS)) {
                                        handler.sendEmptyMessage(1);
                                    } else {
                                        // Set before code 3 is sent, because the handler reads the
                                        // text from this field.
                                        toastMessage = orderModel.getResponse().getMessage();
                                        handler.sendEmptyMessage(3);
                                    }
                                } catch (NullPointerException | JsonSyntaxException e) {
                                    message = R.string.no_internet_connection;
                                    handler.sendEmptyMessage(2);
                                    e.printStackTrace();
                                }
                            }
                        });
                        networkThread.start();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Maps the Volley error type to a message. In Volley NoConnectionError is
                        // a subclass of NetworkError, so it must be tested first to get its own
                        // message. Network, parse and all other errors share one message.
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
                Map<String, String> params = new HashMap<String, String>();
                // Bearer token saved in preferences; when no token is saved, the default is an
                // empty string.
                params.put(APIConstants.TAG_AUTHORIZATION, "Bearer " + preferences.getString(SharedPreferencesConstants.USER_AUTH_TOKEN, ""));
                return params;
            }
        };
        // Uses the app-wide timeout with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                APIConstants.TIMEOUT_IN_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }
}
