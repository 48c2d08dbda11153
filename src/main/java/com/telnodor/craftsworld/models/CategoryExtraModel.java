package com.telnodor.craftsworld.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * This file is a POJO class for the extras sent with the categories: the home banner.
 */

public class CategoryExtraModel implements Serializable {
    /**
     * url is the search text a banner tap opens; bannerText is HTML and bannerImage an image URL.
     * Each may be null.
     */
    @SerializedName("url")
    private String url;
    @SerializedName("banner_text")
    private String bannerText;
    @SerializedName("banner_image")
    private String bannerImage;

    public String getUrl() {
        return url;
    }

    public String getBannerText() {
        return bannerText;
    }

    public String getBannerImage() {
        return bannerImage;
    }
}
