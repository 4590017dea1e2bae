/*
 * Abstract base for the QR scanner layout binding; its constructor passes only the root and the
 * slot count to ViewDataBinding and keeps none of the given views.
 */
package com.quabelor.xmobile.databinding;

import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class QrCodeScannerBinding extends ViewDataBinding {

    protected QrCodeScannerBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                View bottomView, SurfaceView cameraView, View centerSquare, TextView info, View topView) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
