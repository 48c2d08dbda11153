package com.telnodor.craftsworld.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * This file is a POJO class for one entry of a list: a category, a designer or a filter value.
 */

public class FilterDataModel implements Serializable {
    /**
     * color is an index into the category colour arrays, not a colour.
     */
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("color")
    private int color;
    /**
     * Tick state of the filter screen. The server does not send it.
     */
    private boolean checked;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @param position
     *                 the entry's place in the list being drawn.
     * @return
     *         the colour index sent by the server, whatever the position.
     */
    public int getColor(int position) {
        return color;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
