package com.telnodor.craftsworld;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.telnodor.craftsworld.activities.MainActivity;
import com.telnodor.craftsworld.constants.APIConstants;
import com.telnodor.craftsworld.constants.Constants;
import com.telnodor.craftsworld.constants.SharedPreferencesConstants;
import com.telnodor.craftsworld.models.ChecksumModel;
import com.telnodor.craftsworld.models.UserModel;
import com.telnodor.craftsworld.singleton.VolleySingleton;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: one shop server stand-in for the run, reset before each test, the app
 * pointed at it, and helpers to wait for the app's replies and follow the screens it opens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {

    protected static ShopServer server;

    /** The app's Volley requests queued in this test and not yet finished. */
    private static final Set<Request<?>> pending = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));
    private static boolean counting;

    /** The addresses APIConstants first held, put back before each test; see replying. */
    private static final Map<Field, Object> addresses = new HashMap<>();
    private static HttpServer brokenServer;
    private static volatile String brokenBody;

    @Before
    public void resetShop() throws Exception {
        if (server == null) {
            server = ShopServer.start(0).pointAppHere();
            for (Field field : APIConstants.class.getFields()) {
                addresses.put(field, field.get(null));
            }
        }
        for (Map.Entry<Field, Object> address : addresses.entrySet()) {
            address.getKey().set(null, address.getValue());
        }
        server.reset();
        Constants.CURRENT_USER = null;
        Constants.ALL_ITEMS.clear();
        Constants.FILTER_SELECTED_MACHINE_TYPE_IDS.clear();
        Constants.FILTER_SELECTED_SELECT_AREA_IDS.clear();
        Constants.FILTER_SELECTED_NO_OF_NIDDLE_IDS.clear();
        Constants.FILTER_SELECTED_NO_OF_STITCH_IDS.clear();
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, "device-under-test");
        pending.clear();
        if (!counting) {
            RequestQueue queue = ReflectionHelpers.getField(VolleySingleton.getInstance(context()), "requestQueue");
            queue.addRequestEventListener((request, event) -> {
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                    pending.add(request);
                } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                    pending.remove(request);
                }
            });
            counting = true;
        }
    }

    /**
     * Lets the screens' requests and the chains they start (the home loads three in a row) end
     * within the test, so no reply reaches the main looper during the next one.
     */
    @After
    public void awaitRequests() {
        int[] quiet = {0};
        waitUntil("the app's requests to end", () -> (quiet[0] = pending.isEmpty() ? quiet[0] + 1 : 0) > 5);
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences preferences() {
        return context().getSharedPreferences(SharedPreferencesConstants.APP_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /** Runs the main looper, where the app's replies arrive, until the condition holds. */
    protected static void waitUntil(String what, Callable<Boolean> condition) {
        long end = System.nanoTime() + 20_000_000_000L;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.nanoTime() > end) {
                    fail("timed out waiting for " + what);
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
    }

    /** The screen that the given one started last, opened as the system would open it. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Logs in on the server as the app does and stores the token and the user where it keeps them. */
    protected static void logIn(String email, String password) throws IOException {
        String body = "email=" + URLEncoder.encode(email, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");
        String token = new Gson().fromJson(call("POST", "/login", null, body), com.telnodor.craftsworld.models.LoginModel.class)
                .getData().getAccessToken();
        preferences().edit().putString(SharedPreferencesConstants.USER_AUTH_TOKEN, token).commit();
        Constants.CURRENT_USER = new Gson().fromJson(call("GET", "/user-details", token, null), UserModel.class);
    }

    /**
     * An address on this machine that answers every request with HTTP 200 and the body, as a
     * broken server or a proxy's error page would; a test points an APIConstants address at it.
     */
    protected static String replying(String body) throws IOException {
        if (brokenServer == null) {
            brokenServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            brokenServer.createContext("/", exchange -> {
                byte[] bytes = brokenBody.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            });
            brokenServer.start();
        }
        brokenBody = body;
        return "http://127.0.0.1:" + brokenServer.getAddress().getPort() + "/broken";
    }

    /** Calls the shop's API directly, to set up or check what the app sees. */
    protected static String call(String method, String path, String token, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setRequestMethod(method);
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        }
    }

    /** Taps the item in MainActivity's drawer, as its NavigationView does, and returns MainActivity. */
    protected static MainActivity drawer(MainActivity main, int itemId) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        return main;
    }

    /** The token the app has stored ("" when logged out). */
    protected static String token() {
        return preferences().getString(SharedPreferencesConstants.USER_AUTH_TOKEN, "");
    }

    /** Puts the designs in the logged-in user's cart on the server and reloads the user, as the app sees them. */
    protected static void putInCart(int... itemIds) throws IOException {
        for (int id : itemIds) {
            call("POST", "/cart", token(), "item_id=" + id);
        }
        Constants.CURRENT_USER = new Gson().fromJson(call("GET", "/user-details", token(), null), UserModel.class);
    }

    /** Opens an order for the designs on the server, as checkout does, and returns its id. */
    protected static String openOrder(int... itemIds) throws IOException {
        StringBuilder items = new StringBuilder();
        for (int id : itemIds) {
            items.append(items.length() > 0 ? "," : "").append(id);
        }
        return new Gson().fromJson(call("POST", "/generate-checksum", token(), "items=" + items), ChecksumModel.class)
                .getData().getOrderId();
    }

    /** The text a TextView of the screen shows. */
    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The text of the snackbar the screen shows, or null. */
    protected static String snackbar(Activity screen) {
        View text = screen.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : ((TextView) text).getText().toString();
    }

    /** Waits for the screen's error snackbar and checks that it says the reply could not be read. */
    protected static void assertUnreadableReply(Activity screen) {
        waitUntil("the error snackbar", () -> snackbar(screen) != null);
        assertEquals(screen.getString(R.string.no_internet_connection), snackbar(screen));
    }

    /** The text a TextView within the view (e.g. a list row) shows. */
    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The row of a list at the position, after laying the list out as a phone screen would. */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Pulls the screen's SwipeRefreshLayout down, as a finger would: its refresh listener runs. */
    protected static void pullToRefresh(Activity screen, int swipeId) {
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(screen.findViewById(swipeId), "mListener").onRefresh();
    }
}
