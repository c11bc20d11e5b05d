// Stands in for the app's servers: the token and client-information service (https://api.service.example:9443)
// and the pharmacy's SOAP service at the mrx_url it hands out, working on the data of stubs/seed.json.
package com.sellanor.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

@SuppressWarnings({"unchecked", "rawtypes"})
public class BackendStub {
    public static final int HTTPS_PORT = 9443, SOAP_PORT = 8089;
    /** The state lives in a system property so that every class loader's copy of this class shares it. */
    private static final String KEY = "stub.state";
    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private static final String[][] FIELDS = {{"strFirstName", "RxFirstName"}, {"strLastName", "RxLastName"},
            {"strGender", "RxGender"}, {"strAddress1", "RxAddress1"}, {"strAddress2", "RxAddress2"}, {"strCity", "RxCity"},
            {"strState", "RxState"}, {"strZip", "RxZip"}, {"strHomePhone", "RxHomephone_no"}, {"strMobileNo", "RxMobileNo"},
            {"strEmail", "RxEmail"}, {"strLanguage", "RxLanguage"}, {"strCommunication_method", "Rxcommunication_method"}};

    /** Starts both servers once per JVM; later calls do nothing. */
    public static synchronized void start() {
        if (System.getProperties().get(KEY) != null) return;
        Map<String, Object> state = seed();
        try {
            char[] pass = "changeit".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(dir() + "/stub-keystore.p12")) {
                keys.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", HTTPS_PORT), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", x -> serve(x, state, true));
            HttpServer soap = HttpServer.create(new InetSocketAddress("127.0.0.1", SOAP_PORT), 0);
            soap.createContext("/", x -> serve(x, state, false));
            // started from a daemon thread, so the servers' threads are daemons and do not keep the JVM alive
            Thread starter = new Thread(() -> { https.start(); soap.start(); });
            starter.setDaemon(true);
            starter.start();
            starter.join();
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
        System.getProperties().put(KEY, new Object[] {state});
    }

    /** Reloads the data from the seed (starting the servers first if needed). */
    public static synchronized void reset() {
        start();
        Map<String, Object> s = state();
        synchronized (s) {
            s.clear();
            s.putAll(seed());
        }
    }

    public static String soapUrl() {
        return "http://localhost:" + SOAP_PORT + "/mrx/mRx.asmx";
    }

    /** What was recorded: "refills", "messages", "notes" (dose notes) or "doseMessages"; one map of request fields each. */
    public static List<Map<String, Object>> recorded(String kind) {
        Map<String, Object> s = state();
        synchronized (s) {
            List<Map<String, Object>> copy = new ArrayList<>();
            for (Object o : list(s, kind)) copy.add(new LinkedHashMap<>((Map) o));
            return copy;
        }
    }

    /** A copy of the account with that user name (password, devices, flags, photo), or null. */
    public static Map<String, Object> patient(String userName) {
        Map<String, Object> s = state();
        synchronized (s) {
            Map p = find(list(s, "patients"), "RxUsername", userName);
            return p == null ? null : new LinkedHashMap<>(p);
        }
    }

    /** "pending", "taken", "refused" or "later"; null for an unknown transaction id. */
    public static String doseState(String tranId) {
        Map<String, Object> s = state();
        synchronized (s) {
            for (Object pack : map(s, "packs").values()) {
                Map dose = find(list((Map) pack, "doses"), "tranID", tranId);
                if (dose != null) return (String) dose.getOrDefault("state", "pending");
            }
            return null;
        }
    }

    private static Map<String, Object> state() {
        return (Map<String, Object>) ((Object[]) System.getProperties().get(KEY))[0];
    }

    private static String dir() {
        return System.getProperty("stub.dir", "stubs");
    }

