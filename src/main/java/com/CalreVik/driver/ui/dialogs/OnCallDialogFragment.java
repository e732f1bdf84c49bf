/*
 * Collects a passenger's name and phone in a full-width dialog and turns them into a street-ride
 * order request. book() checks the inputs and the last known location, builds the request, then
 * defers geocoding and the network call onto the io schedulers, showing a progress dialog on
 * subscribe. A successful reply is parsed with OrderJsonParser and passed to openJourney, which
 * stores the fare on the application, starts JourneyDetailsActivity and dismisses the dialog. Any
 * failure instead shows its text in the error view and leaves the form open.
 */
package com.CalreVik.driver.ui.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.CalreVik.driver.IncarApp;
import com.CalreVik.driver.R;
import com.CalreVik.driver.api2.Api;
import com.CalreVik.driver.async.NetworkSubscriber;
import com.CalreVik.driver.entity.Order;
import com.CalreVik.driver.entity.Surcharges;
import com.CalreVik.driver.entity.json.OrderJsonParser;
import com.CalreVik.driver.entity.request.StreetRideOrderRequest;
import com.CalreVik.driver.fare.ApproximatedFareForType;
import com.CalreVik.driver.navigation.MyLocationProvider;
import com.CalreVik.driver.ui.journey.JourneyDetailsActivity;
import com.CalreVik.driver.ui.widgets.CustomTextView;
import com.CalreVik.driver.utils.ObservableUtils;
import com.CalreVik.driver.utils.ProgressDialogFactory;
import com.CalreVik.driver.utils.time.SystemTime;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.inject.Inject;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import roboguice.RoboGuice;
import rx.Observable;
import rx.functions.Func0;

/**
 * The home screen's "On call" (corporate ride) booking. The driver enters the name and phone of the
 * passenger who called in. The ride is booked like a street ride from the driver's last known
 * position, as a corporate p2p order with booking type "on_call", and the journey screen then
 * opens with the new order.
 */
public class OnCallDialogFragment extends DialogFragment {
    private static final String TAG = OnCallDialogFragment.class.getSimpleName();
    /**
     * Sent as the order's booking type in every request this dialog builds.
     */
    public static final String BOOKING_TYPE = "on_call";

    /**
     * These three are filled by RoboGuice in onCreate rather than by the fragment framework, so
     * they are null before onCreate has run.
     */
    @Inject
    private Api api;
    @Inject
    private MyLocationProvider myLocationProvider;
    @Inject
    private OrderJsonParser orderJsonParser;

    private EditText nameET;
    private EditText phoneET;
    private CustomTextView errorTV;
    /**
     * Created on the first booking and reused afterwards; it is only shown and dismissed, never
     * rebuilt.
     */
    private Dialog progressDialog;

