package com.quabelor.xmobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class XBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V>
{
    // while false, touch events are intercepted instead of being passed to the default behavior
    private boolean delegateTouchIntercept = false;

    public XBottomSheetBehavior(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Clears the flag, so onInterceptTouchEvent below again returns true without consulting super.
     */
    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, V child, View directTargetChild, int type)
    {
        this.delegateTouchIntercept = false;
    }

    /**
     * Returns true whenever the flag is false. Only after onLayoutChild has set it does the super result
     * decide.
     */
    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event)
    {
        return !this.delegateTouchIntercept || super.onInterceptTouchEvent(parent, child, event);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout coordinatorLayout, V child, int axes)
    {
        this.delegateTouchIntercept = true;
        super.onLayoutChild(coordinatorLayout, child, axes);
        return true;
    }

    /**
     * Always true, independent of the flag and of super.
     */
    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent event)
    {
        return true;
    }
}
