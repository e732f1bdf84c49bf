/*
 * An EditText that checks its own text against rules picked by a bitmask of Validation flags and
 * shows a localized error on the field when a check fails. The flags come from the
 * ValidatedEditText styleable attribute when the view is inflated from XML, or from setValidation.
 * The one-argument constructor skips init, so it installs no listeners. Checks run when characters
 * are inserted and when the view gains focus. isValid recomputes three error flags, and validate
 * then reads them to choose the message.
 */
package com.CalreVik.driver.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import com.CalreVik.driver.R;

public class ValidatedEditText extends EditText {

    /**
     * Kept only to load the error strings in validate.
     */
    private Context ctx;

    private boolean checkNotEmpty;
    private boolean checkEmail;
    private boolean checkPhone;

    /**
     * Results of the last isValid call. They are only meaningful right after it runs.
     */
    private boolean errorEmpty;
    private boolean errorNotEmail;
    private boolean errorNotPhone;


    public ValidatedEditText(Context context) {
        super(context);
        ctx = context;
    }

    public ValidatedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        ctx = context;
        init(context, attrs);
    }

    public ValidatedEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ctx = context;
        init(context, attrs);
    }

    /**
     * Only the first failing check's message is shown, in the order empty, email, phone. For
     * example, with EMAIL|PHONE and the text "abc", both email and phone fail and enter_email is
     * shown.
     */
    private void validate() {

        String msg = null;

        if (!isValid()) {

            if (errorEmpty) {
                msg = ctx.getString(R.string.please_fill);
            } else if (errorNotEmail) {
                msg = ctx.getString(R.string.enter_email);
            } else if (errorNotPhone) {
                msg = ctx.getString(R.string.enter_phone);
            }

        }

        // msg stays null when the text is valid, which clears any error shown earlier.
        setError(msg);
    }

    protected void init(Context context, AttributeSet attrs) {

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ValidatedEditText);
        // When the attribute is absent the default -1 has every bit set, so all three checks are
        // turned on.
        int validationFlags = attributes.getInt(0, -1);
        setValidation(validationFlags);
        attributes.recycle();

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the number of characters just inserted, so a pure deletion does not
                // revalidate and any earlier error stays until new text is typed or focus returns.
                if (count != 0) {
                    validate();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    validate();
                }
            }
        });
    }

    public boolean isValid() {

        // Empty text also fails both patterns, so NOT_EMPTY|EMAIL on an empty field sets two
        // flags; validate reports please_fill.
        errorEmpty = checkNotEmpty && TextUtils.isEmpty(getText().toString());
        errorNotEmail = checkEmail && !Patterns.EMAIL_ADDRESS.matcher(getText().toString()).matches();
        errorNotPhone = checkPhone && !Patterns.PHONE.matcher(getText().toString()).matches();

        return !errorEmpty && !errorNotEmail && !errorNotPhone;
    }

    /**
     * Each bit is tested on its own and unknown bits are ignored. For example, flags 3 enables the
     * not-empty and email checks but not the phone check.
     */
    public void setValidation(int flags) {
        checkNotEmpty = (flags & Validation.NOT_EMPTY) != 0;
        checkEmail = (flags & Validation.EMAIL) != 0;
        checkPhone = (flags & Validation.PHONE) != 0;
    }
}
