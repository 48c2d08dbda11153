/*
 * Wraps a filter reply: a BaseModel status part plus a FilterDetailModel payload whose four lists
 * start empty, though this payload field itself is null until set.
 */
package com.telnodor.craftsworld.models;

import java.io.Serializable;

public class FilterModel implements Serializable {
    private BaseModel response;
    private FilterDetailModel data;

    public BaseModel getResponse() {
        return response;
    }

    public void setResponse(BaseModel response) {
        this.response = response;
    }

    public FilterDetailModel getData() {
        return data;
    }

    public void setData(FilterDetailModel data) {
        this.data = data;
    }
}
