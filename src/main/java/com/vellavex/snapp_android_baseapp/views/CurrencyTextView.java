package com.vellavex.snapp_android_baseapp.views;

import android.content.Context;
import android.util.AttributeSet;

import java.text.NumberFormat;

public class CurrencyTextView extends CustomTextView {

    public CurrencyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the price in the default locale's currency without cents, e.g. "$250,000". Zero and
     * negative prices show defaultValue.
     */
    public void setFormattedText(double price, String defaultValue) {
        if (price > 0) {
            NumberFormat formatter = NumberFormat.getCurrencyInstance();
            formatter.setMaximumFractionDigits(0);
            this.setText(formatter.format(price));
        } else {
            this.setText(defaultValue);
        }
    }
}
