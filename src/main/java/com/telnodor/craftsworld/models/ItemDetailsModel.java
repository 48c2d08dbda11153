package com.telnodor.craftsworld.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This file is a POJO class for one page of items.
 */

public class ItemDetailsModel implements Serializable {
    /**
     * Paging values: more pages remain while currentPage differs from lastPage, and nextPageUrl
     * is null on the last page.
     */
    @SerializedName("current_page")
    private int currentPage;
    @SerializedName("last_page")
    private int lastPage;
    @SerializedName("next_page_url")
    private String nextPageUrl;
    @SerializedName("data")
    private ArrayList<ItemDataModel> data;
    /**
     * The user's cart count, sent with the purchased items.
     */
    @SerializedName("cart_items")
    private int cartItems;

    public int getCurrentPage() {
        return currentPage;
    }

    public int getLastPage() {
        return lastPage;
    }

    public String getNextPageUrl() {
        return nextPageUrl;
    }

    public ArrayList<ItemDataModel> getData() {
        return data;
    }

    public int getCartItems() {
        return cartItems;
    }
}
