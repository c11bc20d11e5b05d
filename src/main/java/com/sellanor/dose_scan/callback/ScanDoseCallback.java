/*
 * Events the dose-scan fragments send to their host activity: scanned QR text, dose details with a
 * take flag, save errors, note choices, a taken dose, and a return to login.
 */
package com.sellanor.dose_scan.callback;

import com.sellanor.dose_scan.model.ScanResponseModel;

import java.util.List;

public interface  ScanDoseCallback{
    abstract public void onQRCodeScanned(String strQRCode);
    abstract public void onScannedDoseDetailsReceived(List<ScanResponseModel> listScanResponseModle, boolean takeDose, String strDesc);
    abstract public void onErrorReceviedAfterSaving(String strDesc);
    abstract public void onNoteActionTaken(boolean addNote);
    abstract public void onNoteTypeSelected(String strNoteType);
    abstract public void onBackToLoginClicked();
    abstract public void onDoseActionTaken();
}