    public OnCallDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar; theme 0 leaves the default dialog theme in place.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // The @Inject fields are filled here by hand; without views, since the layout is only
        // inflated later in onCreateView.
        RoboGuice.getInjector(getActivity()).injectMembersWithoutViews(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.popup_on_call, container, false);
    }

    @Override
    public void onResume() {
        // The dialog's window exists by this point, so it is sized here: MATCH_PARENT stretches it
        // across the screen, and WRAP_CONTENT keeps its height to the form.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nameET = (EditText) view.findViewById(R.id.edt_on_call_name);
        phoneET = (EditText) view.findViewById(R.id.edt_on_call_phone);
        errorTV = (CustomTextView) view.findViewById(R.id.on_call_error_text);
        Button bookButton = (Button) view.findViewById(R.id.btn_on_call_book);
        Button cancelButton = (Button) view.findViewById(R.id.btn_on_call_cancel);
        // Starts hidden; showError reveals it, and each new book() hides it again.
        errorTV.setVisibility(View.GONE);
        bookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                book();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void book() {
        // Trimmed, so a name or phone made only of spaces counts as empty.
        String name = nameET.getText().toString().trim();
        String phone = phoneET.getText().toString().trim();
        errorTV.setVisibility(View.GONE);
        if (name.isEmpty() || phone.isEmpty()) {
            showError("Name and phone are required");
            return;
        }
        // Uses only the last known fix and requests no new one, so booking fails with a message
        // until the provider has a location.
        final Location location = myLocationProvider.getLastLocation();
        if (location == null) {
            showError("Current location is not known yet");
            return;
        }

        IncarApp incarApp = (IncarApp) getActivity().getApplication();
        // A one-item list holding the current cab type's category.
        ArrayList<String> cabTypes = new ArrayList<>();
        cabTypes.add(incarApp.getCabType().getCategory());

        final StreetRideOrderRequest.StartLocation startLocation = new StreetRideOrderRequest.StartLocation();
        startLocation.setLatitude(location.getLatitude());
        startLocation.setLongitude(location.getLongitude());
        StreetRideOrderRequest.OrderStreetRide orderStreetRide = new StreetRideOrderRequest.OrderStreetRide();
        // Marked as a corporate order with the fixed fare turned off.
        orderStreetRide.setOrderMark(ApproximatedFareForType.CORPORATE);
        orderStreetRide.setFixedFare(false);
        orderStreetRide.setOrderType("p2p");
        orderStreetRide.setBookingType(BOOKING_TYPE);
        orderStreetRide.setName(name);
        orderStreetRide.setPhone(phone);
        // In seconds, as the street ride sends it.
        orderStreetRide.setPickupTime(SystemTime.getSystemTime() / 1000);
        orderStreetRide.setCabTypes(cabTypes);
        orderStreetRide.setStartLocation(startLocation);
        final StreetRideOrderRequest request = new StreetRideOrderRequest();
        request.setOrderStreetRide(orderStreetRide);

        // The pickup address is geocoded on the io thread, right before the request goes out.
        Observable.defer(new Func0<Observable<JsonObject>>() {
            @Override
            public Observable<JsonObject> call() {
                // getFromLocation blocks, which is why it sits inside defer; it sets the address
                // on the same startLocation the request holds, so the address is part of what gets
                // sent.
                startLocation.setAddress(getAddress(location));
                Log.d(TAG, "on call order request " + new Gson().toJson(request));
                return api.getOrdersApi().streetRideApi(request);
            }
        })
                .compose(ObservableUtils.<JsonObject>applyIoSchedulers())
                .doOnSubscribe(() -> showProgressBar())
                .subscribe(new NetworkSubscriber<JsonObject>(getActivity()) {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Progress is hidden on both the error and the success path before the
                        // result is shown.
                        hideProgressBar();
                        showError(getErrorMessage(e));
                    }

                    @Override
                    public void onNext(JsonObject jsonElements) {
                        hideProgressBar();
                        try {
                            // The Gson reply is turned back into text and re-read as an org.json
                            // object because OrderJsonParser takes a JSONObject.
                            Order order = orderJsonParser.parse(new JSONObject(jsonElements.toString()));
                            openJourney(order);
                        } catch (JSONException e) {
                            Log.e(TAG, "on call order response", e);
                            // A reply that cannot be parsed keeps the dialog open and shows the
                            // parser's message.
                            showError(e.getMessage());
                        }
                    }
                });
    }

    /**
     * Opens the journey screen the way the street ride does; the surcharges passed on are those of
     * the corporate fare type, or an empty list.
     */
    private void openJourney(Order order) {
        // Starts empty, so the journey screen always receives a list and never null.
        List<Surcharges> surcharges = new ArrayList<>();
        if (order.getApproximatedFareInfo() != null && order.getApproximatedFareInfo().getTypes() != null) {
            for (ApproximatedFareForType type : order.getApproximatedFareInfo().getTypes()) {
                // The type match ignores case; if several corporate types carry surcharges, the
                // last one in the loop wins.
                if (type.getSurchargesList() != null && ApproximatedFareForType.CORPORATE.equalsIgnoreCase(type.getType())) {
                    surcharges = type.getSurchargesList();
                }
            }
        }
        ((IncarApp) getActivity().getApplication()).setFixedFare(order);
        Intent in = new Intent(getActivity(), JourneyDetailsActivity.class);
        in.putExtra("extra_order", order);
        in.putExtra("count_down", true);
        in.putExtra("surcharges", (Serializable) surcharges);
        startActivity(in);
        // Dismissed only after the journey screen is started, so every failure path leaves the
        // form with its inputs.
        dismiss();
    }

    /**
     * First address line of the position, or an empty string when the geocoder has none.
     */
    private String getAddress(Location location) {
        try {
            // Asks for at most one result; no match, or an IOException when the geocoder cannot be
            // reached, both end in the empty string.
            List<Address> addresses = new Geocoder(getActivity(), Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getAddressLine(0) != null) {
                return addresses.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            Log.d(TAG, "geocoder " + e.getMessage());
        }
        return "";
    }

    /**
     * The "error" field of a server reply, as the aircab dialog shows it, else the exception text.
     */
    private String getErrorMessage(Throwable throwable) {
        if (throwable instanceof RetrofitError && ((RetrofitError) throwable).getBody() != null) {
            try {
                // The body is serialized back to JSON with Gson and read with org.json, so an
                // "error" field of any type is returned through toString, e.g. {"error":"No cabs"}
                // gives No cabs.
                JSONObject body = new JSONObject(new Gson().toJson(((RetrofitError) throwable).getBody()));
                if (body.has("error")) {
                    return body.get("error").toString();
                }
            } catch (JSONException e) {
                // A body that is not a JSON object falls through to the exception's own message.
                e.printStackTrace();
            }
        }
        return throwable.getMessage();
    }

    private void showError(String message) {
        errorTV.setVisibility(View.VISIBLE);
        errorTV.setText(message);
    }

    private void showProgressBar() {
        if (progressDialog == null) {
            // Created on the first call; later calls show the same dialog again.
            progressDialog = ProgressDialogFactory.show(getActivity());
        }
        progressDialog.show();
    }

    private void hideProgressBar() {
        // Does nothing if the progress dialog was never created.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
