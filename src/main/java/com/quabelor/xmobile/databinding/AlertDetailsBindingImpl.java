/*
 * Binds the alert details screen, whose only data is the progress circle included as a child
 * binding. Setting progressViewModel sets dirty bit 0x1 and requests a rebind. executeBindings
 * then passes the model to the child and runs the child's own bindings. invalidateAll,
 * hasPendingBindings and setLifecycleOwner also pass through to the child, so the two bindings
 * stay in step.
 */
package com.quabelor.xmobile.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.quabelor.xmobile.R;
import com.quabelor.xmobile.databinding.ProgressCircleBindableBinding;
import com.quabelor.xmobile.progresscircle.ProgressCircleViewModel;

/**
 * Hands progressViewModel to the included progress circle (slot 1).
 */
public class AlertDetailsBindingImpl extends AlertDetailsBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(2);
        // The include inside root slot 0 fills binding slot 1 with the progress_circle_bindable
        // layout, which the constructor then casts to its binding type.
        sIncludes.setIncludes(0, new String[] {"progress_circle_bindable"}, new int[] {1}, new int[] {R.layout.progress_circle_bindable});
        sViewsWithIds = null;
    }

    // views
    @NonNull
    private final CoordinatorLayout mboundView0;

    // dirty flags: 0x1 the variable, 0x2 invalidate all
    private long mDirtyFlags = 0xffffffffffffffffL;

    public AlertDetailsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // There are two slots: the root CoordinatorLayout and the included progress circle.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private AlertDetailsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ProgressCircleBindableBinding) bindings[1]);
        this.mboundView0 = (CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x2L;
        }
        // Without this call, the child would keep its own flags and skip refreshing on a full
        // invalidation.
        progressCircle.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the child counts too, so a caller waiting for all bindings does not stop
        // while the circle still has changes to apply.
        if (progressCircle.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 11 is the progressViewModel variable id; any other id returns false.
        if (11 == variableId) {
            setProgressViewModel((ProgressCircleViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setProgressViewModel(@Nullable ProgressCircleViewModel progressViewModel) {
        this.mProgressViewModel = progressViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The child gets the same owner, so anything it observes follows this screen's lifecycle.
        progressCircle.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ProgressCircleViewModel progressViewModel = mProgressViewModel;
        if ((dirtyFlags & 0x3L) != 0) {
            this.progressCircle.setViewModel(progressViewModel);
        }
        // This runs even when this binding's own flags were clear, so changes pending only in the
        // child are applied in the same pass.
        executeBindingsOn(progressCircle);
    }
}
