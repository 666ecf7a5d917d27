package com.vellavex.snapp_android_baseapp.dialogs;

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
}
