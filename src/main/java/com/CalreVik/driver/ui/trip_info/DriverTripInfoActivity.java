package com.CalreVik.driver.ui.trip_info;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.CalreVik.driver.IncarApp;
import com.CalreVik.driver.Intents;
import com.CalreVik.driver.R;
import com.CalreVik.driver.api2.Api;
import com.CalreVik.driver.async.NetworkSubscriber;
import com.CalreVik.driver.base.navigated.ActivityLabel;
import com.CalreVik.driver.base.navigated.BaseNavigatedActivity;
import com.CalreVik.driver.entity.CabType;
import com.CalreVik.driver.entity.OrderFinish;
import com.CalreVik.driver.entity.OrderRating;
import com.CalreVik.driver.entity.Surcharges;
import com.CalreVik.driver.ui.widgets.CustomTextView;
import com.CalreVik.driver.utils.DecimalFormating;
import com.CalreVik.driver.utils.ObservableUtils;
import com.google.inject.Inject;

import java.util.List;

/**
 * End-of-trip summary: what the driver collects (fare, extras, discount, wallet, card, surge,
 * airport tax, waiting fare), the driver's credit, and a rating of the passenger. The extra
 * "type" tells whether "order" is the server's OrderFinish.Response ("online") or the OrderFinish
 * kept locally because the finish could not be sent ("offline"). Finishing sends the rating when
 * one was given and goes back home.
 */
public class DriverTripInfoActivity extends BaseNavigatedActivity {

    private static final String TAG = DriverTripInfoActivity.class.getSimpleName();

    @Inject
    private Api api;

    @BindView(R.id.collect_page_second_part_second)
    ViewGroup credit;

    @BindView(R.id.value_tv)
    TextView valueTv;

    @BindView(R.id.watitng_fare_value)
    TextView waitingFareTV;

    @BindView(R.id.currency_text)
    TextView currencyTv;

    @BindView(R.id.collect_yourcredit_value_second)
    TextView creditValue;

    @BindView(R.id.yourcredit_second)
    ImageView creditButton;

    @BindView(R.id.collect_actual_fare_value)
    TextView actualFareValue;

    @BindView(R.id.collect_extras_value)
    TextView extrasValue;

    @BindView(R.id.collect_discount_value)
    TextView discountValue;

    @BindView(R.id.collect_wallet_value)
    TextView walletValue;

    @BindView(R.id.collect_yourcard_value)
    TextView cardValue;

    @BindView(R.id.collect_third)
    TextView textRating;

    @BindView(R.id.owaypay_layout)
    RelativeLayout owayPayLayout;

    @BindView(R.id.collect_wallet_title)
    TextView owaypayTV;

    @BindView(R.id.collect_page_second_part_first)
    ViewGroup extrasInfo;

    @BindView(R.id.ratingBar)
    RatingBar ratingBar;

    @BindView(R.id.second_divider)
    View secondDivider;

    @BindView(R.id.collect_surgeprice_form)
    RelativeLayout surgePriceForm;

    @BindView(R.id.collect_surgeprice_value)
    CustomTextView surgePriceValue;

    @BindView(R.id.collect_airporttax_form)
    RelativeLayout airportTaxForm;

    @BindView(R.id.collect_airporttax_value)
    CustomTextView airportTaxValue;

    @BindView(R.id.layout_rating)
    RelativeLayout layoutRating;

    @BindView(R.id.lay_waiting_fare)
    RelativeLayout layWaitingFare;

    /**
     * Id of the finished order, 0 when the extra held no order.
     */
    private long orderId;

    @Override
    protected int getLayout() {
        return R.layout.activity_driver_trip_info;
    }

    @Override
    protected ActivityLabel getLabelFromCurrentActivity() {
        return ActivityLabel.TRIP_INFO_ACTIVITY;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String currency = getString(R.string.Rs);
        CabType cabType = IncarApp.getInstance().getCabType();
        if (cabType != null && cabType.getCurrency() != null) {
            currency = cabType.getCurrency();
        }
        currencyTv.setText(currency);

        // Surcharges are optional; their amounts add up to the airport tax row.
        List<Surcharges> surchargesList = (List<Surcharges>) getIntent().getSerializableExtra("surcharges");
        int airportTax = 0;
        if (surchargesList != null) {
            for (Surcharges surcharges : surchargesList) {
                airportTax += surcharges.getAmount();
            }
        }
        showOptional(airportTaxForm, airportTaxValue, airportTax);

        if (Intents.OFFLINE.equals(getIntent().getStringExtra("type"))) {
            showOffline((OrderFinish) getIntent().getParcelableExtra("order"));
        } else {
            showOnline((OrderFinish.Response) getIntent().getParcelableExtra("order"));
        }
        // The credit stays hidden until the driver taps the credit row.
        creditValue.setVisibility(View.GONE);
    }

