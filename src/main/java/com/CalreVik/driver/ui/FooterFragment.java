/*
 * Runs a footer navigation bar with home, trips, messages, rating and balance buttons, highlights
 * the entry for the hosting screen and keeps the badges and average rating current. On each
 * resume, onResume asks the host for its ActivityLabel, restyles the buttons through initLabel and
 * then sends four MenuListeners requests. Their callbacks fill the trips badge, the message badge
 * and the rating text, and save the balance. The host must implement HeadInterface, which onAttach
 * enforces. The stored label also guards the home, trips, message and rating clicks, and
 * message-badge state persists in the "message_bubble" shared preferences.
 */
package com.CalreVik.driver.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.CalreVik.driver.IncarApp;
import com.CalreVik.driver.Intents;
import com.CalreVik.driver.R;
import com.CalreVik.driver.api.MenuListeners;
import com.CalreVik.driver.api2.Api;
import com.CalreVik.driver.api2.ApiConstants;
import com.CalreVik.driver.api2.listeners.BalanceListener;
import com.CalreVik.driver.api2.listeners.MessageListener;
import com.CalreVik.driver.api2.listeners.NumberOfJobsListener;
import com.CalreVik.driver.api2.listeners.OrderResultListener;
import com.CalreVik.driver.base.BaseRoboFragment;
import com.CalreVik.driver.base.navigated.ActivityLabel;
import com.CalreVik.driver.base.navigated.HeadInterface;
import com.CalreVik.driver.preferences.LoginPreferences;
import com.CalreVik.driver.ui.widgets.BubbledFooterButtons;
import com.google.gson.internal.LinkedTreeMap;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Map;

public class FooterFragment extends BaseRoboFragment {

    /**
     * Each view field below stays null until ButterKnife.bind runs in onCreateView, so nothing may
     * touch them before the view exists.
     */
    @BindView(R.id.average_rating_tv)
    TextView averageRatingTv;

    @BindView(R.id.home_ic)
    ImageView homeIconIV;

    @BindView(R.id.pay_ic)
    ImageView balanceIV;

    @BindView(R.id.home_text)
    TextView homeTextTV;

    @BindView(R.id.message_button_layout)
    BubbledFooterButtons messageButtonLayout;

    @BindView(R.id.trips_button_layout)
    BubbledFooterButtons tripsButtonLayout;

    @BindView(R.id.text_tv)
    TextView textTV;

    @BindView(R.id.pay_text)
    TextView balanceTV;

    @BindView(R.id.home_view)
    View homeView;

    @BindView(R.id.balance_view)
    View payView;

    /**
     * Supplied by injection; its SSO token goes with the balance and jobs requests, and its id
     * goes with the pay screen.
     */
    @Inject
    private LoginPreferences loginPreferences;

    /**
     * Supplied by injection and passed to every MenuListeners request in initListeners.
     */
    @Inject
    private Api api;

    /**
     * Set by initLabel on each resume; the click handlers compare against it so that tapping the
     * current screen's button does nothing.
     */
    private ActivityLabel currentActivityLabel;
    /**
     * The host activity captured in onAttach; it supplies the current label and owns the
     * navigation drawer.
     */
    private HeadInterface headInterface;

    /**
     * After opening another screen, a non-home host is finished so it does not stay in the back
     * stack. The home host is kept alive and only closes its drawer.
     */
    private void finishIfNotHome(){
        if (notHomeActivity()){
            getActivity().finish();
        }
        else  {
            headInterface.closeNavigationDrawer();
        }
    }

    /**
     * Only stores the balance through MenuListeners.saveBalance; nothing in this fragment displays
     * it.
     */
    private BalanceListener getBalanceListener(){
        return new BalanceListener() {
            @Override
            public void onBalanceAvailable(double balance) {
                MenuListeners.saveBalance(getContext(), balance);
            }
        };
    }

