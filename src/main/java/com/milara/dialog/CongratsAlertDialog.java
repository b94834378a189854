/*
 * A framework DialogFragment (android.app, not the support library) whose view holds a single
 * button that dismisses it. It must be shown through an android.app.FragmentManager.
 */
package com.milara.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.milara.R;

/**
 * Shown once the first-run overlay is tapped away; the button closes it.
 */
public class CongratsAlertDialog extends DialogFragment {

    private Button mOkButton;

    public static CongratsAlertDialog newInstance() {
        return new CongratsAlertDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because DialogFragment places the returned view in its dialog
        // itself.
        View view = inflater.inflate(R.layout.congrats_alert_dialog, container, false);
        mOkButton = (Button) view.findViewById(R.id.btn_congrats_ok);
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
