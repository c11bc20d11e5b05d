/*
 * Holds one parsed server reply: a client detail object plus four URL strings, each filled by Gson
 * from the snake_case JSON key in its @SerializedName annotation rather than from the field name.
 */
package com.sellanor.modelclasses;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 *
 * Used to maintain client detail and service urls
 */
public class DmClientResponse implements Serializable {


    /**
     * Gson binds by the annotation string, so renaming a field keeps parsing intact while editing
     * the string changes which key fills it; a missing key leaves the field null.
     */
    @SerializedName("client_detail")
    private DmClientData clientDetail;
    @SerializedName("mobile_delivery_url")
    private String mobileDeliveryUrl;
    @SerializedName("patient_app_url")
    private String patientPortalAppUrl;
    @SerializedName("mrx_url")
    private String mrxUrls;
    @SerializedName("imsgo_url")
    private String imsgoUrl;

    /**
     * Transient, so Gson's default settings neither read nor write it and Java serialization drops
     * it; it is null until its setter runs.
     */
    private transient String errorCode;

    public DmClientData getClientDetail() {
        return clientDetail;
    }

    public void setClientDetail(DmClientData clientDetail) {
        this.clientDetail = clientDetail;
    }

    public String getMobileDeliveryUrl() {
        return mobileDeliveryUrl;
    }

    public void setMobileDeliveryUrl(String mobileDeliveryUrl) {
        this.mobileDeliveryUrl = mobileDeliveryUrl;
    }

    public String getPatientPortalAppUrl() {
        return patientPortalAppUrl;
    }

    public void setPatientPortalAppUrl(String patientPortalAppUrl) {
        this.patientPortalAppUrl = patientPortalAppUrl;
    }

    public String getMrxUrls() {
        return mrxUrls;
    }

    public void setMrxUrls(String mrxUrls) {
        this.mrxUrls = mrxUrls;
    }

    public String getImsgoUrl() {
        return imsgoUrl;
    }

    public void setImsgoUrl(String imsgoUrl) {
        this.imsgoUrl = imsgoUrl;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
