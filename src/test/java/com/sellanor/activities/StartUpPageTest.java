/*
 * Tests pharmacy setup on StartUpPage against BackendStub, which is reset before each test
 * together with the Global store fields. A known pharmacy id must save the store URL to
 * preferences and to Global and then open login. A blank or unknown id must show an alert and
 * leave the store unset.
 */
package com.sellanor.activities;

import android.content.SharedPreferences;
import android.widget.EditText;

import com.sellanor.global.Global;
import com.sellanor.mrx.R;
import com.sellanor.stub.BackendStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.sellanor.TestSupport.alertMessage;
import static com.sellanor.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job "pharmacy setup". */
@RunWith(RobolectricTestRunner.class)
public class StartUpPageTest {
    private StartUpPage page;

    @Before
    public void freshStart() {
        BackendStub.reset();
        Global.STORE_URL = "";
        Global.DOSE_URL = null;
        page = Robolectric.setupActivity(StartUpPage.class);
    }

    /**
     * Types the id and presses submit; the lookup finishes on another thread, so callers wait for
     * its outcome instead of asserting at once.
     */
    private void submit(String id) {
        ((EditText) page.findViewById(R.id.edtTxtPharmacyId)).setText(id);
        page.findViewById(R.id.btnSubmit).performClick();
    }

    @Test
    public void knownIdSavesStoreAndOpensLogin() {
        submit("1001");
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences prefs = page.getSharedPreferences(Global.SHARED_PREF_KEY, 0);
        assertEquals(BackendStub.soapUrl(), prefs.getString(Global.STORE_URL_KEY, null));
        assertEquals(BackendStub.soapUrl(), Global.STORE_URL);
        assertEquals(BackendStub.soapUrl(), Global.DOSE_URL);
        // Besides the URL, setup stores a token type, the take-dose flag and the screen timeout:
        // 15 minutes, or 900000 ms.
        assertEquals("Bearer", prefs.getString("token_type", null));
        assertEquals("Y", prefs.getString(Global.TAKE_DOSE_FLAG_KEY, null));
        assertEquals(15 * 60 * 1000, prefs.getLong(Global.CLOSE_SCREEN_AFTER_MILLIS_KEY, 0));
    }

    @Test
    public void emptyAndUnknownIdsAreRefused() {
        submit("");
        assertEquals(page.getString(R.string.blank_pharmacy_id), alertMessage());
        // The blank-id alert is dismissed first, so the next alertMessage call finds the
        // unknown-id alert and not the old one.
        ShadowDialog.getLatestDialog().dismiss();
        submit("9999");
        assertEquals(page.getString(R.string.invalid_pharmacy_id), alertMessage());
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals("", Global.STORE_URL);
    }
}
