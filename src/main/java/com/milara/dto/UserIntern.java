/*
 * userI is a boxed Integer, so unlike the int ids elsewhere it stays null when never set. Whether
 * null is written depends on the Gson configuration.
 */
package com.milara.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A user's feedback text, sent to the server.
 */
public class UserIntern {

    @SerializedName("userI")
    @Expose
    private Integer userI;

    @SerializedName("feedback")
    @Expose
    private String feedback;

    public Integer getUserI() {
        return userI;
    }

    public void setUserI(Integer userI) {
        this.userI = userI;
    }

    public String getFeedback() {
        return feedback;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }
}
