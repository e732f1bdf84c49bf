/*
 * Builds one row per finished order from the list given to the constructor. Each new row gets a
 * ViewHolder stored as its tag, and a recycled row reuses the holder from its tag. Every call to
 * getView rebinds all fields from the order at that position. Whether the details are open is kept
 * in the order's opened flag, not in the view. A tap flips that flag and asks the list to redraw,
 * and the redraw runs getView again, which reads the flag.
 */
package com.CalreVik.driver.ui.history.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.CalreVik.driver.R;
import com.CalreVik.driver.entity.ModelFromDBToAdapter;

import java.util.ArrayList;

/**
 * Rows of finished orders read from the local database. A row shows the route, date, time and
 * fare; tapping it opens or closes the distance, duration, cash and credit details.
 * The list passed in is kept, so clearing and refilling it followed by notifyDataSetChanged shows
 * the new rows.
 */
public class FinishedOrdersAdapter extends ArrayAdapter<ModelFromDBToAdapter> {

    /**
     * Holds the views of one row, found once when the row is inflated, so recycled rows skip
     * findViewById.
     */
    private static class ViewHolder {
        public TextView pickupAddress;
        public TextView destinationAddress;
        public TextView date;
        public TextView time;
        public TextView cost;
        public View details;
        public TextView orderId;
        public TextView distance;
        public TextView totalTime;
        public TextView cash;
        public TextView credit;
    }

    /**
     * Created once from the constructor's context and reused for every row that is inflated.
     */
    private final LayoutInflater layoutInflater;

    public FinishedOrdersAdapter(Context context, ArrayList<ModelFromDBToAdapter> orders) {
        super(context, R.layout.item_finished_order, orders);
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means there is no row to recycle; otherwise the row was made here
        // before and carries its holder as its tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_finished_order, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.pickupAddress = (TextView) convertView.findViewById(R.id.finished_pickup_address);
            viewHolder.destinationAddress = (TextView) convertView.findViewById(R.id.finished_destination_address);
            viewHolder.date = (TextView) convertView.findViewById(R.id.finished_date);
            viewHolder.time = (TextView) convertView.findViewById(R.id.finished_time);
            viewHolder.cost = (TextView) convertView.findViewById(R.id.finished_cost);
            viewHolder.details = convertView.findViewById(R.id.finished_details);
            viewHolder.orderId = (TextView) convertView.findViewById(R.id.finished_order_id);
            viewHolder.distance = (TextView) convertView.findViewById(R.id.finished_distance);
            viewHolder.totalTime = (TextView) convertView.findViewById(R.id.finished_total_time);
            viewHolder.cash = (TextView) convertView.findViewById(R.id.finished_cash);
            viewHolder.credit = (TextView) convertView.findViewById(R.id.finished_credit);
            // The else branch reads the holder back from this tag, so every row this adapter
            // inflates must be tagged here.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final ModelFromDBToAdapter order = getItem(position);

        viewHolder.pickupAddress.setText(textOf(order.getPickUpAddress()));
        // No destination is stored for some orders; the line is hidden then.
        if (order.getDestinationAddress() == null || order.getDestinationAddress().isEmpty()) {
            viewHolder.destinationAddress.setVisibility(View.GONE);
        } else {
            // A recycled row may have been hidden for an earlier order without a destination, so
            // the line is made visible again here.
            viewHolder.destinationAddress.setText(order.getDestinationAddress());
            viewHolder.destinationAddress.setVisibility(View.VISIBLE);
        }
        viewHolder.date.setText(textOf(order.getPickupDate()));
        viewHolder.time.setText(textOf(order.getTime()));
        viewHolder.cost.setText(textOf(order.getCost()));

        viewHolder.orderId.setText(textOf(order.getOrderId()));
        viewHolder.distance.setText(textOf(order.getDistance()));
        viewHolder.totalTime.setText(textOf(order.getTotalTime()));
        viewHolder.cash.setText(textOf(order.getCash()));
        viewHolder.credit.setText(textOf(order.getCredit()));
        // Visibility comes from the order, so a reused row shows its new order's state. For
        // example, a row that showed an opened order and is reused for a closed order has its
        // details hidden.
        viewHolder.details.setVisibility(order.isOpened() ? View.VISIBLE : View.GONE);

        // The listener is replaced on every bind and captures the order now shown, so a tap
        // toggles that order and not the row's earlier one.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the flag flips, notifyDataSetChanged runs getView again, which applies the
                // new flag at the details line.
                order.setOpened(!order.isOpened());
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * Columns that were never written read back as null; they show as empty text.
     */
    private static String textOf(String value) {
        return value == null ? "" : value;
    }
}
