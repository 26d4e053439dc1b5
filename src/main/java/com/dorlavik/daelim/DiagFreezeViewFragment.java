/*
 * Shows a freeze-frame screen for one ECU mode: a list of readings under a header line that names
 * the stored trouble code. onAttach keeps the host activity as listener and applies the saved
 * language, onCreate reads the mode from the arguments, and onCreateView builds that mode's rows
 * and asks the host to fill them through onRequestFreezeValues. The host then pushes data back
 * through setDtcCode, changeServiceValue and addServices, which only set the isDirted flag. A
 * Timer started in onResume and stopped in onPause checks that flag every 500 ms and redraws on
 * the UI thread.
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
import android.widget.ListView;
import android.widget.TextView;

import com.dorlavik.daelim.message.IScanG;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link DiagFreezeViewFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DiagFreezeViewFragment extends Fragment {

  /**
   * Code-to-description tables keyed by code text such as "P0171", each value a string resource
   * id; setDtcCode picks one table by ecuMode. Each table's resource suffix (_d here, _h in
   * dtcDescs4, _k in dtcDescs2) matches the fre_d_, fre_h_ or fre_k_ label prefix of the mode that
   * uses it in onCreateView. dtcDescs2 also serves any mode other than the two checked first.
   */
  private final static TreeMap<String, Integer> dtcDescs = new TreeMap<String, Integer>();
  private final static TreeMap<String, Integer> dtcDescs4 = new TreeMap<String, Integer>();
  private final static TreeMap<String, Integer> dtcDescs2 = new TreeMap<String, Integer>();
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

    // The tables hold different code sets, so one code can have a description under one mode and
    // none under another. For example "P0171" appears only in dtcDescs, so under any other mode it
    // shows as "P0171 -".
    dtcDescs4.put("P0122", R.string.dtc_p0122_h);
    dtcDescs4.put("P0123", R.string.dtc_p0123_h);
    dtcDescs4.put("P0117", R.string.dtc_p0117_h);
    dtcDescs4.put("P0118", R.string.dtc_p0118_h);
    dtcDescs4.put("P0112", R.string.dtc_p0112_h);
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
   * Exists only between onResume and onPause and is null otherwise.
   */
  Timer          timer;
  private int    ecuMode;
  /**
   * Every data-changing method sets this flag, and UIRefreshTask clears it on the Timer's thread.
   * Several updates within one 500 ms period therefore cause a single redraw.
   */
  Boolean        isDirted = false;
  private String languageName;
  /**
   * Language code read in onAttach and used again by setDtcCode to reapply the locale.
   */
  private String language;
  /**
   * An empty value means there is no freeze frame; the refresh task then shows "No Freeze Frame"
   * and hides the list.
   */
  private String dtcName = "";

  private ListView freezeListView;
  private TextView dtcView;

  /**
   * The same list object goes to the adapter and to the host, so entries added to it appear after
   * the next notifyDataSetChanged.
   */
  private ArrayList<Service> serviceList = new ArrayList<Service>();

  private FreezeViewArrayAdapter freezeListAdapter;

  private OnFreezeViewFragmentInteractionListener mListener;

  public DiagFreezeViewFragment() {
    // Required empty public constructor

  }

  /**
   * Use this factory method to create a new instance of
   * this fragment using the provided parameters.
   *
   * @param ecuMode the ECU mode that selects the freeze frame items.
   * @return A new instance of fragment DiagFreezeViewFragment.
   */
  public static DiagFreezeViewFragment newInstance(int ecuMode) {
    // The mode travels in the arguments Bundle under "ECU_MODE", so it is still there when the
    // framework recreates the fragment.
    DiagFreezeViewFragment fragment = new DiagFreezeViewFragment();
    Bundle args = new Bundle();
    args.putInt("ECU_MODE", ecuMode);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without arguments, ecuMode keeps its default of 0.
    if (getArguments() != null) {
      ecuMode = getArguments().getInt("ECU_MODE");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_diag_freeze_view, container, false);

    freezeListView = (ListView)view.findViewById(R.id.freezeListView);
    dtcView = (TextView)view.findViewById(R.id.dtcView);

    // The field outlives the view, and onCreateView runs again whenever the view is recreated.
    // Without this clear, the rows would be added a second time.
    serviceList.clear();
    // Each mode gets its own rows, each built from a localized label, an id string such as "03_1"
    // or "0C", a display constant and a unit. A mode matching none of the three branches leaves
    // the list empty.
    if (ecuMode == IScanG.MODE_KEFICO) {
      serviceList.add(new Service(getString(R.string.fre_k_3_1), "03_1", Service.VIEW_TEXT, ""));
      serviceList.add(new Service(getString(R.string.fre_k_3_2), "03_2", Service.VIEW_TEXT, ""));
      serviceList.add(new Service(getString(R.string.fre_k_4), "04", Service.VIEW_ROUND_0, "%"));
      serviceList.add(new Service(getString(R.string.fre_k_5), "05", Service.VIEW_ROUND_1, "℃"));
      serviceList.add(new Service(getString(R.string.fre_k_6), "06", Service.VIEW_ROUND_2, "%"));
      serviceList.add(new Service(getString(R.string.fre_k_7), "07", Service.VIEW_ROUND_2, "%"));
      serviceList.add(new Service(getString(R.string.fre_k_B), "0B", Service.VIEW_ROUND_0, "kPa"));
      serviceList.add(new Service(getString(R.string.fre_k_C), "0C", Service.VIEW_ROUND_2, "rpm"));
      serviceList.add(new Service(getString(R.string.fre_k_4E), "4E", Service.VIEW_ROUND_0, "min"));
    } else if (ecuMode == IScanG.MODE_DELPHI) {
      serviceList.add(new Service(getString(R.string.fre_d_3_1), "03_1", Service.VIEW_TEXT, ""));
      serviceList.add(new Service(getString(R.string.fre_d_3_2), "03_2", Service.VIEW_TEXT, ""));
      serviceList.add(new Service(getString(R.string.fre_d_4), "04", Service.VIEW_ROUND_0, "%"));
      serviceList.add(new Service(getString(R.string.fre_d_5), "05", Service.VIEW_ROUND_0, "℃"));
      serviceList.add(new Service(getString(R.string.fre_d_7), "07", Service.VIEW_ROUND_2, "%"));
      serviceList.add(new Service(getString(R.string.fre_d_9), "09", Service.VIEW_ROUND_2, "%"));
      serviceList.add(new Service(getString(R.string.fre_d_B), "0B", Service.VIEW_ROUND_0, "kPa"));
      serviceList.add(new Service(getString(R.string.fre_d_C), "0C", Service.VIEW_ROUND_2, "rpm"));
      serviceList.add(new Service(getString(R.string.fre_d_D), "0D", Service.VIEW_ROUND_0, "km/h"));
      serviceList.add(new Service(getString(R.string.fre_d_11), "11", Service.VIEW_ROUND_1, "%"));
      serviceList.add(new Service(getString(R.string.fre_d_7F), "7F", Service.VIEW_ROUND_0, "min"));
    } else if (ecuMode == IScanG.MODE_KEHIN) {
      serviceList.add(new Service(getString(R.string.fre_h_3_1), "03_1", Service.VIEW_TEXT, ""));
      serviceList.add(new Service(getString(R.string.fre_h_3_2), "03_2", Service.VIEW_TEXT, ""));
      serviceList.add(new Service(getString(R.string.fre_h_4), "04", Service.VIEW_ROUND_0, "%"));
      serviceList.add(new Service(getString(R.string.fre_h_5), "05", Service.VIEW_ROUND_1, "℃"));
      serviceList.add(new Service(getString(R.string.fre_h_6), "06", Service.VIEW_ROUND_2, "%"));
      serviceList.add(new Service(getString(R.string.fre_h_7), "07", Service.VIEW_ROUND_2, "%"));
      serviceList.add(new Service(getString(R.string.fre_h_C), "0C", Service.VIEW_ROUND_2, "rpm"));
      serviceList.add(new Service(getString(R.string.fre_h_E), "0E", Service.VIEW_ROUND_2, "ms"));
      serviceList.add(new Service(getString(R.string.fre_h_F), "0F", Service.VIEW_ROUND_1, "℃"));
      serviceList.add(new Service(getString(R.string.fre_h_11), "11", Service.VIEW_ROUND_1, "%"));
    }
    freezeListAdapter = new FreezeViewArrayAdapter(getActivity(), R.layout.freeze_list_item, serviceList);

    // The header is added before setAdapter, the order that older ListView versions require.
    freezeListView.addHeaderView(View.inflate(getActivity(), R.layout.freeze_list_header, null));
    freezeListView.setAdapter(freezeListAdapter);

    // Passing serviceList itself lets the host request values for exactly the rows that are shown.
    if (mListener != null) {
      mListener.onRequestFreezeValues(serviceList);
    }

    return view;
  }

  /* Activity lifecycle */
  @Override
  public void onResume() {
    super.onResume();

    getActivity().setTitle(R.string.menu_FREEZE);

    timer = new Timer();
    // Runs once at once, then every 500 ms on the Timer's own background thread.
    timer.schedule(new UIRefreshTask(), 0, 500);
  }

  @Override
  public void onPause() {
    // cancel stops further runs and purge drops cancelled tasks. Nulling the field makes onResume
    // build a new Timer, because a cancelled Timer cannot be scheduled again.
    if (timer != null) {
      timer.cancel();
      timer.purge();
      timer = null;
    }

    super.onPause();
  }

  @Override
  @SuppressWarnings("deprecation")
  public void onAttach(Context context) {
    super.onAttach(context);
    // Fails at once when the host does not implement the listener, since onCreateView and the host
    // callbacks depend on it.
    if (context instanceof OnFreezeViewFragmentInteractionListener) {
      mListener = (OnFreezeViewFragmentInteractionListener) context;
    } else {
      throw new RuntimeException(context.toString()
                                 + " must implement OnServiceFragmentInteractionListener");
    }

    SharedPreferences prf;
    Configuration conf;
    // Without saved values the language is Korean ("ko").
    // This runs before onCreateView, so the getString labels there follow the saved language.
    // updateConfiguration changes the Resources shared by the whole app.
    prf = context.getSharedPreferences("AppConf", Context.MODE_PRIVATE);
    languageName = prf.getString("LANGUAGE_NAME", "한국어");
    language     = prf.getString("LANGUAGE", "ko");

    Locale locale = new Locale(language);
    Locale.setDefault(locale);
    conf = new Configuration();
    conf.locale = locale;
    getResources().updateConfiguration(conf, getResources().getDisplayMetrics());
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mListener = null;
  }

  /**
   * Appends rows to the shared list. They appear at the next refresh tick without a new value
   * request.
   */
  public void addServices(ArrayList<Service> services) {
    serviceList.addAll(services);
    isDirted = true;
  }

  /**
   * Builds dtcName as the code plus its description. The saved locale is applied first so that
   * getString returns text in the saved language even if the shared Resources configuration has
   * changed since onAttach.
   */
  public void setDtcCode(String dtcCode) {
    Locale   locale;
    Configuration conf;

    locale = new Locale(language);
    Locale.setDefault(locale);
    conf = new Configuration();
    conf.locale = locale;
    getResources().updateConfiguration(conf, getResources().getDisplayMetrics());

    // A null code, an empty code and "P0000" all clear dtcName, which the refresh task shows as
    // "No Freeze Frame".
    if (dtcCode != null && !"".equals(dtcCode) && !"P0000".equals(dtcCode)) {
      if (ecuMode == IScanG.MODE_DELPHI) {
        // Example: "P0171" here gives "P0171 " followed by its description, while a code missing
        // from the table, such as "P9999", gives "P9999 -".
        Integer desc = dtcDescs.get(dtcCode);
        if (desc != null) {
          dtcName = dtcCode + " " + getString(desc);
        } else {
          dtcName = dtcCode + " -";
        }
      } else if (ecuMode == IScanG.MODE_KEHIN) {
        Integer desc = dtcDescs4.get(dtcCode);
        if (desc != null) {
          dtcName = dtcCode + " " + getString(desc);
        } else {
          dtcName = dtcCode + " -";
        }
      }  else {
        // Any mode other than the two checked above looks up dtcDescs2.
        Integer desc = dtcDescs2.get(dtcCode);
        if (desc != null) {
          dtcName = dtcCode + " " + getString(desc);
        } else {
          dtcName = dtcCode + " -";
        }
      }
    } else {
      dtcName = "";
    }

    // Set even when dtcName is unchanged, so the next tick always redraws the header.
    isDirted = true;
  }

  /**
   * Needs onCreateView to have run first, because freezeListAdapter is created there.
   */
  public void changeServiceValue(String serviceId, double processPer, String processValue) {
    Log.e("AAAAAAA", "changeServiceValue " + serviceId);
    freezeListAdapter.changeValue(serviceId, processPer, processValue);
    isDirted = true;
  }

  private class UIRefreshTask extends TimerTask {
    @Override
    public void run() {
      // Nothing changed since the last tick, so the UI is left untouched.
      if (!isDirted) {
        return;
      }

      // Cleared before posting, so an update that arrives during the redraw sets the flag again
      // and gets another pass.
      isDirted = false;

      // The adapter stays null until onCreateView has built it.
      if (freezeListAdapter != null) {
        getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if ("".equals(dtcName)) {
              dtcView.setText("No Freeze Frame");
              freezeListView.setVisibility(View.INVISIBLE);
            } else {
              Log.e("AAAAAAA", "DTC : " + dtcName);

              dtcView.setText("DTC : " + dtcName);
              freezeListView.setVisibility(View.VISIBLE);
            }
            // Rebinds the rows, so both changed values and rows added by addServices become
            // visible.
            freezeListAdapter.notifyDataSetChanged();
          }
        });
      }
    }
  }

  /**
   * This interface must be implemented by activities that contain this
   * fragment to allow an interaction in this fragment to be communicated
   * to the activity.
   */
  public interface OnFreezeViewFragmentInteractionListener {
    public void onRequestFreezeValues(ArrayList<Service> services);
  }
}
