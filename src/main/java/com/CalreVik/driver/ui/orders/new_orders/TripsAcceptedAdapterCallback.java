/*
 * Callback through which the adapter reports the order of a tapped row.
 */
package com.CalreVik.driver.ui.orders.new_orders;

import com.CalreVik.driver.entity.Order;

public interface TripsAcceptedAdapterCallback {
    void onTripsAcceptedAdapterClickListener(Order order);
}
