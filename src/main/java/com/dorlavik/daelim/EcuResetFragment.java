package com.dorlavik.daelim;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

/**
 * Asks whether to reset the ECU's learned values. Yes hands over to the host activity, no only closes the dialog.
 */
public class EcuResetFragment extends DialogFragment {

    public interface OnEcuResetFragmentInteractionListener {
        void onConfirmEcuResetButton();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final OnEcuResetFragmentInteractionListener listener = (OnEcuResetFragmentInteractionListener) getActivity();
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.menu_ECUVALUERESET)
                .setMessage(R.string.ecu_reset_confirm)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onConfirmEcuResetButton();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
