/*
 * Shows a new-order card with the pickup distance, cab types, addresses, package, pickup time and
 * fare. Construction inflates the layout, binds the annotated fields through ButterKnife, looks up
 * an existing map fragment to adjust its margins, and makes the distance text launch Google Maps
 * directions to the pickup. setJourneyInfo fills every view from a JourneyInfo and switches the
 * header between order-now and order-later styling by how soon pickup is. onDetachedFromWindow
 * clears the bindings, so the bound views are null after detaching.
 */
package com.CalreVik.driver.ui.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.CalreVik.driver.IncarApp;
import com.CalreVik.driver.R;
import com.CalreVik.driver.entity.CabType;
import com.CalreVik.driver.fare.JourneyInfo;
import com.CalreVik.driver.map.ExtendedMapFragment;
import com.CalreVik.driver.preferences.LoginPreferences;
import com.CalreVik.driver.utils.DecimalFormating;
import com.CalreVik.driver.utils.Timeformatter;
import com.CalreVik.driver.utils.time.SystemTime;
import com.google.android.gms.maps.model.LatLng;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import javax.inject.Inject;

public class JourneyInfoWidget_M extends LinearLayout {

    @BindView(R.id.cab_types_for_popups)
    TextView cab_types_for_popups;

    private ViewGroup contactInfo;
    private ExtendedMapFragment mapFragment;
    @BindView(R.id.origin)
    AddressWidget origin;
    @BindView(R.id.destination)
    AddressWidget destination;
    @BindView(R.id.time)
    TextView time;
    @BindView(R.id.surge_price_form)
    LinearLayout surge_price_form;
    @BindView(R.id.surge_price_icon)
    ImageView surge_price_icon;
    @BindView(R.id.surge_price_peak)
    TextView surge_price_peak;
    @BindView(R.id.distance_to_order)
    TextView distance_to_order;
    @BindView(R.id.package_duration)
    TextView packageDuration;
    /**
     * Holds the binder returned by ButterKnife.bind; it is released in onDetachedFromWindow.
     */
    private Unbinder unbinder;
    @BindView(R.id.order_types_text)
    TextView order_types_text;
    @BindView(R.id.order_header_ic)
    ImageView order_header_ic;
    @BindView(R.id.order_types)
    LinearLayout order_types;
    @BindView(R.id.total)
    TextView total;
    private SimpleDateFormat dateFormatter = new SimpleDateFormat("d MMMM, HH:mm aa");
    @Inject
    private LoginPreferences loginPreferences;

    public JourneyInfoWidget_M(Context context) {
        super(context);
        initializeComponent();
    }

