/*
 * Turns a layout with a text label into a bitmap. The label is filled through findTextView's
 * search, then the view is measured with no size limits, laid out at that size and drawn onto an
 * ARGB_8888 canvas.
 */
package com.CalreVik.driver.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class MapUtils {

    /**
     * Inflates the layout, puts the text in its first TextView and draws it into a bitmap, for use
     * as a map marker icon.
     */
    public static Bitmap createBitmapFromLayout(Context context, int layoutRes, String text) {
        View view = LayoutInflater.from(context).inflate(layoutRes, null);
        TextView textView = findTextView(view);
        if (textView != null) {
            textView.setText(text);
        }
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        // A view that measures 0 wide or high still gets a 1 by 1 bitmap, because
        // Bitmap.createBitmap rejects a zero size.
        int width = Math.max(1, view.getMeasuredWidth());
        int height = Math.max(1, view.getMeasuredHeight());
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Searches depth-first in child order, so the first TextView reached wins. Null comes back
     * when the tree holds none, and the caller then draws the layout without any text.
     */
    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
