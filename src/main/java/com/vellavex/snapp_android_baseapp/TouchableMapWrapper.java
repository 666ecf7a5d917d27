/*
 * Wraps a view, in practice the map, and watches the touches dispatched to it without consuming
 * them. It reports a first-finger down and the last-finger up to an optional callback. On up it
 * first reports onUpdateMapAfterUserInteraction when more than SCROLL_TIME passed since the down,
 * then onActionUp. Every event still goes on to the children through super.
 */
package com.vellavex.snapp_android_baseapp;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchableMapWrapper extends FrameLayout {

    /**
     * With 0, any gesture whose up comes at least 1 ms after its down counts. A down at 1000 and
     * an up at 1000 give 0, which is not greater than 0.
     */
    private static final long SCROLL_TIME = 0L;
    private UpdateMapOnUserInteraction updateMapAfterUserInteraction;

    /**
     * Uptime of the last ACTION_DOWN, read when the matching up arrives.
     */
    private long lastTouched = 0;

    public TouchableMapWrapper(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Extra fingers raise pointer-down and pointer-up actions, which fall to default. Only the
        // first down and the final up are reported.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouched = SystemClock.uptimeMillis();
                if (updateMapAfterUserInteraction != null) {
                    updateMapAfterUserInteraction.onActionDown();
                }
                break;
            case MotionEvent.ACTION_UP:
                // User is done changing the map
                long now = SystemClock.uptimeMillis();
                if (now - lastTouched > SCROLL_TIME  && updateMapAfterUserInteraction != null) {
                    updateMapAfterUserInteraction.onUpdateMapAfterUserInteraction();
                }
                if (updateMapAfterUserInteraction != null) {
                    updateMapAfterUserInteraction.onActionUp();
                }
                break;
            // A cancelled gesture reports nothing, so onActionDown is then not followed by
            // onActionUp.
            case MotionEvent.ACTION_CANCEL:
                break;
            default:
                break;
        }
        // The events always reach the map, so its own gestures keep working.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Passing null stops all reports.
     */
    public void setUpdateMapAfterUserInteraction(UpdateMapOnUserInteraction mUpdateMapAfterUserInteraction) {
        this.updateMapAfterUserInteraction = mUpdateMapAfterUserInteraction;
    }

    // Implemented by the parent so it can react to user changes
    public interface UpdateMapOnUserInteraction {
        public void onUpdateMapAfterUserInteraction();

        public void onActionDown();

        public void onActionUp();
    }
}
