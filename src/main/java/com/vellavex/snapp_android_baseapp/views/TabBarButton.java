/*
 * Flat-coloured tab button that swaps its background and text colours while pressed. The four
 * colours start from resources in field initialisers, which run after the superclass constructor,
 * and each constructor then applies the idle pair. onTouchEvent switches between the idle and
 * pressed pairs.
 */
package com.vellavex.snapp_android_baseapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.vellavex.snapp_android_baseapp.R;

public class TabBarButton extends Button {

    /**
     * Field initialisers run after super(context) returns, so getResources is usable here.
     */
    private int mBackgroundColor = getResources().getColor(R.color.light_gray);
    private int mHighlightColor = getResources().getColor(R.color.gray);
    private int mHighlightTextColor = getResources().getColor(R.color.maroon);
    private int mTextColor = getResources().getColor(R.color.dark_gray);

    public TabBarButton(Context context) {
        super(context);
        this.setBackgroundColor(mBackgroundColor);
        this.setTextColor(mTextColor);
    }

    /**
     * Only the idle background and the pressed text colour are replaced; the pressed background
     * and idle text keep their resource values.
     */
    public TabBarButton(Context context, int backgroundColor, int highlightTextColor) {
        super(context);
        mBackgroundColor = backgroundColor;
        mHighlightTextColor = highlightTextColor;
        this.setBackgroundColor(mBackgroundColor);
        this.setTextColor(mTextColor);
    }

    public TabBarButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setBackgroundColor(mBackgroundColor);
        this.setTextColor(mTextColor);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Colors switch on press and revert on release, or when a parent takes the gesture over.
        // Other actions leave the current colors unchanged.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.setBackgroundColor(mHighlightColor);
                this.setTextColor(mHighlightTextColor);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                this.setBackgroundColor(mBackgroundColor);
                this.setTextColor(mTextColor);
                break;
        }
        // Passing the event on keeps the Button's own click handling.
        return super.onTouchEvent(event);
    }



}
