/*
 * Collects relative endpoint paths as string constants, built by joining a resource prefix and an
 * action name. Helper methods insert an order id between the "orders/" prefix and an action.
 * Callers append a tail to ApiConstants.API_URL, as PropertiesManager does for load_properties.
 */
package com.CalreVik.driver.api;

/**
 * DEFINES web API url tails
 */
public final class WebApi {

  private WebApi() {
    // Prevent instantiation
  }


  public static final String CABS = "cabs/";
  /**
   * The query string is part of the constant, so any further parameter must be appended with "&",
   * not "?".
   */
  public static final String CABS_INAPP_MESSAGES = CABS + "inapp_messages" + "?language=en";
  public static final String CABS_REGISTER = CABS + "register";
  public static final String CABS_REGISTER_ADMIN = CABS + "register_admin";
  public static final String CABS_LOAD_PROPERTIES = CABS + "load_properties";
  public static final String CABS_UPDATE_ALL = CABS + "update_all";
  public static final String CABS_ACCOUNT = CABS + "account";
  public static final String CABS_AVAILABLE = CABS + "available";
  public static final String CABS_ACTIVITIES = CABS + "activities";

  /**
   * The trailing slash lets the suffixes below be appended directly, giving "cabs/orders/counts";
   * this prefix differs from the top-level ORDERS one.
   */
  public static final String CABS_ORDERS = CABS + "orders/";
  public static final String CABS_ORDERS_COUNTS = CABS_ORDERS + "counts";
  public static final String CABS_ORDERS_IN_PROGRESS = CABS_ORDERS + "in_progress";
  public static final String CABS_ORDERS_FINISHED = CABS_ORDERS + "finished";
  public static final String CABS_ORDER_AVERAGE_DRIVER_RATING = CABS_ORDERS + "average_driver_rating";

  public static final String CABS_UPDATE_PROFILE = CABS + "update_profile";
  public static final String CABS_STATISTIC = CABS + "statistic";
  public static final String CABS_UPLOAD_IMAGE = CABS + "upload_image";

  public static final String NOTIFICATIONS = "notifications/";
  public static final String NOTIFICATION_CABS = NOTIFICATIONS + "cabs";

  public static final String SESSIONS = "sessions/";
  public static final String SESSIONS_CABS = SESSIONS + "cabs";
  /**
   * Despite the SESSIONS_NEW_CABS name, this resolves to "sessions/cab_otp_connect".
   */
  public static final String SESSIONS_NEW_CABS = SESSIONS + "cab_otp_connect";

  public static final String FARES_CITY_INFO = "fares/city_info";

  public static final String ORDERS = "orders/";
  public static final String ORDERS_PENDING_COUNT = ORDERS + "pending/count";
  public static final String ORDERS_PENDING = ORDERS + "pending";
  /**
   * Spelled out in full, but identical to ORDERS + "update_destination".
   */
  public static final String ORDERS_UPDATE_DESTINATION = "orders/update_destination";
  public static final String ORDERS_STRIDE = "orders/street_ride";
  public static final String ORDERS_GET_FARE_INFO = "orders/get_fare_info";
  public static final String DRIVER_APP_UPDATE = "driver_app/download_url";
  public static final String CAB_TYPES = "cab_types/fetch_cab_types";

  /**
   * The id is inserted unencoded, so orderStart("42") gives "orders/42/start"; the caller must
   * pass an id that is already safe to use in a URL.
   */
  public static String orderStart(final String orderIdUrl) {
    return ORDERS + orderIdUrl + "/start";
  }

  public static String orderMetered(final String orderIdUrl) {
    return ORDERS + orderIdUrl + "/metered";
  }

  /**
   * Uses the same pattern, so ordersReject("42") gives "orders/42/reject".
   */
  public static String ordersReject(final String orderIdUrl) {
    return ORDERS + orderIdUrl + "/reject";
  }

  public static String ordersAccept(final String orderIdUrl) {
    return ORDERS + orderIdUrl + "/accept";
  }
}
