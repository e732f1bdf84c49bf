/*
 * Drives driver sign-up from the login screen against the stub backend and the stub S3 server.
 * Helpers fill both form pages, and photos are supplied by a fake MediaStore provider (Gallery) or
 * by writing a JPEG where the camera intent asks. Checks read the stored driver record, open each
 * presigned link, and fetch each S3 object by the name the form sent. type, text, pickFromGallery
 * and assertColor are static so other test classes reuse them. Seeding in servers runs once per
 * class and adds its data only if the backend does not already hold the seeded driver.
 */
package com.CalreVik.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.CalreVik.driver.api2.ApiConstants;
import com.CalreVik.driver.ui.StartingActivity;
import com.CalreVik.driver.ui.registration.RegistrationActivity;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import stubs.servers.S3Server;

/** Job 6: a new driver signs up from the login screen; photos go to S3, the form to cabs/register. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegistrationTest extends AppTestBase {

    @BeforeClass
    public static void servers() throws Exception {
        // The local servers must be in use before the backend is seeded.
        AppRunner.useLocalServers();
        // The seeded driver marks the seeding as done, so the van type, the company and the taken
        // username are not added twice.
        if (AppRunner.backend.driverByPhone("0960000009") == null) {
            JsonObject van = AppRunner.backend.addCabType("van", "Van");
            van.addProperty("country", "Myanmar");
            van.addProperty("city", "Mandalay");
            AppRunner.backend.addCompany("Golden Cabs", "Mandalay", "Myanmar");
            // This driver's phone is the username the refusal test reuses to get "already taken".
            AppRunner.backend.addDriver("0960000009", "Already There", "van");
        }
    }

    @Test
    public void newDriverRegistersFromTheLoginScreenWithThreePhotos() throws Exception {
        Activity reg = openRegistration();
        fillPageOne(reg, "0960000001");
        // After page one is filled with Myanmar chosen, the phone field shows "+95" and is then
        // overwritten with the full number.
        assertEquals("+95", text(reg, R.id.phone));
        type(reg, R.id.phone, "+95960000001");
        pickFromGallery(reg, R.id.img_upload, Color.RED);
        takeWithCamera(reg, R.id.img_upload2, Color.GREEN);
        takeWithCamera(reg, R.id.img_upload3, Color.BLUE);
        AppRunner.screenshot(reg, "job6-registration");
        reg.findViewById(R.id.register_next).performClick();
        fillPageTwo(reg);
        reg.findViewById(R.id.register_button).performClick();

        // A successful sign-up sends the app back to StartingActivity and shows the
        // registration_ok toast.
        assertEquals(StartingActivity.class, AppRunner.next(10000).getClass());
        assertEquals(reg.getString(R.string.registration_ok), ShadowToast.getTextOfLatestToast());
        JsonObject d = AppRunner.backend.driverByPhone("+95960000001");
        assertEquals("Mya Mya|mya@example.com|van|Golden Cabs|Mandalay|1990-05-01|2014|LIC-77|MDY-1234",
                String.join("|", str(d, "name"), str(d, "email"), str(d, "cab_type"), str(d, "company_name"),
                        str(d, "city"), str(d, "date_of_birth"), str(d, "cab_year"), str(d, "license_id"),
                        str(d, "registration_number")));
        // The driver photo is resized to 300 on its longer side, while the licence and car photos
        // are resized to 800.
        assertPhoto(str(d, "driver_img_link"), 300, Color.RED);
        assertPhoto(str(d, "licence_img_link"), 800, Color.GREEN);
        assertPhoto(str(d, "car_img_link"), 800, Color.BLUE);
        assertStored(str(d, "driver_img_name"), Color.RED);
        assertStored(str(d, "licence_img_name"), Color.GREEN);
        assertStored(str(d, "car_img_name"), Color.BLUE);
    }

    @Test
    public void nextAndRegisterNameWhatIsMissing() throws Exception {
        Activity reg = openRegistration();
        View next = reg.findViewById(R.id.register_next);
        View register = reg.findViewById(R.id.register_button);
        // Each click reports only the first missing item, in this order: country, city, cab type,
        // company, then the text fields.
        assertEquals(reg.getString(R.string.please_choose_the_country), toastAfterClick(next));
        select(reg, R.id.country_list, "Myanmar");
        assertEquals(reg.getString(R.string.please_choose_the_city), toastAfterClick(next));
        select(reg, R.id.city_list, "Mandalay");
        assertEquals(reg.getString(R.string.please_choose_the_cab_type), toastAfterClick(next));
        ((Spinner) reg.findViewById(R.id.cab_types)).setSelection(1);
        assertEquals(reg.getString(R.string.registration_please_select_company), toastAfterClick(next));
        ((Spinner) reg.findViewById(R.id.company_name)).setSelection(1);
        assertEquals(reg.getString(R.string.please_enter_all_fields), toastAfterClick(next));
        type(reg, R.id.name, "Ko Ko");
        type(reg, R.id.username, "0960000002");
        type(reg, R.id.password, "secret2");
        type(reg, R.id.email, "ko@example.com");
        // No toast means page one passed, and the details page becomes visible.
        assertNull(toastAfterClick(next));
        assertEquals(View.VISIBLE, reg.findViewById(R.id.register_details).getVisibility());
        assertEquals(reg.getString(R.string.registration_please_select_year), toastAfterClick(register));
        ((Spinner) reg.findViewById(R.id.spinner_year)).setSelection(3);
        assertEquals(reg.getString(R.string.please_enter_all_fields), toastAfterClick(register));
        // Neither click sent the form, so the backend holds no driver for this username.
        assertNull(AppRunner.backend.driverByPhone("0960000002"));
    }

    @Test
    public void serverRefusalsAreShownAndTheFormStays() throws Exception {
        Activity reg = openRegistration();
        fillPageOne(reg, "0960000003");
        // An unknown referral code makes the backend refuse the form, and the refusal text appears
        // as a toast.
        type(reg, R.id.invitationCode, "NO-SUCH-CODE");
        reg.findViewById(R.id.register_next).performClick();
        fillPageTwo(reg);
        reg.findViewById(R.id.register_button).performClick();
        AppRunner.waitFor("the app", () -> "Referral code is invalid".equals(ShadowToast.getTextOfLatestToast()));

        type(reg, R.id.invitationCode, "");
        // The referral code is cleared so that only the taken username is refused this time.
        type(reg, R.id.username, "0960000009");
        reg.findViewById(R.id.register_button).performClick();
        AppRunner.waitFor("the app", () -> "username has already been taken".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(AppRunner.backend.driverByPhone("0960000003"));
        // After a refusal the form stays open with its values, so the driver can correct them.
        assertFalse(reg.isFinishing());
    }

    @Test
    public void photoTheCameraDidNotSaveFailsToUpload() throws Exception {
        Activity reg = openRegistration();
        // With a null colour no file is written at the camera's output path, and the upload fails.
        takeWithCamera(reg, R.id.img_upload2, null);
        assertTrue(ShadowToast.showedToast(reg.getString(R.string.uploading_failed)));
    }

    private static Activity openRegistration() throws Exception {
        // Storage permissions are granted before launch, so photo picking is not blocked by a
        // permission request.
        shadowOf(AppRunner.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppRunner.prepareDevice();
        AppRunner.launch();
        Activity login = AppRunner.next(10000);
        login.findViewById(R.id.login_register).performClick();
        Activity reg = AppRunner.next(10000);
        assertEquals(RegistrationActivity.class, reg.getClass());
        Spinner countries = reg.findViewById(R.id.country_list);
        Spinner languages = reg.findViewById(R.id.language_list);
        // The country list must hold more than its first entry, the language list must be loaded,
        // and no progress dialog may be showing.
        AppRunner.waitFor("the app", () -> countries.getCount() > 1 && languages.getCount() > 0 && !loading());
        return reg;
    }

    private static void fillPageOne(Activity reg, String phone) {
        select(reg, R.id.country_list, "Myanmar");
        select(reg, R.id.city_list, "Mandalay");
        ((Spinner) reg.findViewById(R.id.cab_types)).setSelection(1);
        ((Spinner) reg.findViewById(R.id.company_name)).setSelection(1);
        idle();
        type(reg, R.id.name, "Mya Mya");
        type(reg, R.id.username, phone);
        type(reg, R.id.password, "secret1");
        type(reg, R.id.email, "mya@example.com");
        reg.findViewById(R.id.date_of_birth).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestDialog();
        // The month is zero-based, so 4 is May and the record reads 1990-05-01.
        picker.updateDate(1990, 4, 1);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void fillPageTwo(Activity reg) {
        type(reg, R.id.identifier, "LIC-77");
        type(reg, R.id.registration, "MDY-1234");
        type(reg, R.id.car, "Toyota Hiace");
        ((Spinner) reg.findViewById(R.id.spinner_year)).setSelection(5);
        idle();
    }

    static void pickFromGallery(Activity reg, int view, int color) throws Exception {
        // Gallery reads this static file, so it must be set before the provider is queried.
        Gallery.file = File.createTempFile("photo", ".jpg");
        write(color, Gallery.file);
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // Item 0 of the chooser dialog picks from the gallery, and item 1 uses the camera.
        Intent pick = choose(reg, view, 0);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(reg).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        AppRunner.waitFor("the app", () -> !loading());
    }

    /** The camera app saves a photo of that colour where it was asked to (none when null). */
    static void takeWithCamera(Activity activity, int view, Integer color) throws Exception {
        Intent capture = choose(activity, view, 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        if (color != null) {
            // The photo is written where the app asked through EXTRA_OUTPUT, as a camera app would
            // do.
            write(color, new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        }
        // Null data, because a camera that saves to EXTRA_OUTPUT returns no data.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        AppRunner.waitFor("the app", () -> !loading());
    }

    private static Intent choose(Activity activity, int view, int item) {
        activity.findViewById(view).performClick();
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
        // This is the intent the app started for a result after the chooser item was clicked.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    static void write(int color, File f) throws Exception {
        // 1200x900 has a longer side of 1200, so the resized copies are 300x225 and 800x600.
        Bitmap b = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The presigned link still opens the stored photo (10 years ahead), resized to the longer side. */
    private static void assertPhoto(String link, int longerSide, int color) throws Exception {
        assertTrue(link, link.startsWith(AppRunner.s3.getEndpoint()));
        long expires = Long.parseLong(Uri.parse(link).getQueryParameter("Expires"));
        // 9 years is 9 x 365 x 24 x 3600 = 283,824,000 seconds past now, which leaves a year's
        // slack below the ten-year expiry.
        assertTrue(link, expires > System.currentTimeMillis() / 1000 + 9L * 365 * 24 * 3600);
        HttpURLConnection c = (HttpURLConnection) new URL(link).openConnection();
        assertEquals(200, c.getResponseCode());
        Bitmap b = BitmapFactory.decodeStream(c.getInputStream());
        assertEquals(longerSide, Math.max(b.getWidth(), b.getHeight()));
        assertColor(color, b.getPixel(b.getWidth() / 2, b.getHeight() / 2));
    }

    /** The name the form sent is the S3 key the photo of that colour was stored under. */
    private static void assertStored(String name, int color) {
        // The S3 key is the picture folder prefix followed by the name sent in the form, inside
        // the picture bucket.
        S3Server.StoredObject o = AppRunner.s3.getObject(ApiConstants.PICTURE_BUCKET, ApiConstants.PICTURE_FOLDER + name);
        assertNotNull(name, o);
        Bitmap b = BitmapFactory.decodeByteArray(o.data, 0, o.data.length);
        assertColor(color, b.getPixel(b.getWidth() / 2, b.getHeight() / 2));
    }

    static void assertColor(int expected, int actual) {
        // Each channel may differ by less than 40 to allow for JPEG loss. For example, (230,20,10)
        // still matches red, but (200,0,0) does not.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 40
                && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
    }

    static boolean loading() {
        android.app.Dialog d = ShadowAlertDialog.getLatestDialog();
        // Loading means the latest dialog is a ProgressDialog that is still showing; a dismissed
        // one does not count.
        return d instanceof ProgressDialog && d.isShowing();
    }

    private static String toastAfterClick(View v) {
        // The reset keeps an earlier toast from being returned, so null means this click showed no
        // toast.
        ShadowToast.reset();
        v.performClick();
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static void select(Activity a, int id, String item) {
        Spinner s = a.findViewById(id);
        for (int i = 0; i < s.getCount(); i++) {
            // Each item is compared by its string form, so adapters holding objects match on their
            // toString.
            if (item.equals(String.valueOf(s.getItemAtPosition(i)))) {
                s.setSelection(i);
                idle();
                return;
            }
        }
        // A missing item fails the test at once, instead of leaving the spinner on a wrong
        // selection.
        throw new AssertionError(item + " not offered");
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns null when the key is absent, and String.join then writes "null" into the compared
     * text.
     */
    private static String str(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone's gallery holding one picture: MediaStore's path column and its bytes. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, because Robolectric creates the provider and the test cannot hand it the file
         * any other way.
         */
        static File file;

        @Override public boolean onCreate() { return true; }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query returns one row whose DATA column is the file's path, whatever the URI
            // or selection.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{file.getAbsolutePath()});
            return c;
        }

        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opened read-only, since the app only reads the picked photo.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * The app never writes to the gallery here, so inserts, deletes and updates do nothing.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
