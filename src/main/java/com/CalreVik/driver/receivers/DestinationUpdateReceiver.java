/*
 * Applies a destination change from a broadcast to an open order screen. The receiver is built
 * with the order id, the address widget and the activity that shows them. When a broadcast's
 * "order_id" extra matches, the receiver reads the "destination" Place. It passes the Place to the
 * activity's updateDestination if the activity is a ConfirmationActivity or
 * JourneyDetailsActivity, then redraws the widget on the UI thread.
 */
package com.CalreVik.driver.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.CalreVik.driver.R;
import com.CalreVik.driver.entity.Place;
import com.CalreVik.driver.ui.confirmation.ConfirmationActivity;
import com.CalreVik.driver.ui.journey.JourneyDetailsActivity;
import com.CalreVik.driver.ui.widgets.AddressWidget;

public class DestinationUpdateReceiver extends BroadcastReceiver {
    AddressWidget destinationView;
    Place destination;
    Long orderId;
    Activity activity;

    public DestinationUpdateReceiver(Long orderId, AddressWidget destinationView, Activity activity) {
        this.destinationView = destinationView;
        this.orderId = orderId;
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("DestinationUpdate", "OnReceive");
        // A missing extra gives -1, which matches no order. orderId is unboxed for the comparison,
        // so the receiver must be built with a non-null id.
        long orderIdUpdated = intent.getLongExtra("order_id", -1);
        Log.d("DestinationUpdate", "OnReceive:"+orderIdUpdated);
        Log.d("DestinationUpdate", "OnReceive:"+orderId);
        if (orderId == orderIdUpdated) {
            Log.d("DestinationUpdate", "OnReceive:matched");
            destination = intent.getParcelableExtra("destination");
            Log.d("DestinationUpdate", "OnReceive:"+destination);
            // Any other activity type skips updateDestination but still gets the widget refresh.
            if(destination != null && destinationView != null && activity != null){
                if(activity instanceof ConfirmationActivity){
                    ((ConfirmationActivity) activity).updateDestination(destination);
                } else if (activity instanceof JourneyDetailsActivity){
                    ((JourneyDetailsActivity) activity).updateDestination(destination);
                }

                Log.d("DestinationUpdate", "OnReceive:"+destination.getDescription());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The widget work goes through runOnUiThread because views may only be
                        // touched on the activity's UI thread.
                        destinationView.onNewPlace(destination, true);
                        destinationView.setIcon(R.drawable.ic_drop);
                        destinationView.getIcon().setVisibility(View.VISIBLE);
                        destinationView.setVisibility(View.VISIBLE);
                        destinationView.refreshDrawableState();
                    }
                });
            }
        }
    }
}
