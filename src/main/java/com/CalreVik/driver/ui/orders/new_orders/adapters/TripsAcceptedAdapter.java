/*
 * Binds orders to rows of item_orders_accepted for the list fragments. For each row it asks
 * JourneyInfoFromOrderExtractor for journey info using the adapter's cab type. A null result
 * removes that order, while any other result fills in the id, pickup, an optional destination, an
 * hourly package label, the first cab description, and the pickup date and time. The list is held
 * by reference, not copied, so removals made here also change the caller's list, and a tapped
 * row's order goes to the callback.
 */
package com.CalreVik.driver.ui.orders.new_orders.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.CalreVik.driver.R;
import com.CalreVik.driver.entity.CabType;
import com.CalreVik.driver.entity.Order;
import com.CalreVik.driver.fare.JourneyInfo;
import com.CalreVik.driver.fare.JourneyInfoFromOrderExtractor;
import com.CalreVik.driver.ui.orders.new_orders.TripsAcceptedAdapterCallback;
import com.CalreVik.driver.ui.widgets.CustomTextView;
import com.CalreVik.driver.utils.Timeformatter;

import java.util.List;

public class TripsAcceptedAdapter extends RecyclerView.Adapter<TripsAcceptedAdapter.TripsAcceptedViewHolder> {
    private Context context;
    private List<Order> orderList;
    private JourneyInfoFromOrderExtractor journeyInfoFromOrderExtractor;
    private CabType cabType;
    private String mType;

    private TripsAcceptedAdapterCallback callback;

    public TripsAcceptedAdapter(Context context, List<Order> orderList, CabType cabType, JourneyInfoFromOrderExtractor journeyInfoFromOrderExtractor, TripsAcceptedAdapterCallback callback, String type) {
        this.context = context;
        this.orderList = orderList;
        this.cabType = cabType;
        this.callback = callback;
        this.journeyInfoFromOrderExtractor = journeyInfoFromOrderExtractor;
        this.mType = type;
    }

    @Override
    public int getItemCount() {
        return orderList.size();
    }

