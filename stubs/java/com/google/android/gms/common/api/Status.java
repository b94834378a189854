// Stand-in for Google Play services' Status: the real one forwards to the Play services app,
// which these machines lack. A status code (0 is success) with an optional message.
package com.google.android.gms.common.api;

public final class Status implements Result {

    public static final int SUCCESS_CODE = 0;
    /** Any failure that has no code of its own in this stand-in. */
    public static final int ERROR_CODE = 13;

    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode) {
        this(statusCode, null);
    }

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public boolean isSuccess() {
        // Only 0 succeeds here; real Status also counts negative codes.
        return statusCode == SUCCESS_CODE;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + ", message=" + statusMessage + "}";
    }
}
