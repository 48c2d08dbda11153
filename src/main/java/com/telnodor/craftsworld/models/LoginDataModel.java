package com.telnodor.craftsworld.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * This file is a POJO class for the data which we get after login.
 */

public class LoginDataModel implements Serializable {
    /**
     * The token is stored in preferences and sent back as "Bearer " + token.
     */
    @SerializedName("access_token")
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
