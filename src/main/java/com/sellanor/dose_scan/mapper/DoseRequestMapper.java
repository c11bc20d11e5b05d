package com.sellanor.dose_scan.mapper;

import android.text.TextUtils;
import android.util.Log;

import com.sellanor.global.Global;
import com.sellanor.utils.Utils;

import org.json.JSONException;

/**
 * This class is to prepare the SOAP request.
 */
public class DoseRequestMapper {

    /**
     * Returns null when the QR code has fewer than two lines. modifyQRCode runs twice, once as the
     * check and once for the value.
     */
    public static String generateJSONObject(String qrCode) throws JSONException {
        // preparing the SOAP request to be sent

        if (modifyQRCode(qrCode) != null) {
            String xmlString = Global.SOAP_STARTING_STRING +
                    "<F_EmarGetDoses " +
                    " xmlns=\"http://tempuri.org/\">" +
                    "<strQrCode>%s</strQrCode>" +
                    "<strTimeZone>%s</strTimeZone>" +
                    "</F_EmarGetDoses >" +
                    Global.SOAP_ENDING_STRING;
            return String.format(xmlString, TextUtils.htmlEncode(modifyQRCode(qrCode)), Utils.getTimeZone());

        } else
            return null;
    }

    /**
     * to convert the QR code.
     *
     * @param qrCode
     * @return formatted QR code
     */
    private static String modifyQRCode(String qrCode) {
        // Only the too-few-lines case is caught, and it yields null. A null qrCode still throws
        // NullPointerException.
        String[] qrCodeSplitStrings = null;
        try {
            qrCodeSplitStrings = qrCode.split("\\r?\\n");
            //string at index 0 is PAC number and index 1 is transaction number
            return qrCodeSplitStrings[0].trim() + " " + qrCodeSplitStrings[1].trim();
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.e("Error", "Error in the format of QR Code.");
            e.printStackTrace();
        }
        return null;
    }

}
