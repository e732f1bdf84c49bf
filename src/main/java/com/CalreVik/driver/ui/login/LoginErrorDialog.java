/*
 * Shows the message given at construction in a dialog without a title. The framework calls
 * onCreate, then onCreateView, then onViewCreated. onCreate sets the style, onCreateView inflates
 * popup_login_error, and onViewCreated binds the views and fills in the text. The close button,
 * bound by ButterKnife, dismisses the dialog.
 */
package com.CalreVik.driver.ui.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.CalreVik.driver.R;
import com.CalreVik.driver.ui.widgets.CustomTextView;

/**
 * Shows one error or warning message with a close button.
 */
public class LoginErrorDialog extends DialogFragment {
    private Context context;
    private String message;

    @BindView(R.id.tv_title_error_msg)
    CustomTextView tv_title_error_msg;

    @BindView(R.id.btn_close_error_msg)
    Button btn_close_error_msg;

    /**
     * Used when the framework recreates the fragment. The message is then empty.
     */
    public LoginErrorDialog() {
    }

    /**
     * Stores the message in a field that onViewCreated reads later.
     */
    @SuppressLint("ValidFragment")
    public LoginErrorDialog(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    /**
     * ButterKnife.bind in onViewCreated attaches this to the close button.
     */
    @OnClick(R.id.btn_close_error_msg)
    public void dismissErrorDialog() {
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the dialog's title bar. A theme of 0 keeps the default theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.popup_login_error, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come first, because tv_title_error_msg is still null until ButterKnife
        // fills it.
        ButterKnife.bind(this, view);
        // A null message is shown as empty text.
        tv_title_error_msg.setText(message == null ? "" : message);
    }
}
