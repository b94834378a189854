/*
 * Gson-mapped wrapper that reads a status string and a nested Response from the JSON keys "status"
 * and "response".
 */
package com.milara.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FeedbackResponse implements Serializable{

    @SerializedName("response")
    @Expose
    public Response response;
    @SerializedName("status")
    @Expose
    public String status;

}
