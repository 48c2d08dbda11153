package com.telnodor.craftsworld.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * This file is a POJO class for the common response block every reply carries.
 */

public class BaseModel implements Serializable {
    /**
     * status is compared with Constants.RESPONSE_SUCCESS; message is the server's text, shown as
     * it is when the status is not a success.
     */
    @SerializedName("status")
    private String status;
    @SerializedName("message")
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
