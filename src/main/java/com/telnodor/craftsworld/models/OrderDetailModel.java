package com.telnodor.craftsworld.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This file is a POJO class for one order and its lines.
 */

public class OrderDetailModel implements Serializable {
    /**
     * All values are display texts. orderStatus is compared, ignoring case, with the Paytm status
     * values and must not be null.
     */
    @SerializedName("order_id")
    private String orderID;
    @SerializedName("date")
    private String date;
    @SerializedName("transaction_id")
    private String transactionID;
    @SerializedName("total_amount")
    private String totalAmount;
    @SerializedName("order_status")
    private String orderStatus;
    @SerializedName("items")
    private ArrayList<OrderItemModel> items;

    public String getOrderID() {
        return orderID;
    }

    public String getDate() {
        return date;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public ArrayList<OrderItemModel> getItems() {
        return items;
    }
}
