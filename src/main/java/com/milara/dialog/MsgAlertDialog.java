/*
 * Shows a dialog whose layout is inflated in onCreateView and wired up in onViewCreated. There,
 * characters 17 to 19 of the karma text are tinted with the app's primary color, the cancel text
 * is set to start MainActivity, and the accept button opens a KarmaDialog. Each time the fragment
 * resumes, onResume resizes the dialog window against the current display size before calling the
 * superclass. onViewCreated depends on onCreateView having returned the layout, because every view
 * lookup reads from that layout.
 */
package com.milara.dialog;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.milara.R;
import com.milara.activity.MainActivity;

public class MsgAlertDialog extends DialogFragment {

    /**
     * Holds the karma text view once onViewCreated has found it; it stays null until then.
     */
    private TextView mKarmaTextView;
    private Button mAcceptButton;
    private TextView mCancelTextiew;
    /**
     * The karma view's text as it came from the layout, before the color span is added.
     */
    private String mSmsText;

    public static MsgAlertDialog newInstance() {
        return new MsgAlertDialog();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        // With a non-null container, the two-argument inflate attaches the layout to the container
        // and returns the container.
        return inflater.inflate(R.layout.msg_alert_dialog, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mKarmaTextView = (TextView)view.findViewById(R.id.tv_karma_value);
        // setSpan below needs this text to be at least 20 characters long, or SpannableString
        // throws IndexOutOfBoundsException.
        mSmsText = mKarmaTextView.getText().toString();
        SpannableString str =  new SpannableString(mSmsText);
        // The end index is exclusive, so only characters 17, 18 and 19 are colored; a flag of 0
        // sets no span behaviour flags.
        str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.app_primary_color)),17,20,0);
        mKarmaTextView.setText(str);

        mCancelTextiew = (TextView)view.findViewById(R.id.tv_dont);
        mCancelTextiew.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Uses the hosting activity as the Intent's context, so the click assumes the
                // fragment is still attached.
                Intent mainIntent = new Intent(getActivity(), MainActivity.class);
                startActivity(mainIntent);
            }
        });

        mAcceptButton = (Button)view.findViewById(R.id.btn_accept);
        mAcceptButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
              showKarmaDialog();
            }
        });

    }

    @Override
    public void onResume() {
        // getDialog() is only non-null while the fragment is shown as a dialog.
        Window window = getDialog().getWindow();

        //set width and height relative to the screen size
        Point size = new Point();
        Display display = window.getWindowManager().getDefaultDisplay();
        display.getSize(size);

        // For example, a 1080 by 1920 display gives 1058 by 1612, because 1058.4 and 1612.8 are
        // truncated by the int cast.
        int width = (int) (size.x * 0.98);
        int height = (int) (size.y * 0.84);

        window.setLayout(width, height);

        super.onResume();
    }


    /**
     * Each call creates and shows a new KarmaDialog under the tag "karma_dialog" on this
     * fragment's own FragmentManager.
     */
    public void showKarmaDialog() {
        FragmentManager fm = getFragmentManager();
        KarmaDialog karmaDialog = KarmaDialog.newInstance();
        // Theme 0 keeps the default theme for STYLE_NO_TITLE; this is set before show().
        karmaDialog.setStyle(DialogFragment.STYLE_NO_TITLE,0);
        karmaDialog.show(fm, "karma_dialog");
    }
}