    public JourneyInfoWidget_M(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeComponent();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public JourneyInfoWidget_M(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeComponent();
    }

    private void initializeComponent() {
        // inflate returns the root it attached to, which is this widget, so the LinearLayout cast
        // holds.
        LinearLayout view = (LinearLayout) inflate(getContext(), R.layout.new_widget_journey_info, this);
        // Binding must come after inflation, because it looks up each bound id inside the inflated
        // views.
        unbinder = ButterKnife.bind(this, view);
        FragmentActivity context = (FragmentActivity) getContext();
        try {
            // This only looks up an existing fragment and never creates one. When none is found,
            // the dereference below throws, the catch skips the margins, and getMapView returns
            // null.
            mapFragment = (ExtendedMapFragment) ((FragmentActivity) getContext()).getSupportFragmentManager().findFragmentById(R.id.mapfragment);

            // get the map view
            final View mapView = mapFragment.getView().findViewById(1);

            if (mapView != null && mapView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mapView.getLayoutParams();

                // set the params
                int dps = 10;
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                // Uses the same 10/10/10/120 dp margins converted to pixels as JourneyInfoWidget.
                int paddingLeft = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, metrics));
                int paddingTop = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, metrics));
                int paddingRight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, metrics));
                int paddingBottom = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, metrics));
                layoutParams.setMargins(paddingLeft, paddingTop, paddingRight, paddingBottom);

                // set the new params
                mapView.setLayoutParams(layoutParams);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        // Tapping the distance text starts navigation to the pickup through setViewExpanded.
        distance_to_order.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setViewExpanded();
            }
        });
    }

    private Spannable setDayTimeColor(String date_time_string, boolean isSpecific) {
        int color;
        if (!isSpecific) {
            color = Color.BLUE;
        } else {
            color = Color.RED;
        }
        int dateIndex = date_time_string.indexOf(", ");
        Spannable spannable = new SpannableString(date_time_string);
        spannable.setSpan(new ForegroundColorSpan(color), 0, dateIndex - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new AbsoluteSizeSpan(30, true), 0, dateIndex - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Time color change
        spannable.setSpan(new ForegroundColorSpan(color), dateIndex + 2, dateIndex + 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new AbsoluteSizeSpan(30, true), dateIndex + 2, dateIndex + 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    private Spannable setRsFareColorFont(String fareText) {
        int spacePosition = fareText.indexOf(" ");
        Spannable spannable = new SpannableString(fareText);
        spannable.setSpan(new ForegroundColorSpan(Color.RED), spacePosition + 1, fareText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    private Spannable setTimeOrAdressColor(String orderTime) {
        int dateIndex = orderTime.indexOf(" ");
        Spannable spannable = new SpannableString(orderTime);
        spannable.setSpan(new ForegroundColorSpan(Color.RED), 0, dateIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new AbsoluteSizeSpan(30, true), 0, dateIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public AddressWidget getDestinationTextView() {
        return destination;
    }

    public ExtendedMapFragment getMapView() {
        return mapFragment;
    }

    public boolean isViewExpanded() {
        return contactInfo != null && contactInfo.getVisibility() == View.VISIBLE;
    }

    /**
     * Unbinding nulls every bound view and is not redone if the widget is reattached, so
     * setJourneyInfo after a detach throws NullPointerException; a second unbind throws
     * IllegalStateException.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unbinder.unbind();
    }

    /**
     * Returns silently if either argument is null; otherwise it rewrites every bound view from the
     * journey.
     */
    public void setJourneyInfo(
            JourneyInfo journeyInfo, CabType cabType) {
        if (journeyInfo == null || cabType == null) {
            return;
        }

        final String currency = cabType.getCurrency();
        String cabs;
        ArrayList<String> cabsList = journeyInfo.getCabDesc();
        // Joins the cab descriptions with commas, so ["Mini","Sedan"] gives "Mini,Sedan". An empty
        // list throws IndexOutOfBoundsException here.
        cabs = cabsList.get(0);
        int cabsListSize = cabsList.size();
        if (cabsListSize > 1) {
            for (int i = 1; i < cabsListSize; i++)
                cabs += ("," + cabsList.get(i));
        }
        // Distance to rider
        distance_to_order.setText(journeyInfo.getDistanceInKM() + " KM");
        // Surge price
        if (journeyInfo.getRateSurgeFares().equals("")) {
            surge_price_form.setVisibility(View.GONE);
        } else {
            surge_price_form.setVisibility(View.GONE);
        }
        cab_types_for_popups.setText(cabs);
        // pick up address
        origin.onNewPlace(journeyInfo.getPickup(), true);
        // Visibility is only ever set to GONE here, so once a journey without a destination hides
        // the row, it stays hidden for later calls on this widget; onNewPlace still receives the
        // null place.
        if (destination != null) {
            if (journeyInfo.getDestination() == null) {
                destination.setVisibility(View.GONE);
            }
            destination.onNewPlace(journeyInfo.getDestination(), true);
        }
        // A null booking type is treated as hourly. "FULL DAY" with 1 day becomes "1 DAY" and with
        // 3 days "3 DAYS", and a positive distance appends " /<km> KM". A null package type throws
        // NullPointerException on equalsIgnoreCase.
        if (journeyInfo.getBookingType() == null || journeyInfo.getBookingType().equals("hourly")) {
            packageDuration.setVisibility(VISIBLE);
            String packageName = journeyInfo.getPackageType();
            if (packageName.equalsIgnoreCase("FULL DAY")) {
                int day = journeyInfo.getDays();
                packageName = day + (day == 1 ? " DAY" : " DAYS");
            }
            if (journeyInfo.getDistanceInMeters() > 0) {
                packageName += " /" + journeyInfo.getDistanceInKM() + " KM";
            }
            packageDuration.setText(packageName);
        }
        if (journeyInfo.getRequestedPickupTime() == null) {
            // ASAP
            time.setText(getContext().getString(R.string.confirmation_time_asap));
        } else {
            // Advanced
            long time1 = journeyInfo.getRequestedPickupTime();
            // Pickups 30 minutes ahead, or already in the past, take the order-now branch; a
            // pickup 60 minutes ahead exceeds now + 2,700,000 ms and takes the order-later branch.
            if (time1 * 1000 <= (SystemTime.getSystemTime() + (45 * 60 * 1000))) {
                // Pickup within 45 minutes is shown as an order for now
                time.setText(Timeformatter.getDateTimeFromSeconds(time1, currency).split(",")[1]);
                order_types.setBackgroundResource(R.color.aqua_color);
                order_types_text.setText(getContext().getResources().getString(R.string.journey_widget_order_now));
                order_header_ic.setBackgroundResource(R.drawable.order_now_icon);
            } else {
                // Later orders show the full formatted date and time instead of only the part
                // after the first comma, and the package duration line is hidden.
                time.setText(Timeformatter.getDateTimeFromSeconds(time1, currency));
                order_types.setBackgroundResource(R.color.extras_save_color);
                order_types_text.setText(getContext().getResources().getString(R.string.journey_widget_order_later));
                order_header_ic.setBackgroundResource(R.drawable.order_later_icon);
                packageDuration.setVisibility(GONE);
            }
        }
        // Point-to-point bookings hide the total. All others, including a null booking type, show
        // the currency, a space and the formatted cost.
        if ("p2p".equals(journeyInfo.getBookingType())) {
            total.setText("-");
            total.setVisibility(GONE);
        } else {
            BigDecimal amount = journeyInfo.getCost();
            total.setText(currency + " " + DecimalFormating.getStringFormatted(amount));
            total.setVisibility(VISIBLE);
        }

    }

    /**
     * Does nothing unless the origin widget holds a place with coordinates. Otherwise it opens a
     * directions view to that point, labelled with the place's description.
     */
    public void setViewExpanded() {
        LatLng point = null;
        String address = "";
        if (origin != null && origin.getPlace() != null) {
            point = origin.getPlace().getLatLng();
            address = origin.getPlace().getDescription();
        }
        if (point != null) {
            try {
                // Locale.ENGLISH keeps '.' as the decimal separator, and %f prints six decimals,
                // so the point (1.5, 2.25) becomes "daddr=1.500000,2.250000 (description)".
                String url = String.format(Locale.ENGLISH,
                        "http://maps.google.com/maps?daddr=%f,%f (%s)",
                        point.latitude, point.longitude, address);

                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse(url));
                // Pinning the Maps activity class makes startActivity throw if that app is not
                // installed; the catch below handles that.
                intent.setClassName("com.google.android.apps.maps",
                        "com.google.android.maps.MapsActivity");
                getContext().startActivity(intent);
                // Records in the app-wide flag whether the launch succeeded: false once
                // startActivity returns, and true when it throws.
                IncarApp.isNewOrderNeedToBeShown = false;
            } catch (Exception exc) {
                IncarApp.isNewOrderNeedToBeShown = true;
            }
        }
    }
}
