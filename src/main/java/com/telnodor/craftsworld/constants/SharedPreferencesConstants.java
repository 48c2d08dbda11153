/*
 * Names the app preference file and the keys for stored authentication and Firebase tokens.
 */
package com.telnodor.craftsworld.constants;

public class SharedPreferencesConstants {
    public static String APP_PREFERENCE_NAME = "AppPreference";

    //Key Value
    public static String USER_AUTH_TOKEN = "User_Authentication_Token";
    public static String FIREBASE_TOKEN = "Firebase_Token";

}
