/*
 * Joins a fixed server base URL and the path segment "action" into one endpoint string, which
 * getDoseNote returns on every call.
 */
package com.sellanor.global;

public class DosePackURL {
	private static final String PARENT_URL = "https://dosepack-server.example:8081/robotqrcode/";
	private static final String DOSE_NOTE = "action";
	public static String getDoseNote() {
		return PARENT_URL+DOSE_NOTE;
	}
}
