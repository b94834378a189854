/*
 * Static helpers: a lazily built shared Gson whose Date format matches the server's, the default
 * push topic list, a keyboard hider and an emulator check based on build strings. None of them
 * keeps state except the cached Gson.
 */
package com.milara.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

public class AppConstants {

    /**
     * Push topics every install subscribes to.
     */
    public static final String[] DEFAULT_TOPICS_LIST = {"global"};

    private static Gson gson;

    /**
     * Gson shared with the server's format: dates travel as epoch milliseconds.
     */
    public static synchronized Gson getGson() {
        // Being synchronized makes the null check and the assignment atomic, so concurrent first
        // callers all get one shared instance.
        if (gson == null) {
            gson = new GsonBuilder()
                    .registerTypeAdapter(Date.class, new JsonSerializer<Date>() {
                        @Override
                        public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
                            // Example: a Date 1500 ms after the epoch is written as the JSON
                            // number 1500.
                            return new JsonPrimitive(src.getTime());
                        }
                    })
                    .registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
                        @Override
                        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                                throws JsonParseException {
                            try {
                                // A value that is not a number raises NumberFormatException, which
                                // is rewrapped so Gson reports a JsonParseException naming the
                                // offending element.
                                return new Date(json.getAsLong());
                            } catch (NumberFormatException e) {
                                throw new JsonParseException("Date is not epoch milliseconds: " + json, e);
                            }
                        }
                    })
                    .create();
        }
        return gson;
    }

    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        // With nothing focused there is no window token to target, so the keyboard is left alone.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isEmulator() {
        // Returns true as soon as any one build string matches a known emulator pattern. A real
        // device whose build uses those strings would also count.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }
}
