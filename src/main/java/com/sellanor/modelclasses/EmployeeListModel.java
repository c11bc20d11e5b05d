/*
 * Shares one list of provider summaries and an error description through a lazily created single
 * instance; each entry is an EmployeeListDetails holding a name, id and designation as strings.
 */
package com.sellanor.modelclasses;

import java.io.Serializable;
import java.util.ArrayList;

/*************************************************************************************************
 * EmployeeListModel
 * <b> Used For </b>
 * To set all provider detail list in model
 */
public class EmployeeListModel implements Serializable{

    private static EmployeeListModel instance =null;
    private String mRxErrorDesc;
    /**
     * Starts null rather than empty, so callers must check for null before iterating when nothing
     * has been set.
     */
    ArrayList<EmployeeListDetails> aempdetails = null;

    public static void setInstance(EmployeeListModel instance) {
        EmployeeListModel.instance = instance;
    }
    private  EmployeeListModel()
    {

    }
    public static EmployeeListModel getInstance()
    {
        if(instance==null)
        {
            instance = new EmployeeListModel();

        }
        return instance;
    }

    public ArrayList<EmployeeListDetails> getAempdetails() {
        return aempdetails;
    }

    /**
     * Stores the given list reference, not a copy, so later changes to that list show through the
     * shared instance.
     */
    public void setAempdetails(ArrayList<EmployeeListDetails> aempdetails) {
        this.aempdetails = aempdetails;
    }
    public String getmRxErrorDesc() {
        return mRxErrorDesc;
    }

    public void setmRxErrorDesc(String mRxErrorDesc) {
        this.mRxErrorDesc = mRxErrorDesc;
    }

    /**
     * Static nested, so entries can be built without the outer object, whose constructor is
     * private.
     */
    public static class EmployeeListDetails implements Serializable {

        private String mRxName;
        /**
         * Kept as a String here, unlike the int id in EmployeeInfoModel.
         */
        private String mRxEmpId;
        private String mRxDesignation;

        public String getmRxName() {
            return mRxName;
        }

        public void setmRxName(String mRxName) {
            this.mRxName = mRxName;
        }

        public String getmRxEmpId() {
            return mRxEmpId;
        }

        public void setmRxEmpId(String mRxEmpId) {
            this.mRxEmpId = mRxEmpId;
        }

        public String getmRxDesignation() {
            return mRxDesignation;
        }

        public void setmRxDesignation(String mRxDesignation) {
            this.mRxDesignation = mRxDesignation;
        }
    }
}
