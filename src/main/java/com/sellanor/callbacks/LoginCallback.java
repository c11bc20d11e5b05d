/*
 * Single-method listener for reacting to a dose-scan request.
 */
package com.sellanor.callbacks;

public interface  LoginCallback{
    abstract public void onDoseScanClicked();
}
