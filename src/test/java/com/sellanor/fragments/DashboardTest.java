/*
 * Robolectric tests of the dashboard and profile screens: a patient's name, place and photo,
 * editing and saving the profile with a gallery picture, saving without one, leaving while a save
 * runs, and the guest limits. A Gallery content provider registered under the MediaStore authority
 * answers the image picker's query from the static picked file. Setting picked or leaving it null
 * decides whether the app receives an image path. Picture checks compare the top-left pixel with a
 * fixed colour and allow a small error, so re-encoded images still pass. The tests use helpers
 * inherited from PatientTest, and saved values are checked through BackendStub.
 */
package com.sellanor.fragments;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.sellanor.mrx.R;
import com.sellanor.stub.BackendStub;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import static com.sellanor.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs "dashboard" and "my profile"; the guest limits. */
public class DashboardTest extends PatientTest {
    /**
     * Base64 PNG bytes, decoded with flags 0 and written to the picked file.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mPQqDiBFTEMLQkAAtVaAbl+5LMAAAAASUVORK5CYII=";
    /**
     * Static because Robolectric creates the provider instance itself. Null makes the provider
     * return an empty cursor.
     */
    private static File picked;

    /** The gallery: a picked image's MediaStore DATA column names its file; with none picked, no row. */
    public static class Gallery extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] columns, String s, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            // Ignores the uri and selection, so any image id returns the same file. The row holds
            // one value, matching a one-column projection such as DATA.
            if (picked != null) cursor.addRow(new Object[]{picked.getPath()});
            return cursor;
        }

        /**
         * The other provider operations do nothing; only query is used.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String s, String[] args) { return 0; }
    }

    private int pixel(int imageId) {
        // Assumes the view holds a BitmapDrawable and reads the pixel at (0, 0).
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) main.findViewById(imageId)).getDrawable()).getBitmap();
        return bitmap.getPixel(0, 0);
    }

    /** The colour of the seed's 8x8 picture, allowing for JPEG. */
    private void assertPicture(int imageId) {
        int p = pixel(imageId);
        // Sums the absolute differences of red, green and blue from 0x28, 0x78 and 0xc8, which
        // must stay under 12. For example, 0xff2a76c9 gives 2 + 2 + 1 = 5 and passes. The failure
        // message shows the pixel in hex.
        assertTrue(Integer.toHexString(p), Math.abs((p >> 16 & 255) - 0x28) + Math.abs((p >> 8 & 255) - 0x78) + Math.abs((p & 255) - 0xc8) < 12);
    }

    @Test
    public void dashboardShowsNamePlaceAndPhoto() {
        logIn("carla", "Carla#2024", "dev-carla-old");
        assertEquals("Carla Mendes", text(R.id.txtName));
        assertEquals("San Francisco, CA", text(R.id.txtDesignation));
        assertPicture(R.id.imgProfilePicture);
    }

    @Test
    public void profileEditSavesFieldsAndGalleryPicture() throws Exception {
        // A temporary file holding the PNG, removed when the JVM exits.
        picked = File.createTempFile("picked", ".png");
        picked.deleteOnExit();
        Files.write(picked.toPath(), Base64.decode(PNG, 0));
        // Queries to MediaStore URIs now reach Gallery.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        logIn("anna", "Anna@1234", "dev-anna-1");
        ImageView photo = (ImageView) main.findViewById(R.id.imgProfilePicture);
        assertEquals(R.drawable.no_img_available, shadowOf(photo.getDrawable()).getCreatedFromResId());

        click(R.id.btnProfile);
        on(MyProfileFragment.class);
        assertEquals("12 Elm Street", text(R.id.edtTxtAddress1));
        // The birth date is shown as MM/dd/yy and the phone number with dashes.
        assertEquals("05/14/80", text(R.id.edtTxtDOB));
        assertEquals("212-555-0147", text(R.id.edtTxtPhoneNo));
        assertFalse(main.findViewById(R.id.edtTxtCity).isEnabled());
        // Edit mode enables city while first name stays disabled.
        menu(R.id.editSettings);
        assertTrue(main.findViewById(R.id.edtTxtCity).isEnabled());
        assertFalse(main.findViewById(R.id.edtTxtFirstName).isEnabled());
        type(R.id.edtTxtCity, "Boston");
        type(R.id.edtTxtPhoneNo, "6175550123");
        File chosen = picked;
        // With picked null the provider returns no row, so choosing image "8" leaves the no_img
        // placeholder.
        picked = null;
        click(R.id.imgPatientPicture);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "8")));
        assertEquals(R.drawable.no_img, shadowOf(((ImageView) main.findViewById(R.id.imgPatientPicture)).getDrawable()).getCreatedFromResId());
        // Restores the file, so image "7" now resolves to the PNG.
        picked = chosen;
        click(R.id.imgPatientPicture);
        pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
        assertPicture(R.id.imgPatientPicture);
        // Pressing editSettings again saves the edits.
        menu(R.id.editSettings);
        assertEquals(main.getString(R.string.profile_successfully_updated), alert());

        on(DashboardFragment.class);
        Map<String, Object> anna = BackendStub.patient("anna");
        assertEquals("Boston", anna.get("RxCity"));
        // The phone number typed as digits is stored with dashes. The dashboard then shows the new
        // city with the unchanged state, "NY".
        assertEquals("617-555-0123", anna.get("RxHomephone_no"));
        assertEquals("Boston, NY", text(R.id.txtDesignation));
        assertPicture(R.id.imgProfilePicture);
        click(R.id.btnProfile);
        on(MyProfileFragment.class);
        // Reopening the profile shows the saved picture.
        assertPicture(R.id.imgPatientPicture);
    }

    /** Anna, who has no photo, opens her profile for editing and types a new city. */
    private void editCityOfAnna() {
        logIn("anna", "Anna@1234", "dev-anna-1");
        click(R.id.btnProfile);
        on(MyProfileFragment.class);
        menu(R.id.editSettings);
        type(R.id.edtTxtCity, "Boston");
    }

    @Test
    public void profileSavedWithoutPictureSendsNone() {
        editCityOfAnna();
        menu(R.id.editSettings);
        assertEquals(main.getString(R.string.profile_successfully_updated), alert());
        on(DashboardFragment.class);
        // No picture was chosen, so the stored photo path stays empty and the dashboard keeps its
        // placeholder.
        assertEquals("", BackendStub.patient("anna").get("RxPhotoPath"));
        assertEquals(R.drawable.no_img_available,
                shadowOf(((ImageView) main.findViewById(R.id.imgProfilePicture)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void leavingProfileWhileItSaves() {
        editCityOfAnna();
        // clickMenuItem without settle starts the save, and back is pressed while it runs. The
        // city is still stored.
        shadowOf(main).clickMenuItem(R.id.editSettings);
        main.onBackPressed();
        settle();
        on(DashboardFragment.class);
        assertEquals("Boston", BackendStub.patient("anna").get("RxCity"));
    }

    @Test
    public void guestCannotOpenProfileRefillOrRxProfile() {
        // Null credentials sign in as a guest on "dev-guest", as the Guest name below confirms.
        logIn(null, null, "dev-guest");
        assertEquals("Guest", text(R.id.txtName));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.txtDesignation).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.btnProfile).getVisibility());
        assertFalse(main.findViewById(R.id.btnProfile).isEnabled());
        assertFalse(main.findViewById(R.id.relRefill).isEnabled());
        assertFalse(main.findViewById(R.id.relRxProfile).isEnabled());
        assertEquals(R.drawable.no_img_available,
                shadowOf(((ImageView) main.findViewById(R.id.imgProfilePicture)).getDrawable()).getCreatedFromResId());
        // Settings shows the guest name in a disabled field.
        menu(R.id.settings);
        on(SettingsFragment.class);
        assertEquals("Guest", text(R.id.txtUName));
        assertFalse(main.findViewById(R.id.txtUName).isEnabled());
    }
}
