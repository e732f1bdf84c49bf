/*
 * Confirms a phone number with a one-time code sent by SMS and logs the driver in with it.
 * onCreate reads the phone number, pin id and countdown length from the launching intent, starts
 * the countdown and listens to the code view. The completed code is kept in otp, and the confirm
 * button sends it with the pin id and push token through LoginTaskApi, which opens the home screen
 * on success. When the countdown ends the resend controls appear. A resend clears the entry,
 * restarts the countdown and asks the server for a new code, whose pin id replaces the stored one.
 */
package com.CalreVik.driver.loginAccountKit;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.CalreVik.driver.IncarApp;
import com.CalreVik.driver.R;
import com.CalreVik.driver.api.BaseError;
import com.CalreVik.driver.api.DialogApiAsyncTask;
import com.CalreVik.driver.api.ErrorCodeReturnedException;
import com.CalreVik.driver.api.Loginer;
import com.CalreVik.driver.api.StandardActionsErrorHandler;
import com.CalreVik.driver.api2.Api;
import com.CalreVik.driver.async.NetworkSubscriber;
import com.CalreVik.driver.base.BaseRoboActivity;
import com.CalreVik.driver.entity.InfoBipResponse;
import com.CalreVik.driver.entity.LoginData;
import com.CalreVik.driver.entity.request.InfoBipRequest;
import com.CalreVik.driver.preferences.LoginPreferences;
import com.CalreVik.driver.ui.homescreen.HomescreenActivity;
import com.CalreVik.driver.ui.widgets.ErrorDialog;
import com.CalreVik.driver.utils.ObservableUtils;
import com.google.gson.Gson;
import com.google.inject.Inject;
import com.mukesh.OtpView;
import com.singh.daman.proprogressviews.DottedArcProgress;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

public class OtpConfirmActivity extends BaseRoboActivity {
    private static final String TAG = OtpConfirmActivity.class.getName();
    String phoneNum;
    String otp;
    /**
     * Id of the code the server sent; it is sent with the typed code at login and replaced after
     * each successful resend.
     */
    String pinId;

    @BindView(R.id.btn_confirm)
    Button confirmBTN;
    @BindView(R.id.img_resend)
    ImageView resendIV;
    @BindView(R.id.text_resend)
    TextView resndText;
    @BindView(R.id.pin_code_timer)
    TextView timerTV;
    @BindView(R.id.pin_view)
    OtpView otpView;
    @BindView(R.id.loading_view)
    DottedArcProgress progressBar;
    @BindView(R.id.text_content)
    TextView verificaionTV;

