/*
 * Shows a fixed panel of system information: a model text, a system text and four labelled lines,
 * each with a title and a value. The host fills it through setModel, setSystem and setLine1 to
 * setLine4. These methods only store strings and set isDirted; they touch no views. On resume, the
 * fragment asks the host for system info and starts a timer that checks the flag every 500 ms.
 * When the flag is set, the timer copies all ten stored strings into their TextViews on the UI
 * thread. onPause stops that timer, and onAttach requires the host to implement the listener and
 * applies the saved language.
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
import android.widget.TextView;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link DiagSystemFragment.OnSystemFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link DiagSystemFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DiagSystemFragment extends Fragment {

    /**
     * Set by every setter and cleared by UIRefreshTask, so a burst of setter calls between two
     * ticks causes only one redraw.
     */
    Boolean isDirted = false;

    private OnSystemFragmentInteractionListener mListener;
    private TextView model;
    private TextView system;
    private TextView ecupartnumName;
    /**
     * Each value view has a matching Name view that shows the title of its line.
     */
    private TextView ecupartnum;
    private TextView productnumName;
    private TextView productnum;
    private TextView calibrationidName;
    private TextView calibrationid;
    private TextView softwareidName;
    private TextView softwareid;

    public DiagSystemFragment() {
        // Required empty public constructor
    }

    public static DiagSystemFragment newInstance() {
        DiagSystemFragment fragment = new DiagSystemFragment();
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
        View view = inflater.inflate(R.layout.fragment_diag_system, container, false);

        // The view references are filled only here; the refresh timer starts in onResume, which
        // comes after this, so the task finds them set.
        model = (TextView) view.findViewById(R.id.model);
        system = (TextView) view.findViewById(R.id.system);

        ecupartnum = (TextView) view.findViewById(R.id.ecupartnum);
        productnum = (TextView) view.findViewById(R.id.productnum);
        calibrationid = (TextView) view.findViewById(R.id.calibrationid);
        softwareid = (TextView) view.findViewById(R.id.softwareid);

        ecupartnumName = (TextView) view.findViewById(R.id.ecupartnumName);
        productnumName = (TextView) view.findViewById(R.id.productnumName);
        calibrationidName = (TextView) view.findViewById(R.id.calibrationidName);
        softwareidName = (TextView) view.findViewById(R.id.softwareidName);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnSystemFragmentInteractionListener) {
            mListener = (OnSystemFragmentInteractionListener) context;
            // Applies the saved language code, default "ko", as the default locale and to this
            // fragment's resources.
            SharedPreferences pref = context.getSharedPreferences("AppConf", Context.MODE_PRIVATE);
            String languageName = pref.getString("LANGUAGE_NAME", "한국어");
            String strLanguage = pref.getString("LANGUAGE", "ko");
            Locale locale = new Locale(strLanguage);

            Locale.setDefault(locale);

            Configuration config = new Configuration();
            config.locale = locale;

            getResources().updateConfiguration(config,
                    getResources().getDisplayMetrics());
        } else {
            // Fails fast when the host does not implement the listener; onResume calls it without
            // a null check.
            throw new RuntimeException(context.toString()
                    + " must implement OnServiceFragmentInteractionListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.menu_SYSINFO);

        // The data is requested before the timer starts; it comes back through the setters and is
        // shown on the first tick after one of them has run.
        mListener.onRequestSystemInfo();
        timer = new Timer();
        // With a delay of 0, the first check runs at once, and after that every 500 ms.
        timer.schedule(new UIRefreshTask(), 0, 500);
    }

    Timer timer;
    @Override
    public void onPause() {
        // A cancelled Timer cannot be reused, so it is dropped and onResume creates a new one;
        // purge removes cancelled tasks from its queue.
        if(timer != null){
            timer.cancel();
            timer.purge();
            timer = null;
        }
        super.onPause();
    }


    /**
     * The latest strings from the setters, held here until the refresh task can write them on the
     * UI thread; they are null until their setter is called.
     */
    private String modelVal;
    private String systemVal;

    private String ecupartnumTitle;
    private String productnumTitle;
    private String calibrationidTitle;
    private String softwareidTitle;

    private String ecupartnumVal;
    private String productnumVal;
    private String calibrationidVal;
    private String softwareidVal;



    public void setModel(String val) {
        modelVal = val;
        isDirted = true;
    }

    public void setSystem(String val) {
        systemVal = val;
        isDirted = true;
    }

    public void setLine1(String name, String value) {
        ecupartnumTitle = name;
        ecupartnumVal = value;
        isDirted = true;
    }

    public void setLine2(String name, String value) {
        productnumTitle = name;
        productnumVal = value;
        isDirted = true;
    }

    public void setLine3(String name, String value) {
        calibrationidTitle = name;
        calibrationidVal = value;
        isDirted = true;
    }

    public void setLine4(String name, String value) {
        softwareidTitle = name;
        softwareidVal = value;
        isDirted = true;
    }

    private class UIRefreshTask extends TimerTask {
        @Override
        public void run() {
            // The flag is cleared before posting, so a setter that runs while the UI work is
            // pending leads to another redraw on a later tick.
            if (isDirted) {
                isDirted = false;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Every redraw rewrites all ten views, not only the ones that changed.
                        model.setText(modelVal);
                        system.setText(systemVal);

                        ecupartnumName.setText(ecupartnumTitle);
                        productnumName.setText(productnumTitle);
                        calibrationidName.setText(calibrationidTitle);
                        softwareidName.setText(softwareidTitle);

                        ecupartnum.setText(ecupartnumVal);
                        productnum.setText(productnumVal);
                        calibrationid.setText(calibrationidVal);
                        softwareid.setText(softwareidVal);
                    }
                });
            }
        }
    }


    public interface OnSystemFragmentInteractionListener {
        void onRequestSystemInfo();
    }
}
