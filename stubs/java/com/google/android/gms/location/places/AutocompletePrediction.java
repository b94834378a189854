// Stand-in for Google Play services' places AutocompletePrediction: the real one forwards to the Play
// services app, which these machines lack. One suggestion of a place search: its place id and text.
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

public final class AutocompletePrediction {

    private final String placeId;
    private final String fullText;

    AutocompletePrediction(String placeId, String fullText) {
        this.placeId = placeId;
        this.fullText = fullText;
    }

    public String getPlaceId() {
        return placeId;
    }

    /** The suggestion's text; this stand-in marks no matched parts, so the style is not used. */
    public CharSequence getFullText(CharacterStyle matchStyle) {
        return fullText;
    }
}
