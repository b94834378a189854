/*
 * A support-library dialog that inflates its layout in onCreateView and wires its one button in
 * onViewCreated, once the view exists. The button starts MainActivity from the hosting activity
 * and then closes the dialog.
 */
package com.milara.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.milara.R;
import com.milara.activity.MainActivity;

/**
 * Shown by MsgAlertDialog when the user accepts to help; explains karma and leads on to the main
 * screen.
 */
public class KarmaDialog extends DialogFragment {

    private Button mStartButton;

    public static KarmaDialog newInstance() {
        return new KarmaDialog();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.karma_dialog, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mStartButton = (Button) view.findViewById(R.id.btn_karma_start);
        mStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity is non-null here: a click can only happen while the dialog's view is
                // shown, which means the fragment is attached.
                Intent mainIntent = new Intent(getActivity(), MainActivity.class);
                startActivity(mainIntent);
                dismiss();
            }
        });
    }
}
