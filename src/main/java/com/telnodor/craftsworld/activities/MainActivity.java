/*
 * Hosts the app's home screen. It has a toolbar with a search box and a cart badge, a navigation
 * drawer whose header switches between logged-in and logged-out layouts, and a container that
 * shows FragmentHome. onCreate looks up widgets, builds the action bar and drawer, creates the
 * fragment and binds click listeners, in that order. onResume refreshes login state, the cart
 * count and the shared filter lists in Constants each time the screen returns. Drawer items,
 * search and the cart open other activities, several for a result so that onActivityResult reloads
 * the home fragment, and logout parses its Volley response on a worker thread and reports back
 * through a Handler with message code 1 or 2.
 */
package com.telnodor.craftsworld.activities;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import com.github.johnkil.print.PrintDrawable;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.splunk.mint.Mint;
import com.telnodor.craftsworld.R;
import com.telnodor.craftsworld.constants.APIConstants;
import com.telnodor.craftsworld.constants.Constants;
import com.telnodor.craftsworld.constants.SharedPreferencesConstants;
import com.telnodor.craftsworld.fragments.FragmentHome;
import com.telnodor.craftsworld.models.FilterDataModel;
import com.telnodor.craftsworld.models.LoginModel;
import com.telnodor.craftsworld.singleton.VolleySingleton;
import com.telnodor.craftsworld.utilities.Utility;

import java.util.HashMap;
import java.util.Map;

/**
 * Serves as the listener for drawer item taps and for fragment back-stack changes; the static
 * instance lets other code reach the live activity through getInstance.
 */
