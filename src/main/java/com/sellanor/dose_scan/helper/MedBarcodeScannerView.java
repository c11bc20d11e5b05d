package com.sellanor.dose_scan.helper;

import android.content.Context;
import android.util.AttributeSet;

import me.dm7.barcodescanner.core.BarcodeScannerView;

/**
 * Camera preview with the viewfinder; MedScannerView decodes its frames.
 */
public abstract class MedBarcodeScannerView extends BarcodeScannerView {

    public MedBarcodeScannerView(Context context) {
        super(context);
    }

    public MedBarcodeScannerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
