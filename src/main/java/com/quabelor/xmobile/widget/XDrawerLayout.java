/*
 * DrawerLayout that still handles multi-touch events after a child has asked it not to intercept.
 * It records the latest disallow request. For events with more than one pointer, it lifts that
 * request for the length of the dispatch and then restores it.
 */
package com.quabelor.xmobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.drawerlayout.widget.DrawerLayout;

public class XDrawerLayout extends DrawerLayout {

    private boolean interceptDisallowed = false;

    public XDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Single-pointer events, or events with no disallow in force, take the normal path.
        if (motionEvent.getPointerCount() > 1 && interceptDisallowed) {
            requestDisallowInterceptTouchEvent(false);
            boolean result = super.dispatchTouchEvent(motionEvent);
            // Passing true afterwards sets the flag back and sends the request on to the parent
            // again, so the child's request still holds for later single-pointer events.
            requestDisallowInterceptTouchEvent(true);
            return result;
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // The flag mirrors the most recent request, whether it came from a child or from
        // dispatchTouchEvent itself.
        this.interceptDisallowed = disallowIntercept;
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }
}
