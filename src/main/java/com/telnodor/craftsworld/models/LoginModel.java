/*
 * Pairs the BaseModel status part of a login reply with its LoginDataModel payload; both fields
 * stay null until their setters are called.
 */
package com.telnodor.craftsworld.models;

import java.io.Serializable;

public class LoginModel implements Serializable {
    private BaseModel response;
    private LoginDataModel data;

    public BaseModel getResponse() {
        return response;
    }

    public void setResponse(BaseModel response) {
        this.response = response;
    }

    public LoginDataModel getData() {
        return data;
    }

    public void setData(LoginDataModel data) {
        this.data = data;
    }
}
