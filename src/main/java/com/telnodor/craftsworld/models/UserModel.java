/*
 * Pairs the BaseModel status part of a user reply with its UserDataModel payload; both fields stay
 * null until their setters are called.
 */
package com.telnodor.craftsworld.models;

import java.io.Serializable;

public class UserModel implements Serializable
{

    private BaseModel response;
    private UserDataModel data;

    public BaseModel getResponse() {
        return response;
    }

    public void setResponse(BaseModel response) {
        this.response = response;
    }

    public UserDataModel getData() {
        return data;
    }

    public void setData(UserDataModel data) {
        this.data = data;
    }
}
