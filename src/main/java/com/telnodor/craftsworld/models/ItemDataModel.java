package com.telnodor.craftsworld.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This file is a POJO class for a single item (design).
 */

public class ItemDataModel implements Serializable {
    /**
     * discount stays null when the item has none. The detail values are display texts.
     */
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("item_code")
    private String itemCode;
    @SerializedName("description")
    private String description;
    @SerializedName("price")
    private int price;
    @SerializedName("discount")
    private Integer discount;
    @SerializedName("no_of_niddle")
    private String numberOfNiddle;
    @SerializedName("area")
    private String selectArea;
    @SerializedName("machine_type")
    private String machineType;
    @SerializedName("no_of_stitch")
    private String numberOfStitch;
    @SerializedName("download")
    private int download;
    /**
     * Every item needs at least one URL; the first one is the tile image.
     */
    @SerializedName("image_urls")
    private ArrayList<String> imageUrls;
    /**
     * Both flags are for the user the request was made for.
     */
    @SerializedName("is_purchased")
    private boolean purchased;
    @SerializedName("is_in_wish_list")
    private boolean inWishList;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getItemCode() {
        return itemCode;
    }

    public String getDescription() {
        return description;
    }

    public int getPrice() {
        return price;
    }

    public Integer getDiscount() {
        return discount;
    }

    public String getNumberOfNiddle() {
        return numberOfNiddle;
    }

    public String getSelectArea() {
        return selectArea;
    }

    public String getMachineType() {
        return machineType;
    }

    public String getNumberOfStitch() {
        return numberOfStitch;
    }

    public int getDownload() {
        return download;
    }

    public ArrayList<String> getImageUrls() {
        return imageUrls;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public boolean isInWishList() {
        return inWishList;
    }

    public void setInWishList(boolean inWishList) {
        this.inWishList = inWishList;
    }
}
