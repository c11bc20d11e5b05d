package com.sellanor.dose_scan.mapper;

import android.text.TextUtils;

import com.sellanor.global.Global;
import com.sellanor.utils.Utils;

import org.json.JSONException;

/**
 * This class is to prepare the save a note against a dose kind of SOAP request.
 */
public class DoseSaveNoteMapper {

    /**
     * tran_id, dose_status and notes are parallel arrays, and tran_id's length drives all three loops.
     * dose_status and notes must be at least that long or this throws; any extra entries are ignored.
     * An empty tran_id produces empty list elements.
     */
    public static String generateJSONObject(String qrCode, String[] tran_id, String[] dose_status, String[] notes) throws JSONException {
        // preparing the arrays of Transaction_Ids, Dose statuses and notes to be sent

        StringBuilder transIds = new StringBuilder();
        transIds.append("<lstTran_Ids>");
        for (int index = 0; index < tran_id.length; index++) {
            transIds.append("<string>");
            transIds.append(escapeXml(tran_id[index]));
            transIds.append("</string>");
        }
        transIds.append("</lstTran_Ids>");

        StringBuilder doseStatuses = new StringBuilder();
        doseStatuses.append("<lstDoseStatus>");
        for (int index = 0; index < tran_id.length; index++) {
            doseStatuses.append("<string>");
            doseStatuses.append(escapeXml(dose_status[index]));
            doseStatuses.append("</string>");
        }
        doseStatuses.append("</lstDoseStatus>");

        StringBuilder notesForMed = new StringBuilder();
        notesForMed.append("<lstNote>");
        for (int index = 0; index < tran_id.length; index++) {
            notesForMed.append("<string>");
            // A null note is appended as the text "null", not as an empty element.
            notesForMed.append(escapeXml(notes[index]));
            notesForMed.append("</string>");
        }
        notesForMed.append("</lstNote>");

        // The lists go in as arguments, not into the pattern, so a "%" in a note or id is kept as
        // text. String.format fills the QR code, the three lists and then the time zone.
        String xmlString = Global.SOAP_STARTING_STRING +
                    "<F_SaveNote " +
                    " xmlns=\"http://tempuri.org/\">" +
                    "<strQrCode>%s</strQrCode>" +
                    "%s%s%s" +
                    "<strTimeZone>%s</strTimeZone>" +
                    "</F_SaveNote >" +
                    Global.SOAP_ENDING_STRING;
        return String.format(xmlString, escapeXml(modifyQRCode(qrCode)), transIds, doseStatuses, notesForMed, Utils.getTimeZone());
    }

    private static String escapeXml(String value) {
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    /**
     * to convert the QR code.
     *
     * @param qrCode
     * @return formatted QR code
     */
    private static String modifyQRCode(String qrCode) {
        // Requires at least two lines, or this throws ArrayIndexOutOfBoundsException. Only lines
        // one and two are joined with a single space.
        String[] qrCodeSplitStrings = qrCode.split("\\r?\\n");
        //string at index 0 is PAC number and index 1 is transaction number
        return qrCodeSplitStrings[0].trim() + " " + qrCodeSplitStrings[1].trim();
    }
}