    private MessageListener getMessageListener(){
        return new MessageListener() {
            @Override
            public void onMessageReceive(ArrayList messages) {
                // The callback can arrive after the fragment is detached, when getContext()
                // returns null, so the whole update is skipped then.
                if (getContext() != null) {

                    SharedPreferences sharedpref = getContext().getSharedPreferences("message_bubble", Context.MODE_PRIVATE);
                    SharedPreferences.Editor spEditor = sharedpref.edit();

                    Log.d("TAG", "size message " + messages.size());

                    // With no messages, the time text is left as stored and only the loaded-flag
                    // check below runs.
                    if (messages.size() > 0) {

                        // The sixth "key=value" entry of the first message holds its time text
                        Object firstMessage = messages.get(0);
                        String timetext15 = null;
                        if (firstMessage instanceof Map) {
                            // Index 5 is taken in the map's own iteration order, so this relies on
                            // the message map keeping its field order.
                            ArrayList<Object> values = new ArrayList<Object>(((Map<?, ?>) firstMessage).values());
                            if (values.size() > 5) {
                                timetext15 = String.valueOf(values.get(5));
                            }
                        } else {
                            // Fallback for non-map messages: the text is split as "k=v, k=v, ..."
                            // pairs, and limit 2 keeps any '=' inside the value, so "t=a=b" yields
                            // "a=b".
                            String[] fields = firstMessage.toString().split(", ");
                            if (fields.length > 5) {
                                String[] timetextSplit = fields[5].split("=", 2);
                                if (timetextSplit.length > 1) {
                                    timetext15 = timetextSplit[1];
                                }
                            }
                        }

                        Log.d("TAG", "timetext message " + timetext15);

                        // A new time text marks the messages as unseen. For example, a stored
                        // "12:30" and a received "12:45" reset message_loaded to "false" and
                        // record "12:45" with the current count. A repeated "12:45" changes
                        // nothing.
                        if (timetext15 != null && !sharedpref.getString("message_timetext", "").equals(timetext15)) {
                            spEditor.putString("message_loaded", "false");
                            spEditor.putString("message_timetext", timetext15);
                            spEditor.putInt("message_size", messages.size());
                            spEditor.commit();
                        }
                    }

                    // The badge is set only once per unseen batch: the flag becomes "true" here,
                    // so later polls with the same time text leave the badge alone. A flag that
                    // has never been stored also passes, so the first run shows the count,
                    // including 0.
                    if (!sharedpref.getString("message_loaded", "").equals("true")) {
                        spEditor.putString("message_loaded", "true");
                        spEditor.commit();
                        // The badge shows the total number of messages received, not just the new
                        // ones.
                        messageButtonLayout.setBubbleValue(String.valueOf(messages.size()));
                    }

                    }

            }
        };
    }

    private NumberOfJobsListener getNumberOfJobsListener(){
        return new NumberOfJobsListener() {
            @Override
            public void onNumberOfJobsChanged(Integer numberOfJobs) {
                // String.valueOf on a null Integer yields the text "null" rather than throwing.
                tripsButtonLayout.setBubbleValue(String.valueOf(numberOfJobs));
            }
        };
    }

    private OrderResultListener getOrderResultListener(){
        return new OrderResultListener() {
            @Override
            public void orderResults(LinkedTreeMap listens) {
                // Shows the "avg_rating" entry of the result map as text.
                averageRatingTv.setText(listens.get("avg_rating").toString());

            }
        };
    }

    /**
     * Called on every resume, so all four requests are re-sent each time the host comes to the
     * foreground. The balance and jobs requests carry the SSO token, while the rating and message
     * requests do not.
     */
    private void initListeners() {
        MenuListeners.getBalance(api, getContext(), getBalanceListener(), loginPreferences.getSsoToken());
        MenuListeners.getNumberOfJobs(api, getContext(), getNumberOfJobsListener(), loginPreferences.getSsoToken());
        MenuListeners.getOrderResult(api, getContext(), getOrderResultListener());
        MenuListeners.getMessages(api,getContext(),getMessageListener());
    }

    private void initiateFragment(){
        setCurrency();
    }

    private boolean notHomeActivity(){
        return currentActivityLabel != ActivityLabel.HOME_ACTIVITY;
    }

    private void setColor(int color, TextView textView){
        textView.setTextColor(color);
    }

    private void setCurrency() {
        IncarApp app = (IncarApp) getActivity().getApplication();

    }

    private void setDrawable(int resourceInt, ImageView imageView){
        imageView.setImageResource(resourceInt);
    }


