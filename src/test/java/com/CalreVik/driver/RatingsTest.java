/*
 * Checks the driver rating screen reached from the home screen. It seeds three finished trips an
 * hour apart, rated 5, 3 and 4, one of them with a blank comment, and checks the average, the
 * five-star row, the list order and the blank-comment text.
 */
package com.CalreVik.driver;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.CalreVik.driver.entity.FeedbackModel;
import com.CalreVik.driver.ui.ratings.DriverRatingActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RatingsTest extends AppTestBase {

    /**
     * Makes a finished order for the driver, sets its pickup time, and records the passenger's
     * rating and comment against it on the stub backend.
     */
    static void ratedTrip(long driverId, long pickupTime, double rating, String comment) {
        JsonObject o = ShellTest.order(driverId, "finished");
        o.addProperty("requested_pickup_time", pickupTime);
        AppRunner.backend.ratePassengerFeedback(o.get("id").getAsLong(), rating, comment);
    }

    @Test
    public void ratingScreenShowsAverageAndCommentsNewestLastBlankAsNoFeedback() throws Exception {
        long id = ShellTest.driver("0936000001");
        ratedTrip(id, 1764000000L, 5, "Very kind driver");
        ratedTrip(id, 1764003600L, 3, "Late");
        ratedTrip(id, 1764007200L, 4, "");
        Activity home = AppRunner.loginThroughScreens("0936000001");
        home.findViewById(R.id.rating_button).performClick();
        final Activity rating = AppRunner.next(10000);
        assertEquals(DriverRatingActivity.class, rating.getClass());
        // The data layout shows only after the ratings load, so the checks wait for it.
        ShellTest.waitUntil(() -> rating.findViewById(R.id.data_layout).getVisibility() == View.VISIBLE);

        // (5 + 3 + 4) / 3 gives the 4.0 shown.
        assertEquals("4.0", ShellTest.text(rating, R.id.main_driver_rating));
        assertEquals(View.VISIBLE, rating.findViewById(R.id.layout_rating).getVisibility());
        assertEquals(View.GONE, rating.findViewById(R.id.loading_layout).getVisibility());
        assertEquals(5, ((LinearLayout) rating.findViewById(R.id.stars_rating_layout)).getChildCount());
        ListView list = rating.findViewById(R.id.feedback_listview);
        assertEquals(3, list.getAdapter().getCount());
        // the server's order reversed; a blank comment reads no_feedback
        FeedbackModel first = (FeedbackModel) list.getAdapter().getItem(0);
        // Item 0 is the trip with the latest pickup time, and its blank comment is shown as the
        // no_feedback string.
        assertEquals(rating.getString(R.string.no_feedback), first.getOrderFeedback());
        assertEquals(4f, first.getOrderRating(), 0.001);
        assertEquals(1764007200L, first.getOrderDate());
        assertEquals("Late", ((FeedbackModel) list.getAdapter().getItem(1)).getOrderFeedback());
        assertEquals("Very kind driver", ((FeedbackModel) list.getAdapter().getItem(2)).getOrderFeedback());
        AppRunner.screenshot(rating, "job12-ratings");
    }
}
