/*
 * Follows a message push from the notification to the inbox and on to each message's dialog. The
 * test logs in, adds a web-page message and a text message to the backend stub, delivers the last
 * push through OfferTest.fcm, and opens MessageActivity with the intent saved in the notification.
 * It then checks the inbox list after a reload from the background and opens the text dialog and
 * then the web dialog from the rows. Finally, it recreates the screen to see the web dialog
 * restored with its page.
 */
package com.CalreVik.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.CalreVik.driver.ui.messages.MessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Job 37: the GENERIC_MESSAGE push, the inbox and a message's dialog (text or web page). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessagesTest extends AppTestBase {

    @Test
    public void messagePushOpensTheInboxWhoseRowsOpenTheText() throws Exception {
        AppRunner.loginThroughScreens("0909370001");
        // The first message has an empty body and a page link; the second has a body and no link.
        AppRunner.backend.addMessage("Page", "See the page", "", "http://127.0.0.1/notice.html", true);
        AppRunner.backend.addMessage("Fuel", "Fuel price", "Fuel price rises on Monday", null, false);
        OfferTest.fcm(OfferTest.lastPush().data);

        NotificationManager nm = (NotificationManager) AppRunner.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the tag "NEW MESSAGE" and the id 8.
        Notification n = shadowOf(nm).getNotification("NEW MESSAGE", 8);
        assertNotNull(n);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MessageActivity.class.getName(), tap.getComponent().getClassName());

        ActivityController<MessageActivity> screen = Robolectric.buildActivity(MessageActivity.class, tap).setup();
        MessageActivity inbox = screen.get();
        ListView list = inbox.findViewById(R.id.message_lv);
        // The list fills only after the notifications list request, so the test polls up to 10
        // seconds for at least two rows.
        PushTest.poll("rows", () -> list.getAdapter() != null && list.getAdapter().getCount() >= 2, 10000);
        assertTrue(AppRunner.backend.lastRequest("GET", "cabs/notifications_list") != null);

        // back from the background the inbox is loaded again, each message still listed once
        int rows = list.getAdapter().getCount();
        ListAdapter shown = list.getAdapter();
        screen.pause().stop().restart().start().resume();
        // A new adapter object marks the reload; its count must then equal the earlier one, so
        // reloading must not list a message twice.
        PushTest.poll("reload", () -> list.getAdapter() != shown, 10000);
        assertEquals(rows, list.getAdapter().getCount());
        // Measures and lays out the list at 1080 by 1920 so that its row views exist for
        // getChildAt and the screenshot.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        AppRunner.screenshot(inbox, "job9_messages");

        // Row 0 holds the text message, which was added second, so the dialog shows its body.
        list.getChildAt(0).findViewById(R.id.tv_message_view).performClick();
        PushTest.poll("text dialog", () -> inbox.getSupportFragmentManager().findFragmentByTag("messageDialogFragment") != null, 5000);
        View dialog = inbox.getSupportFragmentManager().findFragmentByTag("messageDialogFragment").getView();
        assertEquals("Fuel price rises on Monday", ((TextView) dialog.findViewById(R.id.tv_title_inapp_message)).getText().toString());
        ((androidx.fragment.app.DialogFragment) inbox.getSupportFragmentManager().findFragmentByTag("messageDialogFragment")).dismiss();
        // Dismissing only schedules the removal; running the pending transactions removes the
        // fragment, so the next poll finds the new dialog rather than this one.
        inbox.getSupportFragmentManager().executePendingTransactions();

        list.getChildAt(1).findViewById(R.id.tv_message_view).performClick();
        PushTest.poll("web dialog", () -> inbox.getSupportFragmentManager().findFragmentByTag("messageDialogFragment") != null, 5000);
        WebView web = inbox.getSupportFragmentManager().findFragmentByTag("messageDialogFragment").getView().findViewById(R.id.wv_konten_inapp_message);
        assertEquals(View.VISIBLE, web.getVisibility());
        // The web message shows its page in the WebView of a dialog with the same tag.
        assertEquals("http://127.0.0.1/notice.html", shadowOf(web).getLastLoadedUrl());

        // turned while it is open, the dialog comes back with the same page
        screen.recreate();
        // After recreate, the fragment is looked up on the new activity from screen.get(), not on
        // the old inbox.
        WebView again = screen.get().getSupportFragmentManager().findFragmentByTag("messageDialogFragment").getView().findViewById(R.id.wv_konten_inapp_message);
        assertEquals("http://127.0.0.1/notice.html", shadowOf(again).getLastLoadedUrl());
    }
}
