package com.dorlavik.daelim;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

/**
 * A question with yes and no. Yes calls onConfirm; no, back or a tap outside calls onDecline.
 */
public abstract class ConfirmFragment extends DialogFragment {

    abstract int title();

    abstract int message();

    /** Hands the yes over to the host activity. */
    abstract void onConfirm();

    /** Hands the no over; nothing happens unless a question needs it. */
    void onDecline() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(title())
                .setMessage(message())
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onConfirm();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onDecline();
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        onDecline();
    }
}
