/*
 * Keeps one process-wide set of drug details as plain strings behind a lazily created shared
 * instance. Callers reach it through getInstance, fill it with the setters and read it back with
 * the getters. Because every caller gets the same object, values written for one drug stay visible
 * until they are overwritten or until setInstance swaps or clears the instance. No field is
 * checked or converted on the way in or out.
 */
package com.sellanor.modelclasses;

import java.io.Serializable;

/*************************************************************************************************
 * DrugInfoModel
 * <b> Used For </b>
 * To get drug details and set its data in model
 */
public class DrugInfoModel implements Serializable {

    /**
     * Null until the first getInstance or setInstance call; being static, it is not part of the
     * serialized form of any object.
     */
    private static DrugInfoModel instance =null;
    /**
     * Each string stays null until its setter runs, so a getter called first returns null, not an
     * empty string.
     */
    private String mRxErrorDesc;
    private String mRxDrugName;
    private String mRxDrugStrength;
    private String mRxDrugFormDescription;
    private String mRxGeneric;
    private String mRxNDC;
    private String mRxColor;
    private String mRxShape;
    private String mRxImprint;
    private String mRxWarning;
    private String mRxUses;
    private String mRxHowToUse;
    private String mRxSideEffects;
    private String mRxStorage;
    private String mRxDrugImage;


    /**
     * Replaces the shared object outright, for example with one read back by deserialization,
     * which is the only way code outside the class can obtain a separate instance; passing null
     * makes the next getInstance build a new object with every field null.
     */
    public static void setInstance(DrugInfoModel instance) {
        DrugInfoModel.instance = instance;
    }
    /**
     * Private, so new objects come only from getInstance or from deserialization.
     */
    private  DrugInfoModel()
    {

    }
    /**
     * Checks for null and creates the object on first use, then returns that same reference on
     * every later call.
     */
    public static DrugInfoModel getInstance()
    {
        if(instance==null)
        {
            instance = new DrugInfoModel();

        }
        return instance;
    }

    public String getmRxErrorDesc() {
        return mRxErrorDesc;
    }

    public void setmRxErrorDesc(String mRxErrorDesc) {
        this.mRxErrorDesc = mRxErrorDesc;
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

    public String getmRxGeneric() {
        return mRxGeneric;
    }

    public void setmRxGeneric(String mRxGeneric) {
        this.mRxGeneric = mRxGeneric;
    }

    public String getmRxNDC() {
        return mRxNDC;
    }

    public void setmRxNDC(String mRxNDC) {
        this.mRxNDC = mRxNDC;
    }

    public String getmRxColor() {
        return mRxColor;
    }

    public void setmRxColor(String mRxColor) {
        this.mRxColor = mRxColor;
    }

    public String getmRxShape() {
        return mRxShape;
    }

    public void setmRxShape(String mRxShape) {
        this.mRxShape = mRxShape;
    }

    public String getmRxImprint() {
        return mRxImprint;
    }

    public void setmRxImprint(String mRxImprint) {
        this.mRxImprint = mRxImprint;
    }

    public String getmRxWarning() {
        return mRxWarning;
    }

    public void setmRxWarning(String mRxWarning) {
        this.mRxWarning = mRxWarning;
    }

    public String getmRxUses() {
        return mRxUses;
    }

    public void setmRxUses(String mRxUses) {
        this.mRxUses = mRxUses;
    }

    public String getmRxHowToUse() {
        return mRxHowToUse;
    }

    public void setmRxHowToUse(String mRxHowToUse) {
        this.mRxHowToUse = mRxHowToUse;
    }

    public String getmRxSideEffects() {
        return mRxSideEffects;
    }

    public void setmRxSideEffects(String mRxSideEffects) {
        this.mRxSideEffects = mRxSideEffects;
    }

    public String getmRxStorage() {
        return mRxStorage;
    }

    public void setmRxStorage(String mRxStorage) {
        this.mRxStorage = mRxStorage;
    }

    public String getmRxDrugImage() {
        return mRxDrugImage;
    }

    public void setmRxDrugImage(String mRxDrugImage) {
        this.mRxDrugImage = mRxDrugImage;
    }
}
