package com.CalreVik.driver.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.CalreVik.driver.AppUtils;
import com.CalreVik.driver.Intents;
import com.CalreVik.driver.R;
import com.CalreVik.driver.base.navigated.ActivityLabel;
import com.CalreVik.driver.base.navigated.BaseNavigatedActivity;
import com.CalreVik.driver.bus.ChatScreenEvent;
import com.CalreVik.driver.bus.ChatViewEvent;
import com.CalreVik.driver.entity.Author;
import com.CalreVik.driver.entity.Chat;
import com.CalreVik.driver.entity.ChatMessage;
import com.CalreVik.driver.entity.Order;
import com.CalreVik.driver.preferences.LoginPreferences;
import com.CalreVik.driver.ui.journey.JourneyDetailsActivity;
import com.google.inject.Inject;
import com.squareup.picasso.Picasso;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;

/**
 * The older chat screen, on ChatKit's list and input. It is opened from the chat notification
 * and shows the same Firebase conversation as ChatActivity. Opened on its own from the
 * notification, leaving it goes on to the order's trip screen.
 */
public class ChatActivityOld extends BaseNavigatedActivity implements ChatConversation.Listener {

    @BindView(R.id.mList)
    MessagesList mList;
    @BindView(R.id.mInput)
    MessageInput mInput;
    @BindView(R.id.txt_name)
    TextView txtName;

    @Inject
    private LoginPreferences loginPreferences;

    private Order order;
    private String orderId;
    private String userPhone;
    private Author driver;
    private Author passenger;
    private ChatConversation conversation;
    private MessagesListAdapter<Chat> adapter;

    @Override
    protected int getLayout() {
        return R.layout.activity_chat_old;
    }

    @Override
    protected ActivityLabel getLabelFromCurrentActivity() {
        return ActivityLabel.CHAT_ACTIVITY;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must carry "extra_order": its customer id names the conversation.
        order = getIntent().getParcelableExtra("extra_order");
        orderId = String.valueOf(getIntent().getLongExtra("order_id", order.getOrderId()));
        userPhone = getIntent().getStringExtra("user_phone");
        String userName = getIntent().getStringExtra("user_name");
        txtName.setText(userName);

        conversation = new ChatConversation(loginPreferences.getId(), order.getCustomer_id());
        driver = new Author(conversation.getDriverId(), loginPreferences.getName(), loginPreferences.getDriverImage());
        passenger = new Author(conversation.getPassengerId(), userName, order.getPassenger_image());

        adapter = new MessagesListAdapter<>(conversation.getDriverId(), new ImageLoader() {
            @Override
            public void loadImage(ImageView imageView, String url) {
                // The journey screen stores a missing photo as " ".
                if (url != null && !url.trim().isEmpty()) {
                    Picasso.with(ChatActivityOld.this).load(url).into(imageView);
                }
            }
        });
        mList.setAdapter(adapter);

        mInput.setInputListener(new MessageInput.InputListener() {
            @Override
            public boolean onSubmit(CharSequence input) {
                String text = input.toString().trim();
                if (text.isEmpty()) {
                    return false;
                }
                conversation.send(ChatConversation.TYPE_TYPED, text, null);
                return true;
            }
        });

        EventBus.getDefault().post(new ChatScreenEvent("fromChat"));
        conversation.start(this);
    }

    /**
     * Messages arrive oldest first; each new one goes on top of ChatKit's list.
     */
    @Override
    public void onMessageAdded(ChatMessage message) {
        Author author = conversation.getDriverId().equals(message.getSenderId()) ? driver : passenger;
        adapter.addToStart(new Chat(orderId, message.getText(), new Date(message.getTimeStamp()), author), true);
        conversation.markRead(message);
    }

    /**
     * ChatKit's messages all carry the order id, so a changed or removed message cannot be found
     * in the list; only the read flag changes after sending, which this screen does not show.
     */
    @Override
    public void onMessageChanged(ChatMessage message) {
    }

    @Override
    public void onMessageRemoved(ChatMessage message) {
    }

    @OnClick({R.id.previous_make_money, R.id.img_back})
    void backToPrevious() {
        if (isTaskRoot()) {
            openTripScreen();
        }
        finish();
    }

    /**
     * The trip screen the orders list would open: the meter for a metered trip, journey details
     * otherwise, with the order, its surcharges and the countdown flag from the notification.
     */
    private void openTripScreen() {
        Intent intent;
        if ("started".equals(order.getStatus()) && "metered".equals(order.getSubStatus())) {
            intent = Intents.getMeterIntent(this, loginPreferences);
        } else {
            intent = new Intent(this, JourneyDetailsActivity.class);
        }
        intent.putExtra("count_down", getIntent().getBooleanExtra("count_down", false));
        intent.putExtra("extra_order", order);
        intent.putExtra("surcharges", getIntent().getSerializableExtra("surcharges"));
        startActivity(intent);
    }

    @OnClick(R.id.img_phone)
    void phonelistener() {
        AppUtils.goToPhone(this, userPhone);
    }

    @Override
    public void onBackPressed() {
        backToPrevious();
    }

    @Override
    protected void onResume() {
        super.onResume();
        conversation.setOnline(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        conversation.setOnline(false);
    }

    @Override
    protected void onDestroy() {
        conversation.stop();
        EventBus.getDefault().post(new ChatViewEvent(false));
        EventBus.getDefault().post(new ChatScreenEvent("fromJourney"));
        super.onDestroy();
    }
}
