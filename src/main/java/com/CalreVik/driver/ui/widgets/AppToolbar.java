/*
 * Wraps a toolbar layout in a FrameLayout and shows its title in upper case. The constructor reads
 * an optional default title from XML and inflates the layout. onFinishInflate then finds the
 * toolbar and title views and applies that default, so the title setters work only once XML
 * inflation has finished.
 */
package com.CalreVik.driver.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.TintTypedArray;

import com.CalreVik.driver.R;

public class AppToolbar extends FrameLayout {

    private Toolbar toolbar;

    private TextView title;

    private String defaultTitle;

    public AppToolbar(Context context) {
        this(context, null);
    }

    public AppToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TintTypedArray attributes = TintTypedArray.obtainStyledAttributes(context, attrs, R.styleable.AppToolbar, defStyleAttr, 0);

        try {

            // Without this attribute, defaultTitle stays null and the title view is left blank.
            if (attributes.hasValue(0)){
                defaultTitle = attributes.getString(0).toUpperCase();
            }

        } finally {

            attributes.recycle();
        }

        // The children are added here, but toolbar and title are only looked up later, in
        // onFinishInflate.
        init(context);
    }

    private void init(Context context) {

        inflate(context, R.layout.activity_meter_header, this);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        toolbar = (Toolbar) findViewById(R.id.app_toolbar);
        title = (TextView) findViewById(R.id.title);
        title.setText(defaultTitle);

    }

    public void setTitle(int textId) {

        setTitle(getResources().getString(textId));
    }

    public void setTitle(String string) {
        // Upper-cases using the default locale. The string must be non-null.
        title.setText(string.toUpperCase());
    }
}
