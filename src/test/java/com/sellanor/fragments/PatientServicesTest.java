/*
 * Robolectric tests of the patient service screens. Each test logs in through PatientTest.logIn,
 * opens a dashboard tile or menu item and waits for the expected fragment with on(). It then
 * checks view text, the alert that ends a step, the requests BackendStub recorded, or the rows
 * written to the calendar. Before each test, permissions are granted on the application and
 * DeviceCalendar is registered under the calendar authority, so the reminder screen's inserts
 * reach it and the content resolver's shadow logs them in insert order for calendar() to read
 * back. The pick helper confirms the date dialog and, only when a time dialog follows, the time
 * dialog as well.
 */
package com.sellanor.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.sellanor.global.Global;
import com.sellanor.mrx.R;
import com.sellanor.stub.BackendStub;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static com.sellanor.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs "send a message", "set a reminder", "services", "staff" and "FAQ"; phone formatting, the reminder's rules. */
public class PatientServicesTest extends PatientTest {

    /**
     * Gets the row through row(), which populates the ListView first, so i counts laid-out
     * children from the top; the view found by textId must be a TextView.
     */
    private String rowText(int i, int textId) {
        return ((TextView) row(android.R.id.list, i).findViewById(textId)).getText().toString();
    }

    /**
     * Runs the two refusals in order (empty phone, then bad email) and then a send that goes
     * through; each refusal is read and closed through alert().
     */
    @Test
    public void messageNeedsPhoneAndValidEmailThenIsSent() {
        logIn("anna", "Anna@1234", "dev-anna-1");
        click(R.id.relMessages);
        on(MyMessagesFragment.class);
        // Expects the email field to be filled and the email box ticked as soon as the screen
        // opens for this account.
        assertEquals("anna.reyes@example.com", text(R.id.edtTxtEmail));
        assertTrue(((CheckBox) main.findViewById(R.id.chkEmail)).isChecked());
        // The phone is cleared first so the empty-phone check fires even if the screen filled one
        // in; the button with id btnLogOut is the one that submits the message here.
        type(R.id.edtTxtPhoneNo, "");
        click(R.id.btnLogOut);
        assertEquals(main.getString(R.string.emptyPhoneNo), alert());
        type(R.id.edtTxtPhoneNo, "2125550147");
        // With a valid phone, this email yields invalidEmail, so the phone check passed and the
        // email check ran after it.
        type(R.id.edtTxtEmail, "anna@example");
        click(R.id.btnLogOut);
        assertEquals(main.getString(R.string.invalidEmail), alert());
        // Neither refused attempt reached the backend, because BackendStub records a message only
        // when the F_Message operation is called.
        assertTrue(BackendStub.recorded("messages").isEmpty());

        // Mixed case, a hyphen and a digit in the domain are all accepted.
        type(R.id.edtTxtEmail, "Anna.Reyes@mail.example-1.com");
        type(R.id.edtTxtNote, "Please call me about Rx 5001.");
        click(R.id.btnLogOut);
        assertEquals(main.getString(R.string.msg_sent), alert());
        // recorded() returns copies of the request fields, so reading them leaves the stub's state
        // untouched.
        Map<String, Object> sent = BackendStub.recorded("messages").get(0);
        assertEquals("anna", sent.get("strUserName"));
        assertEquals("P1001", sent.get("strPatientId"));
        // With the email box ticked, the communication method is sent as E.
        assertEquals("E", sent.get("strCommunication_method"));
        assertEquals("Anna.Reyes@mail.example-1.com", sent.get("strEmail"));
        assertEquals("Please call me about Rx 5001.", sent.get("strNote"));
        // Joining the three fields checks in one assertion that all of them were emptied after the
        // send.
        assertEquals("", text(R.id.edtTxtNote) + text(R.id.edtTxtPhoneNo) + text(R.id.edtTxtEmail));
        assertFalse(((CheckBox) main.findViewById(R.id.chkEmail)).isChecked());
    }

    /**
     * A guest (null user) reaches the same messages screen; formatting is checked while typing, on
     * setText and on delete.
     */
    @Test
    public void phoneNumbersAreFormattedAsTyped() {
        logIn(null, null, "dev-guest");
        click(R.id.relMessages);
        on(MyMessagesFragment.class);
        EditText phone = (EditText) main.findViewById(R.id.edtTxtPhoneNo);
        // Appends one character at a time so the formatter runs after each keystroke, as it would
        // during typing.
        for (char c : "21255501479".toCharArray()) {
            phone.append(String.valueOf(c));
        }
        // Eleven digits typed give 212-555-0147: dashes go after the third and sixth digits, and
        // the eleventh digit, 9, is dropped.
        assertEquals("212-555-0147", phone.getText().toString());
        // Punctuation, spaces and letters are removed, and the ten remaining digits are regrouped.
        phone.setText("(917) 555.0110 ext");
        assertEquals("917-555-0110", phone.getText().toString());
        phone.setText("917-5");
        // delete(4, 5) removes the 5 of 917-5, leaving 917-; the formatter then drops the trailing
        // dash, so only 917 remains.
        phone.getText().delete(4, 5);
        assertEquals("917", phone.getText().toString());
    }

