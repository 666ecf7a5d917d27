/*
 * Shows a two-slider dialog that sets lower and upper price bounds for a MinMaxFilter, using
 * priceVal to turn slider steps into prices and seekerVal to turn prices back into steps. The
 * filter's bounds place the thumbs. Each slider's listener keeps the min thumb at or below the max
 * thumb, updates its label and records the price in currentMinVal or currentMaxVal. Only the apply
 * button writes these prices back to the filter, then saves it and notifies mListener; cancel
 * changes nothing.
 */
package com.vellavex.snapp_android_baseapp.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import com.vellavex.snapp_android_baseapp.R;
import com.vellavex.snapp_android_baseapp.models.MinMaxFilter;
import com.vellavex.snapp_android_baseapp.views.CurrencyTextView;

public class PriceDialog extends FilterDialog {

  /**
   * Ends of the price scale: priceVal(0) is 25,000 and priceVal(51) is 51,000,000 − 40,000,000 =
   * 11,000,000.
   */
  private static int minLimit = 25000;
  private static int maxLimit = 11000000;

  CurrencyTextView minTextView, maxTextView;
  SeekBar minSeekerBar, maxSeekerBar;
  MinMaxFilter minMaxFilter;

  int currentMaxVal, currentMinVal;

  /**
   * Supplies the filter that onCreateDialog reads; a dialog made with the bare constructor leaves
   * minMaxFilter null.
   */
  public static PriceDialog newInstance(MinMaxFilter minMaxFilter) {
    PriceDialog priceDialog = new PriceDialog();
    priceDialog.minMaxFilter = minMaxFilter;
    return priceDialog;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    LayoutInflater inflater = getActivity().getLayoutInflater();
    View view = inflater.inflate(R.layout.min_max_price_view, null);


    // Setup variables to keep track of slider positions
    currentMinVal = minMaxFilter.getMin();
    currentMaxVal = minMaxFilter.getMax();

    // configure the slider bars and listeners
    minSeekerBar = (SeekBar) view.findViewById(R.id.minSeekBar);
    // Progress is set before the listener is attached, so no callback fires yet; onProgressChanged
    // updates labels whose views are looked up only further down.
    minSeekerBar.setProgress(seekerVal(currentMinVal));
    minSeekerBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // setProgress(progress - 1) fires this listener again with the lower value, so the min
        // thumb steps back until it no longer passes the max thumb; equal positions are allowed.
        if (progress > maxSeekerBar.getProgress()) {
          minSeekerBar.setProgress(progress - 1);
        } else {
          setMinTextLabel(progress);
          currentMinVal = priceVal(progress);
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        // Each step, by touch or by keys, has set the price already; the end of a drag sets it
        // once more.
        currentMinVal = priceVal(seekBar.getProgress());
      }
    });

    maxSeekerBar = (SeekBar) view.findViewById(R.id.maxSeekBar);
    // A stored max of 0 means no upper bound, so the thumb starts at the far end rather than at
    // step 0.
    if (currentMaxVal == 0) {
      maxSeekerBar.setProgress(maxSeekerBar.getMax());
    } else {
      maxSeekerBar.setProgress(seekerVal(currentMaxVal));
    }
    maxSeekerBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (progress < minSeekerBar.getProgress()) {
          maxSeekerBar.setProgress(progress + 1);
        } else {
          setMaxTextLabel(progress);
          currentMaxVal = priceVal(progress);
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        currentMaxVal = priceVal(seekBar.getProgress());
      }
    });

    // Setting up the labels and buttons
    maxTextView = (CurrencyTextView) view.findViewById(R.id.maxVal);
    setMaxTextLabel(seekerVal(currentMaxVal));
    minTextView = (CurrencyTextView) view.findViewById(R.id.minVal);
    setMinTextLabel(seekerVal(currentMinVal));
    builder.setView(view)
        .setTitle("Price")

            // Add action buttons
        .setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int id) {
            // A price at either end is stored as 0. minLimit is tested too because the max thumb
            // can reach step 0 when the min thumb is there. An untouched max of 0 also stays 0.
            if (currentMaxVal == maxLimit || currentMaxVal == minLimit) {
              minMaxFilter.setMax(0);
            } else {
              minMaxFilter.setMax(currentMaxVal);
            }

            if (currentMinVal == minLimit || currentMinVal == maxLimit) {
              minMaxFilter.setMin(0);
            } else {
              minMaxFilter.setMin(currentMinVal);
            }
            minMaxFilter.save();
            mListener.onDialogPositiveClick("Testing");
          }
        })
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int id) {
          }
        });
    return builder.create();
  }

  /**
   * Both ends of the bar read "Any", matching the apply rule that stores end prices as 0.
   */
  private void setMinTextLabel(int progress) {
    if (progress == 0) {
      minTextView.setText("Any");
    } else if (progress == minSeekerBar.getMax()) {
      minTextView.setText("Any");
    } else {
      minTextView.setFormattedText(priceVal(progress), "-");
    }
  }

  private void setMaxTextLabel(int progress) {
    if (progress == 0) {
      maxTextView.setText("Any");
    } else if (progress == maxSeekerBar.getMax()) {
      maxTextView.setText("Any");
    } else {
      maxTextView.setFormattedText(priceVal(progress), "-");
    }
  }


  /**
   * Piecewise-linear step-to-price scale with coarser steps at higher prices: 0–19 rise by 25,000
   * (19→500,000), 20–29 by 50,000 (20→500,000, 29→950,000), 30–44 by 250,000 (30→1,000,000,
   * 44→4,500,000), and 45 up by 1,000,000 (45→5,000,000).
   */
  private int priceVal(int seekerVal) {
    int transformedVal;
    if (seekerVal >= 0 && seekerVal <= 19) {
      transformedVal = (seekerVal * 25000) + 25000;
    } else if (seekerVal >= 20 && seekerVal <= 29) {
      transformedVal = (50000 * seekerVal) - 500000;
    } else if (seekerVal >= 30 && seekerVal <= 44) {
      transformedVal = (250000 * seekerVal) - (int) (6.5 * Math.pow(10, 6));
    } else {
      transformedVal = ((int) Math.pow(10, 6) * seekerVal) - ((int) Math.pow(10, 7) * 4);
    }
    return transformedVal;
  }

  /**
   * Inverse of priceVal, used to place thumbs; integer division rounds down to the step at or
   * below the price, e.g. 60,000 → 35,000 / 25,000 = 1 → 50,000. Prices under 25,000, including 0,
   * give step 0.
   */
  private int seekerVal(int price) {
    int transformedVal = 0;
    if (price >= 25000 && price <= 499999) {
      transformedVal = (price - 25000) / 25000;
    } else if (price >= 500000 && price <= 999999) {
      transformedVal = (price + 500000) / 50000;
    } else if (price >= 1000000 && price <= 4999999) {
      transformedVal = (price + (int) (6.5 * Math.pow(10, 6))) / 250000;
    } else if (price > 4999999) {
      transformedVal = (price + ((int) Math.pow(10, 7) * 4)) / (int) Math.pow(10, 6);
    }
    return transformedVal;
  }

}
