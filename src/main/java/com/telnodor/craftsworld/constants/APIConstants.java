/*
 * Builds the request addresses by appending fixed paths to two roots, each read from a system
 * property with a built-in fallback. It also holds the request timeout and the parameter names
 * that requests send. All fields are non-final statics, so each address is computed once, when the
 * class first initializes; changing a root later does not update the addresses already built.
 */
package com.telnodor.craftsworld.constants;

public class APIConstants {

    /**
     * If the "craftsworld.api.url" property is unset, the built-in default root is used, and every
     * API path below is appended to it.
     */
    private static String BASE_URL = System.getProperty("craftsworld.api.url", "https://store.example/api");

    //APIs Url
    public static String LOGIN_URL = BASE_URL + "/login";
    public static String GENERATE_OTP_URL = BASE_URL + "/get-otp";
    public static String VERIFY_OTP_URL = BASE_URL + "/verify-otp";
    public static String FORGOT_PASSWORD_URL = BASE_URL + "/reset-password";
    public static String CREATE_ACCOUNT_URL = BASE_URL + "/register";
    public static String ITEM_CATEGORY_URL = BASE_URL + "/item-category";
    public static String ITEMS_URL = BASE_URL + "/item-all";
    /**
     * This path, the wishlist removal path and the cart path all resolve to the same address, so
     * only the constant name tells them apart.
     */
    public static String ITEM_ADD_TO_WISHLIST_URL = BASE_URL + "/cart";
    public static String ITEM_REMOVE_FROM_WISHLIST_URL = BASE_URL + "/cart";
    public static String ITEM_CART_URL = BASE_URL + "/cart";
    public static String FILTER_URL = BASE_URL + "/item-filter";
    public static String CHECKSUM_URL = BASE_URL + "/generate-checksum";
    public static String VERIFY_TRANSACTION_URL = BASE_URL + "/verify-transaction";
    public static String USER_DETAIL_URL = BASE_URL + "/user-details";

    /**
     * Holds the root for the static informational pages and is read from its own property, so
     * pages can be served from a different host than the API.
     */
    private static String PAGES_URL = System.getProperty("craftsworld.pages.url", "http://dev.store.example");
    public static String ABOUT_US_URL = PAGES_URL + "/about.html";
    public static String CONTACT_US_URL = PAGES_URL + "/contact.html";
    public static String TERMS_AND_CONDITION_URL = PAGES_URL + "/terms_condition.html";
    public static String PRIVACY_POLICY_URL = PAGES_URL + "/policy.html";
    public static String REFUND_AND_CANCELLATION_URL = PAGES_URL + "/refund_cancellation.html";
    /**
     * Device registration and design download use the API root, not the pages root, although they
     * are declared among the page addresses.
     */
    public static String FCM_REGISTER_URL = BASE_URL + "/save-device-details";
    public static String DOWNLOAD_DESIGN_URL = BASE_URL + "/download-file";

    /**
     * Both the purchase history and the seller item list address different endpoints from order
     * history, so the three are not interchangeable.
     */
    public static String PURCHASE_ITEMS_HISTORY_URL = BASE_URL+"/purchase-item";
    public static String LOGOUT_URL = BASE_URL + "/logout";
    public static String UPDATE_PROFILE_URL = BASE_URL + "/update-profile";
    public static String CHANGE_PASSWORD_URL = BASE_URL + "/change-password";
    public static String ORDER_HISTORY_URL = BASE_URL + "/order-history";
    public static String DESIGNER_LIST_URL = BASE_URL + "/seller-list";
    public static String SELLER_ITEM_LIST_URL = BASE_URL + "/purchase-report";

    //API request timeout in millisecond
    public static int TIMEOUT_IN_MS = 600000;

    //API Parameter Key
    public static String TAG_EMAIL = "email";
    public static String TAG_PASSWORD = "password";
    public static String TAG_OLD_PASSWORD = "old_password";
    public static String TAG_OTP = "otp";
    public static String TAG_FIRST_NAME = "first_name";
    public static String TAG_LAST_NAME = "last_name";
    public static String TAG_PHONE = "phone";
    public static String TAG_CITY = "city";
    public static String TAG_STATE = "state";
    public static String TAG_ADDRESS = "address";
    public static String TAG_GENDER = "gender";
    /**
     * The value matches the standard HTTP header name, unlike the other keys, which are lower-case
     * field names.
     */
    public static String TAG_AUTHORIZATION = "Authorization";
    public static String TAG_ITEM_ID = "item_id";
    public static String TAG_CATEGORY_ID = "category_id";
    public static String TAG_USER_ID = "user_id";
    public static String TAG_CATEGORY_FILTER_BY_NAME = "name";
    public static String TAG_AREA = "area";
    public static String TAG_MACHINE_TYPE_ID = "machine_type_id";
    public static String TAG_NO_OF_NIDDLE = "no_of_niddle";
    public static String TAG_NO_OF_STITCH = "no_of_stitch";
    public static String TAG_DEVICE_ID = "device_id";
    public static String TAG_DEVICE_TOKEN = "device_token";
    public static String TAG_ITEMS = "items";


}
