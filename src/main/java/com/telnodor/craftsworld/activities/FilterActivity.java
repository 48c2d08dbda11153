/*
 * Shows a screen of filter options in four categories (machine type, area, needle count, stitch
 * count), picked by tabs above a RecyclerView of options. On creation it fetches the lists with a
 * Volley GET, parses the JSON with Gson on a separate thread, and marks options already selected
 * in the static id lists on Constants. Load results and tab clicks are both sent as integer codes
 * to one Handler on the UI thread, which hides the loading dialog, refills the single list the
 * adapter shows, or shows an error snackbar. Apply writes the checked ids back to Constants and
 * finishes with RESULT_OK, while back and home finish with RESULT_CANCELED.
 */
package com.telnodor.craftsworld.activities;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import com.telnodor.craftsworld.adapters.FilterItemListAdapter;
import com.telnodor.craftsworld.adapters.SpacesItemDecoration;
import com.telnodor.craftsworld.constants.APIConstants;
import com.telnodor.craftsworld.constants.Constants;
import com.telnodor.craftsworld.models.FilterDataModel;
import com.telnodor.craftsworld.models.FilterModel;
import com.telnodor.craftsworld.singleton.VolleySingleton;
import com.telnodor.craftsworld.utilities.Utility;

import java.util.ArrayList;

/**
 * Handles clicks on its four category tabs itself, registered in bindWidgetsWithAnEvent.
 */
