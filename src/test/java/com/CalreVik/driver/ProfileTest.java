/*
 * Drives the Profile screen and its edit screen through Robolectric against the local stub
 * backend. openProfile seeds a driver record and a solid-colour JPEG photo, logs in, opens Profile
 * from the drawer and waits until both the name and the photo are shown. openEdit then clicks the
 * edit icon and checks that RegistrationActivity opened in editing mode. The edit test saves
 * changes, checks the backend record and the uploaded image, and then passes the result back to
 * the Profile screen. The failure test points the static API URL at a closed port and restores it
 * in a finally block.
 */
package com.CalreVik.driver;

import static com.CalreVik.driver.RegistrationTest.assertColor;
import static com.CalreVik.driver.RegistrationTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.CalreVik.driver.api2.ApiConstants;
import com.CalreVik.driver.ui.drawer.listcontentenum.NavigationMobileListEnum;
import com.CalreVik.driver.ui.profile.ProfileActivity;
import com.CalreVik.driver.ui.registration.RegistrationActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.time.Duration;

/** Jobs 7 and 8: the driver's profile from the drawer, and its edit screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends AppTestBase {

    @Test
    public void drawerProfileShowsWhatTheServerHolds() throws Exception {
        Activity profile = openProfile("0970000001", Color.BLUE);
        JsonObject d = AppRunner.backend.driverByPhone("0970000001");
        // The id is read back from the backend because the backend assigns it when addDriver runs.
        // The car, plate and email come from openProfile; the seat count and the city are whatever
        // the seeded record holds.
        assertEquals("Driver 0970000001|d0970000001@example.com|0970000001|" + d.get("id").getAsString()
                        + "|Suzuki Swift|Economy|YGN-0970000001|4|yangon, myanmar",
                String.join("|", text(profile, R.id.tv_driver_name_profile), text(profile, R.id.tv_email_driver_profile),
                        text(profile, R.id.tv_phone_driver_profile), text(profile, R.id.tv_id_driver_profile),
                        text(profile, R.id.tv_name_car_profile), text(profile, R.id.tv_type_car_profile),
                        text(profile, R.id.tv_plate_driver_profile), text(profile, R.id.tv_passenger_driver_profile),
                        text(profile, R.id.tv_city_driver_profile)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the photo's fade-in
        AppRunner.screenshot(profile, "job7-profile");
    }

    @Test
    public void editIconSavesChangesAndNewPhotoAndProfileShowsThem() throws Exception {
        Activity profile = openProfile("0970000002", Color.BLUE);
        Activity edit = openEdit(profile);
        // The edit form is filled from the server after it opens, so the test waits for the seeded
        // email to appear before overwriting any field.
        AppRunner.waitFor("the app", () -> "d0970000002@example.com".equals(text(edit, R.id.email)));
        RegistrationTest.type(edit, R.id.email, "new0970000002@example.com");
        RegistrationTest.type(edit, R.id.registration, "YGN-NEW-2");
        RegistrationTest.pickFromGallery(edit, R.id.img_upload, Color.RED);
        View photo = edit.findViewById(R.id.driver_photo_group);
        // Scrolls the photo group into view at once (immediate is true), so the screenshot shows
        // the new red photo.
        photo.requestRectangleOnScreen(new Rect(0, 0, photo.getWidth(), photo.getHeight()), true);
        AppRunner.screenshot(edit, "job8-edit-profile");
        edit.findViewById(R.id.register_next).performClick();
        // Saving finishes the edit screen, and the test waits for that before it reads the toast
        // or the backend.
        AppRunner.waitFor("the edit screen to close", edit::isFinishing);

        assertTrue(ShadowToast.showedToast(edit.getString(R.string.you_profile_has_been_updated)));
        JsonObject d = AppRunner.backend.driverByPhone("0970000002");
        assertEquals("new0970000002@example.com", d.get("email").getAsString());
        assertEquals("YGN-NEW-2", d.get("registration_number").getAsString());
        String link = d.get("driver_img_link").getAsString();
        // The backend stores the upload under the last path segment of the link. For example, a
        // link ending in "/x.jpg" is looked up as "x.jpg".
        byte[] uploaded = AppRunner.backend.image(link.substring(link.lastIndexOf('/') + 1));
        assertColor(Color.RED, center(BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length)));

        // Gives the Profile screen the edit screen's result code, as its onActivityResult would
        // receive it, so Profile reacts to the finished edit.
        shadowOf(profile).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), null);
        // After the result the old reference is stale, so the checks go to the resumed
        // ProfileActivity that differs from it.
        Activity shown = current(ProfileActivity.class, profile);
        AppRunner.waitFor("the app", () -> text(shown, R.id.tv_email_driver_profile).equals("new0970000002@example.com"));
        assertEquals("YGN-NEW-2", text(shown, R.id.tv_plate_driver_profile));
        // The photo was blue at first, so reaching red shows that the Profile screen reloaded the
        // uploaded image.
        waitForPhoto(shown, Color.RED);
    }

    @Test
    public void failedLoadOfTheAccountShowsToastAndCloses() throws Exception {
        Activity profile = openProfile("0970000003", Color.BLUE);
        // API_URL is a static field, so it is saved here and restored in finally; otherwise later
        // tests would also hit the dead port.
        String backend = ApiConstants.API_URL;
        int closedPort;
        // Port 0 asks the OS for a free port. The socket closes when the try block ends, so
        // connections to that port are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        ApiConstants.API_URL = "http://127.0.0.1:" + closedPort + "/"; // the backend cannot be reached
        try {
            Activity edit = openEdit(profile);
            // The edit screen closes itself when it cannot load the account, and the toast is
            // checked only after that.
            AppRunner.waitFor("the edit screen to close", edit::isFinishing);
            assertTrue(ShadowToast.showedToast(edit.getString(R.string.error_during_downloading_the_profile_data)));
        } finally {
            ApiConstants.API_URL = backend;
        }
    }

    /** Logs in a driver whose record has a car, plate, email and a photo of that colour; opens Profile from the drawer. */
    private static Activity openProfile(String phone, int photoColor) throws Exception {
        // Each test uses a distinct phone, so its record and photo don't clash with records left
        // by other tests on the shared backend.
        JsonObject d = AppRunner.backend.addDriver(phone, "Driver " + phone, "economy");
        d.addProperty("email", "d" + phone + "@example.com");
        d.addProperty("car", "Suzuki Swift");
        d.addProperty("registration_number", "YGN-" + phone);
        // A solid 200x200 image, so any pixel near the centre carries the colour after JPEG
        // compression.
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(photoColor);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The photo is stored as "driver_<id>.jpg", using the id the backend just assigned, so the
        // app finds it for this driver.
        AppRunner.backend.addImage("driver_" + d.get("id").getAsLong() + ".jpg", jpeg.toByteArray());

        Activity home = AppRunner.loginThroughScreens(phone);
        ((ListView) home.findViewById(R.id.nav_item_list)).performItemClick(null, NavigationMobileListEnum.PROFILE.ordinal(), 0);
        Activity profile = AppRunner.next(10000);
        assertEquals(ProfileActivity.class, profile.getClass());
        // The name is bound only after the profile loads from the server, so the test waits for it
        // before returning.
        AppRunner.waitFor("the app", () -> text(profile, R.id.tv_driver_name_profile).equals("Driver " + phone));
        waitForPhoto(profile, photoColor);
        return profile;
    }

    private static Activity openEdit(Activity profile) throws Exception {
        // Empties Robolectric's queue of activity starts, so only starts caused by the edit click
        // remain in it.
        while (shadowOf(AppRunner.app()).getNextStartedActivity() != null) {
            // screens the home screen opened on its own (trips while Busy)
        }
        profile.findViewById(R.id.edit_profile_button).performClick();
        Activity edit = AppRunner.next(10000);
        assertEquals(RegistrationActivity.class, edit.getClass());
        // Both extras must be present for RegistrationActivity to act as the profile editor rather
        // than as sign-up.
        assertEquals("profile", edit.getIntent().getStringExtra("from"));
        assertTrue(edit.getIntent().getBooleanExtra(RegistrationActivity.MODE_EDITING, false));
        return edit;
    }

    private static void waitForPhoto(Activity profile, int color) throws InterruptedException {
        ImageView photo = profile.findViewById(R.id.siv_pict_profile);
        AppRunner.waitFor("the app", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); // frames: fit() waits for a laid-out view
            Drawable d = photo.getDrawable();
            // Until the image loads, the view may hold no drawable or a non-bitmap placeholder, so
            // the wait goes on.
            if (!(d instanceof BitmapDrawable)) {
                return false;
            }
            int c = center(((BitmapDrawable) d).getBitmap());
            // The sum of channel differences must stay below 90. For example, a decoded centre of
            // (250,3,2) against pure red (255,0,0) gives 5+3+2 = 10, which passes.
            return Math.abs(Color.red(c) - Color.red(color)) + Math.abs(Color.green(c) - Color.green(color))
                    + Math.abs(Color.blue(c) - Color.blue(color)) < 90;
        });
    }

    private static int center(Bitmap b) {
        // Integer halves of the size: a 200x200 bitmap gives pixel (100,100).
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** The resumed activity of that type other than the given one (the app recreated it). */
    private static Activity current(Class<?> type, Activity old) throws InterruptedException {
        // A one-element array lets the lambda store its result, because captured locals must be
        // effectively final.
        Activity[] found = new Activity[1];
        AppRunner.waitFor("the app", () -> {
            for (Activity a : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
                // If several resumed activities match, the last one the loop sees is kept.
                if (a.getClass() == type && a != old) {
                    found[0] = a;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
