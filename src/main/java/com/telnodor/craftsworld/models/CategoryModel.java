/*
 * Holds a category reply as three independent, serializable parts: a BaseModel status, a
 * CategoryExtraModel of extras, and a list of FilterDataModel entries.
 */
package com.telnodor.craftsworld.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This file is a POJO class for all categories exists in Crafts World.
 */

public class CategoryModel implements Serializable
{

    private BaseModel response;
    private CategoryExtraModel extras;
    /**
     * Null until set; getter and setter pass the list by reference, so a caller editing the
     * returned list edits this object's data.
     */
    private ArrayList<FilterDataModel> data;

    public CategoryExtraModel getExtras() {
        return extras;
    }

    public void setExtras(CategoryExtraModel extras) {
        this.extras = extras;
    }

    public BaseModel getResponse() {
        return response;
    }

    public void setResponse(BaseModel response) {
        this.response = response;
    }

    public ArrayList<FilterDataModel> getData() {
        return data;
    }

    public void setData(ArrayList<FilterDataModel> data) {
        this.data = data;
    }
}
