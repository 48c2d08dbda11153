package com.telnodor.craftsworld.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This file is a POJO class for one line of the user's cart.
 */

public class CartDataModel implements Serializable {
    /**
     * discount stays null when the item has none. The first image URL is shown.
     */
    @SerializedName("item_id")
    private int itemId;
    @SerializedName("item_name")
    private String itemName;
    @SerializedName("item_description")
    private String itemDescription;
    @SerializedName("price")
    private int price;
    @SerializedName("discount")
    private Integer discount;
    @SerializedName("image_url")
    private ArrayList<String> imageUrl;

    public int getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemDescription() {
        return itemDescription;
    }

    public int getPrice() {
        return price;
    }

    public Integer getDiscount() {
        return discount;
    }

    public ArrayList<String> getImageUrl() {
        return imageUrl;
    }
}
