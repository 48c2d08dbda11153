/*
 * Carries a report reply: a BaseModel status part plus a list of ItemDataModel rows, both null
 * until set.
 */
package com.telnodor.craftsworld.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This file is a POJO class for user's report data.
 */

public class SellerReportModel implements Serializable {
    private BaseModel response;
    /**
     * Getter and setter share this list by reference, so edits made through the returned list
     * change this object.
     */
    private ArrayList<ItemDataModel> data;

    public BaseModel getResponse() {
        return response;
    }

    public void setResponse(BaseModel response) {
        this.response = response;
    }

    public ArrayList<ItemDataModel> getData() {
        return data;
    }

    public void setData(ArrayList<ItemDataModel> data) {
        this.data = data;
    }
}
