package com.sellanor.modelclasses;

/*************************************************************************************************
 * ResponceModel
 * <b> Used For </b>
 * To set error code and error description in model
 */

public class ResponceModel {
    /**
     * Package-private fields; unlike the other models, this class is not Serializable.
     */
    String mRxErrorDesc;
    String mRxErrorCode;

    public String getmRxErrorDesc() {
        return mRxErrorDesc;
    }
    public void setmRxErrorDesc(String mRxErrorDesc) {
        this.mRxErrorDesc = mRxErrorDesc;
    }
    public String getmRxErrorCode() {
        return mRxErrorCode;
    }
    public void setmRxErrorCode(String mRxErrorCode) {
        this.mRxErrorCode = mRxErrorCode;
    }

    /**
     * Unset fields print as "null"; for code "5" and description "Done" the result is "--> 5
     * --Done".
     */
    @Override
    public String toString()
    {

        return "--> "+mRxErrorCode+" --"+mRxErrorDesc;
    }
}
