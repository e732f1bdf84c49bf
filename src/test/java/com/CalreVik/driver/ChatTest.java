/*
 * Covers calling the passenger from the journey and meter screens, the in-app chat,
 * server-supplied quick replies, and the chat push notification. read() does a single-value read
 * of the chat database and runs pending work before returning what arrived. passengerWrites()
 * pushes a message shaped like the passenger app's into the messages tree, and rows() counts a
 * list's adapter items. Each test builds an accepted order through JourneyTest, clicks views, and
 * then checks the intents fired or the database contents.
 */
package com.CalreVik.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.CalreVik.driver.entity.Order;
import com.CalreVik.driver.ui.chat.ChatActivity;
import com.CalreVik.driver.ui.chat.ChatActivityOld;
import com.CalreVik.driver.ui.journey.JourneyDetailsActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashMap;
import java.util.Map;

/** Job 23: calling the passenger and the in-app chat over the Firebase stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTest extends AppTestBase {

    /** The value at a path of the chat database (a Map for an inner node), or null. */
    static Object read(String path) {
        // One-element arrays let the anonymous listener hand back results, because captured locals
        // must be effectively final.
        final Object[] value = {null};
        final boolean[] done = {false};
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
                done[0] = true;
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // On cancellation the value stays null, so a failed read looks the same as a
                // missing path.
                done[0] = true;
            }
        });
        // The listener is delivered asynchronously, so the value is read only after idling; if it
        // has not fired by then, null comes back.
        OrderListsTest.idle();
        return value[0];
    }

    /** A message as the passenger's app writes it. */
    static void passengerWrites(String chatId, String passenger, String driver, String text) {
        Map<String, Object> m = new HashMap<>();
        // read is false, so the message counts as unread for the driver, which is what makes the
        // journey badge show 1.
        m.put("messageType", 0);
        m.put("read", false);
        m.put("text", text);
        m.put("timeStamp", System.currentTimeMillis());
        m.put("receiverId", driver);
        m.put("senderId", passenger);
        // push() adds a child under a newly generated key, so each call adds a message instead of
        // overwriting the previous one.
        FirebaseDatabase.getInstance().getReference("messages").child(chatId).push().setValue(m);
    }

    static int rows(RecyclerView list) {
        OrderListsTest.idle();
        // A list with no adapter yet counts as empty, so await can poll before the screen has
        // bound any data.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void callButtonDialsThePassenger() throws Exception {
        JsonObject order = JourneyTest.acceptedOrder("0923000001", 23001);
        JourneyDetailsActivity journey = JourneyTest.journey("0923000001", order);
        journey.findViewById(R.id.call_icon).performClick();
        Intent dial = AppRunner.nextIntent();
        // ACTION_DIAL only opens the dialer with the tel: URI filled in, so no call starts without
        // the user.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0977723001", dial.getDataString());
    }

    @Test
    public void callOnTheMeterAsksFirstThenDials() throws Exception {
        JsonObject order = JourneyTest.acceptedOrder("0923000005", 23005);
        Activity meter = JourneyTest.meter("0923000005", order);
        meter.findViewById(R.id.btn_call).performClick();
        // The meter asks for confirmation first: the dialog's text must end with the number and a
        // question mark, and only call_yes fires the dial intent.
        android.app.AlertDialog confirm = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((TextView) confirm.findViewById(R.id.call_confirm_message)).getText().toString().endsWith("0977723005?"));
        confirm.findViewById(R.id.call_yes).performClick();
        Intent dial = AppRunner.nextIntent();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0977723005", dial.getDataString());
    }

    @Test
    public void chatWithThePassengerThroughTheJourneyScreen() throws Exception {
        JsonObject order = JourneyTest.acceptedOrder("0923000002", 23002);
        String driver = "D" + OrderListsTest.driver("0923000002");
        // The chat id joins the driver key and the passenger key, for example D42-P23002 for
        // driver 42 and passenger 23002.
        String chatId = driver + "-P23002";
        JourneyDetailsActivity journey = JourneyTest.journey("0923000002", order);
        // Opening the journey screen must register the conversation under the driver with this
        // chat id and store the passenger's name; await polls until both are readable.
        JourneyTest.await(() -> chatId.equals(read("users/" + driver + "/conversations_list/P23002/location"))
                && "Aung Aung".equals(read("users/P23002/info/name")));

        passengerWrites(chatId, "P23002", driver, "Where are you?");
        TextView badge = journey.findViewById(R.id.badge_textView);
        // One unread message addressed to the driver must show the badge with the count 1.
        JourneyTest.await(() -> badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString()));

        journey.findViewById(R.id.chat).performClick();
        Intent open = AppRunner.nextIntent();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        Activity chat = AppRunner.start(open);
        RecyclerView list = chat.findViewById(R.id.chat_list_recycle_view);
        JourneyTest.await(() -> rows(list) == 1);
        // Opening the chat marks the passenger's message as read, which hides the journey screen's
        // badge.
        JourneyTest.await(() -> badge.getVisibility() == View.GONE);

        // The text field is found through the send button's parent, so both must stay in the same
        // container.
        View input = (View) chat.findViewById(R.id.btn_send).getParent();
        ((EditText) input.findViewById(R.id.text_content)).setText("Coming in 5 minutes");
        chat.findViewById(R.id.btn_send).performClick();
        JourneyTest.await(() -> rows(list) == 2);
        AppRunner.screenshot(chat, "job23_chat");
        int unreadForPassenger = 0;
        // Exactly one unread message to the passenger with the sent text proves the send wrote a
        // single message, with read false.
        for (Object m : ((Map<?, ?>) read("messages/" + chatId)).values()) {
            Map<?, ?> msg = (Map<?, ?>) m;
            if ("P23002".equals(msg.get("receiverId")) && Boolean.FALSE.equals(msg.get("read"))
                    && "Coming in 5 minutes".equals(msg.get("text"))) unreadForPassenger++;
        }
        assertEquals(1, unreadForPassenger);
    }

    @Test
    public void suggestionsComeFromTheServerAndATapSendsOne() throws Exception {
        // The suggestion has an English text and a Myanmar text, and the tap must send them as
        // text and mmText.
        AppRunner.backend.addSuggestion("I have arrived", "ရောက်ပါပြီ");
        JsonObject order = JourneyTest.acceptedOrder("0923000003", 23003);
        String driver = "D" + OrderListsTest.driver("0923000003");
        JourneyDetailsActivity journey = JourneyTest.journey("0923000003", order);
        journey.findViewById(R.id.chat).performClick();
        Activity chat = AppRunner.next(10000);
        RecyclerView suggestions = chat.findViewById(R.id.suggested_rv);
        JourneyTest.await(() -> rows(suggestions) > 0);
        int last = suggestions.getAdapter().getItemCount() - 1;
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // list is scrolled and idled first.
        suggestions.scrollToPosition(last);
        OrderListsTest.idle();
        suggestions.findViewHolderForAdapterPosition(last).itemView.performClick();
        JourneyTest.await(() -> read("messages/" + driver + "-P23003") != null);
        // The conversation had no messages before, so the first value is the one the tap sent.
        Map<?, ?> msg = (Map<?, ?>) ((Map<?, ?>) read("messages/" + driver + "-P23003")).values().iterator().next();
        assertEquals("I have arrived", msg.get("text"));
        assertEquals("ရောက်ပါပြီ", msg.get("mmText"));
    }

    @Test
    public void chatPushShowsANotificationThatOpensTheOldChat() throws Exception {
        JsonObject order = JourneyTest.acceptedOrder("0923000004", 23004);
        // The order is accepted before the login, so the push's order id refers to an order the
        // driver already holds.
        AppRunner.loginThroughScreens("0923000004");
        Map<String, String> data = new HashMap<>();
        data.put("action", "com.CalreVik.driver.CHAT");
        data.put("order_id", String.valueOf(OrderListsTest.id(order)));
        data.put("short_message", "New message");
        data.put("long_message", "Where are you?");
        // The service is built through Robolectric and its handler is called directly with a
        // data-only message, bypassing delivery.
        MyFcmServices fcm = Robolectric.buildService(MyFcmServices.class).create().get();
        fcm.onMessageReceived(new RemoteMessage.Builder("x").setData(data).build());
        OrderListsTest.idle();

        NotificationManager nm = (NotificationManager) AppRunner.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(8);
        assertNotNull(n);
        // getSavedIntent exposes the intent inside the PendingIntent, which must open the old chat
        // screen with the order as a parcelable extra.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ChatActivityOld.class.getName(), open.getComponent().getClassName());
        assertEquals(OrderListsTest.id(order), ((Order) open.getParcelableExtra("extra_order")).getOrderId());
        // Starting that intent must show the passenger's name from the order.
        Activity chat = AppRunner.start(open);
        assertEquals("Aung Aung", ((TextView) chat.findViewById(R.id.txt_name)).getText().toString());
        assertTrue(chat instanceof ChatActivityOld);
    }
}
