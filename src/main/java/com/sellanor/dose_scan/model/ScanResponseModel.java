/*
 * Holds one dose entry of a scan response as plain strings, read only through getters; the class
 * declares no setters or constructor, so its values are filled from outside this class, and
 * Serializable requires every added field to stay serializable too.
 */
package com.sellanor.dose_scan.model;

import java.io.Serializable;

/**
 * This class acts a model for handling the array of data in the scan response.
 */
public class ScanResponseModel implements Serializable {

    private String drug;
    private String tranID;
    private String qty;
    private String doseDate;
    private String doseTime;
    private String rxID;
    private String mRxErrorCode;
    private String mRxErrorDesc;
    /**
     * A String rather than a boolean, so its getter returns whatever text was stored.
     */
    private String isValid;

    public String getDoseDate() {
        return doseDate;
    }

    public String getmRxErrorDesc() {
        return mRxErrorDesc;
    }

    public String getDoseTime() {

        return doseTime;
    }

    public String getTranID() {

        return tranID;
    }

    public String getQty() {

        return qty;
    }

    public String getmRxErrorCode() {

        return mRxErrorCode;
    }

    public String getRxID() {

        return rxID;
    }

    public String getIsValid() {
        return isValid;
    }

    public String getDrug() {
        return drug;
    }
}
