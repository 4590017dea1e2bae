package com.quabelor.xmobile.utils.support;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;

/**
 * Calls loadMore when the list is scrolled to within threshold items of its end. The loading flag
 * blocks further requests until the item count grows past minScrollPosition.
 */
public abstract class ScrollAndLoadListener implements AbsListView.OnScrollListener
{
    /**
     * maximum loaded list end position
     */
    private int minScrollPosition = 0;

    /**
     * Flag indicating that something is being loaded now
     */
    private boolean loading = false;

    /**
     * Scroll thershold
     */
    private final int threshold = 1;

    /**
     * activity hosting view.
     */
    private final Activity activity;

    /**
     * Loading view.
     */
    private View loadingView;

    /**
     * Identifier for loading view.
     */
    private final int loadingViewId;

    /**
     * max page size.
     */
    private final int pageSize;

    /**
     * flag indicating whether application is in pause state.
     */
    private boolean paused;

    public ScrollAndLoadListener(int pageSize, Activity activity, int loadingViewId)
    {
        this.pageSize = pageSize;
        this.activity = activity;
        // findViewById returns null when the view is absent, and every use of loadingView checks
        // for null.
        this.loadingView = activity.findViewById(loadingViewId);
        this.loadingViewId = loadingViewId;
    }

    private void hideLoadingView()
    {
        if (loadingView != null)
        {
            loadingView.setVisibility(View.GONE);
        }
    }

    public void finishLoading()
    {
        loading = false;
        hideLoadingView();
    }

    public void reset()
    {
        loading = false;
        paused = false;
        // Looks the loading view up again, so a view added after construction is picked up.
        // minScrollPosition is not reset here.
        loadingView = activity.findViewById(loadingViewId);
    }

    public void setPaused(boolean paused)
    {
        this.paused = paused;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        if (paused)
        {
            hideLoadingView();
            return;
        }
        // A shrunk item count lowers the baseline, so the next growth is taken as a finished load.
        if (totalItemCount < minScrollPosition)
        {
            minScrollPosition = totalItemCount;
            hideLoadingView();
        }
        // This condition checks if there was any
        // previous loading in action: loading == true
        // In order to understand that loading is finished,
        // List count should be increased - totalItemCount > minScrollPosition
        // Only in this case the loading mark is switched off,
        // and minScrollPosition is updated to totalItemCount
        if (loading && totalItemCount > minScrollPosition)
        {
            loading = false;
            minScrollPosition = totalItemCount;
            hideLoadingView();
        }

        // if no loading is in action, and current position is more than threshold - start loading
        if (!loading && (totalItemCount - threshold) <= (firstVisibleItem + visibleItemCount))
        {
            // Example: with 20 items, threshold 1, first visible 12 and 7 visible, 19 <= 19, so
            // loading starts with offset 20.
            loading = true;
            loadMore(totalItemCount, pageSize);

            // Show loading view only if previous page is large enough.
            // Otherwise this wrapper scroll view will always contain only one element.
            if (totalItemCount >= pageSize && loadingView != null)
            {
                loadingView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Receives the current count as the offset. If the load adds no rows, loading stays true until
     * finishLoading or reset is called.
     */
    public abstract void loadMore(int totalItemCount, int pageSize);

}
