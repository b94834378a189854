/*
 * Lets the user send an invitation email to a friend through a mail app of their choice. The
 * message body is built once in onCreateView from the user name stored in preferences. Each click
 * of the refer button reads the typed address, opens a chooser with a send Intent, and then clears
 * the field.
 */
package com.milara.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.milara.R;
import com.milara.utils.PreferenceManager;

/**
 * This is a fragment for referring the app to the friend.
 * A mail is composed for the friend on clicking the refer button
 */

public class ReferFriendFragment extends Fragment {

    EditText mFriendEmailEditText;
    Button mReferButton;
    String friendEmail;
    String userEmail;
    String userName;
    String mailText;
    PreferenceManager preferenceManager;
    String mailSub = "Milara Refferal";

    public static ReferFriendFragment newInstance() {
        return new ReferFriendFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_frefer_friend, null, false);
        mFriendEmailEditText = (EditText) view.findViewById(R.id.et_friend_email);

        friendEmail = mFriendEmailEditText.getText().toString();
        preferenceManager = new PreferenceManager(getActivity());
        userEmail = preferenceManager.getString("USER_EMAIL");
        userName = preferenceManager.getString("USER_NAME");
        // Built once per view creation, so a user name changed later in preferences appears only
        // after the view is created again.
        mailText = "Hi, \n"  + "your friend " + userName + " reffered you for this social awareness app \n" +
                "to help others and get help. Download the app and get started \n" +
                "https://play.google.com/store/apps/details?id=com.milara&hl=en \n" +
                "join and earn karma points that will be converted into real money. \n" +
                "Thanks, \n" +
                "Milara Team.";

        mReferButton = (Button) view.findViewById(R.id.btn_refer);
        mReferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read the address the user has typed by now
                friendEmail = mFriendEmailEditText.getText().toString();
                Intent i = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type limits the chooser to apps that handle email messages.
                i.setType("message/rfc822");
                // EXTRA_EMAIL takes an array of recipients; here it holds the single address typed
                // by the user.
                i.putExtra(Intent.EXTRA_EMAIL  , new String[]{friendEmail});
                i.putExtra(Intent.EXTRA_SUBJECT, mailSub);
                i.putExtra(Intent.EXTRA_TEXT   , mailText);
                // When no app can handle the chooser Intent, a toast is shown instead of letting
                // the exception escape.
                try {
                    startActivity(Intent.createChooser(i, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
                // The field is cleared after each attempt, whether or not a mail app opened.
                mFriendEmailEditText.setText("");
            }
        });
        return view;
    }
}
