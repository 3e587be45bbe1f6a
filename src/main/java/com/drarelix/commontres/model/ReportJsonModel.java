package com.drarelix.commontres.model;

import com.google.gson.annotations.SerializedName;

/**
 * Counts of low, moderate and high hazards, filled by Gson from JSON keys that contain spaces, so
 * each field names its key in an annotation.
 */
public class ReportJsonModel {
    @SerializedName("Low Hazard")
    private int low;

    public int getLow() {
        return low;
    }

    @SerializedName("Moderate Hazard")
    private int moderate;

    public int getModerate() {
        return moderate;
    }

    @SerializedName("High Hazard")
    private int high;

    public int getHigh() {
        return high;
    }

    /**
     * The boxed Integer is unboxed into the int field, so a null argument throws
     * NullPointerException.
     */
    public void setLow(Integer value) {
        this.low = value;
    }

    public void setModerate(Integer value) {
        this.moderate = value;
    }

    public void setHigh(Integer value) {
        this.high = value;
    }

}
