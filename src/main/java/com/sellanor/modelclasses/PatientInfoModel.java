/*
 * Holds one patient's profile, contact details, identifiers and a change-password flag in a lazily
 * created shared instance. Every caller of getInstance sees the same object, so values set in one
 * place persist until overwritten or until setInstance swaps or clears the instance. Fields are
 * declared between their accessors; only the change-password flag has an initializer, so it is the
 * only string that starts non-null.
 */
package com.sellanor.modelclasses;

import java.io.Serializable;

/*************************************************************************************************
 * PatientInfoModel
 * <b> Used For </b>
 * To Set Patient details like
 * Name
 * Photo
 * Gender
 * Date of Birth
 * Address
 */
 public class PatientInfoModel implements Serializable {

      /**
       * Static and therefore outside each object's serialized form; null until getInstance or
       * setInstance assigns it.
       */
      private  static PatientInfoModel instance =null;
      private String mRxErrorDesc;
      /**
       * Starts as an empty string while every other string field starts null, so calling a method
       * on its getter's result raises no NullPointerException until a caller sets it to null.
       */
      private String ChangePasswordFlag="";

     /**
      * Replacing the instance replaces every profile value at once; null makes the next
      * getInstance build an object with all other strings null, the flag empty and both ints 0.
      */
     public static void setInstance(PatientInfoModel instance) {
         PatientInfoModel.instance = instance;
     }
     /**
      * Private, so the only instances come from getInstance or from deserialization.
      */
     private  PatientInfoModel()
     {
     }
     /**
      * Lazily creates the object on the first call; later calls return the stored object without
      * checking its contents.
      */
     public static PatientInfoModel getInstance()
     {
         if(instance==null)
         {
             instance = new PatientInfoModel();

         }
         return instance;
     }

     /******************************************************************************************************
      * mRxErrorDesc
      */
     public String getmRxErrorDesc() {
         return mRxErrorDesc;
     }

     public void setmRxErrorDesc(String mRxErrorDesc) {
         this.mRxErrorDesc = mRxErrorDesc;
     }

     /*******************************************************************************************************
      * RxPhotoName
      */

     private String RxPhotoName;

     /**
      * Holds a photo name, kept apart from RxPhotoPath; setting one leaves the other unchanged.
      */
     public String getRxPhotoName() {
         return RxPhotoName;
     }

     public void setRxPhotoName(String rxPhotoName) {
         RxPhotoName = rxPhotoName;
     }

     /*******************************************************************************************************
      * RxFirstName
      */
     private String RxFirstName;

     /**
      * First and last names are stored separately; no combined name is built here.
      */
     public String getRxFirstName() {
         return RxFirstName;
     }

     public void setRxFirstName(String rxFirstName) {
         RxFirstName = rxFirstName;
     }

     /*******************************************************************************************************
      * RxLastName
      */
     private String RxLastName;

     public String getRxLastName() {
         return RxLastName;
     }

     public void setRxLastName(String rxLastName) {
         RxLastName = rxLastName;
     }

     /*******************************************************************************************************
      * RxBdate
      */
     private String RxBdate;

     /**
      * The birth date is plain text with no format check, so any parsing happens in the caller.
      */
     public String getRxBdate() {
         return RxBdate;
     }

     public void setRxBdate(String rxBdate) {
         RxBdate = rxBdate;
     }

     /*******************************************************************************************************
      * RxGender
      */
     private String RxGender;

     public String getRxGender() {
         return RxGender;
     }

     public void setRxGender(String rxGender) {
         RxGender = rxGender;
     }

     /*******************************************************************************************************
      * RxAddress1
      */
     private String RxAddress1;

     /**
      * Address lines, city, state and zip are independent strings; none is validated or trimmed.
      */
     public String getRxAddress1() {
         return RxAddress1;
     }

     public void setRxAddress1(String rxAddress1) {
         RxAddress1 = rxAddress1;
     }

     /*******************************************************************************************************
      * RxAddress2
      */
     private String RxAddress2;

     public String getRxAddress2() {
         return RxAddress2;
     }

     public void setRxAddress2(String rxAddress2) {
         RxAddress2 = rxAddress2;
     }

     /*******************************************************************************************************
      * RxCity
      */
     private String RxCity;

     public String getRxCity() {
         return RxCity;
     }

     public void setRxCity(String rxCity) {
         RxCity = rxCity;
     }

     /*******************************************************************************************************
      * RxState
      */
     private String RxState;

     public String getRxState() {
         return RxState;
     }

     public void setRxState(String rxState) {
         RxState = rxState;
     }

     /*******************************************************************************************************
      * RxZip
      */
     private String RxZip;

     public String getRxZip() {
         return RxZip;
     }

     public void setRxZip(String rxZip) {
         RxZip = rxZip;
     }

     /*******************************************************************************************************
      * RxHomePhoneno
      */
     private String RxHomephone_no;

     /**
      * Home phone and mobile number are separate fields, and neither setter checks the digits.
      */
     public String getRxHomephone_no() {
         return RxHomephone_no;
     }

     public void setRxHomephone_no(String rxHomephone_no) {
         RxHomephone_no = rxHomephone_no;
     }

     /*******************************************************************************************************
      * RxEmail
      */
     private String RxEmail;

     public String getRxEmail() {
         return RxEmail;
     }

     public void setRxEmail(String rxEmail) {
         RxEmail = rxEmail;
     }

     /*******************************************************************************************************
      * RxUsername
      */
     private String RxUsername;

     /**
      * The username is stored as given; nothing here ties it to RxEmail or RxUserId.
      */
     public String getRxUsername() {
         return RxUsername;
     }

     public void setRxUsername(String rxUsername) {
         RxUsername = rxUsername;
     }

     /*******************************************************************************************************
      * RxLanguage
      */
     private String RxLanguage;

     public String getRxLanguage() {
         return RxLanguage;
     }

     public void setRxLanguage(String rxLanguage) {
         RxLanguage = rxLanguage;
     }

     /*******************************************************************************************************
      * Rxcommunication_method
      */
     private String Rxcommunication_method;

     /**
      * The communication method is free text; the class defines no allowed values.
      */
     public String getRxcommunication_method() {
         return Rxcommunication_method;
     }

     public void setRxcommunication_method(String rxcommunication_method) {
         Rxcommunication_method = rxcommunication_method;
     }

     /*******************************************************************************************************
      * RxPatientId
      */
     private String RxPatientId;

     /**
      * The patient id is a String while RxUserId is an int, so comparing the two needs a
      * conversion.
      */
     public String getRxPatientId() {
         return RxPatientId;
     }

     public void setRxPatientId(String rxPatientId) {
         RxPatientId = rxPatientId;
     }

     /*************************************************************************************************************
      * RxNewUDIDFlag
      */
     private int RxNewUDIDFlag;

     /**
      * An int that reads 0 until set; the class gives no meaning to other values.
      */
     public int getRxNewUDIDFlag() {
         return RxNewUDIDFlag;
     }

     public void setRxNewUDIDFlag(int rxNewUDIDFlag) {
         RxNewUDIDFlag = rxNewUDIDFlag;
     }

     /*************************************************************************************************************
      * RxUserId
      */

     private int RxUserId;

     /**
      * Defaults to 0 when unset, which a caller cannot tell apart from a real id of 0.
      */
     public int getRxUserId() {
         return RxUserId;
     }

     public void setRxUserId(int rxUserId) {
         RxUserId = rxUserId;
     }
     /*************************************************************************************************************
      * RxMobileNo
      */
     private String RxMobileNo;

     public String getRxMobileNo() {
         return RxMobileNo;
     }

     public void setRxMobileNo(String rxMobileNo) {
         RxMobileNo = rxMobileNo;
     }
     /*************************************************************************************************************
      * RxPhotoPath
      */
     private String RxPhotoPath ;

     /**
      * Path companion to RxPhotoName; returns null until set.
      */
     public String getRxPhotoPath() {
         return RxPhotoPath;
     }

     public void setRxPhotoPath(String rxPhotoPath) {
         RxPhotoPath = rxPhotoPath;
     }

     /**
      * Returns the empty string until set, and null only if a caller passed null to the setter.
      */
     public String getChangePasswordFlag() {
         return ChangePasswordFlag;
     }

     public void setChangePasswordFlag(String changePasswordFlag) {
         ChangePasswordFlag = changePasswordFlag;
     }
 }
