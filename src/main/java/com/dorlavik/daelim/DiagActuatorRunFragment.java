/*
 * Shows one actuator's description, method, condition and duration, and lets the user start or
 * stop it through the host activity. The host hands in the actuator with setActuator. The buttons
 * call the listener and update isStarted and statusMsg, and every such change sets isDirted. A 500
 * ms timer started in onResume repaints the views on the UI thread when it finds isDirted set and
 * an actuator present. For a timed actuator, a one-shot timer of duration seconds returns the
 * status to standby, and onPause cancels both timers.
 */
package com.dorlavik.daelim;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class DiagActuatorRunFragment extends Fragment {
    private TextView name;
    private TextView status;
    private TextView duration;
    private TextView method;
    private TextView condition;

    private Button startButton;
    private Button stopButton;

    /**
     * timer drives the periodic repaint, and actuatorTimer counts down one timed run; each is null
     * while not scheduled.
     */
    Timer timer;
    Timer actuatorTimer;

    private Actuator actuator = null;

    /**
     * Set wherever the displayed state changes and cleared by UIRefreshTask, so views are redrawn
     * once per change within a 500 ms tick rather than on every tick.
     */
    Boolean isDirted = false;
    Boolean isStarted = false;

    private OnActuatorRunFragmentInteractionListener mListener;

    private String statusMsg;

    public DiagActuatorRunFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment DiagActuatorRunFragment.
     */
    public static DiagActuatorRunFragment newInstance() {
        DiagActuatorRunFragment fragment = new DiagActuatorRunFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_diag_actuator_run, container, false);
        name = (TextView) view.findViewById(R.id.name);
        status = (TextView) view.findViewById(R.id.status);
        duration = (TextView) view.findViewById(R.id.duration);
        method = (TextView) view.findViewById(R.id.method);
        condition = (TextView) view.findViewById(R.id.condition);

        startButton = (Button) view.findViewById(R.id.startButton);
        stopButton = (Button) view.findViewById(R.id.stopButton);

        // The status starts at standby before any actuator is set or run.
        statusMsg = getString(R.string.DRV_STANDBY);
        status.setText(statusMsg);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no actuator set, the press does nothing and no listener call is made.
                if (actuator != null) {
                    isStarted = true;
                    mListener.onStartActuator(actuator);
                    statusMsg = getString(R.string.DRV_PROGRESS);
                    isDirted = true;

                    // A duration of -1 marks a manual run with no countdown. Zero or more
                    // schedules the standby reset after duration * 1000 ms, so 5 gives 5000 ms.
                    if (actuator.duration >= 0) {
                        // A pending countdown is cancelled first, so a second press restarts the
                        // full duration instead of leaving two tasks that reset the status.
                        if (actuatorTimer != null) {
                            actuatorTimer.cancel();
                            actuatorTimer.purge();
                            actuatorTimer = null;
                        }
                        actuatorTimer = new Timer();
                        actuatorTimer.schedule(new ActuatorTimerTask(), actuator.duration * 1000);
                    }
                }
            }
        });

        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown timer is not touched here, because the stop button is shown only
                // for manual runs, which have none.
                if (actuator != null) {
                    isStarted = false;
                    mListener.onStopActuator(actuator);
                    statusMsg = getString(R.string.DRV_STANDBY);
                    isDirted = true;
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.menu_ACT);

        // A new timer is built on each resume because onPause cancels and nulls the old one; the
        // first check runs at once, then every 500 ms.
        timer = new Timer();
        timer.schedule(new UIRefreshTask(), 0, 500);
    }

    @Override
    public void onPause() {
        // Both timers stop here. A timed run whose countdown is dropped goes back to standby, so
        // start works again after onResume. The host is not told to stop it.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        if (actuatorTimer != null) {
            actuatorTimer.cancel();
            actuatorTimer.purge();
            actuatorTimer = null;
            setFail();
        }
        super.onPause();
    }

    /**
     * Returns the screen to standby without telling the listener; onPause uses it when it drops a
     * pending countdown.
     */
    public void setFail() {
        isStarted = false;
        statusMsg = getString(R.string.DRV_STANDBY);
        isDirted = true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, or attaching fails with a
        // RuntimeException.
        if (context instanceof OnActuatorRunFragmentInteractionListener) {
            mListener = (OnActuatorRunFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnActuatorRunFragmentInteractionListener");
        }

        //언어 설정
        SharedPreferences prefs = context.getSharedPreferences("AppConf", Context.MODE_PRIVATE);
        String languageName = prefs.getString("LANGUAGE_NAME", "한국어");
        String language = prefs.getString("LANGUAGE", "ko");
        // The stored LANGUAGE code, defaulting to "ko", becomes the default locale and is applied
        // to the resources, so later getString calls return text in that language.
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();

        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * The views show the new actuator at the next tick that finds the flag set while the refresh
     * timer runs.
     */
    public void setActuator(Actuator actuator) {
        this.actuator = actuator;
        isDirted = true;
    }

    private class UIRefreshTask extends TimerTask {
        @Override
        public void run() {
            // The flag is cleared before the post, so a change made while the post is pending sets
            // it again and causes another repaint.
            if (isDirted) {
                isDirted = false;
                if (actuator != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            name.setText(actuator.desc);
                            // Start stays disabled while a run is in progress, until stop, the
                            // countdown or setFail clears isStarted.
                            startButton.setEnabled(!isStarted);
                            condition.setText(actuator.condition);
                            method.setText(actuator.method);
                            // A manual run shows the stop button, which alone ends it. Any other
                            // duration hides it.
                            switch (actuator.duration) {
                                case -1://manual
                                    duration.setText(R.string.ACT_DURA1);
                                    stopButton.setVisibility(View.VISIBLE);
                                    break;
                                 default:
                                     // A duration of 10 shows "10" followed by the ACT_DURA3 text.
                                     duration.setText(actuator.duration + getString(R.string.ACT_DURA3));
                                     stopButton.setVisibility(View.GONE);
                                     break;
                            }
                            status.setText(statusMsg);
                        }
                    });
                }
            }
        }
    }

    /**
     * Runs on the countdown timer's thread and only resets state; the visible change comes from
     * the next UIRefreshTask tick.
     */
    class ActuatorTimerTask extends TimerTask {//액츄레이터 타이머

        @Override

        public void run() {
            isStarted = false;
            statusMsg = getString(R.string.DRV_STANDBY);
            isDirted = true;
        }
    }

    /**
     * Implemented by the host activity; both calls receive the actuator currently set on this
     * fragment.
     */
    public interface OnActuatorRunFragmentInteractionListener {
        void onStartActuator(Actuator actuator);
        void onStopActuator(Actuator actuator);
    }
}
