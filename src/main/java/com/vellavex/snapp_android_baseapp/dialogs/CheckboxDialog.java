/*
 * Edits a MultipleChoiceFilter as a checkbox list built from the given options. The checked state
 * starts from the filter's stored values and changes in a local array as boxes are toggled. Only
 * Apply makes the checked options the filter's values; they are saved before the listener is told.
 * Cancel leaves the filter as it was.
 */
package com.vellavex.snapp_android_baseapp.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.vellavex.snapp_android_baseapp.R;
import com.vellavex.snapp_android_baseapp.models.MultipleChoiceFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog with one checkbox per option. Apply stores the checked options in the filter.
 */
public class CheckboxDialog extends FilterDialog {
    /**
     * Set only by newInstance; they are not kept in the fragment arguments.
     */
    MultipleChoiceFilter multipleChoiceFilter;
    String[] options;

    public static CheckboxDialog newInstance(MultipleChoiceFilter multipleChoiceFilter, String[] options) {
        CheckboxDialog checkboxDialog = new CheckboxDialog();
        checkboxDialog.multipleChoiceFilter = multipleChoiceFilter;
        checkboxDialog.options = options;
        return checkboxDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // One flag per option, in option order. Example: options [A, B, C] with stored values [C]
        // give [false, false, true].
        final boolean[] checked = new boolean[options.length];
        for (int i = 0; i < options.length; i++) {
            // A stored value that is not among the options gets no box, and Apply drops it,
            // because the new values are built from the options only.
            checked[i] = multipleChoiceFilter.getValues().contains(options[i]);
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(multipleChoiceFilter.getName())
                .setMultiChoiceItems(options, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // The same array that was given to setMultiChoiceItems is updated here, so
                        // Apply reads the state as the user left it.
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Values are collected in option order, not in the order they were ticked:
                        // ticking C and then A gives [A, C].
                        List<String> values = new ArrayList<>();
                        for (int i = 0; i < options.length; i++) {
                            if (checked[i]) {
                                values.add(options[i]);
                            }
                        }
                        multipleChoiceFilter.setValues(values);
                        multipleChoiceFilter.save();
                        // The listener gets the list's toString form, for example "[A, C]"; with
                        // nothing checked it gets "[]".
                        mListener.onDialogPositiveClick(values.toString());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