@SuppressWarnings("all")
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, FragmentManager.OnBackStackChangedListener
{
    /**
     * Set in onCreate to the activity that last ran it and never cleared in this class, so
     * getInstance returns that activity.
     */
    public static MainActivity instance;
    private Toolbar toolbarMain;
    private DrawerLayout drawer;
    private FragmentManager fragmentManager;
    private FragmentHome fragmentHome;
    /**
     * Simple class name of the fragment on screen; set by replaceFragment, updated from the
     * back-stack top, and compared in onNavigationItemSelected so home is not replaced with
     * itself.
     */
    private String currentFragment;
    private MenuItem menuItemReport;
    private TextView tvDrawerHeaderLogin, tvDrawerHeaderLogout, tvDrawerHeaderUserName, tvHomeTotalCartItems;
    private LinearLayout llHeaderUserLoggedIn, llHeaderUserLoggedOut;
    private FrameLayout flMainCart;
    private SearchView.OnQueryTextListener queryTextListener;
    /**
     * Last submitted search text, handed to HomeActivity as the item filter; the search view's
     * close listener resets it to empty.
     */
    private String filterByName = "";
    private SearchView searchView = null;

    private SharedPreferences preferences;
    /**
     * Written on the logout worker thread from the parsed response body.
     */
    private LoginModel loginModel;
    private ProgressDialog progressDialog;
    /**
     * String resource id for the error snackbar; it is written before message 2 is sent, so the
     * handler reads the value chosen for that failure.
     */
    private int message;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Splunk initialization
        Mint.initAndStartSession(this.getApplication(), "YOUR_MINT_API_KEY");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        instance = this;


        // Holds the auth token; an empty string under USER_AUTH_TOKEN is what every login check in
        // this class reads as logged out.
        preferences = getSharedPreferences(SharedPreferencesConstants.APP_PREFERENCE_NAME, MODE_PRIVATE);

        // Order matters: toolbarMain must exist before setupActionbar and setDrawerLayout use it,
        // setDrawerLayout assigns the header TextViews that bindWidgetsWithAnEvents attaches
        // listeners to, and fragmentHome must exist before it is shown below.
        getAllWidgetReference();
        setupActionbar();
        setDrawerLayout();
        initializeFragment();
        bindWidgetsWithAnEvents();

        // Shows home without a back-stack entry and sets currentFragment before any drawer
        // selection reads it.
        replaceFragment(fragmentHome, null, false, true);
    }

    @Override
    public void onBackPressed()
    {
        // Back first closes an open drawer instead of leaving the screen.
        if (drawer.isDrawerOpen(GravityCompat.START))
        {
            drawer.closeDrawers();
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        // Search is wired after inflating, so the action_search item already exists in the menu.
        implementSearchView(menu);

        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Any of these six return paths may change login, cart or listing state, so home is
        // reloaded; resultCode is not checked, so a cancelled screen also triggers the reload.
        if (requestCode == Constants.LOGIN_SUCCESS_REQUEST_CODE || requestCode == Constants.CART_ITEMS_REQUEST_CODE
                || requestCode == Constants.HOME_ACTIVITY_REQUEST_CODE || requestCode == Constants.PURCHASE_ACTIVITY_REQUEST_CODE
                || requestCode == Constants.BROWSE_BY_DESIGNER_AND_CATEGORY || requestCode == Constants.ITEM_DETAIL_REQUEST_CODE)
        {
            fragmentHome.refreshLayout();
        }
    }

    /**
     * To initialize fragment.
     */
    private void initializeFragment()
    {
        // To get support fragment manager instance.
        fragmentManager = getSupportFragmentManager();
        // Registers this activity so onBackStackChanged keeps currentFragment in step with pops.
        fragmentManager.addOnBackStackChangedListener(this);

        fragmentHome = new FragmentHome();
    }


    @Override
    protected void onResume()
    {
        super.onResume();

        // Runs on every return to this screen: filter selections made elsewhere are dropped, the
        // drawer header and cart badge are redrawn from Constants.CURRENT_USER, and the search box
        // is collapsed with its text cleared.
        resetData();
        setUserLoginData();
        displayTotalCartItems();

        if (searchView != null)
        {
            // The false argument clears the text without submitting it as a search.
            searchView.setQuery("", false);
            searchView.setIconified(true);
        }
    }

    /**
     * Method for implement search view to provide search functionality.
     *
     * @param menu Reference of action bar menu.
     */
    private void implementSearchView(Menu menu)
    {
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        if (searchItem != null)
        {
            searchView = (SearchView) searchItem.getActionView();
        }
        if (searchView != null)
        {
            // Links the view to this activity's searchable configuration obtained from
            // SearchManager.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            queryTextListener = new SearchView.OnQueryTextListener()
            {
                @Override
                public boolean onQueryTextChange(String newText)
                {
                    // Typing is consumed without filtering; only a submitted query does anything.
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query)
                {
                    // A submit opens HomeActivity with a built category of id 0 named All
                    // Categories plus the query text, so results are not limited to one category;
                    // the request code makes onActivityResult reload home on return.
                    filterByName = query;

                    FilterDataModel category = new FilterDataModel();
                    category.setId(0);
                    category.setName("All Categories");

                    Intent intent = new Intent(MainActivity.this, HomeActivity.class);
                    intent.putExtra(Constants.SELECTED_CATEGORY, category);
                    intent.putExtra(Constants.ITEM_FILTER, filterByName);

                    startActivityForResult(intent, Constants.HOME_ACTIVITY_REQUEST_CODE);
                    return true;
                }
            };
            searchView.setOnCloseListener(new SearchView.OnCloseListener()
            {
                @Override
                public boolean onClose()
                {
                    filterByName = "";
                    // Returning false lets the SearchView go on with its default close behaviour.
                    return false;
                }
            });
            // Set the query listener for the search view.
            searchView.setOnQueryTextListener(queryTextListener);
        }
    }

    /**
     * Method for reset arraylist for filter.
     */
    private void resetData()
    {
        // These collections live in Constants and are shared with other screens; clearing them
        // here means filters chosen there do not carry over once the user is back on this screen.
        Constants.FILTER_SELECTED_MACHINE_TYPE_IDS.clear();
        Constants.FILTER_SELECTED_SELECT_AREA_IDS.clear();
        Constants.FILTER_SELECTED_NO_OF_STITCH_IDS.clear();
        Constants.FILTER_SELECTED_NO_OF_NIDDLE_IDS.clear();
        Constants.ALL_ITEMS.clear();
    }

    // +------------------------------------------------------------------------------------------+
    // | Handler of related methods.                                                              |
    // +------------------------------------------------------------------------------------------+
    private Handler handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            // The Handler was created during construction on the main thread, so this callback
            // runs there and may touch widgets even though the logout response is parsed on a
            // worker thread.
            hideProgressDialog();
            // Code 1 is a successful logout: the in-memory user is cleared and the stored token
            // emptied, then home is reloaded and onResume is called directly to redraw the header,
            // the badge and the filters.
            if (msg.what == 1)
            {
                Constants.CURRENT_USER = null;
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(SharedPreferencesConstants.USER_AUTH_TOKEN, "");
                editor.apply();
                fragmentHome.refreshLayout();
                onResume();
            }
            else if (msg.what == 2)
            {
                // Code 2 shows the resource id stored in message in a snackbar that stays until
                // the user taps OK.
                Utility.showErrorSnackBar(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_INDEFINITE, android.R.string.ok);
            }
            // Returning false lets the Handler go on to its own handleMessage, which a plain
            // Handler leaves empty.
            return false;
        }
    });


    /**
     * Returns the static instance, which is null until the first onCreate.
     */
    public static MainActivity getInstance()
    {
        return instance;
    }

    /**
     * To get all the widgets reference from xml layout
     */
    private void getAllWidgetReference()
    {
        // Only the toolbar and cart views come from the activity layout; the drawer header views
        // are looked up in setDrawerLayout.
        toolbarMain = (Toolbar) findViewById(R.id.toolbarMain);
        tvHomeTotalCartItems = (TextView) findViewById(R.id.tvHomeTotalCartItems);
        flMainCart = (FrameLayout) findViewById(R.id.flMainCart);
    }

    /**
     * To bind all the widget event here.
     */
    private void bindWidgetsWithAnEvents()
    {
        flMainCart.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The token is read at click time, so a login or logout since the screen opened is
                // reflected; an empty token shows a login prompt instead of the cart.
                String authorization = preferences.getString(SharedPreferencesConstants.USER_AUTH_TOKEN, "");

                if (authorization.equals(""))
                {
                    Utility.showNeedToLoginDialog(MainActivity.this);
                }
                else
                {
                    Intent intent = new Intent(MainActivity.this, CartActivty.class);
                    // Started for a result so onActivityResult reloads home when the cart closes,
                    // and onResume then redraws the badge.
                    startActivityForResult(intent, Constants.CART_ITEMS_REQUEST_CODE);
                }
            }
        });

        tvDrawerHeaderLogin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                drawer.closeDrawers();
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                // The login request code makes home reload when LoginActivity finishes, and
                // onResume then switches the header to the logged-in layout.
                startActivityForResult(intent, Constants.LOGIN_SUCCESS_REQUEST_CODE);
            }
        });

        tvDrawerHeaderLogout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                drawer.closeDrawers();
                // The drawer closes before the request starts, so only the progress dialog shows
                // while logging out.
                callLogoutAPI();
            }
        });
    }

    /**
     * To set support action bar and set proper configuration.
     */
    private void setupActionbar()
    {
        setSupportActionBar(toolbarMain);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Method for implement navigation drawer layout.
     */
    private void setDrawerLayout()
    {
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Passing the toolbar lets the toggle place its drawer icon there and open the drawer on
        // tap; syncState sets the icon to match the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbarMain, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        assert drawer != null;
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        assert navigationView != null;
        navigationView.setNavigationItemSelectedListener(this);

        // Both the logged-in and logged-out layouts live in the first header view, and
        // setUserLoginData toggles which one is visible.
        View headerView = navigationView.getHeaderView(0);
        tvDrawerHeaderLogin = (TextView) headerView.findViewById(R.id.tvDrawerHeaderLogin);
        tvDrawerHeaderLogout = (TextView) headerView.findViewById(R.id.tvDrawerHeaderLogout);
        tvDrawerHeaderUserName = (TextView) headerView.findViewById(R.id.tvDrawerHeaderUserName);
        llHeaderUserLoggedIn = (LinearLayout) headerView.findViewById(R.id.llHeaderUserLoggedIn);
        llHeaderUserLoggedOut = (LinearLayout) headerView.findViewById(R.id.llHeaderUserLoggedOut);

        Menu navigationViewMenu = navigationView.getMenu();

        assert navigationViewMenu != null;
        // Kept so setUserLoginData can show the report entry to sellers only.
        menuItemReport = navigationViewMenu.findItem(R.id.navItemReport);


        // Every item in the drawer menu is passed through setMenuIcon; an id with no matching case
        // there is left unchanged.
        for (int i = 0; i < navigationViewMenu.size(); i++)
        {
            setMenuIcon(navigationViewMenu.getItem(i));
        }
    }

    /**
     * Method for set the user name to the drawer header if user is login.
     */
    private void setUserLoginData()
    {
        // Hidden first so that the entry appears only when the current user's role equals seller
        // ignoring case, so Seller or SELLER both show it.
        menuItemReport.setVisible(false);
        if (Constants.CURRENT_USER == null)
        {
            llHeaderUserLoggedOut.setVisibility(View.VISIBLE);
            llHeaderUserLoggedIn.setVisibility(View.GONE);
        }
        else
        {
            llHeaderUserLoggedOut.setVisibility(View.GONE);
            llHeaderUserLoggedIn.setVisibility(View.VISIBLE);

            // The full name is the first and last name joined by one space, inserted into the
            // welcome string, which is then parsed as HTML so markup in that resource is rendered.
            String userFullName = Constants.CURRENT_USER.getData().getFirstName() + " " + Constants.CURRENT_USER.getData().getLastName();
            tvDrawerHeaderUserName.setText(Html.fromHtml(getString(R.string.welcome_user, userFullName)));

            if (Constants.CURRENT_USER.getData().getRole().equalsIgnoreCase("seller"))
            {
                menuItemReport.setVisible(true);
            }
        }
    }

    /**
     * Method for set icon to navigation drawer menu item.
     *
     * @param item Reference of the menu items.
     */
    private void setMenuIcon(MenuItem item)
    {
        // Maps each drawer item id to a font icon string; the order history item reuses the
        // purchase history icon.
        switch (item.getItemId())
        {
            case R.id.navItemHome:
                setIcon(item, R.string.icon_fontawesome_home);
                break;

            case R.id.navItemUpdateProfile:
                setIcon(item, R.string.icon_fontawesome_user);
                break;

            case R.id.navItemChangePassword:
                setIcon(item, R.string.icon_fontawesome_password);
                break;

            case R.id.navItemBecomeSeller:
                setIcon(item, R.string.icon_fontawesome_become_a_seller);
                break;

            case R.id.navItemPurchaseHistory:
                setIcon(item, R.string.icon_fontawesome_purchase_history);
                break;

            case R.id.navItemOrderHistory:
                setIcon(item, R.string.icon_fontawesome_purchase_history);
                break;

            case R.id.navItemBrowseCategory:
                setIcon(item, R.string.icon_fontawesome_browse_category);
                break;

            case R.id.navItemBrowseDesigner:
                setIcon(item, R.string.icon_fontawesome_browse_designer);
                break;

            case R.id.navItemReport:
                setIcon(item, R.string.icon_fontawesome_report);
                break;

            case R.id.navItemAboutUs:
                setIcon(item, R.string.icon_fontawesome_about_us);
                break;

            case R.id.navItemContactUs:
                setIcon(item, R.string.icon_fontawesome_contact_us);
                break;

            case R.id.navItemTermsAndCondition:
                setIcon(item, R.string.icon_fontawesome_terms_and_condition);
                break;

            case R.id.navItemPrivacyPolicy:
                setIcon(item, R.string.icon_fontawesome_privacy_policy);
                break;

            case R.id.navItemRefundAndCancellation:
                setIcon(item, R.string.icon_fontawesome_refund);
                break;
        }
    }

    /**
     * Method for set icon to navigation drawer menu item.
     *
     * @param item Reference of the menu item.
     * @param id   Reference of the fontawesome id for setting icon.
     */
    private void setIcon(MenuItem item, int id)
    {
        // Builds a drawable that draws the glyph named by the string resource from the bundled
        // fontawesome font, in black at the size_20dp dimension.
        item.setIcon(
                new PrintDrawable.Builder(this)
                        .iconTextRes(id)
                        .iconColorRes(R.color.color_black)
                        .iconSizeRes(R.dimen.size_20dp)
                        .iconFont("fonts/fontawesome.ttf")
                        .build());
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item)
    {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // The drawer closes whatever was picked, and the token is read once for the login checks
        // below.
        drawer.closeDrawers();

        String authorization = preferences.getString(SharedPreferencesConstants.USER_AUTH_TOKEN, "");

        switch (id)
        {
            case R.id.navItemHome:
            {
                // Home is replaced only when another fragment is showing, so picking home while on
                // home does nothing.
                if (!currentFragment.equals(fragmentHome.getClass().getSimpleName()))
                {
                    replaceFragment(fragmentHome, null, false, true);
                }
                break;
            }

            case R.id.navItemUpdateProfile:
            {
                // Profile, password, purchase history and order history need a non-empty token,
                // otherwise a login prompt appears; becoming a seller, browsing, the report and
                // the static pages do not check it.
                if (authorization.equals(""))
                {
                    Utility.showNeedToLoginDialog(this);
                }
                else
                {
                    Intent intent = new Intent(this, ProfileUpdateActivity.class);
                    startActivity(intent);
                }
                break;
            }

            case R.id.navItemChangePassword:
            {
                if (authorization.equals(""))
                {
                    Utility.showNeedToLoginDialog(this);
                }
                else
                {
                    Intent intent = new Intent(this, ChangePasswordActivity.class);
                    startActivity(intent);
                }
                break;
            }

            case R.id.navItemBecomeSeller:
            {
                Intent intent = new Intent(this, BecomeSellerActivity.class);
                startActivity(intent);
                break;
            }

            case R.id.navItemPurchaseHistory:
            {
                if (authorization.equals(""))
                {
                    Utility.showNeedToLoginDialog(this);
                }
                else
                {
                    Intent intent = new Intent(this, PurchaseHistoryActivity.class);
                    // Started for a result so home reloads when purchase history closes.
                    startActivityForResult(intent, Constants.PURCHASE_ACTIVITY_REQUEST_CODE);
                }
                break;
            }

            case R.id.navItemOrderHistory:
            {
                if (authorization.equals(""))
                {
                    Utility.showNeedToLoginDialog(this);
                }
                else
                {
                    Intent intent = new Intent(this, OrderActivity.class);
                    startActivity(intent);
                }
                break;
            }

            case R.id.navItemBrowseCategory:
            {
                // Browse by category stays on this screen and asks the home fragment to show its
                // category view.
                if (fragmentHome != null)
                {
                    fragmentHome.showBrowseByCategory();
                }
                break;
            }

            case R.id.navItemBrowseDesigner:
            {
                Intent intent = new Intent(this, BrowseByDesignerActivity.class);
                // This request code is among those that make onActivityResult reload home.
                startActivityForResult(intent, Constants.BROWSE_BY_DESIGNER_AND_CATEGORY);
                break;
            }

            case R.id.navItemReport:
            {
                // No login check here; setUserLoginData makes this item visible only when the
                // current user's role is seller.
                Intent intent = new Intent(this, SellerReportActivity.class);
                startActivity(intent);
                break;
            }

            case R.id.navItemAboutUs:
                // Each static page opens in WebViewActivity with the page URL and a title from
                // string resources.
                onStaticWebPageView(APIConstants.ABOUT_US_URL, getString(R.string.about_us));
                break;

            case R.id.navItemContactUs:
                onStaticWebPageView(APIConstants.CONTACT_US_URL, getString(R.string.contact_us));
                break;

            case R.id.navItemTermsAndCondition:
                onStaticWebPageView(APIConstants.TERMS_AND_CONDITION_URL, getString(R.string.terms_and_condition));
                break;

            case R.id.navItemPrivacyPolicy:
                onStaticWebPageView(APIConstants.PRIVACY_POLICY_URL, getString(R.string.privacy_and_policy));
                break;

            case R.id.navItemRefundAndCancellation:
                onStaticWebPageView(APIConstants.REFUND_AND_CANCELLATION_URL, getString(R.string.refund_and_cancellation));
                break;
        }
        // Returning false leaves the tapped item unhighlighted in the drawer.
        return false;
    }

    /**
     * To replace fragment with new fragment.
     *
     * @param fragment    Reference of fragment to show.
     * @param data        Arguments want to send to destination fragment.
     * @param isBackStack If true than it shows in back stack of fragment otherwise not.
     * @param isMenuSupport If true than display menu in fragment otherwise not.
     */
    public void replaceFragment(Fragment fragment, Bundle data, boolean isBackStack, boolean isMenuSupport)
    {
        // The fragment's simple class name serves as the current name, the transaction tag and the
        // back-stack name, so onBackStackChanged can restore currentFragment from an entry's name.
        currentFragment = fragment.getClass().getSimpleName();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        // Decides whether the fragment may add items to this activity's options menu.
        fragment.setHasOptionsMenu(isMenuSupport);
        ft.replace(R.id.homeContainer, fragment, fragment.getClass().getSimpleName());

        if (isBackStack)
        {
            // Only back-stacked replacements can be undone with back, and popping them changes the
            // count that onBackStackChanged watches.
            ft.addToBackStack(fragment.getClass().getSimpleName());
        }

        if (data != null)
        {
            // When data is null, any arguments the fragment already holds are left as they are.
            fragment.setArguments(data);
        }

        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // commit schedules the replacement for a later pass on the main thread rather than running
        // it at once.
        ft.commit();
    }

    /**
     * Method for display total cart items.
     */
    public void displayTotalCartItems()
    {
        // The badge shows the signed-in user's cart count as text, for example a count of 3
        // becomes "3", and "0" when nobody is signed in.
        if (Constants.CURRENT_USER != null)
        {
            tvHomeTotalCartItems.setText(Constants.CURRENT_USER.getData().getTotalCartItems() + "");
        }
        else
        {
            tvHomeTotalCartItems.setText("0");
        }
    }

    @Override
    public void onBackStackChanged()
    {
        // When an entry remains, the name of the top entry, which replaceFragment set to the
        // fragment's class name, becomes the current fragment.
        if (fragmentManager.getBackStackEntryCount() > 0)
        {
            currentFragment = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
        }
        else
        {
            // When a pop leaves the back stack empty, the whole process is killed and exited with
            // status 1 instead of just finishing this activity.
            Process.killProcess(Process.myPid());
            System.exit(1);
        }
    }


    // +------------------------------------------------------------------------------------------+
    // | Extra utility methods.                                                                   |
    // +------------------------------------------------------------------------------------------+

    /**
     * Method for displaying a progress dialog.
     */
    private void showProgressDialog()
    {
        progressDialog = ProgressDialog.show(this, "", getString(R.string.loading));
        // Not cancelable, so the user cannot dismiss it; the handler closes it through
        // hideProgressDialog for both message codes.
        progressDialog.setCancelable(false);
    }

    /**
     * Method for hiding a progress dialog.
     */
    private void hideProgressDialog()
    {
        // Does nothing when no dialog has been shown or the last one is already closed.
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
    }

    /**
     * Method for static web page like about us, privacy policy, contact us and terms and condition.
     *
     * @param url  Address of the page to show.
     * @param name Title of the page.
     */
    private void onStaticWebPageView(String url, String name)
    {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("WEB_URL", url);
        intent.putExtra("NAME", name);
        startActivity(intent);
    }

    // +------------------------------------------------------------------------------------------+
    // | API calls.                                                                               |
    // +------------------------------------------------------------------------------------------+


    /**
     * Method for call user logout API.
     */
    private void callLogoutAPI()
    {
        // The dialog is shown before the request is queued and stays up until the handler receives
        // code 1 or 2.
        showProgressDialog();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, APIConstants.LOGOUT_URL, new Response.Listener<String>()
        {
            @Override
            public void onResponse(final String response)
            {
                // calling thread to get data from response
                Thread thread = new Thread(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            // Parsing runs off the main thread; its outcome reaches the UI only
                            // through the handler.
                            loginModel = new Gson().fromJson(response, new TypeToken<LoginModel>() {}.getType());

                            // Check if response status is success or not
                            if (loginModel.getResponse().getStatus().equals(Constants.RESPONSE_SUCCESS))
                            {
                                handler.sendEmptyMessage(1);
                            }
                            else
                            {
                                message = R.string.something_went_wrong;
                                handler.sendEmptyMessage(2);
                            }
                        }
                        catch (NullPointerException | JsonSyntaxException e)
                        {
                            // A body that parses to null, or that has no response or status, or
                            // that is not JSON, ends up here and shows the no-connection message.
                            message = R.string.no_internet_connection;
                            handler.sendEmptyMessage(2);
                            e.printStackTrace();
                        }
                    }
                });
                thread.start();
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Each Volley failure type selects a message resource; NoConnectionError is a
                // subclass of NetworkError in Volley, so it must be tested before the NetworkError
                // branch to get its own message.
                if (error instanceof TimeoutError)
                {
                    message = R.string.connection_timeout_error;
                }
                else if (error instanceof NoConnectionError)
                {
                    message = R.string.check_internet_connection;
                }
                else if (error instanceof AuthFailureError)
                {
                    message = R.string.authorization_error;
                }
                else if (error instanceof ServerError)
                {
                    message = R.string.can_not_connect;
                }
                else if (error instanceof NetworkError)
                {
                    // Network, parse and unrecognised failures all fall back to the generic
                    // message.
                    message = R.string.something_went_wrong;
                }
                else if (error instanceof ParseError)
                {
                    message = R.string.something_went_wrong;
                }
                else
                {
                    message = R.string.something_went_wrong;
                }

                // Failures also report through the handler, so hiding the dialog and showing the
                // snackbar happen in one place.
                handler.sendEmptyMessage(2);
                error.printStackTrace();
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                // Volley builds headers when it sends the request, so the token is read at that
                // moment; the header value is the word Bearer, a space and the stored token.
                Map<String, String> params = new HashMap<>();
                String authorization = preferences.getString(SharedPreferencesConstants.USER_AUTH_TOKEN, "");
                params.put(APIConstants.TAG_AUTHORIZATION, "Bearer " + authorization);
                return params;
            }
        };

        // Each attempt waits APIConstants.TIMEOUT_IN_MS, using Volley's default retry count and
        // backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(APIConstants.TIMEOUT_IN_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request goes through the app-wide queue kept by VolleySingleton.
        VolleySingleton.getInstance(MainActivity.this).addToRequestQueue(stringRequest);
    }
}
