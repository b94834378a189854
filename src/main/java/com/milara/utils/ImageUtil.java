package com.milara.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class ImageUtil {

    /**
     * Decodes a Base64 encoded image; null when the text is missing or not an image.
     */
    public static Bitmap StringToBitMap(String encodedString) {
        if (encodedString == null) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(encodedString, Base64.DEFAULT);
            // Bad Base64 throws IllegalArgumentException, caught below. Bytes that are not an
            // image make this return null.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