    /** A calendar provider that checks permissions as a device's does: reads need READ_CALENDAR, writes WRITE_CALENDAR. */
    public static class DeviceCalendar extends ContentProvider {
        /**
         * Last row id handed out by insert; it starts at 0, so the first insert gets 1 and the
         * second gets 2, per provider instance.
         */
        private long lastId;

        /**
         * Throws SecurityException naming the missing permission when neither the caller nor this
         * process holds it.
         */
        private void need(String permission) {
            if (getContext().checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("Permission Denial: requires " + permission);
            }
        }

        @Override
        public boolean onCreate() {
            // There is nothing to set up; true marks the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // READ_CALENDAR is not among the permissions the @Before method grants, so under this
            // setup every query throws; with it granted, an empty cursor with the requested
            // columns comes back.
            need(Manifest.permission.READ_CALENDAR);
            return new MatrixCursor(projection);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            need(Manifest.permission.WRITE_CALENDAR);
            // The values are not kept, so a later query never sees the event; the returned URI is
            // the given one with the next id appended, so /1 for the first insert.
            return ContentUris.withAppendedId(uri, ++lastId);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Delete and update change nothing and report zero rows.
         */
        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** The permissions the app requests on PermissionsActivity, and the device's calendar. */
    @Before
    public void grantRequestedPermissionsAndOpenCalendar() {
        // Granted on the application before logIn builds any activity, so both DeviceCalendar and
        // the app see these permissions from the first screen on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_CALENDAR);
        // Registering for CalendarContract.AUTHORITY makes both the Events and the Reminders URIs
        // resolve to this provider.
        Robolectric.setupContentProvider(DeviceCalendar.class, CalendarContract.AUTHORITY);
    }

    private List<InsertStatement> calendar() {
        // Inserts through this resolver are logged in call order, so an event and its reminder
        // appear as two consecutive entries.
        return shadowOf(main.getContentResolver()).getInsertStatements();
    }

    /** Picks the reminder's date in the date dialog; then its time if the date is taken. */
    private void pick(Calendar when) {
        // Opens the date dialog from the date/time text and treats the newest dialog as that date
        // dialog.
        click(R.id.txtRemindDtTm);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, the same base DatePickerDialog uses, so it is passed
        // unchanged.
        date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets posted work run so that any follow-up dialog, either the time picker or an alert,
        // is shown before the check below.
        settle();
        // A refused date leaves an alert as the newest dialog, so no time is set and the caller
        // reads the alert next.
        if (ShadowDialog.getLatestDialog() instanceof TimePickerDialog) {
            TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
            time.updateTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
            time.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            settle();
        }
    }

    /**
     * First an empty add is refused; then a full reminder is saved and checked against the event
     * row and reminder row written to the provider.
     */
    @Test
    public void reminderLandsInCalendarWithDateTimeRepeatAndAlarm() {
        logIn("anna", "Anna@1234", "dev-anna-1");
        click(R.id.relReminder);
        on(ReminderFragment.class);
        // Add with no description shows the remainderTitle alert and writes nothing to the
        // calendar.
        click(R.id.btnAddReminder);
        assertEquals(main.getString(R.string.remainderTitle), alert());
        assertTrue(calendar().isEmpty());

        type(R.id.edtTxtDescription, "Take Lisinopril");
        type(R.id.edtTxtNote, "With water");
        // The time is set three days ahead at 12:05 with seconds and milliseconds zeroed, so
        // DTSTART can be compared exactly with getTimeInMillis.
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DAY_OF_MONTH, 3);
        when.set(Calendar.HOUR_OF_DAY, 12);
        when.set(Calendar.MINUTE, 5);
        when.set(Calendar.SECOND, 0);
        when.set(Calendar.MILLISECOND, 0);
        pick(when);
        // The month shown is Calendar.MONTH plus one, without zero padding: a Calendar month of 2
        // with day 5 appears as 3/5, and 12:05 appears as 12:05PM.
        assertEquals((when.get(Calendar.MONTH) + 1) + "/" + when.get(Calendar.DAY_OF_MONTH) + "/" + when.get(Calendar.YEAR) + " 12:05PM",
                text(R.id.txtRemindDtTm));
        ((Spinner) main.findViewById(R.id.spnrRepeat)).setSelection(2);
        click(R.id.btnAddReminder);

        // Insert 0 is the event and insert 1 its reminder, set ten minutes before.
        assertEquals(Events.CONTENT_URI, calendar().get(0).getUri());
        ContentValues event = calendar().get(0).getContentValues();
        assertEquals(1L, (long) event.getAsLong(Events.CALENDAR_ID));
        assertEquals("Take Lisinopril", event.getAsString(Events.TITLE));
        assertEquals("With water", event.getAsString(Events.DESCRIPTION));
        assertEquals(when.getTimeInMillis(), (long) event.getAsLong(Events.DTSTART));
        assertEquals("FREQ=WEEKLY", event.getAsString(Events.RRULE));
        assertEquals(Reminders.CONTENT_URI, calendar().get(1).getUri());
        assertEquals(10, (int) calendar().get(1).getContentValues().getAsInteger(Reminders.MINUTES));
    }

