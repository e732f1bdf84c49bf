/*
 * Runs phone login. A tap on the send button posts the trimmed number to the OTP endpoint on the
 * IO scheduler. A successful reply opens OtpConfirmActivity with the number, the pin id and, when
 * positive, a resend wait. A failure shows an ErrorDialog that prefers the server's error text.
 * When the launching intent asks for it, an update prompt is shown on create.
 */
package com.CalreVik.driver.loginAccountKit;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.CalreVik.driver.R;
import com.CalreVik.driver.api.StandardActionsErrorHandler;
import com.CalreVik.driver.api2.Api;
import com.CalreVik.driver.async.NetworkSubscriber;
import com.CalreVik.driver.base.BaseRoboActivity;
import com.CalreVik.driver.entity.InfoBipResponse;
import com.CalreVik.driver.entity.request.InfoBipRequest;
import com.CalreVik.driver.ui.registration.RegistrationActivity;
import com.CalreVik.driver.ui.widgets.ErrorDialog;
import com.CalreVik.driver.utils.ObservableUtils;
import com.google.inject.Inject;

import retrofit.RetrofitError;

/**
 * The login screen: the driver enters the phone number, the server sends the one-time PIN by SMS
 * and OtpConfirmActivity takes it. UpdatedChecked opens it with UPDATED_AVAILABLE: 1 offers the
 * update at update_url, 2 (the installed version is deprecated) demands it.
 */
public class LoginWithAccountKitActivity extends BaseRoboActivity {

    private static final int REQUEST_REGISTER = 1;

    /**
     * Filled in BaseRoboActivity.onCreate, before any click listener set below can fire.
     */
    @Inject
    private Api api;

    @Override
    protected int getLayout() {
        // Non-zero, so the base class sets this layout before this onCreate continues, and
        // findViewById below finds the views.
        return R.layout.activity_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The click listener captures the field, not its text, so whatever is typed when the
        // button is tapped is what gets sent.
        final EditText phone = findViewById(R.id.login_phone);
        findViewById(R.id.login_send_otp).setOnClickListener(v -> sendOtp(phone.getText().toString().trim()));
        findViewById(R.id.login_register).setOnClickListener(
                v -> new RegistrationActivity.Runner().start(this, REQUEST_REGISTER, "login"));
        // A missing extra reads as 0, which shows no prompt.
        showUpdatePrompt(getIntent().getIntExtra("UPDATED_AVAILABLE", 0), getIntent().getStringExtra("update_url"));
    }

    private void showUpdatePrompt(int updateAvailable, final String updateUrl) {
        if (updateAvailable == 0) {
            return;
        }
        // Example: 1 gives a cancelable dialog with Update and Later buttons; 2 gives one that
        // cannot be dismissed and closes this screen after opening the link. Any value other than
        // 0 or 2 behaves like 1.
        boolean forced = updateAvailable == 2;
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(forced ? R.string.login_update_forced : R.string.login_update_available)
                .setCancelable(!forced)
                .setPositiveButton(R.string.login_update, (dialog, which) -> {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)));
                    if (forced) {
                        finish();
                    }
                });
        if (!forced) {
            // A null listener still dismisses the dialog when Later is pressed.
            builder.setNegativeButton(R.string.login_later, null);
        }
        builder.show();
    }

    private void sendOtp(final String phoneNum) {
        // The caller has already trimmed the text, so a field holding only spaces also stops here
        // without a request.
        if (phoneNum.isEmpty()) {
            Toast.makeText(this, R.string.login_phone_required, Toast.LENGTH_SHORT).show();
            return;
        }
        InfoBipRequest infoBipRequest = new InfoBipRequest();
        infoBipRequest.setPhone(phoneNum);
        api.getOtpSendApi().otpSendApi(infoBipRequest).compose(ObservableUtils.applyIoSchedulers())
                .subscribe(new NetworkSubscriber<InfoBipResponse>(this) {
                    @Override
                    public void onError(Throwable t) {
                        // super.onError runs first so that NetworkSubscriber's own error handling
                        // still happens before the dialog appears.
                        super.onError(t);
                        showError(t);
                    }

                    @Override
                    public void onNext(InfoBipResponse response) {
                        super.onNext(response);
                        Intent intent = new Intent(LoginWithAccountKitActivity.this, OtpConfirmActivity.class);
                        intent.putExtra("phoneNum", phoneNum);
                        intent.putExtra("pinId", response.getPinId());
                        // limit is put only for a positive timer, so OtpConfirmActivity gets no
                        // such extra when the server sends 0 or a negative value.
                        if (response.getResendTimer() > 0) {
                            intent.putExtra("limit", response.getResendTimer());
                        }
                        startActivity(intent);
                    }
                });
    }

    /** The server's "error" text for an HTTP error, else the failure's own message. */
    private void showError(Throwable t) {
        final ErrorDialog errorDialog = new ErrorDialog(this);
        String message = t.getMessage();
        // Only an HTTP error carries a response; a network failure has none, so the failure's own
        // message is kept.
        if (t instanceof RetrofitError && ((RetrofitError) t).getResponse() != null) {
            try {
                // The error body is converted with Retrofit's converter; a body of another shape
                // throws, and the catch below keeps the first message.
                InfoBipResponse body = (InfoBipResponse) ((RetrofitError) t).getBodyAs(InfoBipResponse.class);
                if (body != null && body.getError() != null) {
                    message = body.getError();
                }
            } catch (RuntimeException e) {
                // The body is not the expected JSON; keep the failure's own message.
            }
        }
        errorDialog.setError(message);
        errorDialog.setCloseClickListener(v -> errorDialog.hide());
        errorDialog.show();
    }

    /** Shows a toast for a failed properties request. */
    public static class PropertiesErrorHandler extends StandardActionsErrorHandler {
    }
}
