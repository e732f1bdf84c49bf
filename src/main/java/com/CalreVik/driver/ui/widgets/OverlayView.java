package com.CalreVik.driver.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.CalreVik.driver.R;

/**
 * Floating, draggable launcher-icon button shown in its own window above other apps. A tap or the
 * back key calls performClick on this view. Adding the window needs the overlay permission, and
 * without it addView throws.
 */
public class OverlayView extends FrameLayout {

    private static final String TAG = OverlayView.class.getSimpleName();

    // class members
    private WindowManager windowManager;

    // constructor
    public OverlayView(@NonNull Context context) {
        super(context);
    }

    /**
     * adds this view into the window as an overlay
     */
    public void addViewToWindow() {
        // first remove the view if already added
        this.removeViewFromWindow();

        // set the type of overlay window required depending on android version
        final int overlayType = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ?
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

        // set the layout params
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                overlayType, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
        // With START gravity, params.x is an offset from the start edge, and dragging moves the
        // window by changing params.x and params.y. FLAG_NOT_TOUCH_MODAL lets touches outside the
        // button reach the windows behind it. Because any earlier window is removed first,
        // repeated calls never add this view to the window manager twice.
        params.gravity = Gravity.START;

        // enable click event on this overlay
        this.setClickable(true);

        // display the view as an overlay
        this.windowManager = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
        this.windowManager.addView(this, params);

        final LayoutParams viewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // create the image view for using as a float button
        final ImageView imageView = new ImageView(this.getContext());
        imageView.setLayoutParams(viewParams);
        imageView.setImageResource(R.mipmap.ic_launcher);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // View.setAlpha(float) exists only from Honeycomb on.
            imageView.setAlpha(0.8f);
        }

        // add image view as content view
        this.addView(imageView);

        // handle move and click events
        imageView.setOnTouchListener(new View.OnTouchListener() {
            // Window and finger positions are captured at ACTION_DOWN, and each move is applied
            // relative to both.
            private int initX, initY; // INITIAL COORDINATES WHEN USER PUTS HIS FINGER DOWN ON THE BUTTON.
            private int initTouchX, initTouchY; // INITIAL COORDINATES OF USER'S FINGER, WHEN HE PUTS IT DOWN!

            // whether it's a click -> user pressed down and released
            // without move
            private boolean isClickEvent(float x1, float y1, float x2, float y2) {
                final float differenceX = Math.abs(x1 - x2);
                final float differenceY = Math.abs(y1 - y2);
                // Up to 10 px of movement on each axis still counts as a click. For example, a 12
                // px horizontal drift is treated as a drag.
                return !(differenceX > 10 || differenceY > 10);
            }

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // get event position
                final int eventX = (int) event.getRawX();
                // Raw screen coordinates are used because the view moves with the drag, so
                // view-relative coordinates would shift under the finger.
                final int eventY = (int) event.getRawY();

                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:{
                        // save the current params
                        initX = params.x;
                        initY = params.y;

                        // get the initial touch
                        initTouchX = eventX;
                        initTouchY = eventY;
                    } return true; // stop processing this event further

                    case MotionEvent.ACTION_UP:{
                        // is this gesture a click event?
                        if(isClickEvent(initTouchX, initTouchY, eventX, eventY)) {
                            // forward event to content view
                            OverlayView.this.performClick();
                            // allow event to propagate to content view
                            return false;
                        }
                    } return true; // stop processing this event further

                    case MotionEvent.ACTION_MOVE:{
                        // calculate how much the finger has moved
                        int x = initX + (eventX - initTouchX);
                        // For example, a window at x=100 with the finger going down at 300 and now
                        // at 350 moves to x=150.
                        int y = initY + (eventY - initTouchY);

                        // update params with the new values
                        params.x = x;
                        params.y = y;

                        // update the layout with new params
                        OverlayView.this.windowManager.updateViewLayout(OverlayView.this, params);
                    } return true; // stop processing this event further

                    // Other actions, including ACTION_CANCEL, are not consumed and leave the
                    // window where the last move placed it.
                    default: return false;
                }
            }
        });
    }

    /**
     * On the back key, a first ACTION_DOWN starts tracking and the matching non-cancelled
     * ACTION_UP performs a click. Both are consumed before the input method sees them, and all
     * other keys get default handling.
     */
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // This local name hides the class constant, so the logging below uses OverlayView.TAG.
        final String TAG = "dispatchKeyEventPreIme(" + event + ")";
        Log.e(OverlayView.TAG, TAG);

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            KeyEvent.DispatcherState state = getKeyDispatcherState();
            if (state != null) {
                Log.e(OverlayView.TAG, "dispatchKeyEventPreIme state != null");
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    Log.e(OverlayView.TAG, "dispatchKeyEventPreIme ACTION_DOWN");
                    state.startTracking(event, this);
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_UP
                        && !event.isCanceled()
                        && state.isTracking(event)) {
                    Log.e(OverlayView.TAG, "dispatchKeyEventPreIme ACTION_UP");
                    this.performClick();
                    return true;
                }
            }
        }

        return super.dispatchKeyEventPreIme(event);
    }

    /**
     * removes this view from the window if it was added
     */
    public void removeViewFromWindow() {
        // A null windowManager means the view is not added. It is cleared after removal, so a
        // second call does nothing.
        if(this.windowManager != null) {
            this.windowManager.removeView(this);
            this.windowManager = null;
        }
    }
}
