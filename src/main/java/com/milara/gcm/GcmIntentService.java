/*
 * Each intent is handled on the IntentService worker thread, one at a time, which is why the
 * blocking token calls can run inline. Registration fetches the token, builds a JSON body from the
 * stored user ids and queues it on the app's shared Volley queue. The token is saved and announced
 * by local broadcast only from the success callback, so a failed post leaves USER_GCM_ID as it
 * was. Errors are logged and not reported back to the caller.
 */
package com.milara.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.milara.MilaraApplication;
import com.milara.R;
import com.milara.dto.UserAttrib;
import com.milara.utils.AppConstants;
import com.milara.utils.PreferenceManager;
import com.milara.utils.StringParamsRequest;
import com.milara.utils.UrlConstants;

/**
 * Started by MainActivity with the extra "key": "register" gets the push token, posts it to the
 * server and stores it as USER_GCM_ID; "subscribe" subscribes the token to every topic of the
 * "topic" extra.
 */
public class GcmIntentService extends IntentService {

    private static final String TAG = GcmIntentService.class.getSimpleName();

    public GcmIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String key = intent.getStringExtra("key");
        if ("register".equals(key)) {
            registerGCM();
        } else if ("subscribe".equals(key)) {
            subscribeToTopics(intent.getStringArrayExtra("topic"));
        } else {
            Log.d(TAG, "onHandleIntent: unknown key " + key);
        }
    }

    /**
     * This is a blocking call that may go to the network, so it runs only from onHandleIntent's
     * worker thread. Any failure is passed up to the caller's catch.
     */
    private String getToken() throws Exception {
        InstanceID instanceID = InstanceID.getInstance(this);
        return instanceID.getToken(getString(R.string.gcm_sender_id), GoogleCloudMessaging.INSTANCE_ID_SCOPE);
    }

    private void registerGCM() {
        try {
            String token = getToken();
            Log.d(TAG, "GCM Registration Token: " + token);
            postGcmTokenTask(UrlConstants.URL_POSTUSERGCMTOKEN, token);
        } catch (Exception e) {
            Log.e(TAG, "Failed to get the GCM token", e);
        }
    }

    private void subscribeToTopics(String[] topics) {
        if (topics == null)
            return;
        try {
            String token = getToken();
            GcmPubSub pubSub = GcmPubSub.getInstance(this);
            for (String topic : topics) {
                // Example: "global" from DEFAULT_TOPICS_LIST becomes "/topics/global". An
                // exception on one topic skips the rest, because the whole loop sits inside the
                // single try.
                pubSub.subscribe(token, "/topics/" + topic, null);
                Log.d(TAG, "Subscribed to topic " + topic);
            }
        } catch (Exception e) {
            Log.e(TAG, "Topic subscription failed", e);
        }
    }

    public void postGcmTokenTask(String url, final String token) {
        final Context context = getApplicationContext();
        final PreferenceManager preferenceManager = new PreferenceManager(context);
        UserAttrib userAttrib = new UserAttrib();
        // Missing ids read as 0 from PreferenceManager, so a device with no stored user still
        // posts, with zero ids.
        userAttrib.setUserI(preferenceManager.getInt("USER_ID"));
        userAttrib.setUserattribId(preferenceManager.getInt("USER_ATTRIB_ID"));
        userAttrib.setUserGcmId(token);
        String params = AppConstants.getGson().toJson(userAttrib);
        StringParamsRequest strRequest = new StringParamsRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "onResponse: " + response);
                        // The token is stored only inside the success callback, so USER_GCM_ID is
                        // set only for a token the server accepted. The callback uses the
                        // application context because the service may already have finished by the
                        // time Volley answers.
                        preferenceManager.putString("USER_GCM_ID", token);
                        Intent registrationComplete = new Intent("registrationComplete");
                        registrationComplete.putExtra("token", token);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(registrationComplete);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "onErrorResponse: " + error.getMessage());
                    }
                }, params
        );
        // Volley grows the timeout by the multiplier on each retry: 30000 ms, then 75000, 187500
        // and 468750. That makes four attempts in all before onErrorResponse runs.
        int socketTimeout = 30000;// 30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3,
                1.5F);
        strRequest.setRetryPolicy(policy);
        // A token post is never answered from Volley's cache.
        strRequest.setShouldCache(false);
        MilaraApplication.getInstance().addToRequestQueue(strRequest);
    }
}