    /**
     * Without a chosen date the reminder is saved for today with no repeat, a past date is
     * refused, and a cancelled time keeps the time shown.
     */
    @Test
    public void reminderDefaultsToTodayWithoutRepeatAndRefusesAPastDate() {
        logIn("anna", "Anna@1234", "dev-anna-1");
        click(R.id.relReminder);
        on(ReminderFragment.class);
        type(R.id.edtTxtDescription, "Refill check");
        // Only a description is set, so date, time and repeat keep their defaults.
        click(R.id.btnAddReminder);
        ContentValues event = calendar().get(0).getContentValues();
        // The comparison is by day through Global.dateYMD, since the default time of day is not
        // fixed.
        assertEquals(Global.dateYMD(new Date()), Global.dateYMD(new Date(event.getAsLong(Events.DTSTART))));
        // The saved event has no length: DTEND equals DTSTART.
        assertEquals(event.getAsLong(Events.DTSTART), event.getAsLong(Events.DTEND));
        assertNull(event.getAsString(Events.RRULE));

        Calendar past = Calendar.getInstance();
        past.add(Calendar.DAY_OF_MONTH, -1);
        // Yesterday makes pick() stop after the date step, because the alert takes the place of
        // the time dialog.
        pick(past);
        assertEquals(main.getString(R.string.reminder_date_validations), alert());
        // After the alert is closed the date dialog is still open, so it is found among the shown
        // dialogs and cancelled, and the screen keeps today's date.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof DatePickerDialog && d.isShowing()).findFirst().get();
        date.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        click(R.id.btnAddReminder);
        // Index 2: the first save accounts for inserts 0 and 1, so this second event is the third
        // insert, and it is still dated today.
        assertEquals(Global.dateYMD(new Date()), Global.dateYMD(new Date(calendar().get(2).getContentValues().getAsLong(Events.DTSTART))));

        // a date taken with the time dialog cancelled keeps the time shown and used
        Calendar next = Calendar.getInstance();
        next.add(Calendar.DAY_OF_MONTH, 1);
        // Done by hand rather than through pick(), because here the time dialog is cancelled
        // instead of confirmed.
        click(R.id.txtRemindDtTm);
        date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(next.get(Calendar.YEAR), next.get(Calendar.MONTH), next.get(Calendar.DAY_OF_MONTH));
        date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The expected text is built from ReminderFragment's static date and time fields,
        // formatted with Global.timeHHMMA, so it matches whatever time those fields hold after the
        // cancel.
        assertEquals(ReminderFragment.strDateMMDDYYYY + " " + Global.timeHHMMA(ReminderFragment.strTimeHHMM), text(R.id.txtRemindDtTm));
    }

    /**
     * Row 1 of the services list opens a details screen that shows that service's header and
     * description.
     */
    @Test
    public void servicesListOpensAServiceDetails() {
        logIn("anna", "Anna@1234", "dev-anna-1");
        click(R.id.relServices);
        on(ServicesOrFaqListFragment.class);
        assertEquals("Immunizations", rowText(1, R.id.txtServiceHdr));
        tap(android.R.id.list, 1);
        on(ServicesDetailsFragment.class);
        assertEquals("Immunizations", text(R.id.txtServiceHeader));
        assertEquals("Flu, shingles and pneumonia vaccines are given without an appointment.", text(R.id.txtServiceDesc));
    }

    /**
     * Row 1 of the staff list opens that person's profile. In BackendStub the list rows
     * (F_Employees) carry only id, name and designation, while phone and other info come only from
     * F_EmployeeProfile.
     */
    @Test
    public void staffListOpensAStaffProfile() {
        logIn("anna", "Anna@1234", "dev-anna-1");
        click(R.id.relStaffInfo);
        on(EmployeeListFragment.class);
        assertEquals("David Chen", rowText(1, R.id.txtFaqHeader));
        assertEquals("Pharmacy technician", rowText(1, R.id.txtFaqDetails));
        tap(android.R.id.list, 1);
        on(EmployeeProfileFragment.class);
        assertEquals("David Chen", text(R.id.txtEmpName));
        assertEquals("212-555-0101", text(R.id.txtEmpPhone));
        assertEquals("Handles deliveries and refills.", text(R.id.txtEmpOtherInfo));
    }

    /**
     * The FAQ list, reached from the settings menu, reuses the services list fragment; its rows
     * use the txtFaqHeader and txtFaqDetails views, and the action bar reads FAQs.
     */
    @Test
    public void faqOpensFromSettings() {
        logIn("anna", "Anna@1234", "dev-anna-1");
        menu(R.id.settings);
        on(SettingsFragment.class);
        click(R.id.txtFAQ);
        on(ServicesOrFaqListFragment.class);
        assertEquals("How do I request a refill?", rowText(0, R.id.txtFaqHeader));
        assertEquals("Yes. Log in on the new phone and confirm your date of birth, zip code and phone number.", rowText(1, R.id.txtFaqDetails));
        assertEquals("FAQs", main.getSupportActionBar().getTitle());
    }
}