    /**
     * The server's answer: the amount left to collect, the fare parts and what the passenger
     * already paid by wallet or card.
     */
    private void showOnline(OrderFinish.Response response) {
        if (response == null) {
            return;
        }
        orderId = response.getOrderId();
        valueTv.setText(DecimalFormating.getStringFormatted(response.getRemainingPayment()));
        actualFareValue.setText(DecimalFormating.getStringFormatted(response.getFare()));
        extrasValue.setText(DecimalFormating.getStringFormatted(response.getExtraCost()));
        discountValue.setText(DecimalFormating.getStringFormatted(response.getDiscount()));
        cardValue.setText(DecimalFormating.getStringFormatted(response.getPaidCard()));
        creditValue.setText(DecimalFormating.getStringFormatted(response.getCabBalance()));
        walletValue.setText(DecimalFormating.getStringFormatted(response.getPaidWallet()));
        owayPayLayout.setVisibility(response.getPaidWallet() > 0 ? View.VISIBLE : View.GONE);
        showOptional(layWaitingFare, waitingFareTV, response.getWaitingFare());
        // The server's answer carries no surge part.
        surgePriceForm.setVisibility(View.GONE);
    }

    /**
     * The locally metered finish: nothing was paid by wallet or card, there is no credit from the
     * server, and the passenger cannot be rated before the finish reaches the server.
     */
    private void showOffline(OrderFinish orderFinish) {
        if (orderFinish == null) {
            return;
        }
        orderId = orderFinish.getOrderId();
        valueTv.setText(DecimalFormating.getStringFormatted(orderFinish.getTotalFare()));
        actualFareValue.setText(DecimalFormating.getStringFormatted(orderFinish.getNormalFare()));
        extrasValue.setText(DecimalFormating.getStringFormatted(
                orderFinish.getParkingFare() + orderFinish.getTollFare()));
        discountValue.setText(DecimalFormating.getStringFormatted(orderFinish.getDiscountFare()));
        cardValue.setText(DecimalFormating.getStringFormatted(0));
        owayPayLayout.setVisibility(View.GONE);
        credit.setVisibility(View.GONE);
        secondDivider.setVisibility(View.GONE);
        showOptional(layWaitingFare, waitingFareTV, orderFinish.getWaitTimeFare());
        // The peak fare is the fare times the surge rate; the row shows what the surge added.
        showOptional(surgePriceForm, surgePriceValue, orderFinish.getPeakFare() - orderFinish.getNormalFare());
        layoutRating.setVisibility(View.GONE);
    }

    /**
     * Shows the row with the amount only when the amount is above 0.
     */
    private void showOptional(View row, TextView value, double amount) {
        if (amount > 0) {
            value.setText(DecimalFormating.getStringFormatted(amount));
            row.setVisibility(View.VISIBLE);
        } else {
            row.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.collect_page_second_part_second)
    void onCreditClick() {
        creditValue.setVisibility(creditValue.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * A rating above 0 is sent first; home opens once the request ends, whether it succeeded or
     * not. Without a rating home opens at once.
     */
    @OnClick(R.id.hours)
    void onFinishClick() {
        float rating = ratingBar.getRating();
        if (orderId == 0 || rating <= 0 || layoutRating.getVisibility() != View.VISIBLE) {
            goHome();
            return;
        }
        api.getOrdersApi().rateOrder(new OrderRating(orderId, rating))
                .compose(ObservableUtils.<Void>applyIoSchedulers())
                .doOnSubscribe(() -> showLoading())
                .subscribe(new NetworkSubscriber<Void>(this) {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Log.e(TAG, "Error rating the passenger", e);
                        hideLoading();
                        goHome();
                    }

                    @Override
                    public void onCompleted() {
                        hideLoading();
                        goHome();
                    }
                });
    }

    private void goHome() {
        Intents.openHomescreenActivity(this);
        finish();
    }
}
