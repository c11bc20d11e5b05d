/*
 * Tests the launch path under Robolectric. SplashScreen routes after a delay, based on the granted
 * permissions and a saved store URL. PermissionsActivity has rows that each request one
 * permission, shows a snackbar action that depends on the kind of denial, and enables Continue
 * once all four permissions are held. The Global store fields are cleared before each test so a
 * URL left by another test cannot change the routing.
 */
package com.sellanor.activities;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Button;
import android.widget.TextView;

import com.sellanor.global.Global;
import com.sellanor.mrx.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs "launch" and "grant permissions". */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * The four runtime permissions the tests grant; granting all four moves the splash from
     * PermissionsActivity to StartUpPage.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_CALENDAR};
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void clearStore() {
        Global.STORE_URL = "";
        Global.DOSE_URL = null;
    }

    /**
     * Starts a fresh splash and checks its delay: nothing has started after 900 ms of main-looper
     * time, one activity has started by 1000 ms, and that activity's class name is returned.
     */
    private String splashLandsOn() {
        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void splashRoutesByPermissionsThenSavedStore() {
        assertEquals(PermissionsActivity.class.getName(), splashLandsOn());
        shadowOf(app).grantPermissions(PERMISSIONS);
        assertEquals(StartUpPage.class.getName(), splashLandsOn());
        // A store URL saved in shared preferences sends the splash to login, and the splash also
        // copies it into Global.DOSE_URL, as the next assert checks.
        app.getSharedPreferences(Global.SHARED_PREF_KEY, 0).edit().putString(Global.STORE_URL_KEY, "http://localhost/mRx.asmx").commit();
        assertEquals(LoginActivity.class.getName(), splashLandsOn());
        assertEquals("http://localhost/mRx.asmx", Global.DOSE_URL);
    }

    /**
     * Idles the looper so the snackbar posted by the result handler exists before its action text
     * is read.
     */
    private String snackbarAction(PermissionsActivity activity) {
        ShadowLooper.idleMainLooper();
        return ((TextView) activity.getWindow().getDecorView().findViewById(R.id.snackbar_action)).getText().toString();
    }

    @Test
    public void rowsRequestTheirPermissionAndContinueWaitsForAll() {
        PermissionsActivity activity = Robolectric.setupActivity(PermissionsActivity.class);
        Button btnContinue = (Button) activity.findViewById(R.id.btnContinue);
        assertFalse(btnContinue.isEnabled());

        activity.findViewById(R.id.rsPhone).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
        // When a rationale can be shown, a denial offers Request Again. The calendar denial below
        // has no rationale, so it counts as never-ask-again and offers Settings instead.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Request Again", snackbarAction(activity));

        activity.findViewById(R.id.rsCalendar).performClick();
        request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_CALENDAR, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Setting", snackbarAction(activity));

        shadowOf(app).grantPermissions(PERMISSIONS[0], PERMISSIONS[1], PERMISSIONS[2]);
        // Continue stays disabled after this grant result because WRITE_CALENDAR is still not
        // held.
        activity.onRequestPermissionsResult(10, new String[]{PERMISSIONS[0]}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(btnContinue.isEnabled());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        activity.onRequestPermissionsResult(13, new String[]{Manifest.permission.WRITE_CALENDAR}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(btnContinue.isEnabled());
        btnContinue.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartUpPage.class.getName(), next.getComponent().getClassName());
    }
}
