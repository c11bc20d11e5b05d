/*
 * Robolectric tests of the prescription profile, prescription details and refill screens, built on
 * PatientTest's login and navigation helpers. Before each test a scanner activity with a SCAN
 * intent filter is registered with the package manager, so the app's scan request resolves, and
 * scan() answers that request with a SCAN_RESULT extra. Rx numbers reach the refill screen either
 * by scanning or by ticking rows on the Rx profile. They collect in Global.arrRxIds, which keeps
 * them across screens until a refill succeeds. refillList() reads the refill screen and sorts the
 * numbers, so the checks do not depend on row order.
 */
package com.sellanor.fragments;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.sellanor.global.Global;
import com.sellanor.mrx.R;
import com.sellanor.stub.BackendStub;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.sellanor.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs "prescription profile", "prescription details and drug information" and "refill"; the refill list and Rx selection rules. */
public class RefillTest extends PatientTest {

    /** The Barcode Scanner app is installed. */
    @Before
    public void installScanner() throws Exception {
        // Added only if absent, so repeating this setup in one run does not create a duplicate
        // activity.
        ComponentName scanner = new ComponentName("com.google.zxing.client.android", "com.google.zxing.client.android.CaptureActivity");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(scanner);
        IntentFilter filter = new IntentFilter("com.google.zxing.client.android.SCAN");
        // CATEGORY_DEFAULT is needed for an implicit intent passed to startActivity or
        // startActivityForResult to match this filter.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(scanner, filter);
    }

    /** Scan Rx, answered as the scanner app answers. */
    private void scan(String code) {
        click(R.id.btnScanRxNo);
        // The intent the app started for a result; passing it back below ties the result to that
        // request.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        // The activity is paused before the result is delivered and resumed after, following the
        // order an activity sees when another one returns to it.
        controller.pause();
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        controller.resume();
        settle();
    }

