package com.CalreVik.driver.api;

/**
 * Body of GET /orders/{id}/assigned and /orders/{id}/popped. The reply is only acknowledged
 * and logged, so no field is read from it.
 */
public class DriverAssignedResponse {
}
