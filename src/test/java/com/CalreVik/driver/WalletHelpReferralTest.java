/*
 * Robolectric tests of home-screen actions that leave the app or open side screens: the balance
 * button hands the session to a wallet app or its store page, the balance screen shows the
 * balance, the help dialog offers call and email, and the referral screen shows its message.
 * Installed apps are faked through the package manager shadow. Logged-in Free drivers come from
 * HomeTest.homeOfFreeDriver, and the intents the app starts are taken from AppRunner.nextIntent.
 * The geocoder shadow from HomeTest lets a test place the device in a country, so the app picks
 * that country's entry from the backend's properties.
 */
package com.CalreVik.driver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.CalreVik.driver.api.MenuListeners;
import com.CalreVik.driver.ui.balance.BalanceActivity;
import com.CalreVik.driver.ui.drawer.listcontentenum.NavigationMobileListEnum;
import com.CalreVik.driver.ui.referrer_scheme.ReferrerSchemeActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeTest.DeviceGeocoder.class)
public class WalletHelpReferralTest extends AppTestBase {

    /**
     * Package id of the wallet app; the store link expected when it is not installed uses the same
     * id.
     */
    private static final String WALLET = "com.calrevik.owaypay";

    private static void drawerItem(Activity home, NavigationMobileListEnum item) {
        ListView list = home.findViewById(R.id.nav_item_list);
        // The click goes by the enum's ordinal with no view, so the enum order must match the list
        // positions, and the drawer need not be open.
        list.performItemClick(null, item.ordinal(), item.ordinal());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View helpDialog(Activity home) throws InterruptedException {
        Fragment drawer = ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.drawer_fragment);
        // The dialog is a child of the drawer fragment, so the wait looks there by its tag; its
        // view is looked up anew on each call.
        AppRunner.waitFor("help dialog", () -> drawer.getChildFragmentManager().findFragmentByTag("helpDialogFragment") != null);
        return ((DialogFragment) drawer.getChildFragmentManager().findFragmentByTag("helpDialogFragment")).getView();
    }

