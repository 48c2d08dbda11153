/*
 * Loads the signed-in user's cart from the server each time the screen resumes, lists its lines
 * with a count and total price, and passes the item ids to the payment screen on checkout. The GET
 * request goes through the shared Volley queue. Its reply is parsed with Gson on a fresh
 * background thread, which stores the model and any message in fields and posts a numeric code to
 * a main-thread Handler. The Handler hides the progress dialog and then fills the list, shows an
 * error snackbar or shows a toast. The adapter holds the same list object as the activity, so
 * every change to it is followed by notifyDataSetChanged.
 */
package com.telnodor.craftsworld.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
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
import com.telnodor.craftsworld.adapters.CartItemListAdapter;
import com.telnodor.craftsworld.adapters.SpacesItemDecoration;
import com.telnodor.craftsworld.constants.APIConstants;
import com.telnodor.craftsworld.constants.Constants;
import com.telnodor.craftsworld.constants.SharedPreferencesConstants;
import com.telnodor.craftsworld.models.CartDataModel;
import com.telnodor.craftsworld.models.CartModel;
import com.telnodor.craftsworld.singleton.VolleySingleton;
import com.telnodor.craftsworld.utilities.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CartActivty extends BaseActivity {

	private Toolbar toolbarCart;
	private RecyclerView rvCartItems;
	private LinearLayoutManager mLayoutManager;
	private TextView tvCartTotalItems, tvCartItemTotalPrice, tvCartNoItems;
	private CartItemListAdapter adapter;
	/**
	 * Created once in onCreate and afterwards only cleared, appended to or shrunk, never replaced,
	 * because the adapter keeps this exact reference.
	 */
	private ArrayList<CartDataModel> cartItems;
	private ProgressDialog progressDialog;
	private SharedPreferences preferences;
	/**
	 * Last parsed cart reply. Its total price is what the price label shows, and updateCartItems
	 * lowers it in place; it stays null until the first reply is parsed.
	 */
	private CartModel cartItemModel;
	private LinearLayout llCartItems;
	private Button btnCartCheckout;
	/**
	 * Written by the parsing thread just before it posts code 3, so the toast shows the server's
	 * own text.
	 */
	private String toastMessage;
	public static CartActivty instance;
	
	/**
	 * Built as a field initializer while the activity is constructed on the main thread, so its
	 * callback runs there. Code 1 fills the list, code 2 shows a snackbar with the resource in
	 * message, and code 3 shows toastMessage.
	 */
	private Handler handler= new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			hideProgressDialog();
			if(msg.what==1){
				cartItems.addAll(cartItemModel.getData().getData());
				adapter.notifyDataSetChanged();
				updateCartDetail();
			}else if(msg.what==2){
				Utility.showErrorSnackBar(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_INDEFINITE, android.R.string.ok);
			}else if(msg.what==3){
				Utility.showToast(CartActivty.this, toastMessage);
			}
			return false;
		}
		
	});
	
	/**
	 * String resource id for the code 2 snackbar, set by either the parsing thread or the Volley
	 * error listener before the code is sent.
	 */
	private int message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Starts the Mint session before the activity's own setup runs.
		Mint.initAndStartSession(this.getApplication(), "74ae02e7");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cart);
		preferences=getSharedPreferences(SharedPreferencesConstants.APP_PREFERENCE_NAME, Context.MODE_PRIVATE);
		cartItems=new ArrayList<CartDataModel>();
		// Published here so other classes can reach the live screen through getInstance, for
		// example to report a removed line.
		instance=this;
		getAllWidgetReference();
		setupActionbar();
		setLayoutManageForRecyclerview();
		bindWidgetsWithAnEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Handler code 1 appends to cartItems. The list is cleared on every resume so that
		// returning to this screen reloads it rather than listing items twice. Until the reload
		// arrives the screen shows no lines, and so no count, total or checkout for them.
		cartItems.clear();
		adapter.notifyDataSetChanged();
		// Before the first reply cartItemModel is null, and updateCartDetail reads its total, so
		// the labels are refreshed only once a model exists.
		if(cartItemModel!=null){
			updateCartDetail();
		}
		callGetCartItemsAPI();
	}
	
	public static CartActivty getInstance() {
		return instance;
	}
	
	@Override
	public void onBackPressed() {
		// Every exit through back, including the toolbar up arrow that routes here, reports
		// RESULT_OK to a caller that started this screen for a result.
		setResult(Activity.RESULT_OK);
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

	/**
	 * The removed line's price is subtracted before the removal, because afterwards position
	 * points at a different line. Example: total 500, the line at position 1 costs 120, so the
	 * total becomes 380 and the list shrinks by one. The caller must pass a valid position, and a
	 * reply must already be loaded.
	 */
	public void updateCartItems(int position) {
		cartItemModel.getData().setCartTotalPrice(cartItemModel.getData().getCartTotalPrice() - cartItems.get(position).getPrice());
		cartItems.remove(position);
		adapter.notifyDataSetChanged();
		updateCartDetail();
	}

	private void updateCartDetail() {
		if(cartItems.size()>0){
			llCartItems.setVisibility(View.VISIBLE);
			tvCartNoItems.setVisibility(View.GONE);
		}else{
			llCartItems.setVisibility(View.GONE);
			tvCartNoItems.setVisibility(View.VISIBLE);
		}
		tvCartTotalItems.setText(cartItems.size()+"");
		// The total comes from the server's figure, adjusted by removals, not from summing the
		// listed prices.
		tvCartItemTotalPrice.setText(cartItemModel.getData().getCartTotalPrice()+"");
	}
	
	private void getAllWidgetReference() {
		toolbarCart=(Toolbar)findViewById(R.id.toolbarCart);
		rvCartItems=(RecyclerView)findViewById(R.id.rvCartItems);
		tvCartTotalItems=(TextView)findViewById(R.id.tvCartTotalItems);
		tvCartItemTotalPrice=(TextView)findViewById(R.id.tvCartItemTotalPrice);
		tvCartNoItems=(TextView)findViewById(R.id.tvCartNoItems);
		llCartItems=(LinearLayout)findViewById(R.id.llCartItems);
		btnCartCheckout=(Button)findViewById(R.id.btnCartCheckout);
	}

	private void bindWidgetsWithAnEvent() {
		btnCartCheckout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onCheckout();
			}
		});
	}

	/**
	 * Joins the item ids with commas, adding a comma after every id except the last: ids 4, 9 and
	 * 12 give "4,9,12". With an empty list the extra holds an empty string.
	 */
	private void onCheckout(){
		String itemsToBuy="";
		for(int index=0;index<cartItems.size();index++){
			if(index==cartItems.size()-1){
				itemsToBuy=itemsToBuy+cartItems.get(index).getItemId();
			}else{
				itemsToBuy=itemsToBuy+cartItems.get(index).getItemId()+",";
			}
		}
		Intent intentBuyItem = new Intent(this, PaytmActivity.class);
		intentBuyItem.putExtra(Constants.BUY_ITEM_IDS, itemsToBuy);
		startActivity(intentBuyItem);
	}
	
	private void setupActionbar() {
		setSupportActionBar(toolbarCart);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle("");
		}
	}

	private void setLayoutManageForRecyclerview() {
		mLayoutManager = new LinearLayoutManager(this);
		rvCartItems.setLayoutManager(mLayoutManager);
		adapter = new CartItemListAdapter(this, cartItems);
		rvCartItems.setAdapter(adapter);
		// The value 10 is handed to SpacesItemDecoration as the gap between rows.
		int largePadding = 10;
		SpacesItemDecoration itemDecoration = new SpacesItemDecoration(largePadding);
		rvCartItems.addItemDecoration(itemDecoration);
	}

	private void showProgressDialog() {
		progressDialog = ProgressDialog.show(this, "", getString(R.string.loading));
		// Not cancelable, so it stays up until the Handler dismisses it after a reply or an error.
		progressDialog.setCancelable(false);
	}

	private void hideProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	private void callGetCartItemsAPI() {
		showProgressDialog();
		StringRequest stringRequest = new StringRequest(Request.Method.GET, APIConstants.ITEM_CART_URL,
				new Response.Listener<String>() {
					@Override
					public void onResponse(final String response) {
						// Parsing runs off the main thread; its results reach the views only
						// through the Handler.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Gson gson = new Gson();
									cartItemModel = gson.fromJson(response, new TypeToken<CartModel>() {
									}.getType());
									if (cartItemModel.getResponse().getStatus().equals(Constants.RESPONSE_SUCCESS)) {
										handler.sendEmptyMessage(1);
									}else{
										toastMessage=cartItemModel.getResponse().getMessage();
										handler.sendEmptyMessage(3);
									}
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
				// NoConnectionError is a subclass of Volley's NetworkError, so it has to be tested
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
				handler.sendEmptyMessage(2);
				error.printStackTrace();
			}
		}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<>();
				// Sends the saved token as a bearer credential, falling back to an empty token
				// when none is stored.
				params.put(APIConstants.TAG_AUTHORIZATION, "Bearer "+preferences.getString(SharedPreferencesConstants.USER_AUTH_TOKEN, ""));
				return params;
			}
		};

		// Each attempt waits APIConstants.TIMEOUT_IN_MS, with Volley's default retry count and
		// backoff multiplier.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(APIConstants.TIMEOUT_IN_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
	}
}
