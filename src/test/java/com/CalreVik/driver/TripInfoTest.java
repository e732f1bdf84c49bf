/*
 * Robolectric tests of the trip info screen shown after a trip ends. The first test runs a metered
 * trip with a 2000 airport surcharge through MeterTest.openMeter, finishes it, checks the amounts
 * to collect and then rates. The second opens the screen straight from a finish response, for
 * orders whose rating the backend refuses. rate sets the stars and taps the submit view, and every
 * rating is expected to lead to HomescreenActivity.
 */
package com.CalreVik.driver;

import static com.CalreVik.driver.MeterTest.openMeter;
import static com.CalreVik.driver.MeterTest.text;
import static com.CalreVik.driver.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.RatingBar;

import com.CalreVik.driver.entity.OrderFinish;
import com.CalreVik.driver.entity.Surcharges;
import com.CalreVik.driver.ui.homescreen.HomescreenActivity;
import com.CalreVik.driver.ui.trip_info.DriverTripInfoActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;

/** Job 30: what the driver collects after the finish, and the passenger's rating. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TripInfoTest extends AppTestBase {

    /**
     * The view with id hours is the one tapped to send the rating; the activity it leads to is
     * returned.
     */
    private static Activity rate(Activity info, float stars) throws Exception {
        ((RatingBar) info.findViewById(R.id.ratingBar)).setRating(stars);
        info.findViewById(R.id.hours).performClick();
        return AppRunner.next(10000);
    }

    @Test
    public void tripInfoShowsWhatToCollectAndSendsTheRating() throws Exception {
        JsonObject order = AppRunner.backend.addOrder("Yangon Airport", 16.9073, 96.1332);
        Surcharges airport = new Surcharges();
        airport.setName("Airport");
        airport.setAmount(2000);
        Activity meter = openMeter("0930000001", "economy", order, Collections.singletonList(airport));
        // The fare view reads MMK followed by the amount; stripping the four-character prefix
        // leaves only the number.
        waitFor("the fare", () -> text(meter, R.id.fare).startsWith("MMK "));
        String fare = text(meter, R.id.fare).substring(4);
        meter.findViewById(R.id.finish).performClick();
        Activity info = AppRunner.next(10000);
        assertEquals(DriverTripInfoActivity.class, info.getClass());
        // The total is the metered fare plus the surcharge, e.g. a fare of 1500 gives 3500; the
        // actual fare and the extras appear on their own rows.
        String total = String.valueOf(Integer.parseInt(fare) + 2000);
        assertEquals(total, text(info, R.id.value_tv));
        assertEquals(fare, text(info, R.id.collect_actual_fare_value));
        assertEquals("2000", text(info, R.id.collect_extras_value));
        assertEquals(View.VISIBLE, info.findViewById(R.id.collect_airporttax_form).getVisibility());
        assertEquals("2000", text(info, R.id.collect_airporttax_value));
        AppRunner.screenshot(info, "job11_trip_info");

        assertEquals(HomescreenActivity.class, rate(info, 4).getClass());
        // The backend stored the four stars on the order as _driver_rating.
        assertEquals(4, AppRunner.backend.order(order.get("id").getAsLong()).get("_driver_rating").getAsDouble(), 0);
    }

    @Test
    public void ratingRefusedAsAlreadyRatedOrNotFoundStillGoesHome() throws Exception {
        Activity home = AppRunner.loginThroughScreens("0930000002");
        JsonObject rated = AppRunner.backend.addOrder("Sule Pagoda", 16.7745, 96.1588);
        // Already rated 5 for this driver, so a new rating is refused.
        rated.addProperty("_driver_id", AppRunner.backend.driverByPhone("0930000002").get("id").getAsLong());
        rated.addProperty("status", "finished");
        rated.addProperty("_driver_rating", 5);
        JsonObject other = AppRunner.backend.addOrder("Sule Pagoda", 16.7745, 96.1588);
        // Belongs to another driver, so this driver's rating is refused as well.
        other.addProperty("_driver_id", AppRunner.backend.addDriver("0930000003", "Other", "economy").get("id").getAsLong());
        other.addProperty("status", "finished");
        for (JsonObject order : new JsonObject[]{rated, other}) {
            // A finish response built by hand with only id, fare and remaining payment, enough to
            // open the screen.
            OrderFinish.Response answer = new Gson().fromJson("{\"id\":" + order.get("id") + ",\"fare\":1500,"
                    + "\"remaining_payment\":1500}", OrderFinish.Response.class);
            MeterTest.dropStartedScreens();
            Intents.openDriverTripInfoActivity(home, answer, null);
            Activity info = AppRunner.next(5000);
            assertEquals(HomescreenActivity.class, rate(info, 2).getClass());
            // A rating request for this order is still sent even though the backend refuses it.
            assertTrue(AppRunner.backend.requests().stream().anyMatch(r -> r.path.equals("driver_ratings/booking")
                    && r.body.contains("\"order_id\":" + order.get("id"))));
        }
        // Neither refusal changed the records: the old 5 stands and the other order has no rating.
        assertEquals(5, rated.get("_driver_rating").getAsDouble(), 0);
        assertFalse(other.has("_driver_rating"));
    }
}
