// Stand-in for Google Play services' Result: the real one forwards to the Play services app,
// which these machines lack. The outcome of an API call, with its status.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
