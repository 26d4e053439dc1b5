package com.dorlavik.daelim;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

/**
 * Asks whether to clear the stored trouble codes. Yes hands over to the host activity, no only closes the dialog.
 */
public class DtcClearFragment extends DialogFragment {

    public interface OnDtcClearFragmentInteractionListener {
        void onConfirmDtcClearButton();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final OnDtcClearFragmentInteractionListener listener = (OnDtcClearFragmentInteractionListener) getActivity();
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dtc_clear)
                .setMessage(R.string.dtc_clear_confirm)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onConfirmDtcClearButton();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