public class FilterActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Passed to the adapter with each list switch to tag which of the four categories the current
     * rows belong to.
     */
    public static enum FILTER_TYPE
    {
        TYPE_OF_MACHINE, SELECT_AREA, NO_OF_NIDDLE, NO_OF_STITCH
    }

    private LinearLayoutManager mLayoutManager;
    private ProgressDialog progressDialog;
    private TextView tvFilterTypeOfMachine;
    private TextView tvFilterNumberOfStitch;
    private TextView tvFilterNumberOfNiddle;
    private TextView tvFilterSelecteArea;
    private RecyclerView rvFilterItems;
    private Toolbar toolbarFilter;

    /**
     * Null until a load succeeds, so it also serves as the "loaded" flag checked by onClick,
     * onClear and onApply.
     */
    private FilterModel filterModel;
    /**
     * String resource id written just before code 2 is posted and read by the handler to build the
     * error snackbar.
     */
    private int message;

    /**
     * The one list instance handed to the adapter; it is cleared and refilled in place, so
     * replacing it with a new list would leave the adapter showing the old one.
     */
    private ArrayList<FilterDataModel> filterItems;
    /**
     * The four tab views, walked by onSelectText to reset styling before one is highlighted.
     */
    private ArrayList<TextView> filterCategories;
    private FilterItemListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Mint.initAndStartSession(this.getApplication(), "YOUR_MINT_API_KEY");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);

        // Views must be found first: the toolbar, the tab list and the click bindings all use
        // these references.
        getAllWidgetReference();
        setupActionbar();
        // Must run before the adapter is built, because the adapter is given filterItems and would
        // otherwise get null.
        initializeSettings();
        setLayoutManageForRecyclerview();
        // The request is asynchronous, so the adapter set up above exists before any response
        // arrives.
        callGetFilterListAPI();
        bindWidgetsWithAnEvent();
    }

    private void initializeSettings()
    {
        filterItems = new ArrayList<>();
        filterCategories = new ArrayList<>();

        // The order here does not matter; the list is only used to reset every tab's look.
        filterCategories.add(tvFilterNumberOfNiddle);
        filterCategories.add(tvFilterTypeOfMachine);
        filterCategories.add(tvFilterNumberOfStitch);
        filterCategories.add(tvFilterSelecteArea);
    }

    private void getAllWidgetReference()
    {
        toolbarFilter = (Toolbar) findViewById(R.id.toolbarFilter);
        rvFilterItems = (RecyclerView) findViewById(R.id.rvFilterItems);

        tvFilterNumberOfStitch = (TextView) findViewById(R.id.tvFilterNumberOfStitch);
        tvFilterNumberOfNiddle = (TextView) findViewById(R.id.tvFilterNumberOfNiddle);
        tvFilterSelecteArea = (TextView) findViewById(R.id.tvFilterSelecteArea);
        tvFilterTypeOfMachine = (TextView) findViewById(R.id.tvFilterTypeOfMachine);

    }

    private void bindWidgetsWithAnEvent()
    {
        tvFilterNumberOfStitch.setOnClickListener(this);
        tvFilterNumberOfNiddle.setOnClickListener(this);
        tvFilterSelecteArea.setOnClickListener(this);
        tvFilterTypeOfMachine.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // The codes sent here match the branches in the handler: 1 is machine type, 4 is area, 5
        // is needles and 6 is stitches. Until the lists have loaded there is nothing to show.
        if (filterModel == null)
        {
            return;
        }

        switch (v.getId())
        {
            case R.id.tvFilterTypeOfMachine:
            {
                handler.sendEmptyMessage(1);
                break;
            }

            case R.id.tvFilterSelecteArea:
            {
                handler.sendEmptyMessage(4);
                break;
            }

            case R.id.tvFilterNumberOfStitch:
            {
                handler.sendEmptyMessage(6);
                break;
            }

            case R.id.tvFilterNumberOfNiddle:
            {
                handler.sendEmptyMessage(5);
                break;
            }
        }
    }

    /**
     * Created with no Looper, so it binds to the thread that builds the activity, the UI thread;
     * messages posted from the parse thread are therefore handled where views may be touched.
     */
    private Handler handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            // Runs for every code, including tab clicks when no dialog is showing; the isShowing
            // check makes that harmless.
            hideProgressDialog();

            if (msg.what == 1)
            {
                // Clear, retag, refill, highlight, then notify, so the adapter redraws once with
                // the new category and type set together.
                filterItems.clear();
                adapter.setFilterType(FILTER_TYPE.TYPE_OF_MACHINE);
                filterItems.addAll(filterModel.getData().getTypeOfMachines());
                onSelectText(tvFilterTypeOfMachine);
                adapter.notifyDataSetChanged();
            }
            else if (msg.what == 2)
            {
                // Shown indefinitely with an OK action, so the error stays until the user
                // dismisses it.
                Utility.showErrorSnackBar(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_INDEFINITE, android.R.string.ok);
            }
            else if (msg.what == 3)
            {
                Utility.showErrorSnackBar(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_INDEFINITE, android.R.string.ok);
            }
            else if (msg.what == 4)
            {
                filterItems.clear();
                adapter.setFilterType(FILTER_TYPE.SELECT_AREA);
                filterItems.addAll(filterModel.getData().getSelectedArea());
                onSelectText(tvFilterSelecteArea);
                adapter.notifyDataSetChanged();
            }
            else if (msg.what == 5)
            {
                filterItems.clear();
                adapter.setFilterType(FILTER_TYPE.NO_OF_NIDDLE);
                filterItems.addAll(filterModel.getData().getNumberOfNeedles());
                onSelectText(tvFilterNumberOfNiddle);
                adapter.notifyDataSetChanged();
            }
            else if (msg.what == 6)
            {
                filterItems.clear();
                adapter.setFilterType(FILTER_TYPE.NO_OF_STITCH);
                filterItems.addAll(filterModel.getData().getNumberOfStitches());
                onSelectText(tvFilterNumberOfStitch);
                adapter.notifyDataSetChanged();
            }

            // Returning false lets Handler.handleMessage run afterwards, which does nothing here
            // since it is not overridden.
            return false;
        }
    });

    private void onSelectText(TextView selectedTextView)
    {
        // Every tab is reset first, so exactly one tab is highlighted whichever was highlighted
        // before; resource 0 removes the background.
        for (TextView textview : filterCategories)
        {
            textview.setBackgroundResource(0);
            textview.setTypeface(null, Typeface.NORMAL);
            textview.setTextColor(Color.BLACK);
        }

        selectedTextView.setBackgroundResource(R.drawable.button_orange);
        selectedTextView.setTypeface(null, Typeface.BOLD);
        selectedTextView.setTextColor(Color.WHITE);
    }

    private void setLayoutManageForRecyclerview()
    {
        mLayoutManager = new LinearLayoutManager(this);
        rvFilterItems.setLayoutManager(mLayoutManager);
        // The adapter is created with the still-empty filterItems list and shows rows only after
        // the handler fills it.
        adapter = new FilterItemListAdapter(this, filterItems);
        rvFilterItems.setAdapter(adapter);

        SpacesItemDecoration decoration = new SpacesItemDecoration(10);
        rvFilterItems.addItemDecoration(decoration);
    }

    private void setupActionbar()
    {
        setSupportActionBar(toolbarFilter);
        ActionBar action = getSupportActionBar();

        // getSupportActionBar can return null, so the up arrow is enabled only when an action bar
        // exists.
        if (action != null)
        {
            action.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(R.anim.left_to_right_enter, R.anim.left_to_right_exit);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The menu supplies the Clear and Apply actions handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_filter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Home is treated like the back key, so it also cancels and plays the same slide-out
            // animation.
            case android.R.id.home:
            {
                setResult(RESULT_CANCELED);
                onBackPressed();
                break;
            }

            case R.id.actionClear:
            {
                onClear();
                break;
            }

            case R.id.actionApply:
            {
                onApply();
                break;
            }

            default:
            {
                // Returning super's result leaves unknown items to the framework; handled items
                // fall through to return true.
                return super.onOptionsItemSelected(item);
            }

        }

        return true;
    }

    /**
     * Affects only the adapter's in-memory state. The saved selections change only when Apply is
     * pressed. Does nothing until the lists have loaded.
     */
    private void onClear()
    {
        if (filterModel != null)
        {
            adapter.clearFilterData();
        }
    }

    /**
     * Rebuilds all four static selection lists from the adapter's model. Only this path writes to
     * Constants, so Clear followed by back leaves the previously applied filter untouched. The
     * lists are emptied first so that unchecked items drop out. An empty list means nothing is
     * selected in that category. Does nothing until the lists have loaded.
     */
    private void onApply()
    {
        if (filterModel == null)
        {
            return;
        }

        Constants.FILTER_SELECTED_MACHINE_TYPE_IDS.clear();
        Constants.FILTER_SELECTED_NO_OF_NIDDLE_IDS.clear();
        Constants.FILTER_SELECTED_NO_OF_STITCH_IDS.clear();
        Constants.FILTER_SELECTED_SELECT_AREA_IDS.clear();

        // Reads checked flags from the static model on FilterItemListAdapter, the model given to
        // the adapter after a successful load. Example: if machine types with ids 3 and 7 are
        // checked, the machine list becomes [3, 7].
        for (FilterDataModel filterDataModel : FilterItemListAdapter.filterModel.getData().getTypeOfMachines())
        {
            if (filterDataModel.isChecked())
            {
                Constants.FILTER_SELECTED_MACHINE_TYPE_IDS.add(filterDataModel.getId());
            }
        }

        for (FilterDataModel filterDataModel : FilterItemListAdapter.filterModel.getData().getSelectedArea())
        {
            if (filterDataModel.isChecked())
            {
                Constants.FILTER_SELECTED_SELECT_AREA_IDS.add(filterDataModel.getId());
            }
        }

        for (FilterDataModel filterDataModel : FilterItemListAdapter.filterModel.getData().getNumberOfNeedles())
        {
            if (filterDataModel.isChecked())
            {
                Constants.FILTER_SELECTED_NO_OF_NIDDLE_IDS.add(filterDataModel.getId());
            }
        }

        for (FilterDataModel filterDataModel : FilterItemListAdapter.filterModel.getData().getNumberOfStitches())
        {
            if (filterDataModel.isChecked())
            {
                Constants.FILTER_SELECTED_NO_OF_STITCH_IDS.add(filterDataModel.getId());
            }
        }

        // Unlike back, Apply finishes without overriding the transition animation.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Sets each option's checked flag from the matching id list in Constants, so the screen opens
     * showing the last applied filter. Each flag is set to false as well as true, so stale checks
     * on a reused model are cleared. Example: if the area list holds only id 2, the area with id 2
     * is checked and every other area unchecked.
     */
    private void initializeFilterData()
    {
        for (FilterDataModel filterDataModel : FilterItemListAdapter.filterModel.getData().getTypeOfMachines())
        {
            // Matching uses the list's contains, so the ids stored by onApply must equal the ids
            // parsed here.
            if (Constants.FILTER_SELECTED_MACHINE_TYPE_IDS.contains(filterDataModel.getId()))
            {
                filterDataModel.setChecked(true);
            }
            else
            {
                filterDataModel.setChecked(false);
            }
        }

        for (FilterDataModel filterDataModel : FilterItemListAdapter.filterModel.getData().getSelectedArea())
        {
            if (Constants.FILTER_SELECTED_SELECT_AREA_IDS.contains(filterDataModel.getId()))
            {
                filterDataModel.setChecked(true);
            }
            else
            {
                filterDataModel.setChecked(false);
            }
        }

        for (FilterDataModel filterDataModel : FilterItemListAdapter.filterModel.getData().getNumberOfNeedles())
        {
            if (Constants.FILTER_SELECTED_NO_OF_NIDDLE_IDS.contains(filterDataModel.getId()))
            {
                filterDataModel.setChecked(true);
            }
            else
            {
                filterDataModel.setChecked(false);
            }
        }

        for (FilterDataModel filterDataModel : FilterItemListAdapter.filterModel.getData().getNumberOfStitches())
        {
            if (Constants.FILTER_SELECTED_NO_OF_STITCH_IDS.contains(filterDataModel.getId()))
            {
                filterDataModel.setChecked(true);
            }
            else
            {
                filterDataModel.setChecked(false);
            }
        }
    }

    private void showProgressDialog()
    {
        // The dialog reference is kept so hideProgressDialog can dismiss it when the handler runs.
        progressDialog = ProgressDialog.show(FilterActivity.this, "", getString(R.string.loading));
        // Not cancelable, so the user cannot dismiss it; it closes only when the handler receives
        // code 1 or 2.
        progressDialog.setCancelable(false);
    }

    private void hideProgressDialog()
    {
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
    }

    ////////////////////////////
    /// API for Filter List  ///
    ////////////////////////////
    private void callGetFilterListAPI()
    {
        // The dialog is shown before the request is queued, so it covers the whole wait.
        showProgressDialog();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, APIConstants.FILTER_URL,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(final String response)
                    {
                        // Volley calls onResponse on the UI thread; Gson parsing is moved to a
                        // separate thread and results are sent back through the handler.
                        new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    Gson gson = new Gson();
                                    FilterModel model = gson.fromJson(response, new TypeToken<FilterModel>()
                                    {
                                    }.getType());

                                    // The adapter gets the model and the checked flags are
                                    // restored before code 1 is posted, so the first list drawn
                                    // already shows earlier selections. filterModel is set only
                                    // then, so the tabs stay inert after a failed load.
                                    if (model.getResponse().getStatus().equals(Constants.RESPONSE_SUCCESS))
                                    {
                                        adapter.setFilterModel(model);
                                        initializeFilterData();
                                        filterModel = model;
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
                                    // A null model, response or status makes the getter chain
                                    // throw NullPointerException, so malformed or empty replies
                                    // are reported with the no-internet text through code 2.
                                    message = R.string.no_internet_connection;
                                    handler.sendEmptyMessage(2);
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // In Volley NoConnectionError extends NetworkError, so it is tested before
                        // NetworkError to get its own message.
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

                        // Code 2 both hides the progress dialog and shows the chosen message, so
                        // the screen does not stay blocked after a failure.
                        handler.sendEmptyMessage(2);
                        error.printStackTrace();
                    }
                }
        );

        // Uses the app's timeout with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(APIConstants.TIMEOUT_IN_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request runs on the shared queue from VolleySingleton; its listeners call back into
        // this activity once it completes.
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }
}
