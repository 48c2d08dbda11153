package com.telnodor.craftsworld.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * This file is a POJO class for the logged in user's details.
 */

public class UserDataModel implements Serializable {
    /**
     * The profile keys match the request parameter names in APIConstants. role is "seller" for a
     * seller, ignoring case.
     */
    @SerializedName("id")
    private int id;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("email")
    private String email;
    @SerializedName("phone")
    private String phone;
    @SerializedName("address")
    private String address;
    @SerializedName("state")
    private String state;
    @SerializedName("city")
    private String city;
    @SerializedName("gender")
    private String gender;
    @SerializedName("role")
    private String role;
    /**
     * The screens change this count by one on each cart add or remove, so it follows the server
     * without a reload.
     */
    @SerializedName("total_cart_items")
    private int totalCartItems;

    public int getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public String getState() {
        return state;
    }

    public String getCity() {
        return city;
    }

    public String getGender() {
        return gender;
    }

    public String getRole() {
        return role;
    }

    public int getTotalCartItems() {
        return totalCartItems;
    }

    public void setTotalCartItems(int totalCartItems) {
        this.totalCartItems = totalCartItems;
    }
}
