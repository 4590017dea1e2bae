/*
 * WebView that sizes its height to half its content height and tracks whether it can still scroll
 * vertically. The public scrollable flag turns false when an overscroll hits the vertical limit
 * and true again on the next touch down. An optional touch listener sees each touch event before
 * normal WebView handling.
 */
package com.quabelor.xmobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class CustomWebView extends WebView
{
    public boolean scrollable = true;

    private OnTouchListener touchListener;
    private int cachedHalfHeight;
    private int minimumHeight;

    public CustomWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setTouchListener(OnTouchListener touchListener)
    {
        this.touchListener = touchListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Cache half the content height; fall back to the measured height when below the configured minimum
        if (cachedHalfHeight == 0)
        {
            // Computed only while the cache is zero. A content height of 0 or 1 leaves it at zero,
            // so it is tried again on later passes. Example: content height 801 gives 400.
            cachedHalfHeight = (int)(getContentHeight() * 0.5);
        }
        int expandedHeight = cachedHalfHeight;
        // With minimumHeight at its default of 0, any non-negative half-height passes. The
        // measured height is used only after setMinimumHeight has stored a larger value.
        if (expandedHeight < minimumHeight)
        {
            expandedHeight = getMeasuredHeight();
        }

        setMeasuredDimension(getMeasuredWidth(), expandedHeight);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY)
    {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);

        scrollable = !clampedY;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            scrollable = true;
        }
        if(touchListener != null) {
            // The listener's return value is ignored, so the event always continues to the
            // WebView.
            touchListener.onTouch(this, event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Stores the value for onMeasure only. super is not called, so the View's own minimum height
     * does not change.
     */
    @Override
    public void setMinimumHeight(int minimumHeight)
    {
        this.minimumHeight = minimumHeight;
    }
}
