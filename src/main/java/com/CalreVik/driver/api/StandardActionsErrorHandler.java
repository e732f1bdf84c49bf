/*
 * Maps HTTP status codes from item actions to user-facing string resources, falling back to a
 * generic unknown-error message.
 */
package com.CalreVik.driver.api;

import com.CalreVik.driver.R;

/**
 * Error handler for standard actions on items on the server.
 */
public class StandardActionsErrorHandler extends ApiErrorHandler {

  /**
   * HTTP 422, kept as a constant because java.net.HttpURLConnection defines no name for it.
   */
  public static final int HTTP_UNPROCESSABLE_ENTITY = 422;

  /**
   * For example, 404 gives the item-not-found text, and a code such as 500 falls through to
   * generic_unknown_error.
   */
  @Override protected int getStringResForErrorCode(final int errorCode) {
    switch (errorCode) {
      case 401:
        return R.string.generic_authorization_error_msg;
      case 404:
        return R.string.generic_item_not_found_error_msg;
      case HTTP_UNPROCESSABLE_ENTITY:
        return R.string.generic_unprocessable_entity_error_msg;
      default:
        return R.string.generic_unknown_error;
    }
  }
}
