/*
 * Help popup with three actions: dial the helpline stored in the default SharedPreferences under
 * "helpline", compose an email to a fixed support address through AppUtils, or close. The context
 * passed to the constructor is preferred, and onAttach supplies one only when none was given.
 * Clicks are connected by ButterKnife in onViewCreated, after onCreateView has inflated the
 * layout. On resume the window is stretched to full width and wrapped to content height.
 */
package com.CalreVik.driver.ui.drawer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.CalreVik.driver.AppUtils;
import com.CalreVik.driver.R;

public class HelpDialog extends DialogFragment {

  private Context context;
  private View view;

  public HelpDialog() {
  }

  @SuppressLint("ValidFragment")
  public HelpDialog(Context context) {
    this.context = context;
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    // Keeps a constructor-supplied context, and falls back to the attach context when the
    // no-argument constructor was used.
    if (this.context == null) {
      this.context = context;
    }
  }

  @OnClick(R.id.ll_call_help) public void actionCallHelp() {
    callHelp();
  }

  @OnClick(R.id.ll_email_help) public void actionEmailHelp() {
    AppUtils.composeEmail(context, "help@example.com");
  }

  @OnClick(R.id.ll_close_help) public void dismissMessageDialog() {
    dismiss();
  }

  public void callHelp() {
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    // A missing key yields "", which takes the same toast branch as an empty stored value.
    String helpLine = pref.getString("helpline", "");

    Log.d("TAG", "helpLine " + helpLine);

    if (!TextUtils.isEmpty(helpLine)) {
      AppUtils.goToPhone(context, helpLine);
    } else {
      Toast.makeText(context, getString(R.string.no_phone_found), Toast.LENGTH_SHORT).show();
    }
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(DialogFragment.STYLE_NO_TITLE, 0);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    view = inflater.inflate(R.layout.popup_help, container, false);
    return view;
  }

  @Override public void onResume() {
    // The window attributes are set before super.onResume, so the dialog is shown at full width
    // with height fitted to its content.
    WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
    params.width = WindowManager.LayoutParams.MATCH_PARENT;
    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    getDialog().getWindow().setAttributes(params);
    super.onResume();
  }

  @Override public void onStart() {
    super.onStart();
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ButterKnife.bind(this, view);

  }
}
