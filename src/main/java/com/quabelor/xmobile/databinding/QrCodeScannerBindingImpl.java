/*
 * Binding for the QR scanner layout that maps the layout's views but binds no data to them. It
 * accepts the view model variable without storing it, and executeBindings only clears the dirty
 * flags, so a rebind changes nothing on screen.
 */
package com.quabelor.xmobile.databinding;

import android.util.SparseIntArray;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.quabelor.xmobile.R;
import com.quabelor.xmobile.login.QRScannerViewModel;

public class QrCodeScannerBindingImpl extends QrCodeScannerBinding {

    /**
     * Maps the info, camera, center square, top and bottom view ids to binding indexes 1 to 5;
     * index 0 is the root RelativeLayout.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private long mDirtyFlags = -1L;
    private final RelativeLayout rootLayout;

    static {
        sViewsWithIds.put(R.id.info, 1);
        sViewsWithIds.put(R.id.camera_view, 2);
        sViewsWithIds.put(R.id.center_square, 3);
        sViewsWithIds.put(R.id.top_view, 4);
        sViewsWithIds.put(R.id.bottom_view, 5);
    }

    public QrCodeScannerBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }

    private QrCodeScannerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observable slot, slot 0, which onFieldChange below handles.
        super(bindingComponent, root, 1
                , (View) bindings[5]
                , (SurfaceView) bindings[2]
                , (View) bindings[3]
                , (TextView) bindings[1]
                , (View) bindings[4]
        );
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Lets DataBindingUtil.getBinding(root) find this instance.
        root.setTag(R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet;
        // Id 15 is the view model variable; any other id returns false. The cast still throws
        // ClassCastException for a value of another type.
        if (15 == variableId) {
            // the view model is accepted but nothing in the layout is bound to it
            QRScannerViewModel viewModel = (QRScannerViewModel) variable;
            variableSet = true;
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        // Clearing the flags is all a rebind does, which lets hasPendingBindings report false
        // afterwards.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x2 marks a full rebind; 0x1 comes from onFieldChange.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        boolean changed = false;
        // Only slot 0 is handled, and only a fieldId 0 change (all properties) marks it dirty.
        if (localFieldId != 0) {
            return false;
        }
        QRScannerViewModel viewModel = (QRScannerViewModel) object;
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
                changed = true;
            }
        }
        return changed;
    }
}
