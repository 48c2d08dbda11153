/*
 * Holds four filter lists (area, needle count, stitch count and machine type), each a list of
 * FilterDataModel entries read from the JSON key named in its SerializedName annotation. The
 * constructor starts every list empty, so a fresh instance can be appended to without null checks.
 * Setters replace a whole list, and getters hand back the live list rather than a copy.
 */
package com.telnodor.craftsworld.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This file is a POJO class for filter data.
 */

public class FilterDetailModel implements Serializable {
    /**
     * Gson maps the key "area" to this field, so renaming the field keeps the mapping, while
     * changing the annotation string breaks it; the same holds for the three keys below.
     */
    @SerializedName("area")
    private ArrayList<FilterDataModel> selectedArea;
    @SerializedName("no_of_niddle")
    private ArrayList<FilterDataModel> numberOfNeedles;
    @SerializedName("no_of_stitch")
    private ArrayList<FilterDataModel> numberOfStitches;
    @SerializedName("machine_type")
    private ArrayList<FilterDataModel> typeOfMachines;

    /**
     * Gson uses this no-argument constructor when it builds the object, so a key absent from the
     * reply leaves an empty list here instead of null.
     */
    public FilterDetailModel() {
        selectedArea = new ArrayList<>();
        numberOfNeedles = new ArrayList<>();
        numberOfStitches = new ArrayList<>();
        typeOfMachines = new ArrayList<>();
    }

    public ArrayList<FilterDataModel> getSelectedArea() {
        return selectedArea;
    }

    public void setSelectedArea(ArrayList<FilterDataModel> selectedArea) {
        this.selectedArea = selectedArea;
    }

    public ArrayList<FilterDataModel> getNumberOfNeedles() {
        return numberOfNeedles;
    }

    public void setNumberOfNeedles(ArrayList<FilterDataModel> numberOfNeedles) {
        this.numberOfNeedles = numberOfNeedles;
    }

    public ArrayList<FilterDataModel> getNumberOfStitches() {
        return numberOfStitches;
    }

    public void setNumberOfStitches(ArrayList<FilterDataModel> numberOfStitches) {
        this.numberOfStitches = numberOfStitches;
    }

    public ArrayList<FilterDataModel> getTypeOfMachines() {
        return typeOfMachines;
    }

    public void setTypeOfMachines(ArrayList<FilterDataModel> typeOfMachines) {
        this.typeOfMachines = typeOfMachines;
    }
}
