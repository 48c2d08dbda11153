package com.telnodor.craftsworld.models;

import java.io.Serializable;

/**
 * This file is a POJO class for information and data of a particular item.
 */

public class ItemModel implements Serializable {
    /**
     * Pairs the common response block with the details of a single item.
     */
    private BaseModel response;
    private ItemDetailsModel data;

    public BaseModel getResponse() {
        return response;
    }

    public void setResponse(BaseModel response) {
        this.response = response;
    }

    public ItemDetailsModel getData() {
        return data;
    }

    public void setData(ItemDetailsModel data) {
        this.data = data;
    }
}
