/*
 * Holds one order's rating, feedback text, date and currency. It also provides static helpers that
 * draw a rating as a row of five star images. createStars sizes each star through dpToPixels, and
 * pixelsToSp reverses that scaling.
 */
package com.CalreVik.driver.entity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.CalreVik.driver.R;

public class FeedbackModel {

    private String feedbackOrderId;
    /**
     * Stored as a Float object, so it can be null; a null rating passed to createStars fails when
     * it is unboxed.
     */
    private Float orderRating;
    private long orderDate;
    private String orderFeedback;
    private String orderCurrency;

    public String getOrderCurrency() {
        return orderCurrency;
    }

    public long getOrderDate() {
        return orderDate;
    }

    public String getOrderFeedback() {
        return orderFeedback;
    }

    public Float getOrderRating() {
        return orderRating;
    }

    public String getfeedbackOrderId() {
        return feedbackOrderId;
    }

    public void setOrderCurrency(String orderCurrency) {
        this.orderCurrency = orderCurrency;
    }

    public void setOrderDate(long orderDate) {
        this.orderDate = orderDate;
    }

    public void setOrderFeedback(String orderFeedback) {
        this.orderFeedback = orderFeedback;
    }

    public void setOrderRating(Float orderRating) {
        this.orderRating = orderRating;
    }

    public void setfeedbackOrderId(String feedbackOrderId) {
        this.feedbackOrderId = feedbackOrderId;
    }

    /**
     * Multiplies by scaledDensity, so with a scaledDensity of 2.0 a value of 24 gives 48 pixels.
     */
    public static float dpToPixels(Context context, float dpValue) {
        return dpValue * context.getResources().getDisplayMetrics().scaledDensity;
    }
    public static float pixelsToSp(Context context, float px) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return px / scaledDensity;
    }

    /**
     * Appends five views without clearing the layout, so calling it twice on the same layout shows
     * ten stars. Each remaining whole star draws a full icon and is subtracted, and the rest draw
     * empty. So 3.6 gives three full and two empty, any value under 1 gives five empty, and 5 or
     * more gives five full.
     */
    public static void createStars(LinearLayout linearLayout, Float stars, Context context, int starSize) {
        for (int i = 0; i<5; i++) {
            ImageView imageView = new ImageView(context);
            Drawable drawable;
            if(stars >= 1){
                drawable = context.getResources().getDrawable(R.drawable.icon_rating_full);
                stars = stars - 1.0F;
            }
            else {
                drawable = context.getResources().getDrawable(R.drawable.icon_rating_empty);
            }
            int height = (int) dpToPixels(context, (float) starSize);
            int width = (int) dpToPixels(context, (float) starSize);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            params.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
            imageView.setLayoutParams(params);
            // From API 16 the drawable is set as the view's background, which stretches it to the
            // view's size; older versions use setImageDrawable instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                imageView.setBackground(drawable);
            } else {
                imageView.setImageDrawable(drawable);
            }
            linearLayout.addView(imageView);
        }
    }
}
