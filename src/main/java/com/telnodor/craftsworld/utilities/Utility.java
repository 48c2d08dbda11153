package com.telnodor.craftsworld.utilities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.telnodor.craftsworld.R;
import com.telnodor.craftsworld.activities.LoginActivity;
import com.telnodor.craftsworld.constants.Constants;

/**
 * Helpers shared by the screens: messages, the need-to-login dialog, field checks, the device id
 * and the storage permission.
 */
public class Utility {

    /**
     * Nothing reads the permission result, so the code only has to differ from the other request
     * codes in Constants.
     */
    private static final int STORAGE_PERMISSION_REQUEST_CODE = 1006;

    /**
     * Method used to show a short toast.
     * @param context
     *                context to show the toast in.
     * @param message
     *                text to show.
     */
    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Method used to show an error snackbar whose action button closes it.
     * @param view
     *                 view the snackbar looks for its parent from.
     * @param message
     *                 string resource id of the text.
     * @param duration
     *                 Snackbar duration, e.g. Snackbar.LENGTH_INDEFINITE.
     * @param actionText
     *                 string resource id of the action button's text.
     */
    public static void showErrorSnackBar(View view, int message, int duration, int actionText) {
        final Snackbar snackbar = Snackbar.make(view, message, duration);
        snackbar.setAction(actionText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
            }
        });
        snackbar.show();
    }

    /**
     * Method used to tell the user to log in. The login button opens LoginActivity for
     * Constants.LOGIN_SUCCESS_REQUEST_CODE, so the calling activity gets the result.
     * @param activity
     *                 activity the dialog is shown on and the login screen is started from.
     */
    public static void showNeedToLoginDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.need_to_login_title));
        builder.setMessage(activity.getString(R.string.need_to_login_message));
        builder.setPositiveButton(activity.getString(R.string.login), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(activity, LoginActivity.class);
                activity.startActivityForResult(intent, Constants.LOGIN_SUCCESS_REQUEST_CODE);
            }
        });
        builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Method used to check whether a field is filled in.
     * @param editText
     *                 field to check.
     * @return
     *         true when the field holds something besides spaces, false otherwise.
     */
    public static boolean isValidField(EditText editText) {
        return editText.getText().toString().trim().length() > 0;
    }

    /**
     * Method used to get the device id.
     * @param context
     *                any context.
     * @return
     *         the device's ANDROID_ID.
     */
    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Method used to check whether writing to external storage is granted.
     * @param context
     *                any context.
     * @return
     *         true when WRITE_EXTERNAL_STORAGE is granted.
     */
    public static boolean checkForStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Method used to ask the user for WRITE_EXTERNAL_STORAGE.
     * @param activity
     *                 activity that asks.
     */
    public static void askForStoragePermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_REQUEST_CODE);
    }
}