    private static Map<String, Object> seed() {
        try (Reader in = new FileReader(dir() + "/seed.json", StandardCharsets.UTF_8)) {
            return GSON.fromJson(in, Map.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void serve(HttpExchange x, Map<String, Object> s, boolean api) throws IOException {
        String in = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), out = null;
        try {
            synchronized (s) {
                out = api ? api(x.getRequestURI().getPath(), x.getRequestHeaders().getFirst("Authorization"), in, s) : soap(in, s);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String fault = api ? "{\"error\":\"invalid_token\"}"
                : "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault>"
                + "<faultcode>soap:Client</faultcode><faultstring>Unknown or malformed request</faultstring></soap:Fault></soap:Body></soap:Envelope>";
        byte[] body = (out == null ? fault : out).getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", api ? "application/json" : "text/xml; charset=utf-8");
        x.sendResponseHeaders(out != null ? 200 : api ? 401 : 500, body.length);
        x.getResponseBody().write(body);
        x.close();
    }

    /** The token and client-information service; null means unauthorised. */
    private static String api(String path, String auth, String body, Map<String, Object> s) {
        Map<String, Object> req = GSON.fromJson(body, Map.class);
        List tokens = list(s, "tokens");
        if (path.equals("/oauth/token")) {
            Object secret = map(s, "clients").get(req.get("client_id"));
            if (secret == null || !secret.equals(req.get("client_secret")) || !"client_credentials".equals(req.get("grant_type")))
                return "{\"error\":\"invalid_client\"}";
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            // The reply gives the token an expiry of 3600 seconds, as OAuth client-credentials
            // replies do, but this stub never checks that expiry: a token it has handed out is
            // accepted until reset replaces the data.
            return GSON.toJson(Map.of("access_token", token, "token_type", "Bearer", "expires_in", 3600));
        }
        if (!path.equals("/api/client/information") || auth == null || !auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7)))
            return null;
        // the body's one value is the pharmacy id
        String id = req == null || req.isEmpty() ? "" : String.valueOf(req.values().iterator().next());
        Object name = map(s, "pharmacies").get(id);
        if (name == null) return "{\"code\":-1}";
        return GSON.toJson(Map.of("code", 1, "data", Map.of("client_detail", Map.of("client_id", id, "name", name), "mrx_url", soapUrl())));
    }

    /** Reads the SOAP body's first element (the operation) and its children, as an ASMX service does. */
    private static String soap(String xml, Map<String, Object> s) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newDefaultInstance();
        f.setNamespaceAware(true);
        Element body = (Element) f.newDocumentBuilder().parse(new InputSource(new StringReader(xml)))
                .getElementsByTagNameNS("*", "Body").item(0);
        Element op = element(body.getFirstChild());
        Map<String, Object> p = new LinkedHashMap<>();
        for (Element c = element(op.getFirstChild()); c != null; c = element(c.getNextSibling())) {
            Element item = element(c.getFirstChild());
            if (item == null) {
                p.put(c.getLocalName(), c.getTextContent());
                continue;
            }
            List<String> items = new ArrayList<>();
            for (; item != null; item = element(item.getNextSibling())) items.add(item.getTextContent());
            p.put(c.getLocalName(), items);
        }
        String name = op.getLocalName();
        Map<String, Object> reply = call(name, p, s);
        return reply == null ? null : "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body><"
                + name + "Response xmlns=\"http://tempuri.org/\"><" + name + "Result>"
                // Gson escapes < > & inside strings as \\u003c etc., so the JSON is valid XML text as it stands
                + GSON.toJson(reply) + "</" + name + "Result></" + name + "Response></soap:Body></soap:Envelope>";
    }

    private static Element element(Node n) {
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE) n = n.getNextSibling();
        return (Element) n;
    }

