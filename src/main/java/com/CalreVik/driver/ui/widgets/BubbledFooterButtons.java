/*
 * A footer button made of an icon, a caption and an optional count bubble. init inflates the
 * layout, binds the child views and reads the caption, the icon and the initial bubble visibility
 * from XML. The setters only store values and request a layout; onMeasure then copies the stored
 * state into the child views, so changes appear on the next measure pass. Bindings are released on
 * detach and restored on attach, so the child views can be reached only while the button is
 * attached.
 */
package com.CalreVik.driver.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.CalreVik.driver.R;
import com.CalreVik.driver.utils.SetFont;

public class BubbledFooterButtons extends RelativeLayout {

    Unbinder unbinder;

    @BindView(R.id.bubble_layout)
    RelativeLayout bubbleRl;

    @BindView(R.id.bubble_view)
    View bubbleView;

    @BindView(R.id.bubble_value_tv)
    TextView valueTV;

    @BindView(R.id.text_tv)
    TextView textTV;

    @BindView(R.id.button_icon)
    ImageView buttonIconIV;

    /**
     * Text of the count bubble. It is null until setBubbleValue is called.
     */
    private String mBubbleValue;

    private String text;

    private Drawable mIconDrawable;

    /**
     * Whether the bubble is shown. It starts from the XML attribute, and after that setBubbleValue
     * derives it.
     */
    private boolean bubbleVision;

    public BubbledFooterButtons(Context context) {
        super(context);
        init(context, null);
    }

    public BubbledFooterButtons(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BubbledFooterButtons(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        View root = inflate(context, R.layout.footer_bubbled_button, this);

        // Fields are bound from the inflated layout. The unbinder is released when the view
        // detaches and bound again when it reattaches.
        unbinder = ButterKnife.bind(this, root);

        // Fonts are applied only after binding, because valueTV and textTV are null before it.
        SetFont.setRobotoBold(context, valueTV);
        SetFont.setRobotoBold(context, textTV);

        setAttrs(context, attrs);

    }

    private void setAttrs(Context context, AttributeSet set) {

        // Styleable indices: 0 is the initial bubble visibility (default false), 1 is the icon and
        // 2 is the caption.
        TypedArray array = context.getTheme().obtainStyledAttributes(set, R.styleable.BubbledFooterButtons, 0, 0);

        try {

            text = array.getString(2);
            mIconDrawable = array.getDrawable(1);
            bubbleVision = array.getBoolean(0, false);

        } finally {
            array.recycle();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (unbinder == null) {
            // Binds again, with this view as the root, after a detach has cleared the fields. On
            // the first attach, the binding made in init is still present, so nothing happens.
            unbinder = ButterKnife.bind(this, this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The bound fields are null until the view is attached again.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Visibility and content are reapplied on every measure pass, and this is how the values
        // stored by the setters reach the views.
        if (bubbleVision) {

            bubbleRl.setVisibility(VISIBLE);
        }
        else{

            bubbleRl.setVisibility(GONE);
        }

        valueTV.setText(mBubbleValue);

        textTV.setText(text);

        buttonIconIV.setImageDrawable(mIconDrawable);
    }

    public void setBubbleValue(String bubbleValue) {

        mBubbleValue = bubbleValue;
        // For example, "3" shows the bubble, while "0" or null hides it.
        bubbleVision = bubbleValue != null && !bubbleValue.equals("0");

        // requestLayout schedules the measure pass that pushes the new value into the views.
        requestLayout();
        invalidate();

    }

    public void setButtonIconIV(Drawable buttonIconIV) {
        this.mIconDrawable = buttonIconIV;
        requestLayout();
        invalidate();
    }

    public void setTextColor(int color){

        // Unlike the icon and bubble setters, this sets the color on the view directly, so it
        // needs the bindings to be present.
        this.textTV.setTextColor(color);
        requestLayout();
        invalidate();
    }

    public void setViewColor(int color){

        // Also applied directly, without waiting for a measure pass.
        bubbleView.setBackgroundColor(color);
    }
}