    private LoginTaskApi mLoginTaskApi;
    @Inject
    private Api api;
    /**
     * Countdown length in seconds; onCreate overwrites it with the "limit" extra, which falls back
     * to 60 when absent.
     */
    private int resendTimer = 60;
    /**
     * Holds the most recently started timer, which onDestroy cancels so its callbacks stop
     * touching the views once the activity is gone.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @OnClick(R.id.img_resend)
    void onCickResend() {
        clickResendBtn();
    }

    @OnClick(R.id.text_resend)
    void onClckResendText() {
        clickResendBtn();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_confirm);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        phoneNum = intent.getStringExtra("phoneNum");
        pinId = intent.getStringExtra("pinId");
        resendTimer = intent.getIntExtra("limit", 60);
        Log.d(TAG, "timer ==" + resendTimer);
        verificaionTV.setText(getString(R.string.verify_content, phoneNum));
        // The code is stored only when the view reports every digit entered. buttonDisable also
        // clears the stored code.
        otpView.setOtpCompletionListener(otp -> {
            this.otp = otp;
            buttonEnable();
        });
        // Returning false leaves the key event to the view, so delete still removes a digit; each
        // delete also clears the stored code until the entry is complete again.
        otpView.setOnKeyListener((View view, int keyCode, KeyEvent event) -> {
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                buttonDisable();
            }
            return false;
        });
        startTimer();
        // otp holds the completed entry, or null after a delete or a resend clears it.
        confirmBTN.setOnClickListener(view -> {
            if (otp == null) {
                return;
            }

            // The username is the phone number, and the pin id is the one from the intent or from
            // the latest resend.
            LoginData loginData = new LoginData();
            loginData.setUsername(phoneNum);
            loginData.setGcm_registration_id(IncarApp.FCM_TOKEN);
            loginData.setPin_id(pinId);
            loginData.setPin(otp);
            mLoginTaskApi = new LoginTaskApi(this, loginData);
            mLoginTaskApi.execute();
            // The phone number is saved as "userid" as soon as the task starts, before the login
            // result is known; commit writes it synchronously.
            SharedPreferences.Editor pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
            pref.putString("userid", phoneNum);
            pref.commit();

        });
    }

    /**
     * With otp set to null, a tap on confirm returns early, so the grey look matches a button that
     * does nothing.
     */
    private void buttonDisable() {
        otp = null;
        confirmBTN.setBackgroundResource(R.drawable.bg_disable_curve);
        confirmBTN.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Only changes the look; the code it enables was stored just before this call.
     */
    private void buttonEnable() {
        confirmBTN.setBackgroundResource(R.drawable.bg_yellow_curve);
        confirmBTN.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * Asks for a new code for the same phone number on IO schedulers; a response replaces pinId so
     * the next confirm refers to the new code, and a failure opens an error dialog.
     */
    private void callResendOtp() {
        InfoBipRequest infoBipRequest = new InfoBipRequest();
        infoBipRequest.setPhone(phoneNum);
        api.getOtpSendApi().otpSendApi(infoBipRequest).compose(ObservableUtils.applyIoSchedulers())
                .subscribe(new NetworkSubscriber<InfoBipResponse>(this) {
                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        showError(t);
                    }

                    @Override
                    public void onNext(InfoBipResponse response) {
                        super.onNext(response);
                        Log.d("TAG", "response==" + new Gson().toJson(response));
                        pinId = response.getPinId();
                    }
                });


    }

    /**
     * The entry and stored code are cleared before the request goes out, so a code typed for the
     * old pin id cannot be confirmed; the resend controls stay hidden until the new countdown
     * finishes.
     */
    private void clickResendBtn() {
        timerTV.setVisibility(View.VISIBLE);
        resendIV.setVisibility(View.GONE);
        resndText.setVisibility(View.GONE);
        startTimer();
        otpView.setText(null);
        buttonDisable();
        callResendOtp();


    }

    /**
     * Maps a 401 from the login call to the wrong-credentials message and passes every other code
     * to the standard handler.
     */
    public static class LoginErrorHandler extends StandardActionsErrorHandler {
        @Override
        protected int getStringResForErrorCode(int errorCode) {
            switch (errorCode) {
                case 401:
                    return com.CalreVik.driver.R.string.wrong_credentials;
                default:
                    return super.getStringResForErrorCode(errorCode);
            }
        }
    }

    /**
     * Runs loginer.login in call; an exception goes to the injected LoginErrorHandler, while
     * success sets RESULT_OK, opens the home screen and finishes this activity.
     */
    public class LoginTaskApi extends DialogApiAsyncTask<Void> {

        @Inject
        private LoginErrorHandler loginErrorHandler;

        @Inject
        private Loginer loginer;

        @Inject
        private LoginPreferences loginDataStore;

        private LoginData loginData;

        public LoginTaskApi(Context context, LoginData loginData) {
            super(context);
            this.loginData = loginData;
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            loginErrorHandler.handleException(e);
        }

        @Override
        public Void call() throws Exception {
            loginer.login(OtpConfirmActivity.this, loginData);
            return null;
        }

        @Override
        protected void onSuccess(Void aVoid) throws Exception {
            super.onSuccess(aVoid);
            setResult(RESULT_OK);
            Intent intent = new Intent(context, HomescreenActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing home screen in the
            // task, and finish then drops this one too.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }


    }

    /**
     * Chooses the message by error type: the server message of ErrorCodeReturnedException, the
     * message of BaseError, or for a RetrofitError the "error" entry of its body re-serialized to
     * JSON.
     */
    private void showError(Throwable t) {
        ErrorDialog errorDialog;

        errorDialog = new ErrorDialog(this);

        if (t != null && t instanceof ErrorCodeReturnedException) {
            ErrorCodeReturnedException exception = (ErrorCodeReturnedException) t;
            errorDialog.setError(exception.getServerMessage());
        } else if (t != null && t instanceof BaseError) {
            BaseError exception = (BaseError) t;
            errorDialog.setError(exception.getMessage());
        } else if (t != null && t instanceof RetrofitError) {
            JSONObject jObjError = null;
            try {
                Log.d(TAG, "error==" + new Gson().toJson(((RetrofitError) t).getBody()) + "===" + (((RetrofitError) t).getResponse() != null ? ((RetrofitError) t).getResponse().getReason() : null));
                // If the body does not turn into a JSON object with an "error" entry, the
                // exception is printed and the dialog opens without a message set.
                jObjError = new JSONObject(new Gson().toJson(((RetrofitError) t).getBody()));
                errorDialog.setError(jObjError.get("error").toString());

            } catch (JSONException | RuntimeException e) {
                e.printStackTrace();
            }

        } else {
            errorDialog.setError(t.getMessage());
        }
        errorDialog.setCloseClickListener(v -> errorDialog.hide());
        errorDialog.show();
    }

    /**
     * Shows the progress view and counts down resendTimer seconds in one-second ticks; for
     * example, with 45500 ms left the timer reads 00:45.
     */
    private void startTimer() {
        progressBar.setVisibility(View.VISIBLE);
        countDownTimer = new CountDownTimer(1000 * resendTimer, 1000) {
            @Override
            public void onTick(long l) {
                timerTV.setText("00:" + l / 1000);
            }

            @Override
            public void onFinish() {
                // At zero the timer and progress hide and the resend image and text appear, the
                // only place in this class that makes them visible.
                timerTV.setText("00:00");
                timerTV.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                resendIV.setVisibility(View.VISIBLE);
                resndText.setVisibility(View.VISIBLE);
            }
        }.start();
    }
}
