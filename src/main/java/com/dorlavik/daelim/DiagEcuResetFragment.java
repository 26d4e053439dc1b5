/*
 * Screen with one button whose tap is passed to the host activity through
 * OnEcuResetFragmentInteractionListener; the fragment itself sends nothing. onAttach binds the
 * host and throws if the host lacks the interface. onDetach drops the host, and onResume sets the
 * activity title each time the screen shows.
 */
package com.dorlavik.daelim;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The ECU learned-value reset screen. Its button hands over to the host, which asks for a
 * confirmation.
 */
public class DiagEcuResetFragment extends Fragment {

    /**
     * This is set in onAttach and cleared in onDetach, so the button works only while the fragment
     * is attached.
     */
    private OnEcuResetFragmentInteractionListener mListener;

    public DiagEcuResetFragment() {
        // Required empty public constructor
    }

    /**
     * The factory takes no arguments, and it creates the fragment the same way as the other
     * diagnosis screens do.
     */
    public static DiagEcuResetFragment newInstance() {
        return new DiagEcuResetFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_diag_ecu_reset, container, false);
        view.findViewById(R.id.ecuResetButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClickEcuResetButton();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set here rather than in onCreateView, so that it is set again each time the
        // screen returns to the foreground.
        getActivity().setTitle(R.string.menu_ECUVALUERESET);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnEcuResetFragmentInteractionListener) {
            mListener = (OnEcuResetFragmentInteractionListener) context;
        } else {
            // Failing at attach time exposes a host without the interface at once, rather than as
            // a null listener on the first tap.
            throw new RuntimeException(context.toString()
                    + " must implement OnEcuResetFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnEcuResetFragmentInteractionListener {
        void onClickEcuResetButton();
    }
}
