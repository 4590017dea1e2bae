/*
 * Stand-in for cz.kinst.jakub.viewmodelbinding.ViewModelFragment (Android-ViewModelBinding library, not served by any
 * registry). Written from the app's callers: only the members they use. The decompiled callers used minified names:
 * U0(layout, class) -> setupViewModel, T0() -> getViewModel, s0() -> getBinding.
 */
package cz.kinst.jakub.viewmodelbinding;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;

/**
 * A fragment whose view is a data-binding layout with a view model. Call {@link #setupViewModel} in onCreate;
 * onCreateView inflates the layout; onViewCreated then creates (or takes back the kept) view model, hands it to
 * {@link #onViewModelCreated}, sets it as the binding's viewModel variable and attaches it.
 */
public class ViewModelFragment<B extends ViewDataBinding, VM extends ViewModel> extends Fragment implements ViewInterface<B, VM> {
    private final ViewModelBinder<B, VM> binder = new ViewModelBinder<>();

    public void setupViewModel(@LayoutRes int layoutId, Class<VM> viewModelClass) {
        binder.setup(layoutId, viewModelClass);
    }

    @Override
    public B getBinding() {
        return binder.getBinding();
    }

    @Override
    public VM getViewModel() {
        return binder.getViewModel();
    }

    /**
     * Called each time the fragment's view is created, before the view model is attached, so the fragment can hand
     * its dependencies to the (new or kept) view model.
     */
    public void onViewModelCreated(VM viewModel) {
    }

    /**
     * Takes back (or creates) the view model already here when setupViewModel was called before, so that subclasses
     * can use getViewModel() from onCreate on (the library did the same); the view is bound to it in onViewCreated.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binder.obtainViewModel(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (!binder.isSetUp()) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        B binding = binder.inflate(inflater, container);
        return binding != null ? binding.getRoot() : super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!binder.isSetUp()) {
            return;
        }
        if (getBinding() != null) {
            getBinding().setLifecycleOwner(getViewLifecycleOwner());
        }
        binder.obtainViewModel(this);
        onViewModelCreated(binder.getViewModel());
        binder.attach(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getViewModel() != null) {
            getViewModel().onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getViewModel() != null) {
            getViewModel().onResume();
        }
    }

    @Override
    public void onPause() {
        if (getViewModel() != null) {
            getViewModel().onPause();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        if (getViewModel() != null) {
            getViewModel().onStop();
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        binder.detach(isRemoving() || (getActivity() != null && getActivity().isFinishing()));
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getViewModel() != null) {
            getViewModel().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (getViewModel() != null) {
            getViewModel().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
