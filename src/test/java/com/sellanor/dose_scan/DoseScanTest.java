/*
 * Runs the dose-scan flow end to end under Robolectric against BackendStub. Each scan presses Take
 * Dose on a fresh login screen, opens DoseScanActivity with its camera and feeds the scanner a
 * rendered QR frame. Tests then follow the take, refuse and later paths, the note screens and the
 * inactivity timers. They check which screen is shown, what the backend recorded and when login
 * opens again. DoseRulesTest reuses the static helpers and the shared controller, which
 * openScanner sets on each call.
 */
package com.sellanor.dose_scan;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sellanor.TestSupport;
import com.sellanor.activities.LoginActivity;
import com.sellanor.dose_scan.activity.DoseScanActivity;
import com.sellanor.dose_scan.fragment.BackToLoginFragment;
import com.sellanor.dose_scan.fragment.DoseActionFragment;
import com.sellanor.dose_scan.fragment.DoseNoteFragment;
import com.sellanor.dose_scan.fragment.NoteTypeSelectionFragment;
import com.sellanor.dose_scan.fragment.SelectNoteFragment;
import com.sellanor.dose_scan.helper.MedScannerView;
import com.sellanor.mrx.R;
import com.sellanor.stub.BackendStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static com.sellanor.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Dose-scan jobs: scan, take, refuse, later, inactivity, flash. */
@RunWith(RobolectricTestRunner.class)
public class DoseScanTest {
    /**
     * A two-line pack code; the tests expect BackendStub to answer it with two doses, TR5001-1 and
     * TR5001-2, that can be taken now.
     */
    static final String PACK = "PK1001\nTR5001";
    /**
     * Preview width and height in pixels and the QR side length; a 145-pixel code fits inside the
     * 640x480 frame with room to centre it.
     */
    private static final int W = 640, H = 480, Q = 145;
    /**
     * Static so DoseRulesTest can pause, stop and destroy the activity opened by the latest scan.
     */
    static ActivityController<DoseScanActivity> controller;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.pharmacySetUp("dev-anna-1");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    static MedScannerView scannerView(DoseScanActivity a) {
        // The scanner view sits two levels down, as ScanCodeFragment inside
        // CustomScanCodeFragment's child fragment manager.
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("CustomScanCodeFragment");
        return (MedScannerView) f.getChildFragmentManager().findFragmentByTag("ScanCodeFragment").getView();
    }

    static Camera camera(DoseScanActivity a) {
        // mCamera is read by reflection; the tests treat null as the camera being closed.
        return ReflectionHelpers.getField(scannerView(a), "mCamera");
    }

    /** Take Dose on the login screen, then the scanner with its camera open and laid out. */
    static DoseScanActivity openScanner() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        View take = login.findViewById(R.id.btnTakeDose);
        // Take Dose is not visible right after setup, so the test waits for it before clicking.
        waitFor(() -> take.getVisibility() == View.VISIBLE);
        take.performClick();
        // The intent that login started is run through a controller so tests can drive the
        // activity's lifecycle later.
        controller = Robolectric.buildActivity(DoseScanActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        DoseScanActivity a = controller.get();
        // The viewfinder width is read by reflection; zero means layout has not run yet.
        waitFor(() -> camera(a) != null && ReflectionHelpers.<View>getField(scannerView(a), "mViewFinderView").getWidth() > 0);
        return a;
    }

    /** Shows the camera an empty frame, then one holding the QR code, as NV21 luminance bytes. */
    static DoseScanActivity scan(String code) throws Exception {
        DoseScanActivity a = openScanner();
        Camera camera = camera(a);
        Camera.Parameters p = camera.getParameters();
        p.setPreviewSize(W, H);
        camera.setParameters(p);
        // NV21 has a full-size luminance plane followed by half as many chroma bytes: 640*480*3/2
        // = 460800 bytes, of which the first 307200 are luminance.
        byte[] frame = new byte[W * H * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        // A copy is passed, so drawing the QR code into frame below cannot change what this call
        // received.
        scannerView(a).onPreviewFrame(frame.clone(), camera);
        BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, Q, Q);
        for (int y = 0; y < Q; y++)
            for (int x = 0; x < Q; x++)
                if (qr.get(x, y)) frame[(y + (H - Q) / 2) * W + x + (W - Q) / 2] = 0;
        shadowOf(camera).invokePreviewCallback(frame);
        return a;
    }

    static Fragment shown(DoseScanActivity a) {
        // Pending transactions are run first so a fragment that was just committed is found in the
        // container.
        a.getSupportFragmentManager().executePendingTransactions();
        return a.getSupportFragmentManager().findFragmentById(R.id.dashBoardFragment);
    }

