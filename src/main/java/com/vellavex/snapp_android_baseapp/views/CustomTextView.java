/*
 * TextView with setters that show a fallback string when a number or a string has nothing to
 * display.
 */
package com.vellavex.snapp_android_baseapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextView extends TextView {

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextFromNumber(int value, String defaultValue) {
        // Zero and negatives fall back, e.g. 0 shows defaultValue while 3 shows "3".
        if (value > 0) {
            this.setText(Integer.toString(value));
        } else {
            this.setText(defaultValue);
        }
    }

    public void setText(String value, String defaultValue) {
        // Both null and "" show defaultValue.
        if (value != null && !value.isEmpty()) {
            this.setText(value);
        } else {
            this.setText(defaultValue);
        }
    }
}
