// Stand-in for Google Play services' places AutocompleteFilter: the real one forwards to the Play
// services app, which these machines lack. It carries a type filter; the Geocoder behind this
// stand-in's place search has no place types, so the search does not narrow by it.
package com.google.android.gms.location.places;

public final class AutocompleteFilter {

    private final int typeFilter;

    AutocompleteFilter(int typeFilter) {
        this.typeFilter = typeFilter;
    }

    public int getTypeFilter() {
        return typeFilter;
    }

    public static final class Builder {
        private int typeFilter;

        public Builder setTypeFilter(int typeFilter) {
            this.typeFilter = typeFilter;
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter(typeFilter);
        }
    }
}