    /** The Rx numbers the refill screen lists. */
    private List<String> refillList() {
        // Waits for the refill screen first, so callers can use this right after a navigation
        // step.
        on(RefillMainScreen.class);
        ListView list = (ListView) main.findViewById(R.id.listRxSelected);
        shadowOf(list).populateItems();
        List<String> rx = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row's Rx number is read from the view with id txtGenderText.
            rx.add(((TextView) list.getChildAt(i).findViewById(R.id.txtGenderText)).getText().toString());
        }
        // Natural sort, so 5003 scanned before 5001 was ticked still equals List.of("5001",
        // "5003").
        rx.sort(null);
        return rx;
    }

    private CheckBox rxBox(int i) {
        // Waits for the profile screen on every call, so a row's box can be fetched after
        // navigating back to it.
        on(PatientRxProfileFragment.class);
        return (CheckBox) row(android.R.id.list, i).findViewById(R.id.chkSelect);
    }

    /**
     * The profile lists three Rx, with row 0 as 5001 and row 2 as 5003, so ticking both and
     * choosing refill lists exactly those two.
     */
    @Test
    public void rxProfileTickedRxGoToRefill() {
        logIn("anna", "Anna@1234", "dev-anna-1");
        click(R.id.relRxProfile);
        on(PatientRxProfileFragment.class);
        assertEquals(3, ((ListView) main.findViewById(android.R.id.list)).getCount());
        assertEquals("Amoxicillin", ((TextView) row(android.R.id.list, 2).findViewById(R.id.txtDrugName)).getText().toString());
        assertEquals("10/12/26", ((TextView) row(android.R.id.list, 2).findViewById(R.id.txtEducation1)).getText().toString());
        click(rxBox(0));
        click(rxBox(2));
        menu(R.id.refill);
        assertEquals(List.of("5001", "5003"), refillList());
    }

    @Test
    public void prescriptionDetailsOpenDrugInformationPages() {
        logIn("anna", "Anna@1234", "dev-anna-1");
        click(R.id.relRxProfile);
        on(PatientRxProfileFragment.class);
        // Row 1 is Rx 5002.
        tap(android.R.id.list, 1);
        on(PrescriptionDetailsFragment.class);
        assertEquals("5002", text(R.id.txtRxNo));
        assertEquals("Take 1 tablet by mouth twice daily with meals.", text(R.id.txtDirection));
        assertEquals("Dr. Laura Kim", text(R.id.txtPrescriber));
        menu(R.id.drugInfo);
        DrugInfoFragment info = on(DrugInfoFragment.class);
        assertEquals("Metformin HCl 500 mg Tablet", text(R.id.txtDrugName) + " " + text(R.id.txtDrugStrength) + " " + text(R.id.txtDrugForm));
        ViewPager pager = (ViewPager) main.findViewById(R.id.drugInfoPager);
        // There are five drug information pages, and page 2 is side effects.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("SIDE EFFECTS", pager.getAdapter().getPageTitle(2));
        // settle() lets the pager create page 2 before its fragment is looked up.
        pager.setCurrentItem(2);
        settle();
        // android:switcher:<pager id>:<position> is the tag FragmentPagerAdapter gives the
        // fragments it adds.
        TextView page = (TextView) info.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.drugInfoPager + ":2")
                .getView().findViewById(R.id.txtDrugDetail);
        assertEquals("Nausea, diarrhea or a metallic taste may occur.", page.getText().toString());
    }

    /**
     * The scan adds 5003, and My Meds adds the ticked 5001 to it instead of replacing it. The
     * delete icon then removes 5003, and a delivery refill succeeds exactly once.
     */
    @Test
    public void refillScanMyMedsRemoveSendForDeliveryAndGoBack() {
        logIn("anna", "Anna@1234", "dev-anna-1");
        click(R.id.relRefill);
        scan("5003");
        assertEquals(List.of("5003"), refillList());
        click(R.id.btnMyMeds);
        click(rxBox(0));
        menu(R.id.refill);
        assertEquals(List.of("5001", "5003"), refillList());
        ListView list = (ListView) main.findViewById(R.id.listRxSelected);
        // Rows follow the order of Global.arrRxIds while refillList() sorts, so the delete icon
        // for 5003 is found by its index in arrRxIds.
        click(list.getChildAt(Global.arrRxIds.indexOf("5003")).findViewById(R.id.imgDeleteIcon));
        assertEquals(List.of("5001"), refillList());
        click(R.id.btnSendRefill);
        // Sending with neither delivery nor pick up ticked is refused.
        assertEquals(main.getString(R.string.select_one_delivery_pickup), alert());

        click(R.id.chkDelivery);
        click(R.id.btnSendRefill);
        on(RefillRequestSummaryFragment.class);
        assertEquals("5001", text(R.id.txtRxNo1));
        assertEquals("Delivery", text(R.id.txtDelType1));
        assertEquals("12 Elm Street\nApt 4B", text(R.id.txtDelAddress1));
        click(R.id.btnRefill);
        // BackendStub builds this text from the delivery sentence with strAddress1, followed by
        // one part per Rx; it reads refill requested because 5001 has refills left.
        assertEquals("Refill request received for delivery to 12 Elm Street. Rx 5001: refill requested.", alert());
        on(DashboardFragment.class);
        // A successful refill empties the shared Rx list.
        assertTrue(Global.arrRxIds.isEmpty());
        Map<String, Object> sent = BackendStub.recorded("refills").get(0);
        assertEquals("5001", sent.get("strRx_Id"));
        assertEquals("D", sent.get("strDelivery_Type"));
        assertEquals("New York", sent.get("strCity"));

        // Back returns to the summary, but the list is now empty, so the second send is refused
        // and the backend records still hold one refill.
        main.onBackPressed();
        on(RefillRequestSummaryFragment.class);
        click(R.id.btnRefill);
        assertEquals(main.getString(R.string.error_at_select_one_rx), alert());
        assertEquals(1, BackendStub.recorded("refills").size());
    }

    /**
     * Sending with no Rx, scanning an unknown Rx and repeating a scan are each refused with an
     * alert; pick up then excludes delivery, and the edit icon returns to the list it kept.
     */
    @Test
    public void refillListRefusesUnknownAndRepeatedRxAndNeedsOneRx() {
        logIn("anna", "Anna@1234", "dev-anna-1");
        click(R.id.relRefill);
        click(R.id.chkDelivery);
        click(R.id.btnSendRefill);
        assertEquals(main.getString(R.string.error_at_select_one_rx), alert());
        scan("9999");
        // The unknown-Rx alert quotes the scanned number.
        assertEquals("9999, this Rx does not exist", alert());
        scan("5002");
        scan("5002");
        assertEquals(main.getString(R.string.rx_already_added), alert());
        assertEquals(List.of("5002"), refillList());

        click(R.id.chkDelivery);
        // Ticking pick up clears delivery, so only one mode is ticked at a time.
        click(R.id.chkPickUp);
        assertFalse(((CheckBox) main.findViewById(R.id.chkDelivery)).isChecked());
        click(R.id.btnSendRefill);
        on(RefillRequestSummaryFragment.class);
        assertEquals("Pick up", text(R.id.txtDelType1));
        // Pick up has no address to show.
        assertEquals("Not Applicable", text(R.id.txtDelAddress1));
        click(R.id.imgEdit);
        assertEquals(List.of("5002"), refillList());
    }

    /**
     * The refill menu checks the ticks on the profile screen: no tick, a tick undone, or unticking
     * an Rx already listed all give the same alert.
     */
    @Test
    public void rxSelectionNeedsATickAndKeepsTheRefillList() {
        logIn("anna", "Anna@1234", "dev-anna-1");
        click(R.id.relRefill);
        click(R.id.btnMyMeds);
        menu(R.id.refill);
        assertEquals("Please select at least one Rx to refill.", alert());
        click(rxBox(1));
        click(rxBox(1));
        menu(R.id.refill);
        assertEquals("Please select at least one Rx to refill.", alert());
        main.onBackPressed();
        scan("5002");
        click(R.id.btnMyMeds);
        // Rx 5002, already on the refill list, shows ticked when My Meds opens.
        assertTrue(rxBox(1).isChecked());
        assertFalse(rxBox(0).isChecked());
        click(rxBox(1));
        menu(R.id.refill);
        assertEquals("Please select at least one Rx to refill.", alert());
        // Unticking 5002 did not remove it from the refill list, so ticking 5003 gives both.
        click(rxBox(2));
        menu(R.id.refill);
        assertEquals(List.of("5002", "5003"), refillList());
    }
}
