/*
 * Replaces the contents of an ArrayAdapter with a list. The Order overloads also stamp display
 * settings onto each Order as it is added. Every method does nothing when either the adapter or
 * the list is null, and an empty list just clears the adapter. The Order overloads call setters on
 * the list's own Order objects, so the caller's list reflects the same settings.
 */
package com.CalreVik.driver.utils;

import android.util.Log;
import android.widget.ArrayAdapter;

import com.CalreVik.driver.entity.Order;

import java.util.List;

public class AdapterFiller<T> {

    /**
     * Replaces the contents of the adapter with the given data.
     *
     * @param adapter adapter to fill with data
     * @param data    collection that will be used to fill adapter
     */
    public void fill(ArrayAdapter<T> adapter, List<T> data) {
        // Clearing happens only after both arguments are known to be non-null, so a null list
        // leaves the old rows in place.
        if (data != null && adapter != null) {
            adapter.clear();
            for (T cc : data) {
                adapter.add(cc);
            }
        }
    }

    /**
     * The boolean is stored as 1 or 0 on every order, overwriting any earlier value.
     */
    public void fillOrderAdapter(ArrayAdapter<Order> adapter, List<Order> data, boolean isEnglish) {
        if (data != null && adapter != null) {
            adapter.clear();
            for (Order order : data) {
                if (isEnglish)
                    order.setEnglish(1);
                else
                    order.setEnglish(0);

                adapter.add(order);
                Log.i("Pending Orders: AdapterFiller: isEnglish: ", order.isEnglish() + "");
            }
        }

    }

    /**
     * The fare flag is only ever raised to 1. When pushTo100M is false, each order keeps whatever
     * value it already had.
     */
    public void fillOrderAdapter(ArrayAdapter<Order> adapter, List<Order> data, boolean isEnglish, boolean pushTo100M) {
        if (data != null && adapter != null) {
            adapter.clear();
            for (Order order : data) {
                if (isEnglish)
                    order.setEnglish(1);
                else
                    order.setEnglish(0);

                if (pushTo100M)
                    order.setIs100MFare(1);

                adapter.add(order);
                Log.i("Pending Orders: AdapterFiller: isEnglish: ", order.isEnglish() + "");
            }
        }

    }

    /**
     * The fullest variant. English, show-P2P-total and currency are overwritten on every order,
     * while the 100M fare and hide-fee flags are only set when their argument is true.
     */
    public void fillOrderAdapter(ArrayAdapter<Order> adapter, List<Order> data, boolean isEnglish,
                                 boolean isPushTo100M, boolean isShowP2PTotal, boolean isHideFee, String currency) {

        if (data != null && adapter != null) {
            adapter.clear();
            for (Order order : data) {

                if (isEnglish)
                    order.setEnglish(1);
                else
                    order.setEnglish(0);

                if (isPushTo100M)
                    order.setIs100MFare(1);

                order.setShowP2PTotal(isShowP2PTotal);

                if (isHideFee)
                    order.setHideFee(1);

                order.setCurrency(currency);
                adapter.add(order);
                Log.i("Pending Orders: AdapterFiller: isEnglish: ", order.isEnglish() + "");
            }
        }

    }

    /**
     * Sets only the currency and leaves the language, fare and fee flags of each order untouched.
     */
    public void fillOrderAdapter(ArrayAdapter<Order> adapter, List<Order> data, String currency) {
        if (data != null && adapter != null) {
            adapter.clear();
            for (Order order : data) {
                order.setCurrency(currency);
                adapter.add(order);
            }
        }
    }

}
