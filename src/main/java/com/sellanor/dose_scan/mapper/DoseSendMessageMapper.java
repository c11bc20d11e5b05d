package com.sellanor.dose_scan.mapper;

import android.text.TextUtils;

import com.sellanor.global.Global;
import com.sellanor.utils.Utils;

import org.json.JSONException;

/**
 * This class is to prepare the Dose Notes kind of SOAP request.
 */
public class DoseSendMessageMapper {

    /**
     * The placeholders are filled in the order QR code, time zone, note type, note. Any null
     * argument is written as "null".
     */
    public static String generateJSONObject(String qrCode, String noteType, String note) throws JSONException {
        // preparing the SOAP request to be sent
        String noteXML = Global.SOAP_STARTING_STRING +
                "<F_EmarSendMessage " +
                " xmlns=\"http://tempuri.org/\">" +
                "<strQrCode>%s</strQrCode>" +
                "<strTimeZone>%s</strTimeZone>" +
                "<strNoteType>%s</strNoteType>" +
                "<strNote>%s</strNote>" +
                "</F_EmarSendMessage >" +
                Global.SOAP_ENDING_STRING;

        return String.format(noteXML,
                escapeXml(modifyQRCode(qrCode)),
                Utils.getTimeZone(),
                escapeXml(noteType),
                escapeXml(note));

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
        // Requires at least two lines, or this throws ArrayIndexOutOfBoundsException; null throws
        // NullPointerException. Lines after the second are ignored.
        String[] qrCodeSplitStrings = qrCode.split("\\r?\\n");
        //string at index 0 is PAC number and index 1 is transaction number
        return qrCodeSplitStrings[0].trim() + " " + qrCodeSplitStrings[1].trim();
    }

}
