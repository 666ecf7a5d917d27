package com.vellavex.snapp_android_baseapp.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Base of the filter dialogs. After a dialog has saved its filter, it tells the listener.
 */
public class FilterDialog extends DialogFragment {

    public interface FilterDialogListener {
        void onDialogPositiveClick(String value);
    }

    FilterDialogListener mListener;

    public void setListener(FilterDialogListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog that the system restores, as on rotation, comes through the empty constructor
        // without the filter and listener it was given. It closes, and the recreated screen's row
        // opens a new one.
        if (mListener == null) {
            setShowsDialog(false);
            dismiss();
        }
    }
}
