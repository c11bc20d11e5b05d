/*
 * Shares one list of detail records and an error description through a lazily created single
 * instance reached by getInstance. Each OtherDetailsInfo record carries five strings, and
 * setInstance can replace or clear the shared object, after which getInstance builds an empty one.
 */
package com.sellanor.modelclasses;

import java.io.Serializable;
import java.util.ArrayList;

/**
 *
 * Used to hold the other details list and its error description
 */
public class OtherDetailsListModel implements Serializable{

    private static OtherDetailsListModel instance =null;
    private String mRxErrorDesc;
    /**
     * Null until setOtherdetails runs; the getter returns it as is, so an unset list reads null,
     * not empty.
     */
    private ArrayList<OtherDetailsInfo> otherdetails;

    public static void setInstance(OtherDetailsListModel instance) {
        OtherDetailsListModel.instance = instance;
    }

    private  OtherDetailsListModel()
    {
    }
    /**
     * Returns the same reference on every call once the object exists.
     */
    public static OtherDetailsListModel getInstance()
    {
        if(instance==null)
        {
            instance = new OtherDetailsListModel();

        }
        return instance;
    }

    public String getmRxErrorDesc() {
        return mRxErrorDesc;
    }

    public void setmRxErrorDesc(String mRxErrorDesc) {
        this.mRxErrorDesc = mRxErrorDesc;
    }

    public ArrayList<OtherDetailsInfo> getOtherDetails (){
        return otherdetails;
    }

    /**
     * Keeps the caller's list reference, so edits made to that list afterwards change what
     * getOtherDetails returns.
     */
    public void setOtherdetails(ArrayList<OtherDetailsInfo> otherdetails) {
        this.otherdetails = otherdetails;
    }

    /**
     * Static nested, so records can be created independently of the private outer constructor;
     * every field is null until set.
     */
    public static class OtherDetailsInfo implements Serializable {

        private String RxTranId;
        private String RxSrId;
        private String RxOtherType;
        private String RxHeaderDesc;
        private String RxDetailDesc;

        public String getRxTranId() {
            return RxTranId;
        }

        public void setRxTranId(String rxTranId) {
            RxTranId = rxTranId;
        }

        public String getRxSrId() {
            return RxSrId;
        }

        public void setRxSrId(String rxSrId) {
            RxSrId = rxSrId;
        }

        public String getRxOtherType() {
            return RxOtherType;
        }

        public void setRxOtherType(String rxOtherType) {
            RxOtherType = rxOtherType;
        }

        public String getRxHeaderDesc() {
            return RxHeaderDesc;
        }

        public void setRxHeaderDesc(String rxHeaderDesc) {
            RxHeaderDesc = rxHeaderDesc;
        }

        public String getRxDetailDesc() {
            return RxDetailDesc;
        }

        public void setRxDetailDesc(String rxDetailDesc) {
            RxDetailDesc = rxDetailDesc;
        }
    }
}
