package com.sellanor.dose_scan.mapper;

import android.text.TextUtils;

import com.sellanor.global.Global;

import org.json.JSONException;

/**
 * This class is to prepare the Dose Notes kind of SOAP request.
 */
public class DoseNoteMapper {

    private static final String KEY_DEVICE_TIMEZONE = "timezone";
    private static final String KEY_NOTE_TYPE = "note_type";
    private static final String KEY_ACTION = "action";
    private static final String KEY_NOTE_CONTENT = "note_content";
    private static final String KEY_QR_CODE = "qr_code";


    /**
     * At least four params are required, in the order given below; fewer throws
     * ArrayIndexOutOfBoundsException. The QR code is reduced to its first two lines before it is
     * escaped.
     */
    public static String generateJSONObject(String... params) throws JSONException {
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
                escapeXml(modifyQRCode(params[0])),
                escapeXml(params[1]),
                escapeXml(params[2]),
                escapeXml(params[3])); //param 0 is Qr code, param 1 is time zone, param 2 is Note Type and param 3 is the Note

    }

    /**
     * A null value passes through unchanged, and String.format then writes it into the XML as the
     * text "null".
     */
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
        // The QR code must contain at least two lines, or this throws
        // ArrayIndexOutOfBoundsException; a null code throws NullPointerException. Lines after the
        // second are dropped. For example, "A12\nT34\nX" becomes "A12 T34".
        String[] qrCodeSplitStrings = qrCode.split("\\r?\\n");
        //string at index 0 is PAC number and index 1 is transaction number
        return qrCodeSplitStrings[0].trim() + " " + qrCodeSplitStrings[1].trim();
    }

}
