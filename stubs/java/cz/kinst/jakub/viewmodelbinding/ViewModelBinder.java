/*
 * Part of the stand-in for the Android-ViewModelBinding library (cz.kinst.jakub.viewmodelbinding, not served by any
 * registry): the shared work of ViewModelActivity, ViewModelFragment and ViewModelListFragment.
 */
package cz.kinst.jakub.viewmodelbinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

/**
 * Inflates the layout through DataBindingUtil, keeps the view model in the owner's ViewModelStore (so it survives
 * configuration changes and is dropped when the owner is finally destroyed) and sets it as the binding's
 * {@code viewModel} variable.
 */
final class ViewModelBinder<B extends ViewDataBinding, VM extends ViewModel> {
    /**
     * Id of the {@code viewModel} variable in the app's generated binding classes (its BR.viewModel).
     */
    static final int BR_VIEW_MODEL = 15;

    /**
     * Id of the {@code fragment} variable in the app's generated binding classes (its BR.fragment): layouts whose
     * handlers call the fragment get the fragment that shows them.
     */
    static final int BR_FRAGMENT = 14;

    private int layoutId;
    private Class<VM> viewModelClass;
    private B binding;
    private VM viewModel;
    private boolean firstAttachment;

    void setup(int layoutId, Class<VM> viewModelClass) {
        this.layoutId = layoutId;
        this.viewModelClass = viewModelClass;
    }

    boolean isSetUp() {
        return viewModelClass != null;
    }

    B getBinding() {
        return binding;
    }

    VM getViewModel() {
        return viewModel;
    }

    /**
     * Finds the kept view model of this owner, or creates it. Returns true when it was created now.
     */
    @SuppressWarnings("unchecked")
    boolean obtainViewModel(ViewModelStoreOwner owner) {
        if (viewModel != null || viewModelClass == null) {
            return false;
        }
        ViewModelProvider provider = new ViewModelProvider(owner, new ViewModelProvider.Factory() {
            @Override
            public <T extends androidx.lifecycle.ViewModel> T create(Class<T> modelClass) {
                return (T) new Holder();
            }
        });
        Holder holder = provider.get(ViewModelBinder.class.getName() + ":" + viewModelClass.getName(), Holder.class);
        firstAttachment = holder.model == null;
        if (firstAttachment) {
            try {
                holder.model = viewModelClass.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalStateException("Cannot create view model " + viewModelClass.getName(), e);
            }
        }
        viewModel = (VM) holder.model;
        return firstAttachment;
    }

    B inflate(LayoutInflater inflater, ViewGroup container) {
        binding = layoutId == 0 ? null : DataBindingUtil.<B>inflate(inflater, layoutId, container, false);
        return binding;
    }

    /**
     * Binds the view model to the binding and to the view, then tells it it is attached.
     */
    void attach(ViewInterface<B, VM> view) {
        if (viewModel == null) {
            return;
        }
        if (binding != null) {
            binding.setVariable(BR_VIEW_MODEL, viewModel);
            if (view instanceof androidx.fragment.app.Fragment) {
                binding.setVariable(BR_FRAGMENT, view);
            }
        }
        viewModel.bindView(view);
        viewModel.onViewAttached(firstAttachment);
        firstAttachment = false;
    }

    void detach(boolean finalDetachment) {
        if (viewModel == null) {
            return;
        }
        viewModel.onViewDetached(finalDetachment);
        viewModel.bindView(null);
        if (binding != null) {
            binding.unbind();
        }
    }

    /**
     * Keeps one view model in a ViewModelStore.
     */
    static final class Holder extends androidx.lifecycle.ViewModel {
        ViewModel model;

        @Override
        protected void onCleared() {
            if (model != null) {
                model.onModelRemoved();
            }
        }
    }
}
