package com.telnodor.craftsworld.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This file is a POJO class for the user's order history.
 */

public class OrderDataModel implements Serializable {
    @SerializedName("data")
    private ArrayList<OrderDetailModel> data;

    public ArrayList<OrderDetailModel> getData() {
        return data;
    }
}
