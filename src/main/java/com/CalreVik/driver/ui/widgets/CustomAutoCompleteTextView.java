/*
 * An auto-complete text field that can switch its typeface to a font file from the app's assets.
 * When the field is built from XML, the font name comes from the CustomTextView styleable. The
 * public setCustomFont can also be called later, and it reports whether the font loaded.
 */
package com.CalreVik.driver.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.CalreVik.driver.R;

public class CustomAutoCompleteTextView extends AutoCompleteTextView {

    public CustomAutoCompleteTextView(Context context) {

        // The constructor used from code applies no custom font.
        super(context);
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {

        super(context, attrs);

        setCustomFont(context, attrs);
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        setCustomFont(context, attrs);
    }

    private void setCustomFont(Context context, AttributeSet attrs) {

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);

        String fontName = typedArray.getString(0);

        // The success flag is ignored here, so a failed load keeps the default typeface.
        setCustomFont(context, fontName);

        typedArray.recycle();

    }

    /**
     * Any exception while loading, such as a missing asset, returns false and leaves the current
     * typeface in place.
     */
    public boolean setCustomFont(Context context, String font) {

        boolean isSuccess = true;
        Typeface tf;

        try {
            tf = Typeface.createFromAsset(context.getAssets(), font);

        } catch (Exception e) {
            isSuccess = false;
            return isSuccess;
        }

        setTypeface(tf);
        return isSuccess;
    }
}
