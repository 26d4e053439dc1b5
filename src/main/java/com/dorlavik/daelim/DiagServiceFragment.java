/*
 * Lets the user check several services in a multiple-choice list and hands the checked ones to the
 * host activity. onAttach keeps the host as listener and applies the saved language. Each onResume
 * empties the list and calls onRequestServiceList, and the host then adds entries one at a time
 * with addService. addService only sets isDirted; a Timer running every 500 ms between onResume
 * and onPause sees the flag and refreshes the adapter on the UI thread. The button gathers the
 * checked rows for onClickSelectServiceButton, or shows a toast when none are checked.
 */
package com.dorlavik.daelim;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnServiceFragmentInteractionListener}
 * interface.
 */
public class DiagServiceFragment extends Fragment {

  Timer timer;
  Boolean isDirted = false;

  private ListView serviceListView;
  private ArrayAdapter<Service> serviceListAdapter;
  private Button selectServiceButton;

  private ArrayList<Service> serviceList = new ArrayList<Service>();

  private OnServiceFragmentInteractionListener mListener;

  /**
   * Enables the options menu of this fragment.
   */
  public DiagServiceFragment() {
    // Without this call the framework would not call onCreateOptionsMenu or onOptionsItemSelected
    // for this fragment.
    setHasOptionsMenu(true);
  }

  /**
   * Use this factory method to create a new instance of
   * this fragment.
   *
   * @return A new instance of fragment DiagServiceFragment.
   */
  public static DiagServiceFragment newInstance() {
    return new DiagServiceFragment();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    getActivity().getMenuInflater().inflate(R.menu.menu_diag_service, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch(item.getItemId()) {
      case R.id.action_check_all_item :
        // Checks every row. The method still returns super's result, which is false unless the
        // base class handles the item.
        for (int i = 0; i < serviceListView.getCount(); i++) {
          serviceListView.setItemChecked(i, true);
        }
        break;
      case R.id.action_uncheck_all_item :
        // Unchecks every row in the same way.
        for (int i = 0; i < serviceListView.getCount(); i++) {
          serviceListView.setItemChecked(i, false);
        }
        break;
      default:
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_diag_service, container, false);

    serviceListView = (ListView)view.findViewById(R.id.serviceListView);
    selectServiceButton = (Button)view.findViewById(R.id.selectServiceButton);

    // Set the adapter
    serviceListAdapter = new ArrayAdapter<Service>(getActivity(),
        android.R.layout.simple_list_item_multiple_choice,
        serviceList);
    // Multi-Selectable
    serviceListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    serviceListView.setAdapter(serviceListAdapter);

    selectServiceButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // With nothing checked, the user gets a toast and the listener is never called.
        if (serviceListView.getCheckedItemCount() <= 0) {
          Toast.makeText(getActivity(), getString(R.string.SERVICEDATA_CHECK_TEXT), Toast.LENGTH_SHORT).show();
        } else {
          // The positions array has entries only for rows that have been toggled. get(i) returns
          // false for any other row, so only checked rows are collected, in list order.
          SparseBooleanArray checkedItems = serviceListView.getCheckedItemPositions();
          ArrayList<Service> selectServices = new ArrayList<Service>();
          for (int i = 0; i < serviceListView.getCount(); i++) {
            if (checkedItems.get(i)) {
              selectServices.add(serviceListAdapter.getItem(i));
            }
          }

          // Relies on the listener set in onAttach, which is only cleared again in onDetach.
          mListener.onClickSelectServiceButton(selectServices);
        }
      }
    });

    return view;
  }

  /* Activity lifecycle */
  @Override
  public void onResume() {
    super.onResume();

    getActivity().setTitle(R.string.menu_SENSOR);
    // Emptied before the request so that the host's refill after each resume does not duplicate
    // entries.
    serviceList.clear();
    // The host answers this request by calling addService for each entry.
    mListener.onRequestServiceList();

    timer = new Timer();
    // First run at once, then every 500 ms until onPause cancels the Timer.
    timer.schedule(new UIRefreshTask(), 0, 500);
  }

  @Override
  public void onPause() {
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
    if (context instanceof OnServiceFragmentInteractionListener) {
      mListener = (OnServiceFragmentInteractionListener) context;
    } else {
      throw new RuntimeException(context.toString()
          + " must implement OnServiceFragmentInteractionListener");
    }

    SharedPreferences prf;
    Configuration conf;
    prf = context.getSharedPreferences("AppConf", Context.MODE_PRIVATE);
    String language;
    String languageName = prf.getString("LANGUAGE_NAME", "한국어");
    // Falls back to "ko" when no language is saved, the same default the freeze fragment uses.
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

  public void addService(Service service) {
    // Safe to call before the view exists; the adapter picks up the list once onCreateView creates
    // it.
    serviceList.add(service);
    isDirted = true;
  }

  private class UIRefreshTask extends TimerTask {
    @Override
    public void run() {
      if (!isDirted) {
        return;
      }

      // Cleared before posting, so an addService during the refresh triggers another pass on the
      // next tick.
      isDirted = false;

      if (serviceListAdapter != null) {
        getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            serviceListAdapter.notifyDataSetChanged();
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
  public interface OnServiceFragmentInteractionListener {
    public void onClickSelectServiceButton(ArrayList<Service> services);
    public void onRequestServiceList();
  }
}