    /**
     * Highlights the footer item matching the label and resets the icons and indicator bars of the
     * other items to their plain state. Highlighted text or icons turn yellow and use the "active"
     * drawables.
     */
    public void initLabel(ActivityLabel currentActivityLabel){
        this.currentActivityLabel = currentActivityLabel;
        switch (this.currentActivityLabel){
            case HOME_ACTIVITY:
                setColor(getResources().getColor(R.color.yellow), homeTextTV);
                tripsButtonLayout.setButtonIconIV(getResources().getDrawable(R.drawable.ic_trip));
                setDrawable(R.drawable.ic_home_active, homeIconIV);
                messageButtonLayout.setButtonIconIV(getResources().getDrawable(R.drawable.ic_message));
                setDrawable(R.drawable.ic_pay, balanceIV);
                messageButtonLayout.setViewColor(getResources().getColor(R.color.transparent));
                tripsButtonLayout.setViewColor(getResources().getColor(R.color.transparent));
                payView.setBackgroundColor(getResources().getColor(R.color.transparent));
                break;
            case NEW_ORDER_LIST_PAGER_ACTIVITY:
                tripsButtonLayout.setTextColor(getResources().getColor(R.color.yellow));
                tripsButtonLayout.setButtonIconIV(getResources().getDrawable(R.drawable.ic_trip_active));
                messageButtonLayout.setButtonIconIV(getResources().getDrawable(R.drawable.ic_message));
                setDrawable(R.drawable.ic_home, homeIconIV);
                setDrawable(R.drawable.ic_pay, balanceIV);
                homeView.setBackgroundColor(getResources().getColor(R.color.transparent));
                messageButtonLayout.setViewColor(getResources().getColor(R.color.transparent));
                tripsButtonLayout.setViewColor(getResources().getColor(R.color.yellow));
                payView.setBackgroundColor(getResources().getColor(R.color.transparent));
                break;
            case MESSAGE_ACTIVITY:
                messageButtonLayout.setTextColor(getResources().getColor(R.color.yellow));
                messageButtonLayout.setButtonIconIV(getResources().getDrawable(R.drawable.ic_message_active));
                tripsButtonLayout.setButtonIconIV(getResources().getDrawable(R.drawable.ic_trip));
                setDrawable(R.drawable.ic_home, homeIconIV);
                setDrawable(R.drawable.ic_pay, balanceIV);
                homeView.setBackgroundColor(getResources().getColor(R.color.transparent));
                messageButtonLayout.setViewColor(getResources().getColor(R.color.yellow));
                tripsButtonLayout.setViewColor(getResources().getColor(R.color.transparent));
                payView.setBackgroundColor(getResources().getColor(R.color.transparent));
                break;
            case BALANCE_ACTIVITY:
                setColor(getResources().getColor(R.color.yellow), balanceTV);
                balanceIV.setImageResource(R.drawable.ic_pay_active);
                tripsButtonLayout.setButtonIconIV(getResources().getDrawable(R.drawable.ic_trip));
                messageButtonLayout.setButtonIconIV(getResources().getDrawable(R.drawable.ic_message));
                setDrawable(R.drawable.ic_home, homeIconIV);
                homeView.setBackgroundColor(getResources().getColor(R.color.transparent));
                messageButtonLayout.setViewColor(getResources().getColor(R.color.transparent));
                tripsButtonLayout.setViewColor(getResources().getColor(R.color.transparent));
                payView.setBackgroundColor(getResources().getColor(R.color.yellow));
                break;
            // Any label without its own case, such as the rating screen, leaves every footer item
            // unhighlighted.
            default:
                setDrawable(R.drawable.ic_pay, balanceIV);
                homeView.setBackgroundColor(getResources().getColor(R.color.transparent));
                tripsButtonLayout.setButtonIconIV(getResources().getDrawable(R.drawable.ic_trip));
                setDrawable(R.drawable.ic_home, homeIconIV);
                messageButtonLayout.setButtonIconIV(getResources().getDrawable(R.drawable.ic_message));
                messageButtonLayout.setViewColor(getResources().getColor(R.color.transparent));
                tripsButtonLayout.setViewColor(getResources().getColor(R.color.transparent));
                payView.setBackgroundColor(getResources().getColor(R.color.transparent));
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Rejects a host that lacks HeadInterface at attach time, so later calls through
        // headInterface can assume it is set.
        if (context instanceof HeadInterface) {
            headInterface = (HeadInterface) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement HeadInterface");
        }
    }

    @OnClick(R.id.balance_button)
    void onBalanceButtonClick(){
        // Unlike the other buttons, this one has no label check and does not finish the host.
        MenuListeners.goToOwayPay(getContext(),loginPreferences.getSsoToken(),loginPreferences.getId());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.footer_fragment_layout,container,false);
        // Binding must come before initiateFragment and before onResume touches any view field.
        ButterKnife.bind(this,view);
        initiateFragment();
        return view;
    }

    @OnClick(R.id.home_button)
    void onHomeClick(){
        // Because this branch runs only off the home screen, finishIfNotHome always finishes the
        // host here.
        if (currentActivityLabel != ActivityLabel.HOME_ACTIVITY){
            // ApiConstants.homeclicked ends at 0 when the saved availability is "Busy" and the
            // trip screen opens, and at 1 otherwise when the home screen opens.
            ApiConstants.homeclicked = 1;
            String statusTest = MenuListeners.getSavedAvailability(getContext());
            if ( statusTest.equals("Busy")){
                ApiConstants.homeclicked = 0;
                Intents.openTripscreenActivity(getContext());
                finishIfNotHome();
            }else {
                ApiConstants.homeclicked = 1;
                Intents.openHomescreenActivity(getContext());
                finishIfNotHome();
            }
        }

    }

    @OnClick(R.id.message_button_layout)
    void onMessageButtonClick(){
        if (currentActivityLabel != ActivityLabel.MESSAGE_ACTIVITY){
            // Clears the badge before leaving; the stored message flags are left as they are.
            messageButtonLayout.setBubbleValue("0");
            MenuListeners.goToMessages(getContext());
            finishIfNotHome();
        }
    }

    @OnClick(R.id.rating_button)
    void onRatingButtonClick(){
        if (currentActivityLabel != ActivityLabel.DRIVER_RATING_ACTIVITY){
            MenuListeners.goToRating(getContext());
            finishIfNotHome();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The label is applied before the requests go out, so clicks handled afterwards compare
        // against the current screen.
        initLabel(headInterface.getCurrentLabel());
        initListeners();
    }

    @OnClick(R.id.trips_button_layout)
    void onTripsButtonClick(){
        if (currentActivityLabel != ActivityLabel.NEW_ORDER_LIST_PAGER_ACTIVITY){
            MenuListeners.goToNewTrips(getContext());
            finishIfNotHome();
        }
    }

}
