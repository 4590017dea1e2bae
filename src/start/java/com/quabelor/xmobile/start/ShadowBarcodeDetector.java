package com.quabelor.xmobile.start;

import com.google.android.gms.vision.barcode.BarcodeDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's part under Robolectric: Google Play services' barcode module, which a phone downloads and this host
 * lacks. The detector reports itself ready; with no camera frames here it never detects anything, so a run hands the
 * scanned text to the app as the detector would.
 */
@Implements(BarcodeDetector.class)
public class ShadowBarcodeDetector {

    @Implementation
    protected boolean isOperational() {
        return true;
    }
}
