package com.quabelor.xmobile.progresscircle;

import androidx.databinding.BaseObservable;
import androidx.databinding.ObservableBoolean;

/**
 * Drives the progress circle layouts (progress_circle_bindable and the screens that include it):
 * their container is visible while loading is true.
 */
public class ProgressCircleViewModel extends BaseObservable {
    public final ObservableBoolean loading = new ObservableBoolean(false);

    public void showProgress() {
        loading.set(true);
    }

    public void hideProgress() {
        loading.set(false);
    }
}
