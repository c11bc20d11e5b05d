package com.sellanor.fragments;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sellanor.activities.LoginActivity;
import com.sellanor.activities.MainActivity;
import com.sellanor.mrx.R;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.sellanor.TestSupport.alertMessage;
import static com.sellanor.TestSupport.pharmacySetUp;
import static com.sellanor.TestSupport.settle;
import static com.sellanor.TestSupport.showingAlert;
import static com.sellanor.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the patient job tests: log in on the login screen and drive MainActivity. */
@RunWith(RobolectricTestRunner.class)
public abstract class PatientTest {
    protected ActivityController<MainActivity> controller;
    protected MainActivity main;

    /** Logs in (user null: as a guest) and opens MainActivity as the login screen starts it. */
    protected void logIn(String user, String password, String device) {
        pharmacySetUp(device);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        settle();
        if (user == null) {
            login.findViewById(R.id.btnGuest).performClick();
        } else {
            ((EditText) login.findViewById(R.id.edtTxtUsrName)).setText(user);
            ((EditText) login.findViewById(R.id.edtTxtPwd)).setText(password);
            login.findViewById(R.id.btnLogin).performClick();
        }
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        controller = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        main = controller.get();
        settle();
    }

    protected void click(int id) {
        click(main.findViewById(id));
    }

    protected static void click(View view) {
        shadowOf(view).checkedPerformClick();
        settle();
    }

    protected void menu(int id) {
        shadowOf(main).clickMenuItem(id);
        settle();
    }

    /** Waits until that screen is on and returns it. */
    protected <T extends Fragment> T on(Class<T> screen) {
        waitFor(() -> screen.isInstance(screen()) && screen().isResumed());
        return screen.cast(screen());
    }

    protected Fragment screen() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    protected String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    protected void type(int id, String value) {
        ((EditText) main.findViewById(id)).setText(value);
    }

    /** Row i of the screen's list. */
    protected View row(int listId, int i) {
        ListView list = (ListView) main.findViewById(listId);
        shadowOf(list).populateItems();
        return list.getChildAt(i);
    }

    /** Taps row i of the screen's list. */
    protected void tap(int listId, int i) {
        ListView list = (ListView) main.findViewById(listId);
        list.performItemClick(row(listId, i), i, list.getItemIdAtPosition(i));
        settle();
    }

    /** Waits for an alert, closes it with its button and returns its message. */
    protected static String alert() {
        String message = alertMessage();
        showingAlert().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        settle();
        return message;
    }
}
