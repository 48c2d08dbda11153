/*
 * Holds app-wide shared state and fixed values: the signed-in user, validation patterns, response
 * status words, activity request codes and intent keys. The item list and filter selections are
 * mutable static lists that any screen can read and change.
 */
package com.telnodor.craftsworld.constants;

import com.telnodor.craftsworld.models.ItemDataModel;
import com.telnodor.craftsworld.models.UserModel;

import java.util.ArrayList;

public class Constants {

    public static UserModel CURRENT_USER;

    public static String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    /**
     * Accepts exactly ten digits, so "+91" prefixes, spaces or dashes fail.
     */
    public static String MOBILE_PATTERN = "^[0-9]{10}$";

    public static String RESPONSE_SUCCESS = "success";
    public static String RESPONSE_ERROR = "error";

    /**
     * The request codes are distinct, so results returned to one activity cannot be confused.
     */
    public static int LOGIN_SUCCESS_REQUEST_CODE = 1001;
    public static int CART_ITEMS_REQUEST_CODE = 1002;
    public static int FILTER_ITEMS_REQUEST_CODE = 1003;
    public static int HOME_ACTIVITY_REQUEST_CODE = 1004;
    public static int PURCHASE_ACTIVITY_REQUEST_CODE = 1005;
    public static int ITEM_DETAIL_REQUEST_CODE = 1007;
    public static int BROWSE_BY_DESIGNER_AND_CATEGORY = 1008;

    public static String ITEM_DATA = "item_data";
    public static String SELECTED_CATEGORY = "SELECTED_CATEGORY";
    public static String SELECTED_DESIGNER = "SELECTED_DESIGNER";
    public static String ITEM_FILTER = "ITEM_FILTER";
    public static String BUY_ITEM_IDS = "ITEM_IDS_FOR_BUY";
    public static String CURRENT_ITEM_POSITION = "current_item_position";

    public static ArrayList<ItemDataModel> ALL_ITEMS = new ArrayList<>();


    /* Filter variables ****/
    public static ArrayList<Integer> FILTER_SELECTED_MACHINE_TYPE_IDS = new ArrayList<>();
    public static ArrayList<Integer> FILTER_SELECTED_SELECT_AREA_IDS = new ArrayList<>();
    public static ArrayList<Integer> FILTER_SELECTED_NO_OF_NIDDLE_IDS = new ArrayList<>();
    public static ArrayList<Integer> FILTER_SELECTED_NO_OF_STITCH_IDS = new ArrayList<>();


    /* Mint app ID */
    public static final String MINT_ID = "YOUR_MINT_APP_ID";
}