    private static Map<String, Object> call(String op, Map<String, Object> p, Map<String, Object> s) {
        List patients = list(s, "patients");
        Map pat, r;
        switch (op) {
            case "F_GetFrontEndParameters":
                r = reply(0, "");
                r.put("mRxTakeDoseFlag", s.get("takeDoseFlag"));
                r.put("mRxTimeOutInMinutes", s.get("timeOutInMinutes"));
                return r;
            case "F_Version":
                r = reply(0, "");
                r.put("mRxVersionNo", s.get("version"));
                return r;
            case "LoginAfterSecurity":
            case "F_Login":
                pat = login(s, str(p, "strUserName"), str(p, "strPassword"));
                if (pat == null) return reply(-1, "Invalid user name or password.");
                r = profile(pat);
                r.put("RxNewUDIDFlag", list(pat, "devices").contains(str(p, "strUDID")) ? 0 : 1);
                return r;
            case "F_Profile":
                pat = find(patients, "RxPatientId", str(p, "strPatientId"));
                return pat == null ? reply(-1, "Patient not found.") : profile(pat);
            case "F_PatientProfile":
                pat = login(s, str(p, "strUserName"), str(p, "strPassword"));
                if (pat == null) return reply(-1, "Invalid user name or password.");
                r = reply(0, "Success");
                List rxs = new ArrayList();
                for (Object o : list(pat, "rx")) rxs.add(rx(s, (Map) o));
                r.put("rxdetails", rxs);
                return r;
            case "RegisterAfterSecurity":
            case "F_Register":
                String user = str(p, "strUserName");
                if (user.isEmpty() || str(p, "strPassword").isEmpty()) return reply(-1, "User name and password are required.");
                if (find(patients, "RxUsername", user) != null)
                    return reply(-1, "The user name " + user + " is already taken. Please choose another.");
                pat = new LinkedHashMap();
                pat.put("RxPatientId", "P" + (1001 + patients.size()));
                pat.put("RxUserId", patients.size() + 1);
                pat.put("RxUsername", user);
                pat.put("password", decode(str(p, "strPassword")));
                pat.put("devices", new ArrayList());
                pat.put("ChangePasswordFlag", "N");
                pat.put("RxBdate", date(str(p, "strBirthDate")));
                pat.put("RxMobileNo", "");
                pat.put("RxPhotoName", "");
                pat.put("RxPhotoPath", "");
                pat.put("rx", new ArrayList());
                copyFields(p, pat);
                addDevice(pat, str(p, "strUDID"));
                patients.add(pat);
                return reply(0, "Your account has been created.");
            case "AddNewDeviceAfterSecurity":
            case "F_AddNewDevice":
                pat = find(patients, "RxUsername", str(p, "strUserName"));
                if (pat == null || !str(pat, "RxPatientId").equalsIgnoreCase(str(p, "strPatientId"))) return reply(-1, "Patient not found.");
                addDevice(pat, str(p, "strUDID"));
                return reply(0, "Your device has been registered.");
            case "ForgotAfterSecurity":
            case "F_Forgot_Change_Password":
                pat = find(patients, "RxUsername", str(p, "strUserName"));
                if (pat == null || !date(str(p, "strdob")).equals(date(str(pat, "RxBdate"))) || !str(p, "strzip").equals(str(pat, "RxZip"))
                        || !digits(str(p, "strphno")).equals(digits(str(pat, "RxHomephone_no"))))
                    return reply(-1, "The details you entered do not match our records.");
                return newPassword(pat, str(p, "strNewPassword"));
            case "F_ChangePassword_security":
                pat = find(patients, "RxUsername", str(p, "strUserName"));
                String old = str(p, "strOldPassword");
                // a first-time change (flag Y) comes without the old password
                if (pat == null || !(old.isEmpty() && "Y".equalsIgnoreCase(str(pat, "ChangePasswordFlag")) || passwordMatches(pat, old)))
                    return reply(-1, "The current password is incorrect.");
                return newPassword(pat, str(p, "strNewPassword"));
            case "F_UpdateInfo":
                pat = login(s, str(p, "strUsername"), str(p, "strPassword"));
                if (pat == null) return reply(-1, "Invalid user name or password.");
                copyFields(p, pat);
                return reply(0, "Your profile has been updated.");
            case "F_SavePatientImage":
                pat = find(patients, "RxPatientId", str(p, "strPatientId"));
                if (pat == null) return reply(-1, "Patient not found.");
                pat.put("RxPhotoPath", str(p, "strImage64Encoded").replaceAll("\\s", ""));
                pat.put("RxPhotoName", pat.get("RxPatientId") + ".jpg");
                return reply(0, "Your picture has been saved.");
            case "F_DrugInfo":
                pat = login(s, str(p, "strUserName"), str(p, "strPassword"));
                Map rx = pat == null ? null : find(list(pat, "rx"), "mRxId", str(p, "RxId"));
                if (rx == null) return reply(-1, "This Rx is not on your profile.");
                r = reply(0, "Success");
                r.putAll((Map) map(s, "drugs").get(rx.get("drug")));
                return r;
            case "F_RefillRequest":
                pat = login(s, str(p, "strUserName"), str(p, "strPassword"));
                if (pat == null) return reply(-1, "Invalid user name or password.");
                StringBuilder status = new StringBuilder("D".equals(str(p, "strDelivery_Type"))
                        ? "Refill request received for delivery to " + str(p, "strAddress1") + "." : "Refill request received for pick up.");
                for (String id : str(p, "strRx_Id").split(",")) {
                    Map one = find(list(pat, "rx"), "mRxId", id.trim());
                    if (one == null) return reply(-1, "Rx " + id.trim() + " is not on your profile.");
                    status.append(" Rx ").append(id.trim()).append(Integer.parseInt(str(one, "mRxRemRefill")) > 0
                            ? ": refill requested." : ": no refills left, we will contact your prescriber.");
                }
                p.remove("strPassword");
                p.put("status", status.toString());
                list(s, "refills").add(p);
                r = reply(0, "Success");
                r.put("Rx_Id", str(p, "strRx_Id"));
                r.put("Rx_Status", status.toString());
                return r;
            case "F_Message":
                list(s, "messages").add(p);
                return reply(0, "Your message has been sent.");
            case "F_OtherDetails":
                List details = new ArrayList();
                for (Object o : list(s, "otherDetails"))
                    if (str((Map) o, "RxOtherType").equalsIgnoreCase(str(p, "chrOtherType"))) details.add(o);
                if (details.isEmpty()) return reply(-1, "No details found.");
                r = reply(0, "Success");
                r.put("otherdetails", details);
                return r;
            case "F_Employees":
                List staff = new ArrayList();
                for (Object o : list(s, "staff"))
                    staff.add(Map.of("mRxEmpId", str((Map) o, "mRxEmpId"), "mRxName", str((Map) o, "mRxName"), "mRxDesignation", str((Map) o, "mRxDesignation")));
                r = reply(0, "Success");
                r.put("aempdetails", staff);
                return r;
            case "F_EmployeeProfile":
                Map emp = find(list(s, "staff"), "mRxEmpId", str(p, "intEmpId"));
                if (emp == null) return reply(-1, "Employee not found.");
                r = reply(0, "Success");
                r.put("empProfile", List.of(emp));
                return r;
            case "F_EmarGetDoses":
                return doses(s, str(p, "strQrCode"));
            case "F_EmarSaveDoses":
            case "F_SaveNote":
                return saveDoses(s, op, p);
            case "F_EmarSendMessage":
                if (map(s, "packs").get(str(p, "strQrCode")) == null) return reply(-1, "No doses were found for this code.");
                list(s, "doseMessages").add(p);
                return reply(0, "Your message has been sent.");
            default:
                return null;
        }
    }

