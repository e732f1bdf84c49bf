/*
 * A popup that shows an error message with a close button. init removes the title bar, inflates
 * the popup layout and stretches the window to full width. It also hooks the close button to run
 * an optional listener and then dismiss the dialog. setError fills in the message, and
 * setCloseClickListener can be called at any point before the button is pressed.
 */
package com.CalreVik.driver.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.CalreVik.driver.R;

public class ErrorDialog extends Dialog {

    private TextView error;

    private View.OnClickListener closeClickListener;

    public ErrorDialog(Context context) {
        super(context);
        init(context);
    }

    public ErrorDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {

        super(context, cancelable, cancelListener);

        init(context);
    }

    public ErrorDialog(Context context, int theme) {
        super(context, theme);

        init(context);
    }

    private void init(Context context) {

        // Must come before setContentView, because requesting a window feature after the content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent, so the window attributes set below decide the dialog's width,
        // not the layout root.
        View view = inflater.inflate(R.layout.popup_error, null, false);
        // Touches outside the dialog do not close it. The back key still cancels it, unless a
        // constructor turned cancelable off.
        setCanceledOnTouchOutside(false);
        setContentView(view);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copies the current attributes first, so only the width and height change.
        lp.copyFrom(this.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.getWindow().setAttributes(lp);


        error = (TextView) view.findViewById(R.id.error);

        Button closePopup = (Button) view.findViewById(R.id.close);
        closePopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener runs before dismiss, so the dialog is still showing when it runs.
                // Dismissal happens whether or not a listener is set.
                if (closeClickListener != null) {

                    closeClickListener.onClick(v);
                }

                dismiss();
            }
        });


    }

    public View.OnClickListener getCloseClickListener() {
        return closeClickListener;
    }

    public void setCloseClickListener(View.OnClickListener closeClickListener) {
        this.closeClickListener = closeClickListener;
    }

    /**
     * Takes a string resource id. The CharSequence overload takes literal text.
     */
    public void setError(int resId) {

        error.setText(resId);
    }

    public void setError(CharSequence text) {

        error.setText(text);
    }
}
