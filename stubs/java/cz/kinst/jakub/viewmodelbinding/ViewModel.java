/*
 * Stand-in for cz.kinst.jakub.viewmodelbinding.ViewModel (Android-ViewModelBinding library, not served by any
 * registry). Written from the app's callers: only the members they use, under readable names. The decompiled
 * callers used minified names; they map as follows:
 *   c(ViewInterface) -> bindView        p(boolean) -> onViewAttached     q(boolean) -> onViewDetached
 *   r() -> onStart     s() -> onStop    o() -> onResume                  m() -> onPause
 *   l(int,int,Intent) -> onActivityResult                                n(int,String[],int[]) -> onRequestPermissionsResult
 *   g() -> getView     d() -> getActivity    e(), f() -> getContext      j() -> isRunning
 */
package cz.kinst.jakub.viewmodelbinding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.databinding.BaseObservable;

/**
 * A view model that outlives configuration changes of its view. The owning ViewModelActivity / ViewModelFragment
 * creates it from its class (no-argument constructor), keeps it across re-creation, binds itself as the view and
 * forwards its lifecycle to the callbacks below.
 */
public class ViewModel extends BaseObservable {
    private ViewInterface<?, ?> view;
    private boolean running;

    /**
     * Attaches (or, with null, detaches) the view this model talks to.
     */
    public void bindView(ViewInterface<?, ? extends ViewModel> view) {
        this.view = view;
    }

    public ViewInterface<?, ?> getView() {
        return view;
    }

    public boolean isAttachedToView() {
        return view != null;
    }

    /**
     * True between onStart and onStop of the view.
     */
    public boolean isRunning() {
        return running;
    }

    public Activity getActivity() {
        return view == null ? null : view.getActivity();
    }

    public Context getContext() {
        return getActivity();
    }

    /**
     * Called each time a (new) view has been bound, after its binding exists.
     *
     * @param firstAttachment true the first time, false when a re-created view is bound to the kept model
     */
    public void onViewAttached(boolean firstAttachment) {
    }

    /**
     * Called when the view goes away.
     *
     * @param finalDetachment true when the view will not come back (finishing / removed), false on re-creation
     */
    public void onViewDetached(boolean finalDetachment) {
    }

    public void onStart() {
        running = true;
    }

    public void onStop() {
        running = false;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Called once when the owner is gone for good and the model is dropped.
     */
    public void onModelRemoved() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
