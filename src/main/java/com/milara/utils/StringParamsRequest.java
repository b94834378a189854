/*
 * Overrides two hooks of Volley's StringRequest so the request carries the JSON text given at
 * construction as a UTF-8 body. The response is still handed to the listener as a String.
 */
package com.milara.utils;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;

/**
 * Volley string request that sends the given JSON text as its body.
 */
public class StringParamsRequest extends StringRequest {

    private final String mParams;

    public StringParamsRequest(int method, String url, Response.Listener<String> listener,
                               Response.ErrorListener errorListener) {
        // Delegates with null params, so getBody returns null and no body is sent.
        this(method, url, listener, errorListener, null);
    }

    public StringParamsRequest(int method, String url, Response.Listener<String> listener,
                               Response.ErrorListener errorListener, String params) {
        super(method, url, listener, errorListener);
        mParams = params;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        if (mParams == null) {
            return null;
        }
        try {
            return mParams.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            return null;
        }
    }
}
