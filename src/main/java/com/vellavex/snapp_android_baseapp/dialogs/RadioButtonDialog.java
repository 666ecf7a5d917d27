/*
 * Edits a SingleChoiceFilter with one radio button per label. labels and values are parallel
 * arrays: the label at an index is shown, and the value at the same index is stored. The selection
 * starts at the index of the filter's current value and follows each tap. On Apply that value is
 * set, saved and passed to the listener.
 */
package com.vellavex.snapp_android_baseapp.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.vellavex.snapp_android_baseapp.R;
import com.vellavex.snapp_android_baseapp.models.SingleChoiceFilter;

import java.util.Arrays;

/**
 * Dialog with one radio button per label. Apply stores the value at the chosen label's index.
 */
public class RadioButtonDialog extends FilterDialog {
    SingleChoiceFilter singleChoiceFilter;
    String[] labels;
    String[] values;
    /**
     * Index into both labels and values; it holds the last tap or the starting index.
     */
    int selected;

    public static RadioButtonDialog newInstance(SingleChoiceFilter singleChoiceFilter, String[] labels, String[] values) {
        RadioButtonDialog radioButtonDialog = new RadioButtonDialog();
        radioButtonDialog.singleChoiceFilter = singleChoiceFilter;
        radioButtonDialog.labels = labels;
        radioButtonDialog.values = values;
        return radioButtonDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // An unknown stored value selects the first label.
        selected = Math.max(0, Arrays.asList(values).indexOf(singleChoiceFilter.getValue()));

        return new AlertDialog.Builder(getActivity())
                .setTitle(singleChoiceFilter.getName())
                .setSingleChoiceItems(labels, selected, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selected = which;
                    }
                })
                .setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Apply without a tap stores the value at the starting index, so an
                        // unknown stored value is replaced by values[0]. Example: values [any, 1,
                        // 2] and a stored 5 give indexOf -1, so index 0, and "any" is stored.
                        singleChoiceFilter.setValue(values[selected]);
                        singleChoiceFilter.save();
                        mListener.onDialogPositiveClick(values[selected]);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
