/*
 * Shows a list of services through a ServiceViewArrayAdapter and redraws it on a timer, but only
 * after something has changed. The host adds services with addServices and pushes readings with
 * changeServiceValue. Each of these only updates the data and sets the isDirted flag. While the
 * fragment is resumed, a timer task polls that flag. When it is set, the task clears it and then,
 * on the UI thread, asks the host for fresh values and tells the adapter to redraw. The host
 * activity must implement the listener interface, and onAttach also applies the saved language to
 * the resources.
 */
package com.dorlavik.daelim;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class DiagServiceViewFragment extends Fragment {

    /**
     * Set by the update methods and cleared by UIRefreshTask, so several updates between two ticks
     * lead to a single redraw.
     */
    Boolean isDirted = false;
    private ListView serviceListView;
    private Button selectServiceButton;

    private ServiceViewArrayAdapter serviceListAdapter;
    private OnServiceViewFragmentInteractionListener mListener;
    /**
     * The adapter created in onCreateView is handed this same list object, and
     * notifyDataSetChanged redraws from it.
     */
    private ArrayList<Service> serviceList = new ArrayList<>();

    public DiagServiceViewFragment() {
        // Required empty public constructor
    }

    public static DiagServiceViewFragment newInstance() {
        DiagServiceViewFragment fragment = new DiagServiceViewFragment();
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
        View view = inflater.inflate(R.layout.fragment_diag_service_view, container, false);

        serviceListView = (ListView) view.findViewById(R.id.serviceListView);
        selectServiceButton = (Button) view.findViewById(R.id.selectServiceButton);

        serviceListAdapter = new ServiceViewArrayAdapter(getActivity(), R.layout.service_list_item, serviceList);
        serviceListView.addHeaderView( View.inflate( getActivity() , R.layout.service_list_header, null) );
        serviceListView.setAdapter(serviceListAdapter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.menu_SENSOR);

        // A delay of 0 runs the first refresh at once, then one run every 130 ms on this Timer.
        timer = new Timer();
        timer.schedule(new UIRefreshTask(), 0, 130);
    }

    /**
     * Null while the fragment is paused; onResume creates a fresh Timer each time.
     */
    Timer timer;
    @Override
    public void onPause() {
        // A cancelled Timer cannot be scheduled again, so it is dropped here and onResume builds a
        // new one; purge clears cancelled tasks from its queue.
        if(timer != null){
            timer.cancel();
            timer.purge();
            timer = null;
        }
        super.onPause();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnServiceViewFragmentInteractionListener) {
            mListener = (OnServiceViewFragmentInteractionListener) context;
            // Reads the saved language code, defaulting to "ko", and makes it the default locale
            // and this fragment's resource locale, so strings resolve in that language.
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
            // Fails fast on attach when the host does not implement the listener, instead of
            // failing later inside the refresh task.
            throw new RuntimeException(context.toString()
                    + " must implement OnServiceFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a refresh still queued after detach skips the host callback.
        mListener = null;
    }

    /**
     * The adapter builds its id-to-value map only once, from the list as it is when the adapter is
     * created, so changeServiceValue can only update services that were present by then.
     */
    public void addServices(ArrayList<Service> list){
        serviceList.addAll(list);
        isDirted = true;
    }

    /**
     * Needs onCreateView to have run, because the adapter is created there; the adapter looks name
     * up as a service id and ignores ids it does not know.
     */
    public void changeServiceValue(String name, double value, String text) {
        Log.e("AAAAAAA", "changeServiceValue " + name + " : " + value + " : " + text);
        serviceListAdapter.changeValue(name, value, text);
        isDirted = true;
    }


    /**
     * Runs about every 130 ms on the Timer that onResume starts and onPause cancels.
     */
    private class UIRefreshTask extends TimerTask {
        @Override
        public synchronized void run() {
            // The flag is cleared before the UI work is posted, so an update that arrives while
            // that work is pending sets it again and is drawn on a later tick.
            if (isDirted) {
                isDirted = false;
                if(serviceListAdapter != null){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(mListener != null){
                                // The host is asked for new readings for every listed service, and
                                // then the current values are redrawn.
                                mListener.onRequestServiceValues(serviceList);
                            }
                            serviceListAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }
    }

    public interface OnServiceViewFragmentInteractionListener {
        void onRequestServiceValues(ArrayList<Service> serviceList);
    }
}
