/*
 * Gson-mapped body nested in FeedbackResponse. It holds the feedback text, created and updated
 * values kept as strings, and two boxed integer ids, each read from the JSON key of the same name.
 * Being Serializable lets it travel with its Serializable wrapper.
 */
package com.milara.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Response implements Serializable{

    @SerializedName("feedback")
    @Expose
    public String feedback;
    @SerializedName("created")
    @Expose
    public String created;
    @SerializedName("updated")
    @Expose
    public String updated;
    @SerializedName("userI")
    @Expose
    public Integer userI;
    @SerializedName("userInternId")
    @Expose
    public Integer userInternId;

}
