/*
 * Lists diagnostic trouble codes with localized descriptions and lets the user ask the host to
 * clear them. onResume empties the list, asks the listener for codes and starts a 600 ms timer.
 * The host answers through setDtcCodes, which stores the codes and ECU mode and sets isDirted.
 * Each tick that finds isDirted set rebuilds the list on the UI thread from one of four static
 * tables, chosen by the mode, and asks for the codes again, so refreshes continue for as long as
 * replies arrive. Most methods first apply the stored language to the resources.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.dorlavik.daelim.message.IScanG;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DiagDtcFragment extends Fragment {
    Timer timer;

    /**
     * Set by setDtcCodes and cleared by a refresh tick or by the clear button, so the list is
     * rebuilt only after new codes arrive.
     */
    Boolean isDirted = false;

    private ListView dtcListView;
    private Button dtcClearButton;
    private OnDtcFragmentInteractionListener mListener;
    private ArrayAdapter<String> dtcListAdapter;
    /**
     * dtcList holds the display rows that back the adapter. codes holds the raw codes last handed
     * in by setDtcCodes, which replaces this reference.
     */
    private CopyOnWriteArrayList<String> dtcList = new CopyOnWriteArrayList<String>();
    private CopyOnWriteArrayList<String> codes = new CopyOnWriteArrayList<String>();
    /**
     * Compared with the IScanG mode constants to choose which description table and key length are
     * used.
     */
    private int ecuMode;

    /**
     * Read in onAttach, which runs before onCreate, so language is set by the time the other
     * methods build a Locale from it.
     */
    private String languageName, language;

    public DiagDtcFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment DiagDtcFragment.
     */
    public static DiagDtcFragment newInstance() {
        DiagDtcFragment fragment = new DiagDtcFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();

        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();

        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_diag_dtc, container, false);

        dtcListView = (ListView) view.findViewById(R.id.dtcListView);
        dtcClearButton = (Button) view.findViewById(R.id.dtcClearButton);

        // The adapter wraps dtcList itself, so rows added or cleared there appear once
        // notifyDataSetChanged is called.
        dtcListAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, dtcList);

        dtcListView.setAdapter(dtcListAdapter);
        dtcClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the host is asked to clear, the timer is stopped and the flag is dropped,
                // so a reply still in flight does not redraw the old codes. Refreshing starts
                // again only through resumeDtc or the next onResume.
                mListener.onClickDtcClearButton();
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                    timer = null;
                }
                isDirted = false;
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();

        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        getActivity().setTitle(R.string.menu_DTC);
        // Old entries are discarded before a new request, so codes from an earlier session are not
        // rebuilt into the list. The list view is told, as its row count changes.
        dtcList.clear();
        dtcListAdapter.notifyDataSetChanged();
        // The request goes out before the timer starts, and the first tick follows 600 ms later,
        // which gives the host time to answer through setDtcCodes.
        mListener.onRequestDtcList();
        startTimer();
    }

    @Override
    public void onPause() {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();

        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        // Cancelling here stops further ticks, and with them the periodic requests to the
        // listener, while the fragment is not in front.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        super.onPause();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        //언어 설정
        SharedPreferences prefs = context.getSharedPreferences("AppConf", Context.MODE_PRIVATE);
        languageName = prefs.getString("LANGUAGE_NAME", "한국어");
        language = prefs.getString("LANGUAGE", "ko");

        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();

        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        // The host activity must implement the listener, or attaching fails with a
        // RuntimeException.
        if (context instanceof OnDtcFragmentInteractionListener) {
            mListener = (OnDtcFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Restarts the request-and-refresh cycle without clearing the current rows, as the counterpart
     * to the clear button stopping it.
     */
    public void resumeDtc() {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();

        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        mListener.onRequestDtcList();
        startTimer();
    }

    private void startTimer() {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();

        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        // Any running timer is cancelled first, so only one refresh timer ever runs, even when
        // onResume and resumeDtc both start one.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        timer = new Timer();
        // The first tick comes after 600 ms, and later ticks follow every 600 ms.
        timer.schedule(new UIRefreshTask(), 600, 600);
    }

    public void setDtcCodes(CopyOnWriteArrayList<String> codes, int ecuMode) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();

        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        // The list passed in is kept by reference, and the displayed rows are rebuilt from it at
        // the next tick.
        this.codes = codes;
        this.ecuMode = ecuMode;
        isDirted = true;
    }

    private class UIRefreshTask extends TimerTask {
        @Override
        public void run() {
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            Configuration config = new Configuration();

            config.locale = locale;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());

            // The flag is cleared before the post, so codes arriving while the post is pending
            // mark the list dirty again.
            if (isDirted) {
                isDirted = false;
                if (dtcListAdapter != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null) {
                                // Every rebuild asks for codes again; the host's reply sets the
                                // flag, and the cycle goes on until the timer is stopped.
                                mListener.onRequestDtcList();//주기적 재요청
                            }
                            dtcList.clear();
                            // With no codes, the list shows a single NODTC row instead of being
                            // left empty.
                            if (codes.size() < 1) {
                                dtcList.add(getString(R.string.NODTC));
                            } else {
                                for (String code : codes) {
                                    if(ecuMode == IScanG.MODE_BOSCH) {
                                        // Bosch codes are looked up by their first four
                                        // characters. "5021H" becomes "5021", its description and
                                        // " (H)", while an unknown code such as "5099" is shown as
                                        // "5099 -". Each code needs at least four characters, or
                                        // substring throws.
                                        Integer desc = dtcDescs3.get(code.substring(0, 4));
                                        if (desc != null) {
                                            if(code.endsWith("H")) dtcList.add(code.substring(0, 4) + " " + getString(desc) + " (H)");
                                            else dtcList.add(code.substring(0, 4) + " " + getString(desc));
                                        } else {
                                            dtcList.add(code + " -");
                                        }
                                    } else if(ecuMode == IScanG.MODE_DELPHI) {
                                        // Delphi codes are looked up by their first five
                                        // characters, and the full code is shown before the
                                        // description; "P0031" becomes "P0031" and its text.
                                        // Shorter codes make substring throw.
                                        Integer desc = dtcDescs.get(code.substring(0, 5));
                                        if (desc != null) {
                                            dtcList.add(code + " " + getString(desc));
                                        } else {
                                            dtcList.add(code + " -");
                                        }
                                    }else if(ecuMode == IScanG.MODE_KEHIN) {
                                        // Kehin codes use the same five-character lookup against
                                        // dtcDescs4.
                                        Integer desc = dtcDescs4.get(code.substring(0, 5));
                                        if (desc != null) {
                                            dtcList.add(code + " " + getString(desc));
                                        } else {
                                            dtcList.add(code + " -");
                                        }
                                    } else {
                                        // Any other mode uses dtcDescs2 with the same
                                        // five-character key and row format.
                                        Integer desc = dtcDescs2.get(code.substring(0, 5));
                                        if (desc != null) {
                                            dtcList.add(code + " " + getString(desc));
                                        } else {
                                            dtcList.add(code + " -");
                                        }
                                    }
                                }
                            }
                            dtcListAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }
    }

    /**
     * Implemented by the host activity. onRequestDtcList is answered by a call to setDtcCodes, and
     * onClickDtcClearButton asks the host to clear the stored codes.
     */
    public interface OnDtcFragmentInteractionListener {
        void onRequestDtcList();
        void onClickDtcClearButton();
    }

    /**
     * Delphi table mapping five-character codes to string resources. A key put twice keeps one
     * entry, holding the later value.
     */
    private static final TreeMap<String, Integer> dtcDescs = new TreeMap<String, Integer>();
    static {
        dtcDescs.put("P0031", R.string.dtc_p0031_d);
        dtcDescs.put("P0032", R.string.dtc_p0032_d);
        dtcDescs.put("P0230", R.string.dtc_p0230_d);
        dtcDescs.put("P0232", R.string.dtc_p0232_d);
        dtcDescs.put("P0562", R.string.dtc_p0562_d);
        dtcDescs.put("P0137", R.string.dtc_p0137_d);
        dtcDescs.put("P0138", R.string.dtc_p0138_d);
        dtcDescs.put("P0038", R.string.dtc_p0038_d);
        dtcDescs.put("P0037", R.string.dtc_p0037_d);
        dtcDescs.put("P0500", R.string.dtc_p0500_d);
        dtcDescs.put("P0850", R.string.dtc_p0850_d);
        dtcDescs.put("P0445", R.string.dtc_p0445_d);
        dtcDescs.put("P0444", R.string.dtc_p0444_d);
        dtcDescs.put("P1500", R.string.dtc_p1500_d);
        dtcDescs.put("P0171", R.string.dtc_p0171_d);
        dtcDescs.put("P0172", R.string.dtc_p0172_d);
        dtcDescs.put("P0174", R.string.dtc_p0174_d);
        dtcDescs.put("P0120", R.string.dtc_p0120_h);
        dtcDescs.put("P0115", R.string.dtc_p0115_h);
        dtcDescs.put("P0110", R.string.dtc_p0110_h);
        dtcDescs.put("P0107", R.string.dtc_p0107_d);
        dtcDescs.put("P0108", R.string.dtc_p0108_d);
        dtcDescs.put("P0112", R.string.dtc_p0112_d);
        dtcDescs.put("P0113", R.string.dtc_p0113_d);
        dtcDescs.put("P0117", R.string.dtc_p0117_d);
        dtcDescs.put("P0118", R.string.dtc_p0118_d);
        dtcDescs.put("P0122", R.string.dtc_p0122_d);
        dtcDescs.put("P0123", R.string.dtc_p0123_d);
        dtcDescs.put("P0131", R.string.dtc_p0131_d);
        dtcDescs.put("P0132", R.string.dtc_p0132_d);
        dtcDescs.put("P0135", R.string.dtc_p0135_d);
        dtcDescs.put("P0201", R.string.dtc_p0201_d);
        dtcDescs.put("P0202", R.string.dtc_p0202_d);
        dtcDescs.put("P0231", R.string.dtc_p0231_d);
        dtcDescs.put("P0232", R.string.dtc_p0232_d);
        dtcDescs.put("P0336", R.string.dtc_p0336_d);
        dtcDescs.put("P0337", R.string.dtc_p0337_d);
        dtcDescs.put("P0351", R.string.dtc_p0351_d);
        dtcDescs.put("P0352", R.string.dtc_p0352_d);
        dtcDescs.put("P0500", R.string.dtc_p0500_d);
        dtcDescs.put("P0505", R.string.dtc_p0505_d);
        dtcDescs.put("P0563", R.string.dtc_p0563_d);
        dtcDescs.put("P0601", R.string.dtc_p0601_d);
        dtcDescs.put("P0650", R.string.dtc_p0650_d);
        dtcDescs.put("P1691", R.string.dtc_p1691_d);
        dtcDescs.put("P1692", R.string.dtc_p1692_d);
        dtcDescs.put("P1693", R.string.dtc_p1693_d);
        dtcDescs.put("P1694", R.string.dtc_p1694_d);
    }

    /**
     * Table for any mode other than Bosch, Delphi or Kehin, keyed by five-character codes.
     */
    private static final TreeMap<String, Integer> dtcDescs2 = new TreeMap<String, Integer>();
    static {
        dtcDescs2.put("P0335", R.string.dtc_p0335_k);
        dtcDescs2.put("P0105", R.string.dtc_p0105_k);
        dtcDescs2.put("P0115", R.string.dtc_p0115_k);
        dtcDescs2.put("P0120", R.string.dtc_p0120_k);
        dtcDescs2.put("P0130", R.string.dtc_p0130_k);
        dtcDescs2.put("P0110", R.string.dtc_p0110_k);
        dtcDescs2.put("P0200", R.string.dtc_p0200_k);
        dtcDescs2.put("P0505", R.string.dtc_p0505_k);
        dtcDescs2.put("P0230", R.string.dtc_p0230_k);
        dtcDescs2.put("P0650", R.string.dtc_p0650_k);
        dtcDescs2.put("P0675", R.string.dtc_p0675_k);
        dtcDescs2.put("P0135", R.string.dtc_p0135_k);
        dtcDescs2.put("P0654", R.string.dtc_p0654_k);
    }

    /**
     * Kehin table, keyed by five-character codes.
     */
    private static final TreeMap<String, Integer> dtcDescs4 = new TreeMap<String, Integer>();
    static {
        dtcDescs4.put("P0120", R.string.dtc_p0120_h);
        dtcDescs4.put("P0122", R.string.dtc_p0122_h);
        dtcDescs4.put("P0123", R.string.dtc_p0123_h);
        dtcDescs4.put("P0117", R.string.dtc_p0117_h);
        dtcDescs4.put("P0115", R.string.dtc_p0115_h);
        dtcDescs4.put("P0118", R.string.dtc_p0118_h);
        dtcDescs4.put("P0112", R.string.dtc_p0112_h);
        dtcDescs4.put("P0110", R.string.dtc_p0110_h);
        dtcDescs4.put("P0113", R.string.dtc_p0113_h);
        dtcDescs4.put("P0130", R.string.dtc_p0130_h);
        dtcDescs4.put("P0131", R.string.dtc_p0131_h);
        dtcDescs4.put("P0132", R.string.dtc_p0132_h);
        dtcDescs4.put("P0200", R.string.dtc_p0200_h);
        dtcDescs4.put("P0350", R.string.dtc_p0350_h);
        dtcDescs4.put("P0505", R.string.dtc_p0505_h);
        dtcDescs4.put("P0230", R.string.dtc_p0230_h);
        dtcDescs4.put("P0560", R.string.dtc_p0560_h);
        dtcDescs4.put("P1600", R.string.dtc_p1600_h);
    }

    /**
     * Bosch table, keyed by four-character codes that are matched against the first four
     * characters of each reported code.
     */
    private static final TreeMap<String, Integer> dtcDescs3 = new TreeMap<String, Integer>();
    static {
        dtcDescs3.put("5021", R.string.dtc_c1021_b);
        dtcDescs3.put("5019", R.string.dtc_c1019_b);
        dtcDescs3.put("5054", R.string.dtc_c1054_b);
        dtcDescs3.put("5052", R.string.dtc_c1052_b);
        dtcDescs3.put("5049", R.string.dtc_c1049_b);
        dtcDescs3.put("5048", R.string.dtc_c1048_b);
        dtcDescs3.put("5059", R.string.dtc_c1059_b);
        dtcDescs3.put("5058", R.string.dtc_c1058_b);
        dtcDescs3.put("5015", R.string.dtc_c1015_b);
        dtcDescs3.put("5033", R.string.dtc_c1033_b);
        dtcDescs3.put("5031", R.string.dtc_c1031_b);
        dtcDescs3.put("5034", R.string.dtc_c1034_b);
        dtcDescs3.put("5032", R.string.dtc_c1032_b);
        dtcDescs3.put("5024", R.string.dtc_c1024_b);
        dtcDescs3.put("E922", R.string.dtc_u2922_b);
        dtcDescs3.put("E921", R.string.dtc_u2921_b);
    }
}
