package com.sellanor.observers;

import com.sellanor.modelclasses.RxDetailListModel;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Collects the patient's Rx ids once the profile arrives, so scanned codes can be checked.
 */
public class MainRxProfileObserver implements Observer {
    /**
     * Stays null unless the reply code is "0" and holds a list.
     */
    public ArrayList<String> rxIds;

    @Override
    public void update(Observable observable, Object data) {
        ArrayList<RxDetailListModel.RxInfo> rxdetails = RxDetailListModel.getInstance().getRxdetails();
        if ("0".equals(data) && rxdetails != null) {
            rxIds = new ArrayList<>();
            for (RxDetailListModel.RxInfo rxInfo : rxdetails)
                rxIds.add(rxInfo.getmRxId());
        }
    }
}