    /** The pack's doses; one may be taken from an hour before it is due. */
    private static Map<String, Object> doses(Map<String, Object> s, String code) {
        Map pack = (Map) map(s, "packs").get(code);
        if (pack == null) return reply(-1, "No doses were found for this code.");
        LocalDateTime now = LocalDateTime.now();
        List out = new ArrayList();
        for (Object o : list(pack, "doses")) {
            Map dose = (Map) o, d = new LinkedHashMap();
            long in = ((Number) dose.get("dueInMinutes")).longValue();
            LocalDateTime due = now.plusMinutes(in);
            String time = due.format(DateTimeFormatter.ofPattern("HH:mm"));
            for (String k : new String[] {"tranID", "rxID", "drug", "qty"}) d.put(k, dose.get(k));
            d.put("doseDate", due.toLocalDate().toString());
            d.put("doseTime", time);
            d.put("isValid", in <= 60 ? "Y" : "N");
            d.put("mRxErrorCode", "0");
            d.put("mRxErrorDesc", in <= 60 ? list(pack, "doses").size() + " dose(s) due at " + time + ". You may take them now."
                    : "This dose is due at " + time + " on " + due.toLocalDate() + " and cannot be taken now.");
            out.add(d);
        }
        Map r = reply(0, "Success");
        r.put("emarDoseDetails", out);
        return r;
    }

