/*
 * Holds the transaction field names, merchant ID and status words used to read payment gateway
 * responses and build payment requests.
 */
package com.telnodor.craftsworld.constants;

public class PaytmConstants {

   public static String CHECKSUMHASH = "CHECKSUMHASH";
   public static String TXNAMOUNT = "TXNAMOUNT";
   public static String MID = "MID";
   public static String ORDERID = "ORDERID";
   public static String TXNID = "TXNID";
   public static String STATUS = "STATUS";

   public static String CRAFTS_WORLD_MID = "YOUR_PAYTM_MERCHANT_ID";

   /**
    * A response's STATUS field is compared against these four values.
    */
   public static String STATUS_SUCCESS = "TXN_SUCCESS";
   public static String STATUS_FAILED = "TXN_FAILURE";
   public static String STATUS_PENDING = "PENDING";
   public static String STATUS_OPEN = "OPEN";

}
