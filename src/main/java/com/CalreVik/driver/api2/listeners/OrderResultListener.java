/*
 * Callback interface whose one method receives results as a Gson LinkedTreeMap.
 */
package com.CalreVik.driver.api2.listeners;

import com.google.gson.internal.LinkedTreeMap;

public interface OrderResultListener {

    void orderResults(LinkedTreeMap results);

}
