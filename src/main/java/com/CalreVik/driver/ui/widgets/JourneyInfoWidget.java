/*
 * Shows a journey's pickup, destination and pickup time above a map inside the host
 * FragmentActivity. Construction inflates the layout, then finds or creates the map fragment under
 * R.id.mapfragment and sets its map view's margins. It then looks up the child views and hooks a
 * map tap that toggles the pickup/drop-off panel. The host calls setJourneyInfo to fill in the
 * data, setChatCount to drive the unread badge, and the setters to attach cancel, navigate and
 * chat handlers.
 */
package com.CalreVik.driver.ui.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.CalreVik.driver.IncarApp;
import com.CalreVik.driver.R;
import com.CalreVik.driver.entity.CabType;
import com.CalreVik.driver.fare.JourneyInfo;
import com.CalreVik.driver.map.ExtendedMapFragment;
import com.CalreVik.driver.utils.Timeformatter;
import com.CalreVik.driver.utils.time.SystemTime;

import java.util.ArrayList;

public class JourneyInfoWidget extends LinearLayout {

    private static final String TAG = JourneyInfoWidget.class.getSimpleName();
    private LinearLayout cancelTrip;
    private LinearLayout navigate, chat;
    private View.OnClickListener cancelTripClickListener;
    private ImageView imgChat;
    private TextView badgeTextView;
    private TextView time;
    private AddressWidget origin;
    private ExtendedMapFragment mapFragment;
    private View.OnClickListener navigationClickListener;
    private View.OnClickListener messageListener;
    /**
     * Starts false, so the pickup/drop-off panel is visible; each map tap flips it, and true means
     * the panel is hidden.
     */
    private boolean isSeeFullMap = false;
    private AddressWidget destination;
    private RelativeLayout layPickUp_DropOff;

    public JourneyInfoWidget(Context context) {
        super(context);
        initializeComponent();
    }

