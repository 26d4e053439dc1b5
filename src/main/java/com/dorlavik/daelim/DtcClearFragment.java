package com.dorlavik.daelim;

/**
 * Asks whether to clear the stored trouble codes.
 */
public class DtcClearFragment extends ConfirmFragment {

    public interface OnDtcClearFragmentInteractionListener {
        void onConfirmDtcClearButton();
    }

    @Override
    int title() {
        return R.string.dtc_clear;
    }

    @Override
    int message() {
        return R.string.dtc_clear_confirm;
    }

    @Override
    void onConfirm() {
        ((OnDtcClearFragmentInteractionListener) getActivity()).onConfirmDtcClearButton();
    }

    /** Nothing is cleared: the trouble-code screen goes on reading the codes, as after a clear. */
    @Override
    void onDecline() {
        ((DiagDtcFragment) getFragmentManager().findFragmentById(R.id.mainFrame)).resumeDtc();
    }
}
