/*
 * A text view whose typeface can be replaced by a font file from assets. The font is named by the
 * CustomTextView styleable when inflated from XML, or passed to setCustomFont later.
 */
package com.CalreVik.driver.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatTextView;

import com.CalreVik.driver.R;

/**
 * Loads a custom font {@link Typeface} from the assets and applies it to this text view.
 */

public class CustomTextView extends AppCompatTextView {

    private static final String TAG = "AppCompatTextView";

    public CustomTextView(Context context) {
        // When built in code, the view keeps its default typeface until setCustomFont is called.
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, attrs);
    }

    private void setCustomFont(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
        String fontName = typedArray.getString(0);
        // The result is not checked here, so a missing font only produces a log entry.
        setCustomFont(context, fontName);

        typedArray.recycle();
    }

    /**
     * Returns true only when the asset loaded and was applied. On any exception it logs the
     * message and returns false, leaving the typeface unchanged.
     */
    public boolean setCustomFont(Context context, String font) {
        Typeface tf;
        try {
            tf = Typeface.createFromAsset(context.getAssets(), font);

        } catch (Exception e) {
            Log.e(TAG, "Could not get typeface: " + e.getMessage());
            return false;
        }

        setTypeface(tf);
        return true;
    }
}
