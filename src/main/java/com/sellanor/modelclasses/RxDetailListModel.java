/*
 * Shares one list of prescriptions and an error description through a lazily created single
 * instance. Each RxInfo entry holds a selection flag and fourteen text fields for drug, dosing,
 * prescriber and date data. Because the list and its entries are shared by reference, toggling a
 * selection or changing a value through any holder is seen by every caller of getInstance.
 */
package com.sellanor.modelclasses;

import java.io.Serializable;
import java.util.ArrayList;

/*************************************************************************************************
 * RxDetailListModel
 * <b> Used For </b>
 * To Set prescription details and its error description in model
 */
public class RxDetailListModel implements Serializable{

    /**
     * Static, null until first use, and not part of any object's serialized form.
     */
    private static RxDetailListModel instance =null;
    private String mRxErrorDesc;
    /**
     * Null until setRxdetails runs, so callers iterating it must handle null as well as an empty
     * list.
     */
    private ArrayList<RxInfo> rxdetails;

    /**
     * Null discards the shared list; the next getInstance returns a new object whose list is null.
     */
    public static void setInstance(RxDetailListModel instance) {
        RxDetailListModel.instance = instance;
    }
    private  RxDetailListModel()
    {

    }
    /**
     * Creates the object lazily on the first call, then returns the same reference thereafter.
     */
    public static RxDetailListModel getInstance()
    {
        if(instance==null)
        {
            instance = new RxDetailListModel();

        }
        return instance;
    }

    public String getmRxErrorDesc() {
        return mRxErrorDesc;
    }

    public void setmRxErrorDesc(String mRxErrorDesc) {
        this.mRxErrorDesc = mRxErrorDesc;
    }

    public ArrayList<RxInfo> getRxdetails() {
        return rxdetails;
    }

    /**
     * Stores the reference without copying, so the caller's list and the shared one are the same
     * object.
     */
    public void setRxdetails(ArrayList<RxInfo> rxdetails) {
        this.rxdetails = rxdetails;
    }
    /**
     * Static nested, so entries are created without the private outer constructor.
     */
    public static class RxInfo implements Serializable {

        /**
         * A primitive boolean, so every new entry starts unselected.
         */
        private boolean mRxIsSelected;
        private String mRxId;
        private String mRxDrugName;
        private String mRxDrugStrength;
        private String mRxDrugFormDescription;
        /**
         * Quantity, days supply and remaining refills are kept as text; arithmetic needs parsing,
         * and Integer.parseInt throws NumberFormatException on null or non-numeric text.
         */
        private String mRxFillQty;
        private String mRxDaysSupply;
        /**
         * English directions and directions in the patient's language are separate fields; setting
         * one leaves the other untouched.
         */
        private String mRxSig_English;
        private String mRxSigPatientLanguage;
        /**
         * All four date fields are strings with no format check, so comparing or computing with
         * dates requires parsing them first.
         */
        private String mRxPrescribedDt;
        private String mRxPrescriber;
        private String mRxRemRefill;
        private String mRxLastPickupDt;
        private String mRxNextRefillDt;
        private String mRxDrugExpireDt;


        /**
         * Returns false for any entry whose setter was never called.
         */
        public boolean getmRxIsSelected() {
            return mRxIsSelected;
        }

        public void setmRxIsSelected(boolean mRxIsSelected) {
            this.mRxIsSelected = mRxIsSelected;
        }

        public String getmRxId() {
            return mRxId;
        }

        public void setmRxId(String mRxId) {
            this.mRxId = mRxId;
        }

        public String getmRxDrugName() {
            return mRxDrugName;
        }

        public void setmRxDrugName(String mRxDrugName) {
            this.mRxDrugName = mRxDrugName;
        }

        public String getmRxDrugStrength() {
            return mRxDrugStrength;
        }

        public void setmRxDrugStrength(String mRxDrugStrength) {
            this.mRxDrugStrength = mRxDrugStrength;
        }

        public String getmRxDrugFormDescription() {
            return mRxDrugFormDescription;
        }

        public void setmRxDrugFormDescription(String mRxDrugFormDescription) {
            this.mRxDrugFormDescription = mRxDrugFormDescription;
        }

        public String getmRxFillQty() {
            return mRxFillQty;
        }

        public void setmRxFillQty(String mRxFillQty) {
            this.mRxFillQty = mRxFillQty;
        }

        public String getmRxDaysSupply() {
            return mRxDaysSupply;
        }

        public void setmRxDaysSupply(String mRxDaysSupply) {
            this.mRxDaysSupply = mRxDaysSupply;
        }

        public String getmRxSig_English() {
            return mRxSig_English;
        }

        public void setmRxSig_English(String mRxSig_English) {
            this.mRxSig_English = mRxSig_English;
        }

        public String getmRxSigPatientLanguage() {
            return mRxSigPatientLanguage;
        }

        public void setmRxSigPatientLanguage(String mRxSigPatientLanguage) {
            this.mRxSigPatientLanguage = mRxSigPatientLanguage;
        }

        public String getmRxPrescribedDt() {
            return mRxPrescribedDt;
        }

        public void setmRxPrescribedDt(String mRxPrescribedDt) {
            this.mRxPrescribedDt = mRxPrescribedDt;
        }

        public String getmRxPrescriber() {
            return mRxPrescriber;
        }

        public void setmRxPrescriber(String mRxPrescriber) {
            this.mRxPrescriber = mRxPrescriber;
        }

        public String getmRxRemRefill() {
            return mRxRemRefill;
        }

        public void setmRxRemRefill(String mRxRemRefill) {
            this.mRxRemRefill = mRxRemRefill;
        }

        public String getmRxLastPickupDt() {
            return mRxLastPickupDt;
        }

        public void setmRxLastPickupDt(String mRxLastPickupDt) {
            this.mRxLastPickupDt = mRxLastPickupDt;
        }

        public String getmRxNextRefillDt() {
            return mRxNextRefillDt;
        }

        public void setmRxNextRefillDt(String mRxNextRefillDt) {
            this.mRxNextRefillDt = mRxNextRefillDt;
        }

        public String getmRxDrugExpireDt() {
            return mRxDrugExpireDt;
        }

        public void setmRxDrugExpireDt(String mRxDrugExpireDt) {
            this.mRxDrugExpireDt = mRxDrugExpireDt;
        }
    }
}
