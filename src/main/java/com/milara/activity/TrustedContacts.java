/*
 * Collects up to three numbers from text fields and requires at least one. It posts them as JSON
 * through the shared Volley queue, together with the stored user id and the current time. The save
 * button is disabled while a post is in flight and is re-enabled only on failure; on success the
 * confirmation dialog takes over. Server replies are unwrapped from WebResponseWrapper with Gson.
 */
package com.milara.activity;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.milara.MilaraApplication;
import com.milara.R;
import com.milara.dialog.MsgAlertDialog;
import com.milara.dto.ContactDetail;
import com.milara.dto.WebResponseWrapper;
import com.milara.utils.AppConstants;
import com.milara.utils.PreferenceManager;
import com.milara.utils.StringParamsRequest;
import com.milara.utils.UrlConstants;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Opened after the login location step: the user names up to three trusted contacts, which are
 * posted as a ContactDetail; then MsgAlertDialog asks whether the user will help people nearby.
 */
public class TrustedContacts extends AppCompatActivity {

    private static final String TAG = TrustedContacts.class.getSimpleName();

    PreferenceManager preferenceManager;
    EditText mContact1EditText;
    EditText mContact2EditText;
    EditText mContact3EditText;
    Button mSaveContactsButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trusted_contacts);
        preferenceManager = new PreferenceManager(getApplicationContext());

        mContact1EditText = (EditText) findViewById(R.id.contact1);
        mContact2EditText = (EditText) findViewById(R.id.contact2);
        mContact3EditText = (EditText) findViewById(R.id.contact3);
        mSaveContactsButton = (Button) findViewById(R.id.contacts_submit);

        mSaveContactsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactDetail contactDetail = new ContactDetail();
                contactDetail.userId = preferenceManager.getInt("USER_ID");
                contactDetail.timeCreated = new Date();
                contactDetail.contact1 = getNumber(mContact1EditText);
                contactDetail.contact2 = getNumber(mContact2EditText);
                contactDetail.contact3 = getNumber(mContact3EditText);
                // Blank fields arrive here as null through getNumber, so three empty or
                // whitespace-only fields stop the post with a toast.
                if (contactDetail.contact1 == null && contactDetail.contact2 == null
                        && contactDetail.contact3 == null) {
                    Toast.makeText(TrustedContacts.this, "Please add at least one contact number", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Disabling the button before the request stops a second tap from posting the same
                // contacts twice.
                mSaveContactsButton.setEnabled(false);
                postContactsTask(UrlConstants.URL_POST_CONTACTS, contactDetail);
            }
        });
    }

    /**
     * Trims the text and maps an empty result to null: "  98 " gives "98", and "   " gives null.
     */
    private String getNumber(EditText editText) {
        String number = editText.getText().toString().trim();
        return "".equals(number) ? null : number;
    }

    public void postContactsTask(String url, ContactDetail contactDetail) {
        String params = AppConstants.getGson().toJson(contactDetail);

        StringParamsRequest strRequest = new StringParamsRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The anonymous TypeToken subclass keeps the generic argument. Gson needs
                        // it, because WebResponseWrapper<Integer>.class cannot be written and the
                        // erased type would lose Integer.
                        Type responseType = new TypeToken<WebResponseWrapper<Integer>>() {
                        }.getType();
                        WebResponseWrapper<Integer> webResponse = AppConstants.getGson().fromJson(response, responseType);
                        Log.d(TAG, "Contacts saved: " + webResponse.getResponse());
                        // The reply can arrive after the user has left, so the toast and the
                        // dialog are shown only while the activity is not finishing.
                        if (!isFinishing()) {
                            Toast.makeText(TrustedContacts.this, "Contacts saved!!", Toast.LENGTH_SHORT).show();
                            showMsgAlertDialog();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "onErrorResponse: " + error.getMessage());
                        mSaveContactsButton.setEnabled(true);
                        Toast.makeText(TrustedContacts.this, "Update failed!! Try again..", Toast.LENGTH_SHORT).show();
                    }
                }, params);

        int socketTimeout = 30000;// 30 seconds
        // Volley starts with a 30 s timeout and allows 3 retries, growing the timeout by 1.5 times
        // its value on each retry. That gives 30 s, 75 s, 187.5 s and 468.75 s, so up to four
        // attempts.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 1.5f);
        strRequest.setRetryPolicy(policy);
        // Volley neither stores nor serves a cached reply for this request.
        strRequest.setShouldCache(false);
        MilaraApplication.getInstance().addToRequestQueue(strRequest);
    }

    public void showMsgAlertDialog() {
        MsgAlertDialog msgAlertDialog = MsgAlertDialog.newInstance();
        // A theme of 0 lets the dialog use the default theme for STYLE_NO_TITLE, which drops the
        // dialog's title area.
        msgAlertDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        msgAlertDialog.show(getSupportFragmentManager(), "msg_alert_dialog");
    }
}