    @Override
    public TripsAcceptedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching; RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_orders_accepted, parent, false);
        return new TripsAcceptedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TripsAcceptedViewHolder holder, int position) {

        // When no journey info can be built, the row's views are not filled in, and the order is
        // dropped from the list once the layout pass that binds it is over.
        JourneyInfo journeyInfo = journeyInfoFromOrderExtractor.getJourneyInfo(orderList.get(position), false, cabType);
        Log.d("TAG", "orderList " + orderList.size());
        if (journeyInfo == null) {
            final Order order = orderList.get(position);
            holder.itemView.post(() -> {
                // Removal by object, not by index, so the right order goes even if positions
                // shifted before the posted task runs.
                orderList.remove(order);
                // A full refresh, because removing an item shifts every later position.
                notifyDataSetChanged();
            });
        } else {
            if (orderList.size() > 0) {
                holder.tv_value_idjobs_item_orders_accepted.setText("" + orderList.get(position).getOrderId());
                holder.tv_pickup_address_item_orders_accepted.setText(orderList.get(position).getStartLocation().getDescription());
                // The destination is hidden for any order with a booking type, and whenever either
                // the journey info's destination or the order's end location is missing.
                if (orderList.get(position).getBookingType() != null || journeyInfo.getDestination() == null ||
                        orderList.get(position).getEndLocation() == null ||
                        journeyInfo.getDestination().getDescription() == null) {
                    holder.tv_dest_address_item_orders_accepted.setVisibility(View.GONE);
                } else {
                    holder.tv_dest_address_item_orders_accepted.setText(journeyInfo.getDestination().getDescription());
                    holder.tv_dest_address_item_orders_accepted.setVisibility(View.VISIBLE);
                }

                // Only orders whose booking type is exactly "hourly" get a package label.
                if (orderList.get(position).getBookingType() != null && orderList.get(position).getBookingType().equals("hourly")) {
                    String result = orderList.get(position).getPackageType();

                    // A "FULL DAY" package is replaced by the day count; for example, 1 day gives
                    // "1 DAY" and 3 days give "3 DAYS".
                    if (result.equalsIgnoreCase("FULL DAY")) {
                        int days = orderList.get(position).getDays();
                        String dayText = days == 1 ? " DAY" : " DAYS";
                        result = days + dayText;
                    }
                    // A positive distance estimate is appended; for example, 2 days with 300 km
                    // gives "2 DAYS /300 KMS", while 0 km leaves the label unchanged.
                    if (orderList.get(position).getDistanceEstimatedKilometers() > 0) {
                        result += " /" + orderList.get(position).getDistanceEstimatedKilometers() + " KMS";
                    }
                    holder.tv_distance_item_orders_accepted.setText(result);
                    holder.tv_distance_item_orders_accepted.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_distance_item_orders_accepted.setVisibility(View.GONE);
                }

                // The income view is hidden on every row.
                holder.tv_income_item_orders_accepted.setVisibility(View.GONE);

                // Shows only the first cab description, in upper case. With none, the view is
                // cleared.
                if (orderList.get(position).getCabDesc().size() > 0) {
                    holder.tv_mode_item_orders_accepted.setText(orderList.get(position).getCabDesc().get(0).toUpperCase());
                } else {
                    holder.tv_mode_item_orders_accepted.setText("");
                }
                // Date and time both come from the requested pickup time in seconds, passed to
                // Timeformatter together with the order's currency value.
                holder.tv_value_datejobs_item_orders_accepted.setText(Timeformatter.getDateFromSeconds(orderList.get(position).getRequestedPickupTime(), orderList.get(position).getCurrency()));
                holder.tv_timejobs_item_orders_accepted.setText(Timeformatter.getTimeFromSeconds(orderList.get(position).getRequestedPickupTime(), orderList.get(position).getCurrency()));
                holder.ll_container_item_orders_accepted.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click reports the order found at the position captured when this row
                        // was bound.
                        callback.onTripsAcceptedAdapterClickListener(orderList.get(position));
                    }
                });
            }
        }

    }

    private boolean onBind;

    /**
     * Holds the row's views; ButterKnife.bind runs the generated binding, which fills every
     * annotated field or throws if a view is missing.
     */
    public static class TripsAcceptedViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_value_idjobs_item_orders_accepted)
        CustomTextView tv_value_idjobs_item_orders_accepted;
        @BindView(R.id.tv_value_datejobs_item_orders_accepted)
        CustomTextView tv_value_datejobs_item_orders_accepted;
        @BindView(R.id.tv_pickup_address_item_orders_accepted)
        CustomTextView tv_pickup_address_item_orders_accepted;
        @BindView(R.id.tv_dest_address_item_orders_accepted)
        CustomTextView tv_dest_address_item_orders_accepted;
        @BindView(R.id.tv_mode_item_orders_accepted)
        CustomTextView tv_mode_item_orders_accepted;
        @BindView(R.id.tv_distance_item_orders_accepted)
        CustomTextView tv_distance_item_orders_accepted;
        @BindView(R.id.tv_timejobs_item_orders_accepted)
        CustomTextView tv_timejobs_item_orders_accepted;
        @BindView(R.id.tv_income_item_orders_accepted)
        CustomTextView tv_income_item_orders_accepted;
        @BindView(R.id.ll_container_item_orders_accepted)
        LinearLayout ll_container_item_orders_accepted;

        public TripsAcceptedViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Colours two parts of the text red at 30 dp, using the index of the first ", ". For example,
     * if ", " sits at index 10, the first span covers characters 0 to 6 and the second covers 12
     * to 16. The text needs more than 3 characters before ", " and at least 5 after it for both
     * spans to fit.
     */
    private Spannable setDayTimeColor(String time) {
        int endIdx = time.indexOf(", ");
        Spannable wordtoSpan = new SpannableString(time);
        wordtoSpan.setSpan(new ForegroundColorSpan(Color.RED), 0, endIdx - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        wordtoSpan.setSpan(new AbsoluteSizeSpan(30, true), 0, endIdx - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        wordtoSpan.setSpan(new ForegroundColorSpan(Color.RED), endIdx + 2, endIdx + 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        wordtoSpan.setSpan(new AbsoluteSizeSpan(30, true), endIdx + 2, endIdx + 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return wordtoSpan;
    }
}
