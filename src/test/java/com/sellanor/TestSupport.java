package com.sellanor;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.provider.Settings;
import android.widget.TextView;

import com.sellanor.global.Global;
import com.sellanor.stub.BackendStub;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;

/** Puts the app where a finished pharmacy setup leaves it, against a fresh backend stand-in. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Fresh stand-in data, the store URL saved as StartUpPage saves it, and this device's id. */
    public static void pharmacySetUp(String deviceId) {
        BackendStub.reset();
        Application app = RuntimeEnvironment.getApplication();
        Global.STORE_URL = BackendStub.soapUrl();
        Global.DOSE_URL = Global.STORE_URL;
        Global.USERNAME = "";
        Global.PASSWORD = "";
        Global.arrRxIds = new ArrayList<>();
        app.getSharedPreferences(Global.SHARED_PREF_KEY, 0).edit().putString(Global.STORE_URL_KEY, Global.STORE_URL).commit();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
    }

    /** Runs the main looper until the condition holds; AsyncTasks and OkHttp calls finish on real threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the main looper until no progress dialog shows. */
    public static void settle() {
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    /** The newest showing AlertDialog other than a progress dialog, or null. */
    public static AlertDialog showingAlert() {
        return (AlertDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()).reduce((a, b) -> b).orElse(null);
    }

    /** Waits for a showing AlertDialog and returns its message. */
    public static String alertMessage() {
        waitFor(() -> showingAlert() != null);
        return ((TextView) showingAlert().findViewById(android.R.id.message)).getText().toString();
    }
}
