// Stand-in for com.mukesh.OnOtpCompletionListener (OtpView library; not on Maven Central): told the
// code once every digit has been entered.
package com.mukesh;

public interface OnOtpCompletionListener {

    void onOtpCompleted(String otp);
}
