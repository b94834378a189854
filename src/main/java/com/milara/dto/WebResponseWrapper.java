/*
 * A generic Gson bean. The body's type T is erased at runtime, so it is read with a TypeToken, as
 * TrustedContacts does with WebResponseWrapper<Integer>.
 */
package com.milara.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Envelope of every server answer: a status string and the response body.
 */
public class WebResponseWrapper<T> {

    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("response")
    @Expose
    private T response;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public T getResponse() {
        return response;
    }

    public void setResponse(T response) {
        this.response = response;
    }
}
