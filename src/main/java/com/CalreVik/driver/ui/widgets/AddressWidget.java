/*
 * Shows a street address in a bar with an icon, a progress spinner and optional current-location
 * and information buttons. init inflates the layout, reads button visibility and the icon from XML
 * attributes, and wires the information button to its listener. When a new location arrives,
 * onNewCurrentLocation starts a reverse-geocoding task through taskRunner and hands over the
 * widget itself as the receiver. onNewPlace, onNoLocationFound and onPlaceError then update the
 * text, the spinner and the stored place. Later location updates are compared against that stored
 * place, and a place chosen elsewhere arrives through onActivityResult.
 */
package com.CalreVik.driver.ui.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.CalreVik.driver.R;
import com.CalreVik.driver.entity.Place;
import com.CalreVik.driver.navigation.CurrentLocationListener;
import com.CalreVik.driver.navigation.CurrentPlaceListener;
import com.CalreVik.driver.navigation.GetAddressesTask;
import com.CalreVik.driver.navigation.PlaceContainer;
import com.google.android.gms.maps.model.LatLng;

public class AddressWidget extends LinearLayout
        implements CurrentLocationListener, CurrentPlaceListener, PlaceContainer {

    private static final String TAG = "AddressWidget";

    private ImageView icon;
    private View navigationIconSeparator;
    private View searchAddress;
    private View iconInformation;
    private View iconInformationSeparator;
    public TextView addressTextView;
    private ProgressBar progress;

    /**
     * Last place shown. New coordinates are compared against it, so an unchanged location starts
     * no lookup. Null means there is no place yet or no address was found.
     */
    private Place place;

    // Runs the reverse-geocoding tasks for new locations
    private GetAddressesTask.Runner taskRunner;

    /**
     * Optional. While it is null, taps on the information button do nothing.
     */
    private OnInformationClickedListener onInformationClickedListener;
    private OnCurrentLocationClickedListener mCurrentLocationClickListener;

    private Activity parentActivity;

    public AddressWidget(Context context) {
        super(context);
        init(context, null);
    }

    public AddressWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AddressWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void informationClicked() {
        if (onInformationClickedListener != null) {
            onInformationClickedListener.onInformationClicked();
        }
    }

    private void init(Context context, AttributeSet attrs) {

        setGravity(Gravity.CENTER_VERTICAL);

        // Created before inflation. Each lookup it runs receives this widget as its callback.
        taskRunner = new GetAddressesTask.Runner(getContext());

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // Passing true attaches the inflated views as children of this LinearLayout, so the
        // findViewById calls below can find them.
        layoutInflater.inflate(R.layout.widget_address, this, true);

        addressTextView = (TextView) findViewById(R.id.address);
        progress = (ProgressBar) findViewById(R.id.progress);
        navigationIconSeparator = findViewById(R.id.separator);
        icon = (ImageView) findViewById(R.id.icon);
        iconInformation = findViewById(R.id.icon_information);
        iconInformationSeparator = findViewById(R.id.separator_information);

        searchAddress = findViewById(R.id.search_address);


        // Attributes are read by styleable index. If an attribute is absent, the current-location
        // controls default to visible and the information controls default to hidden.
        TypedArray attributeArray = context.obtainStyledAttributes(attrs, R.styleable.AddressWidget);
        setCurrentLocationButtonVisible(attributeArray.getBoolean(3, true));
        setInformationButtonVisible(attributeArray.getBoolean(4, false));

        // If no icon attribute is set, getDrawable returns null and the icon stays empty. Every
        // read must happen before recycle.
        icon.setImageDrawable(attributeArray.getDrawable(1));
        attributeArray.recycle();

        iconInformation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AddressWidget.this.informationClicked();
            }
        });
    }

    /**
     * The button and its separator are toggled together, so no separator is left standing alone.
     */
    private void setCurrentLocationButtonVisible(boolean currentLocationButtonVisible) {
        searchAddress.setVisibility(currentLocationButtonVisible ? VISIBLE : GONE);
        navigationIconSeparator.setVisibility(currentLocationButtonVisible ? VISIBLE : GONE);
    }

    public ImageView getIcon() {
        return icon;
    }

    @Override
    public Place getPlace() {
        return place;
    }

    @Override
    public void setPlace(Place place){
        this.place = place;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for this request code are handled. The chosen place is read from the
        // pickup_address extra and shown the same way as a geocoded one.
        if (requestCode == 1234567) {

            Place selectedPlace = data.getParcelableExtra("pickup_address");
            onNewPlace(selectedPlace);
        }
    }

    @Override
    public void onNewCurrentLocation(LatLng currentLatLng) {

        // Uses exact double comparison. A missing stored place, or any change in latitude or
        // longitude, starts a new lookup; repeated identical fixes are ignored.
        if (place == null || place.getLatitude() != currentLatLng.latitude || place.getLongitude() != currentLatLng.longitude) {
            // The spinner stays visible until a result handler hides it.
            progress.setVisibility(VISIBLE);
            Log.d("TAG","AddressException: AddressWidget: onNewCurrentLocation: Updating Widget");
            taskRunner.runTask(currentLatLng, this);
        }
    }

    @Override
    public void onNewPlace(Place place) {

        // A null place hides the text, the spinner and the icon, but leaves the stored place
        // unchanged.
        if(place == null){

            Log.d("GETNULL", (place != null) + "");
            addressTextView.setVisibility(GONE);
            progress.setVisibility(GONE);
            icon.setVisibility(GONE);
            return;
        }

        addressTextView.setText(place.getDescription());
        addressTextView.setVisibility(VISIBLE);
        // Stored here so that later location updates are compared against this place.
        this.place = place;

        // INVISIBLE rather than GONE keeps the spinner's space, so the text does not shift
        // sideways.
        progress.setVisibility(INVISIBLE);
        Log.i(TAG, place.getDescription());
    }

    public void onNewPlace(Place place, boolean emphasize) {

        onNewPlace(place);

        if (emphasize) {

            final Resources resources = getContext().getResources();
            final DisplayMetrics metrics = resources.getDisplayMetrics();

            float size = this.addressTextView.getTextSize();
            // getTextSize returns pixels, dividing by density gives dp, and setTextSize(float)
            // takes scaled pixels. For example, 42 px at density 3 gives 14, so the text becomes
            // 15. Each emphasized call adds one more unit, because it starts from the current
            // size.
            float dp = size / metrics.density;
            addressTextView.setTextSize(dp + 1);
        }
    }

    @Override
    public void onNoLocationFound() {

        // Clearing the place guarantees that the next location update starts a lookup, because
        // onNewCurrentLocation treats a null place as changed.
        this.place = null;
        addressTextView.setTextColor(getContext().getResources().getColor(android.R.color.black));
        progress.setVisibility(INVISIBLE);
    }

    @Override
    public void onPlaceError() {

        // Only a toast is shown. The spinner and the stored place are left as they were.
        Toast.makeText(getContext(), R.string.geocode_error_message, Toast.LENGTH_LONG).show();
    }

    public void setIcon(int iconId) {
        icon.setImageResource(iconId);
    }

    public void setInformationButtonVisible(boolean informationButtonVisible) {
        iconInformation.setVisibility(informationButtonVisible ? VISIBLE : GONE);
        iconInformationSeparator.setVisibility(informationButtonVisible ? VISIBLE : GONE);
    }

    public interface OnCurrentLocationClickedListener {
        void onCurrentLocationClicked();
    }

    public interface OnInformationClickedListener {
        void onInformationClicked();
    }
}
