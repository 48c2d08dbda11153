/*
 * Pairs a BaseModel status part with a ChecksumDataModel payload, both null until set; it does not
 * implement Serializable.
 */
package com.telnodor.craftsworld.models;

public class ChecksumModel {
    private BaseModel response;
    private ChecksumDataModel data;

    public BaseModel getResponse() {
        return response;
    }

    public void setResponse(BaseModel response) {
        this.response = response;
    }

    public ChecksumDataModel getData() {
        return data;
    }

    public void setData(ChecksumDataModel data) {
        this.data = data;
    }
}