    public JourneyInfoWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeComponent();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public JourneyInfoWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeComponent();
    }

    /**
     * The layout must be inflated first so that the R.id.mapfragment container and the child views
     * exist. The FragmentActivity cast sits outside the try, so any other context type throws
     * ClassCastException.
     */
    private void initializeComponent() {
        inflate(getContext(), R.layout.widget_journey_info_accept, this);
        FragmentActivity context = (FragmentActivity) getContext();

        try {
            // Reuses a map fragment already registered with the activity, so a second inflation
            // does not add a second map.
            mapFragment = (ExtendedMapFragment) context.getSupportFragmentManager().findFragmentById(R.id.mapfragment);

            if (mapFragment == null) {
                mapFragment = new ExtendedMapFragment(new JourneyInfoMapCallback(JourneyInfoWidget.this));
                // commit() only schedules the transaction, so on this path the new fragment may
                // not have a view yet; a failure below is caught and the margin step is skipped.
                context.getSupportFragmentManager().beginTransaction().replace(R.id.mapfragment, mapFragment).commit();
            }

            // get the map view
            final View mapView = mapFragment.getView().findViewById(1);

            // Margins are changed only when the map view's parent is a RelativeLayout; otherwise
            // its layout is left as it is.
            if (mapView != null && mapView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mapView.getLayoutParams();

                // set the params
                int dps = 10;
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                // applyDimension scales dp by screen density, and the int cast truncates: at
                // density 2.0 the side and top margins are 10dp = 20px and the bottom margin is
                // 120dp = 240px.
                int paddingLeft = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, metrics));
                int paddingTop = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, metrics));
                int paddingRight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, metrics));
                int paddingBottom = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, metrics));
                layoutParams.setMargins(paddingLeft, paddingTop, paddingRight, paddingBottom);

                // set the new params
                mapView.setLayoutParams(layoutParams);
            }
        } catch (Exception exc) {
            // Map setup failures are only printed, so the view lookups below still run and the
            // widget works without the margin change.
            exc.printStackTrace();
        }

        origin = (AddressWidget) findViewById(R.id.origin);
        destination = (AddressWidget) findViewById(R.id.destination);
        time = (TextView) findViewById(R.id.time);
        cancelTrip = (LinearLayout) findViewById(R.id.cancel_trip);
        imgChat = findViewById(R.id.chat_icon);
        badgeTextView = findViewById(R.id.badge_textView);
        navigate = (LinearLayout) findViewById(R.id.navigate);
        chat = (LinearLayout) findViewById(R.id.chat);
        layPickUp_DropOff = findViewById(R.id.pickup_dropup_details);
        // The badge stays hidden until setChatCount receives a positive count.
        badgeTextView.setVisibility(View.GONE);

        // The tap listener is attached only if the GoogleMap already exists at construction;
        // otherwise tapping the map never toggles the panel.
        if (mapFragment != null && mapFragment.getGoogleMap() != null) {
            mapFragment.getGoogleMap().setOnMapClickListener(lng -> {
                isSeeFullMap = !isSeeFullMap;
                seeFullMap(isSeeFullMap);
            });
        }
    }

    /**
     * true hides the pickup/drop-off layout and false shows it; the map tap handler always passes
     * a boxed primitive, so it is never null there.
     */
    void seeFullMap(Boolean fullMap) {
        if (fullMap) {
            setPickUpDropOffLayout(View.GONE);
        } else {
            setPickUpDropOffLayout(View.VISIBLE);
        }
    }

    public ExtendedMapFragment getMapView() {
        return mapFragment;
    }

    /**
     * Returns the listener last passed to setNavigationClickListener, or null before that.
     */
    public View.OnClickListener getNavigationClickListener() {
        return navigationClickListener;
    }

    /**
     * Only an empty string changes anything, by hiding the destination; a non-empty address leaves
     * its visibility as it is, and null throws NullPointerException.
     */
    public void setAddress(final String address) {
        if (address.isEmpty())
            destination.setVisibility(GONE);
    }

    /**
     * The listener is stored and attached to the cancel-trip row; passing null removes the click
     * handler.
     */
    public void setCancelTripClickListener(final View.OnClickListener onClickListener) {
        this.cancelTripClickListener = onClickListener;
        this.cancelTrip.setOnClickListener(onClickListener);
    }

    /**
     * A count of 3 shows the badge with "3"; zero or a negative count hides it.
     */
    public void setChatCount(int chatCount) {
        Log.d("Count", "<<<" + chatCount);
        if (chatCount > 0) {
            badgeTextView.setVisibility(VISIBLE);
            badgeTextView.setText(String.valueOf(chatCount));
        } else {
            badgeTextView.setVisibility(GONE);
        }
    }


    /**
     * Returns after logging if either argument is null; otherwise it fills the origin, the
     * destination and the pickup time.
     */
    public void setJourneyInfo(
            JourneyInfo journeyInfo, CabType cabType) {
        if (journeyInfo == null || cabType == null) {
            Log.e(TAG, "setJourneyInfo - journeyInfo or cabType is null");
            return;
        }

        final String currency = cabType.getCurrency();
        ArrayList<String> cabsList = journeyInfo.getCabDesc();
        if (cabsList.size() > 0) {
            String cabs = cabsList.get(0);
            int cabsListSize = cabsList.size();
            if (cabsListSize > 1) {
                for (int i = 1; i < cabsListSize; i++)
                    cabs += ("," + cabsList.get(i));
            }
        }

        // pick up address
        origin.onNewPlace(journeyInfo.getPickup(), true);
        // Empty when the journey has no destination, which keeps the destination row from being
        // forced visible below.
        String destinationText = journeyInfo.getDestination() != null ? journeyInfo.getDestination().getDescription() : "";

        // When an app-wide fare object exists and is not a fixed fare, the text is cleared, so the
        // row is not made visible; a null fare object keeps the text.
        if (IncarApp.getInstance().getFixedFare() != null && !IncarApp.getInstance().getFixedFare().isFixedFare())
            destinationText = "";

        // This only ever shows the row; a GONE set earlier by setAddress stays unless the text is
        // non-empty.
        if (!destinationText.isEmpty())
            destination.setVisibility(VISIBLE);

        if (destination != null) {
            destination.onNewPlace(journeyInfo.getDestination(), true);
        }

        if (journeyInfo.getBookingType() == null || journeyInfo.getBookingType().equals("hourly")) {
            String packageName = journeyInfo.getPackageType();

            if (packageName.equalsIgnoreCase("FULL DAY")) {
                int day = journeyInfo.getDays();
                packageName = day + (day == 1 ? " DAY" : " DAYS");
            }
            if (journeyInfo.getDistanceInMeters() > 0) {
                packageName += " /" + journeyInfo.getDistanceInKM() + " KM";
            }
        }
        // A null requested time means an immediate pickup and shows the ASAP string.
        if (journeyInfo.getRequestedPickupTime() == null) {
            // ASAP
            time.setText(getContext().getString(R.string.confirmation_time_asap));
        } else {
            // Advanced
            long time1 = journeyInfo.getRequestedPickupTime();
            // time1 is in seconds, so it is scaled to milliseconds before comparing with the
            // current time plus 45 minutes (2,700,000 ms); the product is a long and does not
            // overflow.
            if (time1 * 1000 <= (SystemTime.getSystemTime() + (45 * 60 * 1000))) {
                // split(",")[1] keeps the text between the first and second commas, so the
                // formatted string must contain a comma or ArrayIndexOutOfBoundsException is
                // thrown.
                time.setText(Timeformatter.getDateTimeFromSeconds(time1, currency).split(",")[1]);

            } else {
                time.setText(Timeformatter.getDateTimeFromSeconds(time1, currency).split(",")[1]);

            }

        }


    }

    /**
     * Stores the listener and attaches it to the chat row.
     */
    public void setMessageListener(View.OnClickListener onClickListener) {
        this.messageListener = onClickListener;
        this.chat.setOnClickListener(messageListener);
    }

    /**
     * Stores the listener, which getNavigationClickListener returns, and attaches it to the
     * navigate row.
     */
    public void setNavigationClickListener(View.OnClickListener onClickListener) {
        this.navigationClickListener = onClickListener;
        this.navigate.setOnClickListener(navigationClickListener);
    }

    /**
     * state is passed straight to setVisibility, so it should be View.VISIBLE, INVISIBLE or GONE.
     */
    public void setPickUpDropOffLayout(int state) {
        layPickUp_DropOff.setVisibility(state);
    }

}
