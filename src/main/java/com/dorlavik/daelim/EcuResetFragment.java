/*
 * Confirmation dialog whose yes calls the host activity's onConfirmEcuResetButton. No, back or a
 * tap outside does nothing, because onDecline is not overridden.
 */
package com.dorlavik.daelim;

/**
 * Asks whether to reset the ECU's learned values.
 */
public class EcuResetFragment extends ConfirmFragment {

    public interface OnEcuResetFragmentInteractionListener {
        void onConfirmEcuResetButton();
    }

    @Override
    int title() {
        return R.string.menu_ECUVALUERESET;
    }

    @Override
    int message() {
        return R.string.ecu_reset_confirm;
    }

    @Override
    void onConfirm() {
        ((OnEcuResetFragmentInteractionListener) getActivity()).onConfirmEcuResetButton();
    }
}
