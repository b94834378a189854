/*
 * There are no getters or setters, so after construction the fields are reached only through
 * reflection, such as Gson's serialization.
 */
package com.milara.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Who needs help and where: carried as JSON in the SOS text.
 */
public class Emergency {

    @SerializedName("userName")
    @Expose
    private String userName;

    @SerializedName("userMobile")
    @Expose
    private String userMobile;

    @SerializedName("time")
    @Expose
    private long time;

    @SerializedName("address")
    @Expose
    private String address;

    @SerializedName("latitude")
    @Expose
    private double latitude;

    @SerializedName("longitude")
    @Expose
    private double longitude;

    /**
     * Coordinates are doubles here, unlike the float fields of PostQuestionRequest.
     */
    public Emergency(String userName, String userMobile, long time, String address, double latitude, double longitude) {
        this.userName = userName;
        this.userMobile = userMobile;
        this.time = time;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
