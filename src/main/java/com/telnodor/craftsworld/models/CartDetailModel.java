package com.telnodor.craftsworld.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This file is a POJO class for the user's cart details.
 */

public class CartDetailModel implements Serializable {
    /**
     * The total is lowered by a line's price when that line is removed on screen.
     */
    @SerializedName("cart_total_price")
    private int cartTotalPrice;
    @SerializedName("data")
    private ArrayList<CartDataModel> data;

    public int getCartTotalPrice() {
        return cartTotalPrice;
    }

    public void setCartTotalPrice(int cartTotalPrice) {
        this.cartTotalPrice = cartTotalPrice;
    }

    public ArrayList<CartDataModel> getData() {
        return data;
    }
}
