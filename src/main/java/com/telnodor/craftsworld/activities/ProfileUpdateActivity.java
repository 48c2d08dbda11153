/*
 * Shows the signed-in user's profile in editable fields, validates the edits and posts them to the
 * update-profile endpoint through Volley with a bearer token from shared preferences. The fields
 * are filled from the user held in Constants.CURRENT_USER. A tap on the update button validates
 * the form, captures the checked gender and sends the request. The success response is parsed on a
 * worker thread that writes the shared message fields and posts a code (1, 2 or 3) to a
 * main-thread handler, which updates the UI. The gender must be captured before the request,
 * because getParams reads selectedGender when Volley builds the body.
 */
package com.telnodor.craftsworld.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.google.gson.reflect.TypeToken;
import com.splunk.mint.Mint;
import com.telnodor.craftsworld.R;
import com.telnodor.craftsworld.constants.APIConstants;
import com.telnodor.craftsworld.constants.Constants;
import com.telnodor.craftsworld.constants.SharedPreferencesConstants;
import com.telnodor.craftsworld.models.UserModel;
import com.telnodor.craftsworld.singleton.VolleySingleton;
import com.telnodor.craftsworld.utilities.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for editing the current user's profile; the email field is shown but disabled and is not
 * sent.
 */
public class ProfileUpdateActivity extends AppCompatActivity {

    private EditText etUpdateProfileFirstName;
    private EditText etUpdateProfileLastName;
    private EditText etUpdateProfileEmailId;
    private EditText etUpdateProfileMobile;
    private EditText etUpdateProfileAddress;
    private EditText etUpdateProfileState;
    private EditText etUpdateProfileCity;
    private TextView tvUpdateProfileError;

    private Toolbar toolbar;
    private Button btnUpdateProfile;

    private RadioGroup rgUpdateProfileGender;
    private RadioButton selectedGender;
    private RadioButton rbGenderFemale;
    private RadioButton rbGenderMale;
    private ProgressDialog progressDialog;
    private SharedPreferences preferences;
    /**
     * String resource id for the snackbar error; set by the worker thread or the error listener
     * just before code 2 is posted.
     */
    private int message;
    /**
     * Server-supplied failure text; set by the worker thread just before code 3 is posted.
     */
    private String displayMessage;

    /**
     * Created during construction on the main thread, so it binds to the main looper and its
     * callback can touch views that the worker thread must not.
     */
    private Handler handler=new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            // Each code first hides the inline error and the progress dialog. Code 1 is success,
            // code 2 shows the resource in message as a snackbar, and code 3 shows displayMessage
            // inline.
            tvUpdateProfileError.setVisibility(View.GONE);
            hideProgressDailog();
            if (msg.what==1){
                showProfileUpdatedDialog();
            }
            else if (msg.what==2){
                Utility.showErrorSnackBar(getWindow().getDecorView().getRootView(),message,Snackbar.LENGTH_INDEFINITE,android.R.string.ok);
            }
            else if (msg.what==3){
                tvUpdateProfileError.setVisibility(View.VISIBLE);
                tvUpdateProfileError.setText(displayMessage);
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The Mint session is started before super.onCreate, so crash reporting covers the rest of
        // setup.
        Mint.initAndStartSession(getApplication(), "YOUR_MINT_API_KEY");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_update);
        preferences=getSharedPreferences(SharedPreferencesConstants.APP_PREFERENCE_NAME, Context.MODE_PRIVATE);

