// Stand-in for Google Play services' Api: the real one forwards to the Play services app,
// which these machines lack. Here it only names an API added to a GoogleApiClient.
package com.google.android.gms.common.api;

/** @param <O> the type of the options passed with the API (Void when it takes none) */
public final class Api<O> {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
