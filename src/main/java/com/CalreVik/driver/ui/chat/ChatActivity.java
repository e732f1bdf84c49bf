/*
 * Wires the chat screen's views to a ChatConversation. onCreate builds the conversation from the
 * saved driver login id and the order's customer id, sets up the message list and the horizontal
 * suggestion row, starts listening and loads the suggestions. The conversation's callbacks update
 * the list through ChatAdapter, and each added message is passed back to be marked read. Text
 * edits, resume and pause push the driver's typing and online flags; onDestroy stops the listener,
 * cancels the suggestion request and posts the bus events.
 */
package com.CalreVik.driver.ui.chat;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.CalreVik.driver.AppUtils;
import com.CalreVik.driver.R;
import com.CalreVik.driver.api2.Api;
import com.CalreVik.driver.async.NetworkSubscriber;
import com.CalreVik.driver.base.navigated.ActivityLabel;
import com.CalreVik.driver.base.navigated.BaseNavigatedActivity;
import com.CalreVik.driver.bus.ChatScreenEvent;
import com.CalreVik.driver.bus.ChatViewEvent;
import com.CalreVik.driver.entity.ChatMessage;
import com.CalreVik.driver.entity.Order;
import com.CalreVik.driver.entity.SuggestionMessage;
import com.CalreVik.driver.entity.SuggestionResponse;
import com.CalreVik.driver.preferences.LoginPreferences;
import com.CalreVik.driver.utils.ObservableUtils;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Subscription;

/**
 * Chat between the driver and the passenger of the order in "extra_order". Messages come from and
 * go to the order's Firebase conversation; the row of suggested replies comes from the server and
 * a tap on one sends it.
 * While the screen is open the journey screen is told so (ChatScreenEvent "fromChat"), so an
 * incoming message does not open a second chat; closing tells it "fromJourney" again.
 */