    @Test
    public void payButtonHandsTheSessionToTheInstalledWalletApp() throws Exception {
        ComponentName launcher = new ComponentName(WALLET, WALLET + ".MainActivity");
        // Registering a MAIN/LAUNCHER activity for the package is what makes the wallet look
        // installed; the next test skips this and gets the store page instead.
        shadowOf(AppRunner.app().getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(AppRunner.app().getPackageManager()).addIntentFilterForActivity(launcher, filter);
        Activity home = HomeTest.homeOfFreeDriver("0813000001");
        long driverId = AppRunner.backend.driverByPhone("0813000001").get("id").getAsLong();

        home.findViewById(R.id.balance_button).performClick();
        Intent intent = AppRunner.nextIntent();

        // The hand-off carries the driver id and a session token in the data bundle; the token
        // must map to the same driver in the backend's sessions, so it is a live login.
        assertEquals("com.calrevik.owaypay.driverlogin", intent.getAction());
        assertEquals(launcher, intent.getComponent());
        assertEquals("text/plain", intent.getType());
        Bundle data = intent.getBundleExtra("data");
        assertEquals(driverId, data.getLong("id"));
        assertEquals(Long.valueOf(driverId), AppRunner.backend.sessions().get(data.getString("token")));
    }

    @Test
    public void payButtonOpensTheWalletsStorePageWhenItIsNotInstalled() throws Exception {
        Activity home = HomeTest.homeOfFreeDriver("0813000002");
        home.findViewById(R.id.balance_button).performClick();
        Intent intent = AppRunner.nextIntent();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.calrevik.owaypay", intent.getDataString());
    }

    @Test
    public void balanceScreenShowsTheServersBalance() throws Exception {
        // Balance 3400 and availability 1 are set on the record before login, so the driver stays
        // Free on the home screen.
        AppRunner.backend.addDriver("0813000003", "Driver", "economy").addProperty("current_balance", 3400);
        AppRunner.backend.driverByPhone("0813000003").addProperty("availability", 1);
        Activity home = AppRunner.loginThroughScreens("0813000003");
        // Opens the balance screen through MenuListeners directly rather than by a drawer tap.
        MenuListeners.goToBalance(home);
        Activity balance = AppRunner.next(10000);
        assertEquals(BalanceActivity.class, balance.getClass());
        TextView value = balance.findViewById(R.id.tv_balance_value);
        AppRunner.waitFor("balance", () -> value.getText().length() > 0);
        // Shown with the MMK prefix, and the same amount is stored as a float under balance.
        assertEquals("MMK 3400", value.getText().toString());
        assertEquals(3400f, HomeTest.prefs().getFloat("balance", 0), 0);
    }

    @Test
    public void helpCallsTheHelplineFromPropertiesOrWritesToSupport() throws Exception {
        // A myanmar entry in the backend's properties holds the helpline phone; HomeTest.fixIn
        // places the device in Myanmar so the app reads that entry and stores it as helpline.
        JsonObject myanmar = new JsonObject();
        myanmar.addProperty("phone_no", "09450001111");
        myanmar.addProperty("logout_time", 12);
        AppRunner.backend.properties().add("myanmar", myanmar);
        Activity home = HomeTest.homeOfFreeDriver("0813000004");
        HomeTest.fixIn(home, "Myanmar");
        try {
            AppRunner.waitFor("helpline", () -> HomeTest.prefs().contains("helpline"));
        } finally {
            // Removed in finally so later tests find no helpline, even when the wait fails.
            AppRunner.backend.properties().remove("myanmar");
        }

        drawerItem(home, NavigationMobileListEnum.HELP);
        helpDialog(home).findViewById(R.id.ll_call_help).performClick();
        Intent dial = AppRunner.nextIntent();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The call choice opens the dialer with the helpline number rather than calling directly.
        assertEquals("tel:09450001111", dial.getDataString());

        // The email choice, tapped on a fresh lookup of the dialog, starts an ACTION_SENDTO with a
        // mailto address.
        helpDialog(home).findViewById(R.id.ll_email_help).performClick();
        Intent mail = AppRunner.nextIntent();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@example.com", mail.getDataString());
    }

    @Test
    public void helpWithoutAHelplineSaysNoPhoneFound() throws Exception {
        Activity home = HomeTest.homeOfFreeDriver("0813000005");
        drawerItem(home, NavigationMobileListEnum.HELP);
        // Cleared after the drawer tap so only a toast from the call tap is read.
        ShadowToast.reset();
        helpDialog(home).findViewById(R.id.ll_call_help).performClick();
        assertEquals(home.getString(R.string.no_phone_found), ShadowToast.getTextOfLatestToast());
        // null shows that nothing was started, the dialer included.
        assertEquals(null, shadowOf(AppRunner.app()).getNextStartedActivity());
    }

    @Test
    public void makeMoneyShowsTheServersReferralMessage() throws Exception {
        Activity home = HomeTest.homeOfFreeDriver("0813000006");
        // The invite code the backend gave this driver; the referral text must end with it.
        String inviteCode = AppRunner.backend.driverByPhone("0813000006").get("invite_code").getAsString();
        drawerItem(home, NavigationMobileListEnum.MAKEMONEY);
        Activity referral = AppRunner.next(10000);
        assertEquals(ReferrerSchemeActivity.class, referral.getClass());
        TextView text = referral.findViewById(R.id.tv_referrer_scheme);
        AppRunner.waitFor("referral message", () -> text.getText().length() > 0);
        assertEquals("Join as a driver with invite code " + inviteCode, text.getText().toString());
        // The request for the invitation message must carry this driver's session token.
        String token = AppRunner.backend.lastRequest("GET", "cabs/invitations/message").authorization;
        assertEquals(AppRunner.backend.driverByPhone("0813000006").get("id").getAsLong(), (long) AppRunner.backend.sessions().get(token));
    }
}
