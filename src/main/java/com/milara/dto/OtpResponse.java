package com.milara.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer to an OTP request: status NUMBER_EXISTS when the mobile belongs to another user,
 * otherwise the code that was sent.
 */
public class OtpResponse {

    /**
     * Check this before otp. The code is only meaningful when the status is not NUMBER_EXISTS.
     */
    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("otp")
    @Expose
    private String otp;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getOtp() {
        return otp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }
}