    /** Saves each dose's status (Y taken, N refused with a note or left for later); a taken dose stays taken. */
    private static Map<String, Object> saveDoses(Map<String, Object> s, String op, Map<String, Object> p) {
        Map pack = (Map) map(s, "packs").get(str(p, "strQrCode"));
        if (pack == null) return reply(-1, "No doses were found for this code.");
        List<String> ids = list(p, "lstTran_Ids"), status = list(p, "lstDoseStatus"), notes = list(p, "lstNote");
        List<Map> doses = new ArrayList<>();
        for (int i = 0; i < ids.size(); i++) {
            Map dose = find(list(pack, "doses"), "tranID", ids.get(i));
            if (dose == null) return reply(-1, "Unknown dose " + ids.get(i) + ".");
            // a note may still be added to a taken dose (F_SaveNote with Y)
            if ("taken".equals(dose.get("state")) && !(op.equals("F_SaveNote") && "Y".equals(status.get(i))))
                return reply(-1, "This dose has already been taken.");
            doses.add(dose);
        }
        for (int i = 0; i < doses.size(); i++) {
            String note = i < notes.size() && !"null".equals(notes.get(i)) ? notes.get(i) : "";
            doses.get(i).put("state", "Y".equals(status.get(i)) ? "taken" : note.isEmpty() ? "later" : "refused");
            if (!note.isEmpty())
                list(s, "notes").add(new LinkedHashMap<>(Map.of("strQrCode", str(p, "strQrCode"), "tranID", ids.get(i),
                        "status", status.get(i), "note", note, "strTimeZone", str(p, "strTimeZone"))));
        }
        return reply(0, "Your doses have been saved.");
    }

    private static Map<String, Object> reply(int code, String desc) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("mRxErrorCode", code);
        r.put("mRxErrorDesc", desc);
        return r;
    }

    /** What the app may see of an account. */
    private static Map<String, Object> profile(Map pat) {
        Map<String, Object> r = reply(0, "Success");
        r.putAll(pat);
        r.keySet().removeAll(List.of("password", "devices", "rx"));
        // no photo is sent as null: the dashboard shows its no-image picture only for null
        r.remove("RxPhotoPath", "");
        r.put("RxNewUDIDFlag", 0);
        return r;
    }

    private static Map rx(Map<String, Object> s, Map rx) {
        Map r = new LinkedHashMap(rx), drug = (Map) map(s, "drugs").get(rx.get("drug"));
        r.remove("drug");
        for (String k : new String[] {"mRxDrugName", "mRxDrugStrength", "mRxDrugFormDescription"}) r.put(k, drug.get(k));
        return r;
    }

    private static Map login(Map<String, Object> s, String user, String password) {
        Map pat = find(list(s, "patients"), "RxUsername", user);
        return pat != null && passwordMatches(pat, password) ? pat : null;
    }

    /** Passwords come URL-encoded (Global.getPassword) from most callers and raw from a few. */
    private static boolean passwordMatches(Map pat, String password) {
        return !password.isEmpty() && (password.equals(pat.get("password")) || decode(password).equals(pat.get("password")));
    }

    private static Map<String, Object> newPassword(Map pat, String password) {
        if (password.isEmpty()) return reply(-1, "Please enter a new password.");
        pat.put("password", decode(password));
        pat.put("ChangePasswordFlag", "N");
        return reply(0, "Your password has been changed.");
    }

    private static void copyFields(Map<String, Object> p, Map pat) {
        for (String[] f : FIELDS)
            if (p.containsKey(f[0])) pat.put(f[1], f[1].endsWith("no") || f[1].endsWith("No") ? phone(str(p, f[0])) : str(p, f[0]));
    }

    private static void addDevice(Map pat, String udid) {
        if (!udid.isEmpty() && !list(pat, "devices").contains(udid)) list(pat, "devices").add(udid);
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** yyyy-MM-dd from yyyy-MM-dd or M/d/yyyy; anything else as it came. */
    private static String date(String d) {
        try {
            return d.contains("/") ? LocalDate.parse(d, DateTimeFormatter.ofPattern("M/d/uuuu")).toString() : LocalDate.parse(d).toString();
        } catch (Exception e) {
            return d;
        }
    }

    private static String digits(String s) {
        return s.replaceAll("\\D", "");
    }

    /** Ten digits are kept as 123-456-7890, as the app shows them. */
    private static String phone(String s) {
        String d = digits(s);
        return d.length() == 10 ? d.substring(0, 3) + "-" + d.substring(3, 6) + "-" + d.substring(6) : s;
    }

    /** A text value; absent or the "null" the app's String.format writes for null counts as empty. */
    private static String str(Map m, String k) {
        Object v = m.get(k);
        return v == null || "null".equals(v) ? "" : v.toString();
    }

    private static Map find(List items, String key, String value) {
        for (Object o : items) if (str((Map) o, key).equalsIgnoreCase(value)) return (Map) o;
        return null;
    }

    private static List list(Map m, String k) {
        Object v = m.get(k);
        return v instanceof List ? (List) v : new ArrayList();
    }

    private static Map map(Map m, String k) {
        return (Map) m.get(k);
    }
}