    static View waitForScreen(DoseScanActivity a, Class<?> screen) {
        waitFor(() -> screen.isInstance(shown(a)) && shown(a).getView() != null);
        return shown(a).getView();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void waitForLogin(DoseScanActivity a) {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void scanShowsDosesOrWhyNotOrError() throws Exception {
        View doses = waitForScreen(scan(PACK), DoseActionFragment.class);
        // The summary gives the dose count and the due time as two-digit hours and minutes.
        assertTrue(text(doses, R.id.txtErrorDesc).matches("2 dose\\(s\\) due at \\d\\d:\\d\\d\\. You may take them now\\."));

        // A CRLF line ending is accepted; this pack cannot be taken now, so the back-to-login
        // screen appears.
        DoseScanActivity a = scan("PK1002\r\nTR5002");
        View notNow = waitForScreen(a, BackToLoginFragment.class);
        assertTrue(text(notNow, R.id.txtDesc).endsWith("cannot be taken now."));
        notNow.findViewById(R.id.btnBackToLogin).performClick();
        waitForLogin(a);

        a = scan("PK9999\nTR9999");
        assertEquals("No doses were found for this code.", TestSupport.alertMessage());
        click(DialogInterface.BUTTON_POSITIVE);
        waitForLogin(a);

        // A one-line code is rejected as invalid and the camera is released; after a pause, no
        // alert has appeared.
        a = scan("PK1001");
        assertEquals("Invalid QR code.", ShadowToast.getTextOfLatestToast());
        assertNull(camera(a));
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertFalse(alertShowing());
    }

    static View doseScreen(DoseScanActivity a) {
        return waitForScreen(a, DoseActionFragment.class);
    }

    static void takeAndConfirm(DoseScanActivity a) {
        doseScreen(a).findViewById(R.id.btnTake).performClick();
        assertEquals("Are you sure?", TestSupport.alertMessage());
        click(DialogInterface.BUTTON_POSITIVE);
    }

    static void assertDoses(String state, int notes, int messages) {
        // Checks both doses of the pack; the two counts are the notes and dose messages that
        // BackendStub recorded.
        assertEquals(state, BackendStub.doseState("TR5001-1"));
        assertEquals(state, BackendStub.doseState("TR5001-2"));
        assertEquals(notes, BackendStub.recorded("notes").size());
        assertEquals(messages, BackendStub.recorded("doseMessages").size());
    }

    @Test
    public void takeWithoutNoteThenTheTakenPackIsRefused() throws Exception {
        DoseScanActivity a = scan(PACK);
        takeAndConfirm(a);
        waitForScreen(a, SelectNoteFragment.class).findViewById(R.id.btnNo).performClick();
        waitForLogin(a);
        assertDoses("taken", 0, 0);

        a = scan(PACK);
        takeAndConfirm(a);
        // Taking the same pack a second time is refused, and the refusal text is shown on the
        // back-to-login screen.
        assertEquals("This dose has already been taken.", text(waitForScreen(a, BackToLoginFragment.class), R.id.txtDesc));
    }

    @Test
    public void takeWithNoteSendsSavesAndKeepsIt() throws Exception {
        DoseScanActivity a = scan(PACK);
        takeAndConfirm(a);
        waitForScreen(a, SelectNoteFragment.class).findViewById(R.id.btnYes).performClick();
        waitForScreen(a, NoteTypeSelectionFragment.class).findViewById(R.id.btnSideEffect).performClick();
        View note = waitForScreen(a, DoseNoteFragment.class);
        ((EditText) note.findViewById(R.id.edtDoseNote)).setText("Felt dizzy ");
        assertEquals("11/100", text(note, R.id.txtNoteCounter));
        note.findViewById(R.id.btnSubmitNote).performClick();
        waitForLogin(a);
        // Expects one note record for each of the two doses, one message, and the note kept on the
        // device as note_1 in NotePrefs.
        assertDoses("taken", 2, 1);
        Map<String, Object> message = BackendStub.recorded("doseMessages").get(0);
        assertEquals("PK1001 TR5001", message.get("strQrCode"));
        assertEquals("S", message.get("strNoteType"));
        assertEquals("Felt dizzy", message.get("strNote"));
        assertEquals("Felt dizzy", BackendStub.recorded("notes").get(1).get("note"));
        assertEquals("Felt dizzy", app.getSharedPreferences("NotePrefs", 0).getString("note_1", null));
    }

    @Test
    public void theNoteScreenShowsAllStoredNotes() throws Exception {
        // Stored notes note_1 to note_3 are shown on the note screen joined by newlines, in key
        // order.
        app.getSharedPreferences("NotePrefs", 0).edit().putString("note_1", "One").putString("note_2", "Two").putString("note_3", "Three").commit();
        DoseScanActivity a = scan(PACK);
        takeAndConfirm(a);
        waitForScreen(a, SelectNoteFragment.class).findViewById(R.id.btnYes).performClick();
        waitForScreen(a, NoteTypeSelectionFragment.class).findViewById(R.id.btnDoseChange).performClick();
        View note = waitForScreen(a, DoseNoteFragment.class);
        assertEquals("One\nTwo\nThree", text(note, R.id.txtNote1));
    }

    @Test
    public void refuseSavesTheReasonThenSendsItAsRMessage() throws Exception {
        DoseScanActivity a = scan(PACK);
        doseScreen(a).findViewById(R.id.btnRefuse).performClick();
        // Refuse opens a dialog with a note field. The trimmed reason is saved with status N on
        // both doses and sent once as an R message.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edtDoseNote)).setText(" Upset stomach ");
        click(DialogInterface.BUTTON_POSITIVE);
        waitForLogin(a);
        assertDoses("refused", 2, 1);
        assertEquals("N", BackendStub.recorded("notes").get(0).get("status"));
        assertEquals("Upset stomach", BackendStub.recorded("notes").get(0).get("note"));
        assertEquals("R", BackendStub.recorded("doseMessages").get(0).get("strNoteType"));
        assertEquals("Upset stomach", BackendStub.recorded("doseMessages").get(0).get("strNote"));
    }

    @Test
    public void laterSavesDosesAsNotTaken() throws Exception {
        DoseScanActivity a = scan(PACK);
        doseScreen(a).findViewById(R.id.btnDontTake).performClick();
        waitForLogin(a);
        // Later saves both doses as later and records no notes or messages.
        assertDoses("later", 0, 0);
    }

    static void idle(long seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    static void touch(DoseScanActivity a) {
        // A touch on the activity counts as user activity and restarts the inactivity wait.
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    static boolean alertShowing() {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    @Test
    public void inactivityAlertCountsDownToLogin() throws Exception {
        DoseScanActivity a = scan(PACK);
        doseScreen(a);
        // The warning alert appears at 540 seconds idle and counts down; after 30 one-second steps
        // it reads 30 seconds, and login opens at 601 seconds, not at 600.
        idle(539);
        assertFalse(alertShowing());
        idle(1);
        assertTrue(alertShowing());
        for (int i = 0; i < 30; i++)
            idle(1);
        assertTrue(TestSupport.alertMessage().contains(" 30 seconds"));
        idle(30);
        assertNull(shadowOf(a).peekNextStartedActivity());
        idle(1);
        waitForLogin(a);
        // Opening login also closes the warning alert.
        assertFalse(alertShowing());
    }

    @Test
    public void touchOrKeepMeActiveRestartTheWaitAndTheScreenClosesAfterTheStoredTimeout() throws Exception {
        DoseScanActivity a = scan(PACK);
        doseScreen(a);
        // A touch at 60 seconds moves the warning to 600 seconds. Its positive button dismisses
        // it, and login then opens 300 seconds later, at 900 seconds in total, which is 15
        // minutes.
        idle(60);
        touch(a);
        idle(539);
        assertFalse(alertShowing());
        idle(1);
        assertTrue(alertShowing());
        click(DialogInterface.BUTTON_POSITIVE);
        assertFalse(alertShowing());
        idle(299);
        assertNull(shadowOf(a).peekNextStartedActivity());
        idle(1);
        waitForLogin(a);
    }

    @Test
    public void theScannerComesBackFromTheBackStackAsItWas() throws Exception {
        // A pack that cannot be taken now leads to the back-to-login screen. Popping back must
        // bring back the same scanner fragment with one child back-stack entry, reopen the camera
        // and keep the flash button working.
        DoseScanActivity a = scan("PK1002\nTR5002");
        waitForScreen(a, BackToLoginFragment.class);
        Fragment parent = a.getSupportFragmentManager().findFragmentByTag("CustomScanCodeFragment");
        Fragment scanner = parent.getChildFragmentManager().findFragmentByTag("ScanCodeFragment");
        a.getSupportFragmentManager().popBackStackImmediate();
        ShadowLooper.idleMainLooper();
        assertEquals(scanner, parent.getChildFragmentManager().findFragmentByTag("ScanCodeFragment"));
        assertEquals(1, parent.getChildFragmentManager().getBackStackEntryCount());
        waitFor(() -> camera(a) != null);
        a.findViewById(R.id.btnFlash).performClick();
        assertEquals("torch", camera(a).getParameters().getFlashMode());
    }

    @Test
    public void flashTogglesTheTorch() {
        DoseScanActivity a = openScanner();
        View flash = a.findViewById(R.id.btnFlash);
        flash.performClick();
        assertEquals("torch", camera(a).getParameters().getFlashMode());
        flash.performClick();
        assertEquals("off", camera(a).getParameters().getFlashMode());
    }
}
