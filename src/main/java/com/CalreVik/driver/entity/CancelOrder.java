/*
 * Carries a cancellation reason id and message, serialized under cancel_reason_id and
 * cancel_reason_message. Both are set only by the constructor, and equals and hashCode treat
 * either one as possibly null.
 */
package com.CalreVik.driver.entity;

import com.google.gson.annotations.SerializedName;

public class CancelOrder {

  // Objects
  //============================================================================================================
  // Data Holder
  @SerializedName("cancel_reason_id")
  private String cancelReasonid;
  @SerializedName("cancel_reason_message")
  private String cancelReasonMessage;

  // Constructors
  //============================================================================================================
  public CancelOrder(String cancelReasonid, String cancelReasonMessage) {
    this.cancelReasonid = cancelReasonid;
    this.cancelReasonMessage = cancelReasonMessage;
  }

  // Methods
  //============================================================================================================
  // Overrides

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    CancelOrder that = (CancelOrder) o;

    // A null id equals only another null id; otherwise String.equals decides.
    if (cancelReasonid != null ? !cancelReasonid.equals(that.cancelReasonid) : that.cancelReasonid != null)
      return false;
    // The negated ternary returns true exactly when both messages are null or both are equal
    // strings.
    return !(cancelReasonMessage != null ? !cancelReasonMessage.equals(that.cancelReasonMessage) : that.cancelReasonMessage != null);

  }

  @Override
  public int hashCode() {
    // Null fields contribute 0; for id "3" and a null message the result is "3".hashCode() = 51,
    // then 31 * 51 + 0 = 1581.
    int result = cancelReasonid != null ? cancelReasonid.hashCode() : 0;
    result = 31 * result + (cancelReasonMessage != null ? cancelReasonMessage.hashCode() : 0);
    return result;
  }


  // Delegate
  //============================================================================================================
  public String getCancelReasonMessage() {
    return cancelReasonMessage;
  }

  public String getCancelReasonid() {
    return cancelReasonid;
  }


}
