/*
 * Stand-in for cz.kinst.jakub.viewmodelbinding.ViewInterface (Android-ViewModelBinding library, not served by any
 * registry). Written from the app's callers: only the members they use.
 */
package cz.kinst.jakub.viewmodelbinding;

import android.app.Activity;

import androidx.databinding.ViewDataBinding;

/**
 * What a view model sees of its view: an activity or fragment that owns a binding and a view model.
 */
public interface ViewInterface<B extends ViewDataBinding, VM extends ViewModel> {

    B getBinding();

    VM getViewModel();

    /**
     * The hosting activity (the activity itself for a ViewModelActivity), or null while a fragment is detached.
     */
    Activity getActivity();
}
