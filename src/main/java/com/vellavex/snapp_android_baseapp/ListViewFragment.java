/*
 * Shows the rows configured for one view id through ListViewAdapter and passes the flat position
 * of a tapped row to the host activity. The view id comes from the arguments set by newInstance,
 * or from the host BaseFragmentActivity when the fragment has no arguments. The host must
 * implement OnFragmentInteractionListener; onAttach binds it before the list is shown, and
 * onDetach clears it.
 */
package com.vellavex.snapp_android_baseapp;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * List of the rows configured for one view id. A tapped row's position goes to the host.
 */
public class ListViewFragment extends Fragment {
    /**
     * Key under which newInstance stores the view id and onCreate reads it.
     */
    private static final String ARG_VIEW_ID = "viewId";

    private String mViewId;
    private OnFragmentInteractionListener mListener;

    public static ListViewFragment newInstance(String viewId) {
        ListViewFragment fragment = new ListViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_VIEW_ID, viewId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Inflated from a layout the fragment has no arguments and takes the host's view id.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mViewId = getArguments().getString(ARG_VIEW_ID);
        } else {
            // This cast requires the host to be a BaseFragmentActivity; any other host without
            // arguments throws ClassCastException here.
            mViewId = ((BaseFragmentActivity) getActivity()).getViewId();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_view, container, false);
        ListView listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(new ListViewAdapter(getActivity(), mViewId, savedInstanceState));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Only the flat position within the whole list is passed; a host that needs row
                // and section converts it itself, as ListViewAdapter.rowAndSection does.
                mListener.onFragmentInteraction(position);
            }
        });
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Checking the cast at attach makes a host without the interface fail at once with a
            // clear message, rather than at the first tap.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to an activity it has left.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(int position);
    }
}
