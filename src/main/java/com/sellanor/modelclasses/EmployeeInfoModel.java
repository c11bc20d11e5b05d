/*
 * Holds one provider's profile in a lazily created shared instance: getInstance returns the same
 * object to every caller, the setters fill it and the getters read it back. Values persist across
 * callers until overwritten or until setInstance installs another object or null, after which
 * getInstance starts fresh.
 */
package com.sellanor.modelclasses;

import java.io.Serializable;

/*************************************************************************************************
 * EmployeeInfoModel
 * <b> Used For </b>
 * To set provider details in model
 */

public class EmployeeInfoModel implements Serializable{

    /**
     * Null until first needed; static, so it belongs to the class and is not written when an
     * instance is serialized.
     */
    private static EmployeeInfoModel instance =null;

    /**
     * All string fields start null and accept any value, including null, without checks.
     */
    private String mRxErrorDesc;
    private String mRxName;
    private String mRxSSNO;
    /**
     * The only int field, so an unset id reads 0 instead of null; EmployeeListModel keeps its
     * employee id as a String, so moving an id between the two needs a conversion.
     */
    private int mRxEmpId;
    private String mRxPhNo;
    private String mRxDesignation;
    private String mRxEducation;
    private String mRxExperience;
    private String mRxOtherInfo;
    private String mRxDateOfBirth;
    private String mRxZipCode;
    private String mRxGender;
    private String mRxPhotoPath;
    private String mRxEmail;


    /**
     * Passing null discards the current profile; the next getInstance then returns a new object
     * with null strings and an id of 0.
     */
    public static void setInstance(EmployeeInfoModel instance) {
        EmployeeInfoModel.instance = instance;
    }
    /**
     * Private, so outside code gets an instance only through getInstance or deserialization.
     */
    private  EmployeeInfoModel()
    {

    }
    /**
     * Creates the object on the first call and returns the stored reference after that.
     */
    public static EmployeeInfoModel getInstance()
    {
        if(instance==null)
        {
            instance = new EmployeeInfoModel();

        }
        return instance;
    }

    public String getmRxErrorDesc() {
        return mRxErrorDesc;
    }

    public void setmRxErrorDesc(String mRxErrorDesc) {
        this.mRxErrorDesc = mRxErrorDesc;
    }

    public String getmRxName() {
        return mRxName;
    }

    public void setmRxName(String mRxName) {
        this.mRxName = mRxName;
    }

    public String getmRxSSNO() {
        return mRxSSNO;
    }

    public void setmRxSSNO(String mRxSSNO) {
        this.mRxSSNO = mRxSSNO;
    }

    public int getmRxEmpId() {
        return mRxEmpId;
    }

    public void setmRxEmpId(int mRxEmpId) {
        this.mRxEmpId = mRxEmpId;
    }

    public String getmRxPhNo() {
        return mRxPhNo;
    }

    public void setmRxPhNo(String mRxPhNo) {
        this.mRxPhNo = mRxPhNo;
    }

    public String getmRxDesignation() {
        return mRxDesignation;
    }

    public void setmRxDesignation(String mRxDesignation) {
        this.mRxDesignation = mRxDesignation;
    }

    public String getmRxEducation() {
        return mRxEducation;
    }

    public void setmRxEducation(String mRxEducation) {
        this.mRxEducation = mRxEducation;
    }

    public String getmRxExperience() {
        return mRxExperience;
    }

    public void setmRxExperience(String mRxExperience) {
        this.mRxExperience = mRxExperience;
    }

    public String getmRxOtherInfo() {
        return mRxOtherInfo;
    }

    public void setmRxOtherInfo(String mRxOtherInfo) {
        this.mRxOtherInfo = mRxOtherInfo;
    }

    public String getmRxDateOfBirth() {
        return mRxDateOfBirth;
    }

    public void setmRxDateOfBirth(String mRxDateOfBirth) {
        this.mRxDateOfBirth = mRxDateOfBirth;
    }

    public String getmRxZipCode() {
        return mRxZipCode;
    }

    public void setmRxZipCode(String mRxZipCode) {
        this.mRxZipCode = mRxZipCode;
    }

    public String getmRxGender() {
        return mRxGender;
    }

    public void setmRxGender(String mRxGender) {
        this.mRxGender = mRxGender;
    }

    public String getmRxPhotoPath() {
        return mRxPhotoPath;
    }

    public void setmRxPhotoPath(String mRxPhotoPath) {
        this.mRxPhotoPath = mRxPhotoPath;
    }

    public String getmRxEmail() {
        return mRxEmail;
    }

    public void setmRxEmail(String mRxEmail) {
        this.mRxEmail = mRxEmail;
    }
}
