package com.CalreVik.driver.ui.homescreen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.CalreVik.driver.R;
import com.CalreVik.driver.entity.InAppMessages;
import com.CalreVik.driver.ui.widgets.CustomTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the in-app messages from cabs/inapp_messages one at a time, in the same popup layout as
 * MessageDialog. Each message's url is loaded in the WebView with the driver's sso token as the
 * raw Authorization header, as HttpHandler sends it. Closing a message shows the next one; closing
 * the last one dismisses the dialog.
 */
public class InAppMessageDialog extends DialogFragment {
    private List<InAppMessages> inAppMessages;
    private String ssoToken;
    /**
     * Index of the message on screen.
     */
    private int position = 0;

    LinearLayout ll_close_inapp_message;
    CustomTextView tv_title_inapp_message;
    WebView wv_konten_inapp_message;

    /**
     * Used when the framework recreates the fragment. It has no messages then and closes at once.
     */
    public InAppMessageDialog() {
    }

    /**
     * The list is copied: HomescreenActivity clears and refills its own list on every load. The
     * context is the host activity, which the fragment reaches through getActivity() instead.
     */
    @SuppressLint("ValidFragment")
    public InAppMessageDialog(Context context, List<InAppMessages> inAppMessages, String ssoToken) {
        this.inAppMessages = new ArrayList<>(inAppMessages);
        this.ssoToken = ssoToken;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.popup_inapp_message, container, false);
    }

    @Override
    public void onResume() {
        // Full width, content height, like MessageDialog.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ll_close_inapp_message = (LinearLayout) view.findViewById(R.id.ll_close_inapp_message);
        tv_title_inapp_message = (CustomTextView) view.findViewById(R.id.tv_title_inapp_message);
        wv_konten_inapp_message = (WebView) view.findViewById(R.id.wv_konten_inapp_message);

        if (inAppMessages == null || inAppMessages.isEmpty()) {
            dismiss();
            return;
        }

        tv_title_inapp_message.setVisibility(View.GONE);
        wv_konten_inapp_message.setVisibility(View.VISIBLE);
        wv_konten_inapp_message.getSettings().setJavaScriptEnabled(true);
        wv_konten_inapp_message.getSettings().setSupportZoom(true);
        wv_konten_inapp_message.getSettings().setBuiltInZoomControls(true);
        wv_konten_inapp_message.getSettings().setDisplayZoomControls(false);
        wv_konten_inapp_message.setWebChromeClient(new WebChromeClient());
        wv_konten_inapp_message.setWebViewClient(new WebViewClient());

        ll_close_inapp_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextMessage();
            }
        });

        showMessage(position);
    }

    private void showNextMessage() {
        position++;
        if (position < inAppMessages.size()) {
            showMessage(position);
        } else {
            dismiss();
        }
    }

    private void showMessage(int index) {
        Map<String, String> headers = new HashMap<>();
        if (!TextUtils.isEmpty(ssoToken)) {
            headers.put("Authorization", ssoToken);
        }
        wv_konten_inapp_message.loadUrl(inAppMessages.get(index).getUrl(), headers);
    }
}
