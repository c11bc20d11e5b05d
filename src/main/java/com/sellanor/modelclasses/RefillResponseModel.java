/*
 * Holds the result of a refill request, an error code and description plus an id and a status
 * string, in a lazily created shared instance returned by getInstance.
 */
package com.sellanor.modelclasses;

import java.io.Serializable;

/*************************************************************************************************
 * RefillResponseModel
 * <b> Used For </b>
 * To Set refill resposnse data in model
 */
public class RefillResponseModel implements Serializable{

    private  static RefillResponseModel instance =null;

    /**
     * An int, so an unset code reads 0; a caller cannot tell an unset code from an explicit 0.
     */
    private int mRxErrorCode;
    private String mRxErrorDesc;
    private String Rx_Id;
    private String Rx_Status;

    /**
     * Null clears the shared result so the next getInstance starts with empty fields.
     */
    public static void setInstance(RefillResponseModel instance) {
        RefillResponseModel.instance = instance;
    }
    private  RefillResponseModel()
    {

    }
    /**
     * Creates the object on the first call, then returns the same one.
     */
    public static RefillResponseModel getInstance() {
        if(instance==null)
        {
            instance = new RefillResponseModel();

        }
        return instance;
    }

    public int getmRxErrorCode() {
        return mRxErrorCode;
    }

    public void setmRxErrorCode(int mRxErrorCode) {
        this.mRxErrorCode = mRxErrorCode;
    }

    public String getmRxErrorDesc() {
        return mRxErrorDesc;
    }

    public void setmRxErrorDesc(String mRxErrorDesc) {
        this.mRxErrorDesc = mRxErrorDesc;
    }

    public String getRx_Id() {
        return Rx_Id;
    }

    public void setRx_Id(String rx_Id) {
        this.Rx_Id = rx_Id;
    }

    public String getRx_Status() {
        return Rx_Status;
    }

    public void setRx_Status(String rx_Status) {
        this.Rx_Status = rx_Status;
    }
}