        // Order matters: views must be looked up before listeners are bound and before
        // initializeData writes into them.
        getAllWidgetReference();
        bindWidgetsWithAnEvent();
        initializeData();
        setupActionbar();
    }

    /*
        * getting the reference of all widgets
         */
    private void getAllWidgetReference() {

        etUpdateProfileFirstName=(EditText) findViewById(R.id.etUpdateProfileFirstName);
        etUpdateProfileLastName=(EditText) findViewById(R.id.etUpdateProfileLastName);
        etUpdateProfileEmailId=(EditText) findViewById(R.id.etUpdateProfileEmailId);
        etUpdateProfileMobile=(EditText) findViewById(R.id.etUpdateProfileMobile);
        etUpdateProfileAddress=(EditText) findViewById(R.id.etUpdateProfileAddress);
        etUpdateProfileState=(EditText) findViewById(R.id.etUpdateProfileState);
        etUpdateProfileCity=(EditText) findViewById(R.id.etUpdateProfileCity);
        toolbar=(Toolbar) findViewById(R.id.toolbar);
        tvUpdateProfileError=(TextView) findViewById(R.id.tvUpdateProfileError);
        btnUpdateProfile=(Button) findViewById(R.id.btnUpdateProfile);
        rgUpdateProfileGender=(RadioGroup) findViewById(R.id.rgUpdateProfileGender);
        rbGenderFemale=(RadioButton) findViewById(R.id.rbGenderFemale);
        rbGenderMale=(RadioButton) findViewById(R.id.rbGenderMale);
    }

    /*
     *  binding the event with all widgets
     */
    private void bindWidgetsWithAnEvent() {

        btnUpdateProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isAllFieldsAreValid()){
                    getSelectedGender();
                    callUpdateProfileAPI();
                }
            }
        });
    }
    /*
    * Set the toolbar as the action bar
     */
    private void setupActionbar() {

        setSupportActionBar(toolbar);
        ActionBar actionBar=getSupportActionBar();
        if (actionBar!=null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }
    }
    /*
    adding the getting back to previous activity
    when user press back button
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    /*
         on different menu items click
          */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled;

        switch (item.getItemId()){

            case android.R.id.home:

                onBackPressed();
                isHandled=true;
                break;
            default:
                isHandled=super.onOptionsItemSelected(item);

        }
        return isHandled;
    }
    /*
    initialize data at runtime.
     */

    private void initializeData() {

        // Each field is copied from the shared current user, which a successful update replaces.
        etUpdateProfileFirstName.setText(Constants.CURRENT_USER.getData().getFirstName());
        etUpdateProfileLastName.setText(Constants.CURRENT_USER.getData().getLastName());
        etUpdateProfileEmailId.setText(Constants.CURRENT_USER.getData().getEmail());
        etUpdateProfileMobile.setText(Constants.CURRENT_USER.getData().getPhone());
        etUpdateProfileAddress.setText(Constants.CURRENT_USER.getData().getAddress());
        etUpdateProfileState.setText(Constants.CURRENT_USER.getData().getState());
        etUpdateProfileCity.setText(Constants.CURRENT_USER.getData().getCity());

        // The email is read-only here and getParams does not send it.
        etUpdateProfileEmailId.setEnabled(false);

        setGender();

    }

    /**
     * A case-insensitive "male" checks the male button; any other value checks female. One button
     * is therefore always checked, which getSelectedGender relies on.
     */
    private void setGender() {

        if (Constants.CURRENT_USER.getData().getGender().equalsIgnoreCase("male")){
            rbGenderMale.setChecked(true);
        }
        else {
            rbGenderFemale.setChecked(true);
        }
    }
    /*
     * check that all fields are valid or not
      */
    private boolean isAllFieldsAreValid() {

        // Every check runs, not just the first failing one, so all invalid fields show their
        // errors together.
        boolean isFieldsValid=true;

        if (!Utility.isValidField(etUpdateProfileFirstName)) {
            etUpdateProfileFirstName.setError(getString(R.string.invalid_field,"First Name"));
            isFieldsValid=false;
        }
        if (!Utility.isValidField(etUpdateProfileLastName)) {
            etUpdateProfileLastName.setError(getString(R.string.invalid_field,"Last Name"));
            isFieldsValid=false;
        }
        // The mobile number must pass the generic check and also match Constants.MOBILE_PATTERN;
        // the || skips the regex once the first check fails.
        if (!Utility.isValidField(etUpdateProfileMobile)|| !etUpdateProfileMobile.getText().toString().matches(Constants.MOBILE_PATTERN)) {
            etUpdateProfileMobile.setError(getString(R.string.invalid_field,"Mobile Number"));
            isFieldsValid=false;
        }
        if (!Utility.isValidField(etUpdateProfileState)) {
            etUpdateProfileState.setError(getString(R.string.invalid_field,"State Name"));
            isFieldsValid=false;
        }
        if (!Utility.isValidField(etUpdateProfileCity)) {
            etUpdateProfileCity.setError(getString(R.string.invalid_field,"City Name"));
            isFieldsValid=false;
        }
        return isFieldsValid;

    }

    //method to check user select gender
    private void getSelectedGender() {
        // Stores the checked button so getParams can send its label as the gender value.
        int selectedId=rgUpdateProfileGender.getCheckedRadioButtonId();
        selectedGender = (RadioButton) findViewById(selectedId);
    }

    private void showProgressDailog() {

        // Made non-cancelable so the user cannot resubmit while the request is pending; the
        // handler dismisses it for every code.
        progressDialog=ProgressDialog.show(ProfileUpdateActivity.this,"",getString(R.string.loading));
        progressDialog.setCancelable(false);
    }

    private void hideProgressDailog() {
        // Guards against a dialog that was never created or is already gone.
        if (progressDialog!=null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * The dialog cannot be cancelled, so OK is the only way out; it closes this screen and returns
     * to the previous one.
     */
    private void showProfileUpdatedDialog() {

        AlertDialog.Builder builder=new AlertDialog.Builder(ProfileUpdateActivity.this);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.update_profile));
        builder.setMessage(getString(R.string.profile_update_message));
        builder.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.show();

    }

    private void callUpdateProfileAPI() {

        showProgressDailog();
        // Volley calls onResponse on the main thread. The parsing is moved to a new thread, and
        // its result comes back only through handler.
        StringRequest stringRequest=new StringRequest(Request.Method.POST, APIConstants.UPDATE_PROFILE_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.d("Main",response);
                            JSONObject jsonObject=new JSONObject(response);
                            // Success is decided by response.status, not by the HTTP status.
                            final String resposnseStatus=jsonObject.getJSONObject("response").getString("status");
                            if (resposnseStatus.equals(Constants.RESPONSE_SUCCESS)){
                                // The whole response body is deserialized as a UserModel and
                                // replaces the shared current user, so other screens see the
                                // updated profile.
                                Constants.CURRENT_USER = new Gson().fromJson(response,new TypeToken<UserModel>(){}.getType());
                                handler.sendEmptyMessage(1);
                            }
                            else {
                                displayMessage=jsonObject.getJSONObject("response").getString("message");
                                handler.sendEmptyMessage(3);
                            }
                        }
                        catch (NullPointerException e){
                            message=R.string.no_internet_connection;
                            handler.sendEmptyMessage(2);
                            e.printStackTrace();
                        }
                        catch (JSONException e) {
                            message=R.string.something_went_wrong;
                            handler.sendEmptyMessage(2);
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The checks run from specific to general. In Volley NoConnectionError is a
                // subclass of NetworkError, so it must be tested before NetworkError or it would
                // get the generic message.
                if (error instanceof TimeoutError){
                    message=R.string.connection_timeout_error;
                }
                else if (error instanceof  NoConnectionError){
                    message=R.string.check_internet_connection;
                }
                else if (error instanceof AuthFailureError ){
                    message=R.string.authorization_error;
                }
                else if (error instanceof ServerError ){
                    message=R.string.can_not_connect;
                }
                else if (error instanceof NetworkError) {
                    message=R.string.something_went_wrong;
                }
                else if (error instanceof ParseError){
                    message=R.string.something_went_wrong;
                }
                else {
                    message=R.string.something_went_wrong;
                }
                // Every branch sets message before posting code 2; this listener already runs on
                // the main thread, but it still goes through handler like the worker path.
                handler.sendEmptyMessage(2);
                error.printStackTrace();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String,String> params=new HashMap<>();
                params.put(APIConstants.TAG_FIRST_NAME,etUpdateProfileFirstName.getText().toString());
                params.put(APIConstants.TAG_LAST_NAME,etUpdateProfileLastName.getText().toString());
                params.put(APIConstants.TAG_CITY,etUpdateProfileCity.getText().toString());
                params.put(APIConstants.TAG_STATE,etUpdateProfileState.getText().toString());
                params.put(APIConstants.TAG_PHONE,etUpdateProfileMobile.getText().toString());
                params.put(APIConstants.TAG_ADDRESS,etUpdateProfileAddress.getText().toString());
                // selectedGender must have been set by getSelectedGender before this request was
                // queued.
                params.put(APIConstants.TAG_GENDER,selectedGender.getText().toString());

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String,String> params =new HashMap<>();
                // Sends the stored auth token as "Bearer <token>"; if no token is stored, only the
                // prefix is sent.
                params.put(APIConstants.TAG_AUTHORIZATION,"Bearer "+preferences.getString(SharedPreferencesConstants.USER_AUTH_TOKEN,""));
                return params;
            }
        };
        // Uses the app's own timeout with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(APIConstants.TIMEOUT_IN_MS,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the shared request queue; the response and error listeners above are the only
        // paths that end the progress dialog.
        VolleySingleton.getInstance(ProfileUpdateActivity.this).addToRequestQueue(stringRequest);
    }
}
