package com.telnodor.craftsworld.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * This file is a POJO class for the order opened for a payment and its checksum.
 */

public class ChecksumDataModel implements Serializable {
    /**
     * These go to Paytm unchanged, so they are kept as text. The checksum covers the other
     * values.
     */
    @SerializedName("order_id")
    private String orderId;
    @SerializedName("total_price")
    private String totalPrice;
    @SerializedName("callback_url")
    private String callbackURL;
    @SerializedName("checksum")
    private String checksum;

    public String getOrderId() {
        return orderId;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public String getCallbackURL() {
        return callbackURL;
    }

    public String getChecksum() {
        return checksum;
    }
}
