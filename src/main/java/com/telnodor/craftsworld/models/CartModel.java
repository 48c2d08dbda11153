/*
 * Holds one cart reply as a plain, serializable pair: a BaseModel status part and a
 * CartDetailModel payload, each read and replaced through its own getter and setter.
 */
package com.telnodor.craftsworld.models;

import java.io.Serializable;

/**
 * This file is a POJO class for user's cart information.
 */

public class CartModel implements Serializable {
    private BaseModel response;
    private CartDetailModel data;

    public BaseModel getResponse() {
        return response;
    }

    public void setResponse(BaseModel response) {
        this.response = response;
    }

    public CartDetailModel getData() {
        return data;
    }

    public void setData(CartDetailModel data) {
        this.data = data;
    }
}
