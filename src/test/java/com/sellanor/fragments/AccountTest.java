/*
 * Robolectric tests drive LoginActivity and MainActivity through every account flow and check
 * screens, alerts, started intents and the records held by BackendStub. The helpers build an
 * activity into the shared screen field, type into views by id, click and settle, and read or
 * press the alert that follows. Each sign-in goes through signIn, which builds a fresh
 * LoginActivity and returns the next started intent, or null when login stays put. dashboardName
 * then builds MainActivity from that intent, so later lookups address the dashboard. Several tests
 * point Global.STORE_URL at unreachable addresses, and some rerun pharmacySetUp with another
 * device id.
 */
package com.sellanor.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.sellanor.TestSupport;
import com.sellanor.activities.LoginActivity;
import com.sellanor.activities.MainActivity;
import com.sellanor.global.Global;
import com.sellanor.mrx.R;
import com.sellanor.stub.BackendStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.ServerSocket;
import java.util.List;

import static com.sellanor.TestSupport.settle;
import static com.sellanor.TestSupport.showingAlert;
import static com.sellanor.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs "log in", "enter as guest", "register", "forgot password", "first-time password", "register a device", "change password", "log out". */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The activity built most recently by login or main. Every view helper looks ids up in it, so
     * after main(...) the helpers address the dashboard and no longer the login screen.
     */
    private Activity screen;

    @Before
    public void setUp() {
        // The device id matters: with "dev-anna-1" anna's sign-in carries registerDeviceKey false,
        // while "dev-anna-2" in newDeviceIsRegisteredThenGoesStraightIn makes it true.
        TestSupport.pharmacySetUp("dev-anna-1");
        // The client version that server versions are compared against. "1.3" and "1.10" block
        // login and "1.1" lets it through, so the comparison is numeric per part: as plain strings
        // "1.10" would sort below "1.2".
        Global.setmRxVersion("1.2");
    }

    private void login(Intent intent) {
        // setup() takes the activity through create, start and resume before get() returns it.
        screen = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        settle();
    }

    private MainActivity main(Intent intent) {
        screen = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle();
        return (MainActivity) screen;
    }

    /**
     * Sets text directly without key events. Text watchers still fire, which the password-strength
     * checks in registrationRules rely on.
     */
    private void type(int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        settle();
    }

    /**
     * Waits until an alert is showing. A null expected skips the message check, so callers can
     * accept whatever text appears.
     */
    private AlertDialog alertDialog(String expected) {
        waitFor(() -> showingAlert() != null);
        AlertDialog d = showingAlert();
        if (expected != null) assertEquals(expected, ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        return d;
    }

    /**
     * Dismisses the dialog before returning its message text; the message view can still be read
     * after dismissal.
     */
    private String alert() {
        AlertDialog d = alertDialog(null);
        d.dismiss();
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private void press(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /**
     * The month is zero-based: picking (1985, 2, 7) is stored by the backend as "1985-03-07". The
     * picker is found as the latest dialog, so the click must open it.
     */
    private void pickDate(int id, int year, int month, int day) {
        click(id);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        press(picker);
    }

    /**
     * Returns null when no activity was started, for example on a validation or server error. In
     * that case screen is still the LoginActivity that showed the alert.
     */
    private Intent signIn(String user, String password) {
        login(null);
        type(R.id.edtTxtUsrName, user);
        type(R.id.edtTxtPwd, password);
        click(R.id.btnLogin);
        // getNextStartedActivity removes the intent it returns, so a second call will not return
        // the same intent again.
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * Checks that the intent targets MainActivity, then builds it, which replaces screen, and
     * reads the name shown.
     */
    private String dashboardName(Intent intent) {
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return ((TextView) main(intent).findViewById(R.id.txtName)).getText().toString();
    }

    private Fragment fragmentIn(int container) {
        return ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(container);
    }

    @Test
    public void rightPasswordOpensDashboard() {
        Intent intent = signIn("anna", "Anna@1234");
        // The default is true, so a missing extra fails the assertion rather than passing it.
        assertFalse(intent.getBooleanExtra(MainActivity.registerDeviceKey, true));
        assertEquals("Anna Reyes", dashboardName(intent));
        assertEquals("New York, NY", ((TextView) screen.findViewById(R.id.txtDesignation)).getText().toString());
        // neither the profile nor the prescriptions reach the device log
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("Elm Street") || l.msg.contains("Metformin")));
    }

    @Test
    public void loginBranches() throws Exception {
        // An empty password starts nothing and shows the local empty_uname_pwd alert, without any
        // server message.
        assertNull(signIn("anna", ""));
        assertEquals(screen.getString(R.string.empty_uname_pwd), alert());
        assertNull(signIn("anna", "Anna@9999"));
        assertEquals("Invalid user name or password.", alert());
        // screen is still the LoginActivity from the failed sign-in, with "anna" already typed, so
        // only the password is retyped.
        type(R.id.edtTxtPwd, "Anna@1234");
        // Nothing listens on port 1 of localhost, so the connection is refused and
        // connection_error is shown.
        Global.STORE_URL = "http://localhost:1/mRx.asmx";
        click(R.id.btnLogin);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(screen.getString(R.string.connection_error), alert());
        // a server that takes the request and never answers: the read times out
        try (ServerSocket silent = new ServerSocket(0)) {
            // Port 0 picks a free port. The OS completes the TCP handshake from the listen backlog
            // even though accept is never called, so only the read waits. Closing the socket in
            // try-with-resources ends it after the check.
            Global.STORE_URL = "http://localhost:" + silent.getLocalPort() + "/mRx.asmx";
            click(R.id.btnLogin);
            assertEquals(screen.getString(R.string.connection_error), alert());
        }
    }

    @Test
    public void serverVersionDecidesLogin() {
        login(null);
        assertEquals("1.2", Global.getmRxVersion());
        LoginMainScreenFragment fragment = (LoginMainScreenFragment) fragmentIn(R.id.loginMainLayout);
        // Feeds a server version straight into the fragment's observer, as the version fetch
        // would.
        fragment.versionInfoObserver.update(null, "1.3");
        type(R.id.edtTxtUsrName, "anna");
        type(R.id.edtTxtPwd, "Anna@1234");
        click(R.id.btnLogin);
        assertEquals(screen.getString(R.string.download_new_app_version), alert());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // "1.10" is newer than "1.2" part by part, so login is refused again.
        fragment.versionInfoObserver.update(null, "1.10");
        click(R.id.btnLogin);
        assertEquals(screen.getString(R.string.download_new_app_version), alert());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // "1.1" is older than the client's "1.2", so login proceeds to the dashboard.
        fragment.versionInfoObserver.update(null, "1.1");
        click(R.id.btnLogin);
        assertEquals("Anna Reyes", dashboardName(shadowOf(fragment.getActivity()).getNextStartedActivity()));

        // no server version: the fetch failed
        Global.STORE_URL = "http://localhost:1/mRx.asmx";
        // With STORE_URL unreachable, the version fetch fails as the screen opens, and
        // error_in_connection shows at once. The same alert then blocks the login click.
        login(null);
        assertEquals(screen.getString(R.string.error_in_connection), alert());
        type(R.id.edtTxtUsrName, "anna");
        type(R.id.edtTxtPwd, "Anna@1234");
        click(R.id.btnLogin);
        assertEquals(screen.getString(R.string.error_in_connection), alert());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void frontEndParametersParsing() {
        login(null);
        View takeDose = screen.findViewById(R.id.btnTakeDose);
        assertEquals(View.VISIBLE, takeDose.getVisibility());
        // Before any parameters arrive, the close delay is 15 minutes: 900000 ms.
        assertEquals(15 * 60 * 1000, Global.CLOSE_SCREEN_AFTER_MILLIS);
        LoginMainScreenFragment fragment = (LoginMainScreenFragment) fragmentIn(R.id.loginMainLayout);
        // Fields are trimmed and the second is minutes: " N ,5" gives flag "N" and 5 × 60 × 1000 =
        // 300000 ms. The flag is also saved in shared preferences.
        fragment.getFrontEndParameteresObserver.update(null, " N ,5");
        assertEquals("N", Global.TAKE_DOSE_FLAG);
        assertEquals(5 * 60 * 1000, Global.CLOSE_SCREEN_AFTER_MILLIS);
        assertEquals("N", screen.getSharedPreferences(Global.SHARED_PREF_KEY, 0).getString(Global.TAKE_DOSE_FLAG_KEY, null));
        // None of these three inputs changes the values set above, as the two assertions after
        // them check.
        fragment.getFrontEndParameteresObserver.update(null, "Y, 7");
        fragment.getFrontEndParameteresObserver.update(null, "Y");
        fragment.getFrontEndParameteresObserver.update(null, null);
        assertEquals("N", Global.TAKE_DOSE_FLAG);
        assertEquals(5 * 60 * 1000, Global.CLOSE_SCREEN_AFTER_MILLIS);
    }

    @Test
    public void guestEntersDashboard() {
        login(null);
        click(R.id.btnGuest);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // The default is false, so only an explicit guest extra passes.
        assertTrue(intent.getBooleanExtra(MainActivity.guestAccount, false));
        assertEquals("Guest", dashboardName(intent));
        assertFalse(screen.findViewById(R.id.relRefill).isEnabled());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.btnProfile).getVisibility());
    }

    /**
     * Only the credentials vary. The other fields always hold Dora Lind's details, with birth date
     * 7 March 1985 (zero-based month 2).
     */
    private void fillRegistration(String user, String password, String confirm) {
        type(R.id.edtTxtFirstName, "Dora");
        type(R.id.edtTxtLastName, "Lind");
        pickDate(R.id.edtTxtDOB, 1985, 2, 7);
        type(R.id.edtTxtZip, "10002");
        type(R.id.edtTxtPhoneNo, "6465550123");
        type(R.id.edtTxtEmail, "Dora.Lind+rx@mail.example-2.com");
        type(R.id.edtTxtUserName, user);
        type(R.id.edtTxtPassword, password);
        type(R.id.edtTxtConfirmPassword, confirm);
        click(R.id.btnRegister);
    }

    @Test
    public void registrationCreatesAccountAndLogsIn() {
        login(null);
        click(R.id.btnRegister);
        fillRegistration("dora", "Dora@2025", "Dora@2025");
        assertEquals(screen.getString(R.string.register_success), alert());
        assertEquals("Dora Lind", dashboardName(shadowOf(screen).getNextStartedActivity()));
        assertEquals("1985-03-07", BackendStub.patient("dora").get("RxBdate"));
        // The new account's device list holds only the device id given to pharmacySetUp in setUp.
        assertEquals(List.of("dev-anna-1"), BackendStub.patient("dora").get("devices"));
    }

    @Test
    public void leavingRegistrationWhileItRuns() {
        login(null);
        click(R.id.btnRegister);
        // The empty confirmation fails validation. Its alert is dismissed, then the confirmation
        // is filled in before the real submit.
        fillRegistration("dora", "Dora@2025", "");
        alert();
        type(R.id.edtTxtConfirmPassword, "Dora@2025");
        // performClick without settle: the back press follows while registration is still running.
        // The backend record is still created, and the login main fragment returns.
        screen.findViewById(R.id.btnRegister).performClick();
        screen.onBackPressed();
        settle();
        assertTrue(fragmentIn(R.id.loginMainLayout) instanceof LoginMainScreenFragment);
        assertEquals("Dora", BackendStub.patient("dora").get("RxFirstName"));
    }

    @Test
    public void registrationRules() {
        login(null);
        click(R.id.btnRegister);
        // The first click opens the registration form; this second one submits it empty.
        click(R.id.btnRegister);
        // One line per empty field, in this order, each from the string resource named
        // "<field>_validation" and each ending in '\n'. The phone number has no line.
        String[] fields = {"first_name", "last_name", "dob", "zip", "email", "username", "password", "confirmpassword"};
        StringBuilder expected = new StringBuilder();
        for (String f : fields) {
            expected.append(screen.getString(screen.getResources().getIdentifier(f + "_validation", "string", screen.getPackageName()))).append('\n');
        }
        assertEquals(expected.toString(), alert());
        // "dora2025" has lowercase letters and digits and is 8 characters long. Only the uppercase
        // and special-character rules fail, and the confirmation differs, giving exactly three
        // lines in that order.
        fillRegistration("dora", "dora2025", "dora2025x");
        assertEquals(screen.getString(R.string.alert_uppercase_validation) + "\n" + screen.getString(R.string.alert_special_validation) + "\n"
                + screen.getString(R.string.alert_newconfirm_same_validation) + "\n", alert());
        // 5 characters gives too_short; "Abcdefg1!", at 9 characters with all classes, gives
        // strong.
        type(R.id.edtTxtPassword, "Abc1!");
        assertEquals(screen.getString(R.string.too_short), ((TextView) screen.findViewById(R.id.tvPasswordStrength)).getText().toString());
        type(R.id.edtTxtPassword, "Abcdefg1!");
        assertEquals(screen.getString(R.string.strong), ((TextView) screen.findViewById(R.id.tvPasswordStrength)).getText().toString());
        // "Ab1!" meets every class rule, so only the 8–20 length line appears. The change-password
        // form allows up to 25.
        type(R.id.edtTxtPassword, "Ab1!");
        type(R.id.edtTxtConfirmPassword, "Ab1!");
        click(R.id.btnRegister);
        assertEquals("Password length must be at least 8 characters and maximum 20 characters.\n", alert());
        fillRegistration("anna", "Dora@2025", "Dora@2025");
        assertEquals("The user name anna is already taken. Please choose another.", alert());
        // None of the rejected attempts, including the taken-name one, created the dora record.
        assertNull(BackendStub.patient("dora"));
    }

    /**
     * Types the same text into the new and confirm fields, so the mismatch rule never fires here.
     */
    private void setPassword(String newPassword) {
        type(R.id.edtTxtNewPassword, newPassword);
        type(R.id.edtConfirmPassword, newPassword);
        click(R.id.btnSubmit);
    }

    /**
     * Requires the password_updated message, then presses the positive button to continue.
     */
    private void acceptPasswordUpdated() {
        press(alertDialog(screen.getString(R.string.password_updated)));
    }

    @Test
    public void forgotPasswordThenNewPasswordLogsIn() {
        login(null);
        click(R.id.btnForgotPwd);
        type(R.id.edtTxtUsrName, "anna");
        pickDate(R.id.edtTxtBirthDate, 1980, 4, 14);
        type(R.id.edtTxtZip, "10001");
        // This phone number does not match anna's record; the one that matches ends in 147.
        type(R.id.edtTxtPhNo, "2125550148");
        setPassword("Anna@5678");
        assertEquals("The details you entered do not match our records.", alert());
        type(R.id.edtTxtPhNo, "2125550147");
        click(R.id.btnSubmit);
        acceptPasswordUpdated();
        assertTrue(fragmentIn(R.id.loginMainLayout) instanceof LoginMainScreenFragment);
        // The old password no longer works. The alert() below dismisses the failure message.
        assertNull(signIn("anna", "Anna@1234"));
        alert();
        assertEquals("Anna Reyes", dashboardName(signIn("anna", "Anna@5678")));
    }

    @Test
    public void firstTimePasswordChangeThenLogsIn() {
        // ben's first sign-in starts no activity. It opens ForgotChangePasswordFragment with the
        // first-time note instead.
        TestSupport.pharmacySetUp("dev-ben-1");
        assertNull(signIn("ben", "Ben@12345"));
        assertTrue(fragmentIn(R.id.loginMainLayout) instanceof ForgotChangePasswordFragment);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txtNoteFirstTime).getVisibility());
        setPassword("Ben@67890");
        acceptPasswordUpdated();
        assertEquals("Ben Okafor", dashboardName(signIn("ben", "Ben@67890")));
    }

    @Test
    public void firstTimePasswordChangeOnAnOldServer() {
        TestSupport.pharmacySetUp("dev-ben-1");
        assertNull(signIn("ben", "Ben@12345"));
        // The stored version is lowered to "1.1" before the change. The new password must still
        // reach ben's backend record.
        Global.setmRxVersion("1.1");
        setPassword("Ben@67890");
        acceptPasswordUpdated();
        assertEquals("Ben@67890", BackendStub.patient("ben").get("password"));
    }

    @Test
    public void newDeviceIsRegisteredThenGoesStraightIn() {
        // "dev-anna-2" is not in anna's device list, so the login intent asks MainActivity to
        // register it first.
        TestSupport.pharmacySetUp("dev-anna-2");
        Intent intent = signIn("anna", "Anna@1234");
        assertTrue(intent.getBooleanExtra(MainActivity.registerDeviceKey, false));
        main(intent);
        assertTrue(fragmentIn(R.id.content_frame) instanceof RegisterDeviceFragment);
        pickDate(R.id.edtTxtDob, 1980, 4, 14);
        // anna's zip is 10001, so 10002 is rejected with incorrect_info before the correct value
        // succeeds.
        type(R.id.edtTxtZipId, "10002");
        type(R.id.edtTxtPhoneNo, "2125550147");
        click(R.id.btnRegister);
        assertEquals(screen.getString(R.string.incorrect_info), alert());
        type(R.id.edtTxtZipId, "10001");
        click(R.id.btnRegister);
        assertEquals(screen.getString(R.string.device_registered), alert());
        assertTrue(fragmentIn(R.id.content_frame) instanceof DashboardFragment);
        assertTrue(((List<?>) BackendStub.patient("anna").get("devices")).contains("dev-anna-2"));
        // Now that the device is stored, a fresh sign-in no longer asks for registration.
        assertFalse(signIn("anna", "Anna@1234").getBooleanExtra(MainActivity.registerDeviceKey, true));
    }

    private void openSettings() {
        main(signIn("anna", "Anna@1234"));
        shadowOf(screen).clickMenuItem(R.id.settings);
        settle();
    }

    @Test
    public void changePasswordFromSettings() {
        openSettings();
        click(R.id.txtChangePassword);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // EXTRA_TYPE 2 selects the change-password form, and the login screen is rebuilt from this
        // very intent.
        assertEquals(2, intent.getIntExtra(LoginActivity.EXTRA_TYPE, 0));
        login(intent);
        type(R.id.edtTxtOldPassword, "Anna@0000");
        setPassword("Anna@4321");
        assertEquals("The current password is incorrect.", alert());
        type(R.id.edtTxtOldPassword, "Anna@1234");
        click(R.id.btnSubmit);
        acceptPasswordUpdated();
        // Accepting the update finishes the change-password activity.
        assertTrue(screen.isFinishing());
        assertEquals("Anna Reyes", dashboardName(signIn("anna", "Anna@4321")));
    }

    @Test
    public void changePasswordRules() {
        signIn("anna", "Anna@1234");
        // The intent returned by the sign-in above is discarded. The change-password form is built
        // directly with EXTRA_TYPE 2.
        login(new Intent().putExtra(LoginActivity.EXTRA_TYPE, 2));
        // An empty submit shows no alert. Each of the three fields gets an inline error instead.
        click(R.id.btnSubmit);
        assertNull(showingAlert());
        for (int id : new int[]{R.id.edtTxtOldPassword, R.id.edtTxtNewPassword, R.id.edtConfirmPassword}) {
            assertTrue(((TextView) screen.findViewById(id)).getError() != null);
        }
        type(R.id.edtTxtOldPassword, "Anna@1234");
        setPassword("Anna@1234");
        assertEquals(screen.getString(R.string.alert_current_new_password) + "\n", alert());
        // "abc" fails length (8–25), uppercase, digit and special, and the lines follow that
        // order. It has lowercase letters, so there is no lowercase line.
        setPassword("abc");
        assertEquals("Password length must be at least 8 characters and maximum 25 characters.\n" + screen.getString(R.string.alert_uppercase_validation)
                + "\n" + screen.getString(R.string.alert_numeric_validation) + "\n" + screen.getString(R.string.alert_special_validation) + "\n", alert());
        // No rejected attempt changed anna's stored password.
        assertEquals("Anna@1234", BackendStub.patient("anna").get("password"));
    }

    @Test
    public void logOutFromSettings() {
        openSettings();
        click(R.id.btnLogOut);
        press(alertDialog(screen.getString(R.string.confirm_log_out)));
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // Checked with equals, so the intent carries exactly these two flags and no others.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
    }
}
