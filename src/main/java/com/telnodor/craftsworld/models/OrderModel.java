/*
 * Pairs the BaseModel status part of an order reply with its OrderDataModel payload; both fields
 * stay null until their setters are called.
 */
package com.telnodor.craftsworld.models;

import java.io.Serializable;

public class OrderModel implements Serializable {
    private BaseModel response;
    private OrderDataModel data;

    public BaseModel getResponse() {
        return response;
    }

    public void setResponse(BaseModel response) {
        this.response = response;
    }

    public OrderDataModel getData() {
        return data;
    }

    public void setData(OrderDataModel data) {
        this.data = data;
    }
}
