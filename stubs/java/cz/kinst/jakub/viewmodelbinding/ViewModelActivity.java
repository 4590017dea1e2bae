/*
 * Stand-in for cz.kinst.jakub.viewmodelbinding.ViewModelActivity (Android-ViewModelBinding library, not served by any
 * registry). Written from the app's callers: only the members they use. The decompiled callers used minified names:
 * V(layout, class) -> setupViewModel, U() -> getViewModel.
 */
package cz.kinst.jakub.viewmodelbinding;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.ViewDataBinding;

/**
 * An activity whose content is a data-binding layout with a view model. Call {@link #setupViewModel} before
 * {@code super.onCreate}; onCreate then inflates the layout, sets it as content view, creates (or takes back the kept)
 * view model, hands it to {@link #onViewModelCreated}, sets it as the binding's viewModel variable and attaches it.
 */
public class ViewModelActivity<B extends ViewDataBinding, VM extends ViewModel> extends AppCompatActivity implements ViewInterface<B, VM> {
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

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Called on every creation of this activity, before the view model is attached, so the activity can hand its
     * dependencies to the (new or kept) view model.
     */
    public void onViewModelCreated(VM viewModel) {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!binder.isSetUp()) {
            return;
        }
        B binding = binder.inflate(getLayoutInflater(), null);
        if (binding != null) {
            setContentView(binding.getRoot());
            binding.setLifecycleOwner(this);
        }
        binder.obtainViewModel(this);
        onViewModelCreated(binder.getViewModel());
        binder.attach(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (getViewModel() != null) {
            getViewModel().onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getViewModel() != null) {
            getViewModel().onResume();
        }
    }

    @Override
    protected void onPause() {
        if (getViewModel() != null) {
            getViewModel().onPause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (getViewModel() != null) {
            getViewModel().onStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        binder.detach(isFinishing());
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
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