public class ChatActivity extends BaseNavigatedActivity implements SuggestionMessageAdapter.ItemClickListener,
        ChatConversation.Listener {
    private static final String TAG = ChatActivity.class.getSimpleName();

    @BindView(R.id.chat_list_recycle_view)
    RecyclerView rvChatList;
    @BindView(R.id.text_content)
    EditText mInput;
    @BindView(R.id.btn_send)
    Button btnSend;
    @BindView(R.id.txt_name)
    TextView txtName;
    @BindView(R.id.suggested_rv)
    RecyclerView rvSuggested;

    @Inject
    private Api api;
    @Inject
    private LoginPreferences loginPreferences;

    private String userPhone;
    private ChatConversation conversation;
    private ChatAdapter chatAdapter;
    /**
     * Handed to ChatAdapter in onCreate; messages reach it only through the adapter's add,
     * changeItem and remove calls.
     */
    private final List<ChatMessage> messages = new ArrayList<>();
    /**
     * Cleared and refilled in place on each reply, so the suggestion adapter keeps the same list
     * and onItemClick can index into it by the tapped position.
     */
    private final ArrayList<SuggestionMessage> suggestions = new ArrayList<>();
    private SuggestionMessageAdapter suggestionAdapter;
    /**
     * Kept so onDestroy can cancel a request still in flight; null until loadSuggestions runs.
     */
    private Subscription suggestionsSubscription;

    @Override
    protected int getLayout() {
        return R.layout.activity_chat;
    }

    @Override
    protected ActivityLabel getLabelFromCurrentActivity() {
        return ActivityLabel.CHAT_ACTIVITY;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must carry "extra_order": its customer id names the conversation.
        Order order = getIntent().getParcelableExtra("extra_order");
        userPhone = getIntent().getStringExtra("user_phone");
        txtName.setText(getIntent().getStringExtra("user_name"));

        // Both chat screens build the ids the same way from these two values, so they read and
        // write the same Firebase node.
        conversation = new ChatConversation(loginPreferences.getId(), order.getCustomer_id());

        chatAdapter = new ChatAdapter(this, messages, conversation.getDriverId());
        LinearLayoutManager chatLayoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps a short conversation at the bottom, next to the input box.
        chatLayoutManager.setStackFromEnd(true);
        rvChatList.setLayoutManager(chatLayoutManager);
        rvChatList.setAdapter(chatAdapter);

        // isEnglish goes to the adapter only; onItemClick sends both texts of a hint either way.
        suggestionAdapter = new SuggestionMessageAdapter(this, suggestions, this, loginPreferences.isEnglish());
        rvSuggested.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvSuggested.setAdapter(suggestionAdapter);

        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit rewrites the flag: true while any text is in the box, false once it is
                // empty, which includes the clear after sending.
                conversation.setTyping(s.length() > 0);
            }
        });

        EventBus.getDefault().post(new ChatScreenEvent("fromChat"));
        // Stored messages come back one by one through onMessageAdded, so the list fills without a
        // separate first load.
        conversation.start(this);
        loadSuggestions();
    }

    private void loadSuggestions() {
        suggestionsSubscription = api.getChatApi().getSuggestionMsgList("")
                .compose(ObservableUtils.<SuggestionResponse>applyIoSchedulers())
                .subscribe(new NetworkSubscriber<SuggestionResponse>(this) {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Only logged; the suggestion row stays as it was, empty on the first
                        // load, and NetworkSubscriber's own onError has already run.
                        Log.e(TAG, "error loading chat suggestions", e);
                    }

                    @Override
                    public void onNext(SuggestionResponse response) {
                        // message_hints is null when the server sends none.
                        if (response != null && response.getMessage_hints() != null) {
                            suggestions.clear();
                            suggestions.addAll(response.getMessage_hints());
                            suggestionAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    @Override
    public void onMessageAdded(ChatMessage message) {
        chatAdapter.add(message);
        // Scrolls to the last index, e.g. with 12 items to position 11, so every added message,
        // sent or received, comes into view.
        rvChatList.scrollToPosition(chatAdapter.getItemCount() - 1);
        // Does nothing for the driver's own or already read messages; for an unread passenger
        // message it writes read=true, which then comes back through onMessageChanged.
        conversation.markRead(message);
    }

    @Override
    public void onMessageChanged(ChatMessage message) {
        chatAdapter.changeItem(message);
    }

    @Override
    public void onMessageRemoved(ChatMessage message) {
        chatAdapter.remove(message);
    }

    /**
     * Sends the typed text; blank input is ignored.
     */
    @OnClick(R.id.btn_send)
    void sendChatList() {
        // The trimmed text is what is sent, so leading and trailing spaces never reach the
        // passenger.
        String text = mInput.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        conversation.send(ChatConversation.TYPE_TYPED, text, null);
        // Clearing the box fires afterTextChanged with no text, which also resets the typing flag.
        mInput.setText("");
    }

    /**
     * Sends the tapped suggestion with both of its texts.
     */
    @Override
    public void onItemClick(int pos) {
        // pos comes from the suggestion adapter, which was built on this same list.
        SuggestionMessage suggestion = suggestions.get(pos);
        conversation.send(ChatConversation.TYPE_SUGGESTION, suggestion.suggestedMessageEn, suggestion.suggestedMessageMm);
    }

    @OnClick({R.id.previous_make_money, R.id.img_back})
    void backToPrevious() {
        finish();
    }

    @OnClick(R.id.img_phone)
    void phonelistener() {
        AppUtils.goToPhone(this, userPhone);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Online follows visibility: set on every resume and cleared on every pause.
        conversation.setOnline(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared here as well, because a draft left in the box would otherwise keep the typing
        // flag true while the screen is away.
        conversation.setTyping(false);
        conversation.setOnline(false);
    }

    @Override
    protected void onDestroy() {
        // Removes the message listener before the views go; stop also keeps a sign-in still
        // running from starting a listener later.
        conversation.stop();
        if (suggestionsSubscription != null) suggestionsSubscription.unsubscribe();
        // In this order: the journey screen clears its "chat showing" flag while it still ignores
        // the event, then starts listening for incoming chats again.
        EventBus.getDefault().post(new ChatViewEvent(false));
        EventBus.getDefault().post(new ChatScreenEvent("fromJourney"));
        super.onDestroy();
    }
}
