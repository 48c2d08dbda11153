/*
 * Shows an HTML page, whose URL and title come from the launching intent, inside a WebView under a
 * custom toolbar. onCreate looks up the views, reads the extras, sets up the toolbar and, when a
 * URL is present, fetches the page body as a string with Volley. The body reaches the handler
 * through responseFromAPI and code 1, which loads it into the WebView. Network errors set a
 * message id and send code 2, which shows a snackbar. An empty or missing URL only shows a toast,
 * and no request is made.
 */
package com.telnodor.craftsworld.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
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
import com.splunk.mint.Mint;
import com.telnodor.craftsworld.R;
import com.telnodor.craftsworld.constants.APIConstants;
import com.telnodor.craftsworld.singleton.VolleySingleton;
import com.telnodor.craftsworld.utilities.Utility;

public class WebViewActivity extends AppCompatActivity {

    private WebView webview;
    /**
     * responseFromAPI holds the last fetched HTML; url is the page address from the WEB_URL extra.
     */
    private String responseFromAPI, url;
    private Toolbar toolbarWebview;
    private TextView tvWebviewName;
    /**
     * Resource id of the error text, set by the error listener just before code 2 is sent.
     */
    private int message;
    /**
     * Built during construction, so WebView and snackbar calls run on that thread's looper even
     * though code 1 is sent from a worker thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                // The page is loaded from the string, not from url, so it has no base URL and
                // relative links in it do not resolve. The string is taken as it is, not as a URL,
                // so a '#' or '%' in the page stays text.
                webview.loadDataWithBaseURL(null, responseFromAPI, "text/html", "utf-8", null);
            } else if (msg.what == 2) {
                // Shows the text id in message in a snackbar attached to the window's root view.
                Utility.showErrorSnackBar(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_INDEFINITE, android.R.string.ok);
            } else if (msg.what == 3) {
                Utility.showErrorSnackBar(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_INDEFINITE, android.R.string.ok);
            }
            return false;
        }
    });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Mint.initAndStartSession(this.getApplication(), "YOUR_MINT_API_KEY");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        getAllWidgetReference();
        // The views must be found first, because reading the extras writes the page name into
        // tvWebviewName.
        getDataFromPreviousActivity();
        setupActionbar();

        // A null or empty URL skips the request, leaving the WebView blank under the toast.
        if (url == null || url.equals("")) {
            Utility.showToast(this, "Something Went Wrong Please Try Again");
        } else {
            callAPI();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow behaves like the Back key.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * Initialise all widget Reference
     */
    private void getAllWidgetReference() {
        webview = (WebView) findViewById(R.id.webview);
        toolbarWebview = (Toolbar) findViewById(R.id.toolbarWebview);
        tvWebviewName = (TextView) findViewById(R.id.tvWebviewName);
    }


    /**
     * Set up custom action bar
     */
    private void setupActionbar() {
        setSupportActionBar(toolbarWebview);
        ActionBar ab = getSupportActionBar();

        if (ab != null) {
            // The toolbar title is cleared so only the custom TextView shows the page name.
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle("");
        }
    }

    private void getDataFromPreviousActivity() {
        // WEB_URL and NAME are the extra keys the launching screen has to supply; a missing key
        // gives null here.
        url = getIntent().getExtras().getString("WEB_URL");
        tvWebviewName.setText(getIntent().getExtras().getString("NAME"));
    }

    private void callAPI() {

        // Plain GET on the intent's URL with no extra headers; the response body is kept as a raw
        // string.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The field is set before the message is sent, so the handler reads
                            // this body and not an older one.
                            responseFromAPI = response;
                            handler.sendEmptyMessage(1);
                        } catch (NullPointerException e) {
                            message = R.string.no_internet_connection;
                            handler.sendEmptyMessage(2);
                            e.printStackTrace();
                        }
                    }
                });
                thread.start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // NoConnectionError extends NetworkError in Volley, so it is tested before the
                // NetworkError branch to keep its own message.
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
        });
        // Timeout from APIConstants, with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(APIConstants.TIMEOUT_IN_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }
}
