/*
 * Checks the rules beneath the dose-scan flow. It covers the SOAP body text the four request
 * mappers build and how the activity handles replies that are refused, empty or without braces. It
 * also checks that the inactivity timers and reply handlers stop acting once the dose screen or
 * the activity is gone. Some tests point DOSE_URL at a local HttpServer that returns a fixed body
 * for each operation; the rest run against BackendStub, using the flow helpers from DoseScanTest.
 */
package com.sellanor.dose_scan;

import android.Manifest;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.sellanor.TestSupport;
import com.sellanor.dose_scan.activity.DoseScanActivity;
import com.sellanor.dose_scan.fragment.CustomScanCodeFragment;
import com.sellanor.dose_scan.fragment.DoseActionFragment;
import com.sellanor.dose_scan.fragment.DoseNoteFragment;
import com.sellanor.dose_scan.fragment.NoteTypeSelectionFragment;
import com.sellanor.dose_scan.fragment.SelectNoteFragment;
import com.sellanor.dose_scan.mapper.DoseRequestMapper;
import com.sellanor.dose_scan.mapper.DoseSaveActionMapper;
import com.sellanor.dose_scan.mapper.DoseSaveNoteMapper;
import com.sellanor.dose_scan.mapper.DoseSendMessageMapper;
import com.sellanor.global.Global;
import com.sellanor.mrx.R;
import com.sellanor.stub.BackendStub;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import static com.sellanor.dose_scan.DoseScanTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules under the dose-scan jobs: the mappers, the reply branches, the timers. */
@RunWith(RobolectricTestRunner.class)
public class DoseRulesTest {
    @Before
    public void setUp() {
        // Each test starts from a finished setup with the camera permission granted, so the
        // scanner can open its camera.
        TestSupport.pharmacySetUp("dev-anna-1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void mappersJoinTheFirstTwoQrLinesEscapeAndKeepListsInOrder() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Marquesas has a fixed offset with no daylight saving. Its offset of -570 minutes splits
        // into -9 hours and -30 minutes, printed as UTC-0930 on any date. The default zone is
        // restored in finally.
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Marquesas"));
        try {
            // The QR text is trimmed, its first two lines are joined by a space whatever the line
            // ending, later lines are dropped, and XML characters are escaped: ' PK1
            // \r\nTR<2>\nextra' becomes 'PK1 TR&lt;2&gt;'.
            assertTrue(DoseRequestMapper.generateJSONObject(" PK1 \r\nTR<2>\nextra").contains(
                    "<F_EmarGetDoses  xmlns=\"http://tempuri.org/\"><strQrCode>PK1 TR&lt;2&gt;</strQrCode><strTimeZone>UTC-0930</strTimeZone>"));
            // A code with only one line yields null instead of a request body.
            assertNull(DoseRequestMapper.generateJSONObject("PK1"));
            String[] ids = {"T1", "T2"}, status = {"Y", "N"}, notes = {"a&b", ""};
            // The save and note requests share one layout: the three parallel arrays become string
            // lists in the order given, an empty note stays an empty element, and '&' becomes
            // '&amp;'.
            String lists = " xmlns=\"http://tempuri.org/\"><strQrCode>PK1 TR2</strQrCode><lstTran_Ids><string>T1</string><string>T2</string></lstTran_Ids>"
                    + "<lstDoseStatus><string>Y</string><string>N</string></lstDoseStatus><lstNote><string>a&amp;b</string><string></string></lstNote>"
                    + "<strTimeZone>UTC-0930</strTimeZone>";
            assertTrue(DoseSaveActionMapper.generateJSONObject("PK1\nTR2", ids, status, notes).contains("<F_EmarSaveDoses " + lists));
            assertTrue(DoseSaveNoteMapper.generateJSONObject("PK1\nTR2", ids, status, notes).contains("<F_SaveNote " + lists));
            assertTrue(DoseSendMessageMapper.generateJSONObject("PK1\r\nTR2", "R", "x & y").contains(
                    "<strQrCode>PK1 TR2</strQrCode><strTimeZone>UTC-0930</strTimeZone><strNoteType>R</strNoteType><strNote>x &amp; y</strNote>"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aPercentSignInANoteOrIdIsSentAsIs() throws Exception {
        String[] ids = {"T1%"}, status = {"Y"}, notes = {"50% better"};
        // Percent signs in ids and notes reach the body unchanged.
        assertTrue(DoseSaveNoteMapper.generateJSONObject("PK1\nTR2", ids, status, notes).contains(
                "<lstTran_Ids><string>T1%</string></lstTran_Ids><lstDoseStatus><string>Y</string></lstDoseStatus><lstNote><string>50% better</string></lstNote>"));
        assertTrue(DoseSaveActionMapper.generateJSONObject("PK1\nTR2", ids, status, new String[] {""}).contains("<lstTran_Ids><string>T1%</string></lstTran_Ids>"));
    }

    /**
     * Reply bodies keyed by the request's query string, such as op=F_EmarGetDoses; the map is
     * concurrent because the server answers on its own thread.
     */
    private static final Map<String, String> replies = new ConcurrentHashMap<>();

    /** Points DOSE_URL at a service that answers each op with the body set in replies, else with an empty body. */
    private static HttpServer cannedService() throws Exception {
        replies.clear();
        // Port 0 lets the system pick a free port, which is read back below to build DOSE_URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            byte[] body = replies.getOrDefault(x.getRequestURI().getQuery(), "").getBytes(StandardCharsets.UTF_8);
            // An empty body is sent with length -1, which HttpServer treats as a response with no
            // body.
            x.sendResponseHeaders(200, body.length > 0 ? body.length : -1);
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
        Global.DOSE_URL = "http://localhost:" + server.getAddress().getPort() + "/mrx/mRx.asmx";
        return server;
    }

    @Test
    public void scanRepliesWithNoDosesOrNoBracesAreReportedNotCrashed() throws Exception {
        HttpServer server = cannedService();
        try {
            // A success reply with an empty dose list is reported as an invalid code, and the
            // scanner stays shown.
            replies.put("op=F_EmarGetDoses", "{\"mRxErrorCode\":0,\"mRxErrorDesc\":\"Success\",\"emarDoseDetails\":[]}");
            DoseScanActivity a = scan(PACK);
            TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 1);
            assertEquals("Invalid QR code.", ShadowToast.getTextOfLatestToast());
            assertTrue(shown(a) instanceof CustomScanCodeFragment);

            // With no reply set, the body is empty, so Utils.jsonBody finds no braces and returns
            // an empty string; this also ends in the invalid-code toast and not a crash.
            replies.clear();
            scan(PACK);
            TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 2);
            assertEquals("Invalid QR code.", ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aNoteTheServerRefusedOrAnsweredWithoutBracesIsNeitherSavedNorKept() throws Exception {
        DoseScanActivity a = scan(PACK);
        takeAndConfirm(a);
        waitForScreen(a, SelectNoteFragment.class).findViewById(R.id.btnYes).performClick();
        waitForScreen(a, NoteTypeSelectionFragment.class).findViewById(R.id.btnGeneralNote).performClick();
        View note = waitForScreen(a, DoseNoteFragment.class);
        ((EditText) note.findViewById(R.id.edtDoseNote)).setText("Took it late");
        // The local service starts only once the note screen is reached, so the scan and take
        // steps above still went to BackendStub.
        HttpServer server = cannedService();
        try {
            // Only the send operation has a reply here, so after it succeeds any further call to
            // this service gets an empty body, and the test expects the error alert.
            replies.put("op=F_EmarSendMessage", "{\"mRxErrorCode\":-1,\"mRxErrorDesc\":\"Not sent.\"}");
            note.findViewById(R.id.btnSubmitNote).performClick();
            TestSupport.waitFor(() -> "Note could not be saved.".equals(ShadowToast.getTextOfLatestToast()));
            replies.clear();
            note.findViewById(R.id.btnSubmitNote).performClick();
            TestSupport.waitFor(() -> "An error occurred! Please try again after sometime.".equals(ShadowToast.getTextOfLatestToast()));
            // Neither the refused reply nor the empty one stored the note in NotePrefs, and the
            // note screen stays up so the user can submit again.
            assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("NotePrefs", 0).getString("note_1", null));
            assertTrue(shown(a) instanceof DoseNoteFragment);

            replies.put("op=F_EmarSendMessage", "{\"mRxErrorCode\":0,\"mRxErrorDesc\":\"Sent.\"}");
            note.findViewById(R.id.btnSubmitNote).performClick();
            assertEquals("An error occurred.", TestSupport.alertMessage());
        } finally {
            server.stop(0);
        }
        assertEquals(0, BackendStub.recorded("notes").size());
        assertNull(shadowOf(a).peekNextStartedActivity());
    }

    @Test
    public void refusedSaveShowsTheServersMessageAndAnUnreachableServerIsReported() throws Exception {
        DoseScanActivity a = scan(PACK);
        takeAndConfirm(a);
        waitForScreen(a, SelectNoteFragment.class);
        // The same pack is scanned again after it was taken; pressing Later then gets the server's
        // refusal as an alert, and the dose screen stays.
        a = scan(PACK);
        doseScreen(a).findViewById(R.id.btnDontTake).performClick();
        assertEquals("This dose has already been taken.", TestSupport.alertMessage());
        assertTrue(shown(a) instanceof DoseActionFragment);
        assertNull(shadowOf(a).peekNextStartedActivity());

        // Nothing listens on port 1 of localhost, so the connection fails and the scan reports a
        // server error.
        Global.DOSE_URL = "http://localhost:1/mrx/mRx.asmx";
        scan(PACK);
        TestSupport.waitFor(() -> "Server error. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aReplyThatComesAfterTheDoseScreenWasLeftMovesNoScreen() throws Exception {
        DoseScanActivity a = scan(PACK);
        takeAndConfirm(a);
        // The activity is destroyed while the take request is still running. Once the backend has
        // recorded the dose, the looper is idled so the late reply is handled, and it must start
        // no activity.
        controller.pause().stop().destroy();
        TestSupport.waitFor(() -> "taken".equals(BackendStub.doseState("TR5001-1")));
        Thread.sleep(500);
        idle(1);
        assertNull(shadowOf(a).peekNextStartedActivity());

        DoseScanActivity b = scan("PK2001\nTR6001");
        // The refusal reason is entered and confirmed, then the activity is destroyed before the
        // reply arrives. The request still completes, with a success toast and an R message
        // recorded, but no screen change.
        doseScreen(b).findViewById(R.id.btnRefuse).performClick();
        ((EditText) TestSupport.showingAlert().findViewById(R.id.edtDoseNote)).setText("Nausea");
        click(DialogInterface.BUTTON_POSITIVE);
        controller.pause().stop().destroy();
        TestSupport.waitFor(() -> "Details saved successfully.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("R", BackendStub.recorded("doseMessages").get(0).get("strNoteType"));
        assertNull(shadowOf(b).peekNextStartedActivity());
    }

    @Test
    public void timersStopWhenTheDoseScreenIsLeftOrTheActivityEnds() throws Exception {
        DoseScanActivity a = scan(PACK);
        takeAndConfirm(a);
        waitForScreen(a, SelectNoteFragment.class);
        // On the note-choice screen, no warning alert has appeared by 899 seconds after the touch,
        // and login opens at 900 seconds.
        touch(a);
        idle(899);
        assertFalse(alertShowing());
        assertNull(shadowOf(a).peekNextStartedActivity());
        idle(1);
        waitForLogin(a);

        a = scan("PK2001\nTR6001");
        doseScreen(a);
        // Destroying the activity on the dose screen stops both timers: 1800 seconds later no
        // alert is showing and nothing has started.
        controller.pause().stop().destroy();
        idle(1800);
        assertFalse(alertShowing());
        assertNull(shadowOf(a).peekNextStartedActivity());
    }
}
