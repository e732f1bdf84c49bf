/*
 * Declares one Retrofit endpoint that posts an InfoBipRequest body to send an OTP and returns the
 * parsed response.
 */
package com.CalreVik.driver.api2;

import com.CalreVik.driver.entity.InfoBipResponse;
import com.CalreVik.driver.entity.request.InfoBipRequest;

import retrofit.http.Body;
import retrofit.http.POST;

import rx.Observable;

public interface InfobipApi {
    @POST("/sessions/send_otp")
    Observable<InfoBipResponse> otpSendApi(@Body InfoBipRequest infoBipRequest);

}
