package com.dorlavik.daelim;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists the actuators of the ECU family. The host fills the list through addActuator when asked,
 * and a tapped row is handed back to it.
 */
public class DiagActuatorFragment extends Fragment {

    private ArrayAdapter<Actuator> actuatorListAdapter;
    /**
     * The adapter's backing list. Actuator.toString gives the description shown in each row.
     */
    private ArrayList<Actuator> actuatorList = new ArrayList<Actuator>();

    private OnActuatorFragmentInteractionListener mListener;

    public DiagActuatorFragment() {
        // Required empty public constructor
    }

    public static DiagActuatorFragment newInstance() {
        return new DiagActuatorFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView actuatorListView = (ListView) inflater.inflate(R.layout.fragment_diag_actuator, container, false);
        actuatorListAdapter = new ArrayAdapter<Actuator>(getActivity(), android.R.layout.simple_list_item_1, actuatorList);
        actuatorListView.setAdapter(actuatorListAdapter);
        actuatorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mListener.onClickActuatorItem(actuatorList.get(position));
            }
        });
        return actuatorListView;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.menu_ACT);
        // Emptied before asking the host again, so repeated resumes do not duplicate rows.
        actuatorList.clear();
        mListener.onRequestActuatorList();
        actuatorListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnActuatorFragmentInteractionListener) {
            mListener = (OnActuatorFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnActuatorFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public void addActuator(Actuator actuator) {
        actuatorList.add(actuator);
    }

    public interface OnActuatorFragmentInteractionListener {
        void onRequestActuatorList();
        void onClickActuatorItem(Actuator actuator);
    }
}
