/*
 * Keeps the one process-wide instance reachable through a static field and builds two shared
 * services lazily, on first use. The first is a Volley queue whose HTTP stack passes every URL
 * through a rewriter. The second is an analytics tracker. Screens post requests through
 * addToRequestQueue, which tags each one and hands it to that same queue.
 */
package com.milara;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.milara.utils.UrlConstants;

/**
 * Application singleton: holds the app's Volley request queue and the analytics tracker.
 * Requests to UrlConstants.SERVER_HOST go to the server named by the system property
 * "milara.server" when it is set.
 */
public class MilaraApplication extends Application {

    public static final String TAG = MilaraApplication.class.getSimpleName();
    private static final String TRACKING_ID = "milara";

    /**
     * Set in onCreate, so getInstance returns null if it is called before the Application has been
     * created.
     */
    private static MilaraApplication mInstance;
    private RequestQueue mRequestQueue;
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized MilaraApplication getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            HurlStack.UrlRewriter rewriter = new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    // The property is read on each request, so setting it later redirects the
                    // requests that follow. For example, with SERVER_HOST H and the property set
                    // to P, H + "/x" becomes P + "/x". URLs that do not start with H pass through
                    // unchanged.
                    if (originalUrl.startsWith(UrlConstants.SERVER_HOST)) {
                        return System.getProperty("milara.server", UrlConstants.SERVER_HOST)
                                + originalUrl.substring(UrlConstants.SERVER_HOST.length());
                    }
                    return originalUrl;
                }
            };
            mRequestQueue = Volley.newRequestQueue(this, new HurlStack(rewriter));
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
        }
        return mTracker;
    }
}
