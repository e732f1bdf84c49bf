package com.CalreVik.driver;

import static org.junit.Assert.assertEquals;

import android.location.Location;
import android.location.LocationManager;

import com.CalreVik.driver.entity.CabType;
import com.CalreVik.driver.entity.Order;
import com.CalreVik.driver.entity.OrderFinish;
import com.CalreVik.driver.entity.Surcharges;
import com.CalreVik.driver.entity.json.OrderJsonParser;
import com.CalreVik.driver.fare.ApproximatedFareForTypeParser;
import com.CalreVik.driver.fare.FareController;
import com.CalreVik.driver.gpsodometer.MyTrack;
import com.CalreVik.driver.gpsodometer.Track;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * Job 25: the fare rules of FareController on fare info shaped like the backend's
 * orders/get_fare_info answer, read by the app's own parsers. Hours 0/24 make every hour day,
 * 24/0 every hour night, so no test depends on the clock.
 */
@RunWith(RobolectricTestRunner.class)
public class FareControllerTest extends AppTestBase {

    private final IncarApp app = IncarApp.getInstance();
    private String track;

    private static JSONObject tariff(boolean night) throws Exception {
        return new JSONObject().put("category", "economy").put("display_category_name", "Economy")
                .put("currency", "MMK").put("country_phone_code", "+95").put("show_total_fare", 1)
                .put("availability", 1).put("day", 500).put("night", 600).put("minimum", 1)
                .put("initial_fee_day", 1500).put("initial_fee_night", 2000)
                .put("minimum_fare_day", 1500).put("minimum_fare_night", 2000)
                .put("fee", 0).put("fee_incl_initial_fee", 1).put("hire_time_fare_day", 0)
                .put("wait_time_fare", 0).put("wait_time_duration", 1).put("wait_time_unit", "MINUTE")
                .put("wt_inital_fare", 0).put("wt_inital_duration", 0).put("wt_initial_unit", "MINUTE")
                .put("subsequent_dis_unit", "KM")
                .put("start_day_hr", night ? 24 : 0).put("start_night_hr", night ? 0 : 24);
    }

    /**
     * A started order of the given booking type with the tariff as its fare, and the track of
     * day and night metres, elapsed and waited minutes that the odometer would hold.
     */
    private FareController meter(String bookingType, JSONObject tariff, JSONObject estimate,
                                 float dayM, float nightM, double minutes, int waitMinutes) throws Exception {
        CabType cabType = new CabType();
        cabType.setCategory("economy");
        app.setCabType(cabType);
        JSONObject place = new JSONObject().put("address", "Sule").put("latitude", 16.77).put("longitude", 96.15);
        JSONObject json = new JSONObject().put("id", 2500).put("status", "started").put("booking_type", bookingType)
                .put("order_type", bookingType.equals("p2p") ? "p2p" : "hourly")
                .put("start_location", place).put("end_location", place).put("customer_id", 1)
                .put("requested_pickup_time", System.currentTimeMillis() / 1000)
                .put("estimated_distance", 10000).put("package_type", "4 hours")
                .put("fares", new JSONArray().put(tariff));
        if (estimate == null) {
            estimate = new JSONObject().put("category", "economy").put("day", 4000).put("night", 4000);
        }
        estimate.put("hire_time_fare_day", tariff.getDouble("hire_time_fare_day"));
        json.put("estimated_cost", new JSONArray().put(estimate));
        Order order = new OrderJsonParser().parse(json);

        track = Track.generateId(app, order.getOrderId());
        app.prefsSmall.edit().putString("selectedTrack", track)
                .putLong(track + "waittimeelapsed", waitMinutes * 60000L).commit();
        MyTrack t = app.getTracks().get(track);
        t.setDistance(dayM + nightM);
        t.setDistanceDay(dayM);
        t.setDistanceNight(nightM);
        t.setTimeElapsed((long) (minutes * 60000));

        FareController fc = new FareController(app, order);
        fc.setFareInformation(new ApproximatedFareForTypeParser().parse(tariff));
        return fc;
    }

    private FareController meter(JSONObject tariff, float dayM, float nightM) throws Exception {
        return meter("p2p", tariff, null, dayM, nightM, 0, 0);
    }

    @Test
    public void distanceFareByDayOrNightStartAndUnit() throws Exception {
        // within the free distance only the initial fee is charged
        assertEquals(1500, meter(tariff(false), 800, 0).getFinishData(null).getTotalFare(), 0);
        assertEquals(2000, meter(tariff(true), 0, 800).getFinishData(null).getTotalFare(), 0);
        // day start: 1500 + (3 km - 1 km free) x 500
        OrderFinish day = meter(tariff(false), 3000, 0).getFinishData(null);
        assertEquals(2500, day.getTotalFare(), 0);
        assertEquals(2500, day.getDistanceFare(), 0);
        assertEquals(3.0, day.getDayDistance(), 0.001);
        // night start: the free km comes off the night part; 2000 + 1 x 600 + 1 x 500
        assertEquals(3100, meter(tariff(true), 1000, 2000).getFinishData(null).getTotalFare(), 0);
        // rates per 100 m count ten times per km: 1500 + 2 x 50 x 10
        JSONObject per100m = tariff(false).put("day", 50).put("subsequent_dis_unit", "100 METERS");
        assertEquals(2500, meter(per100m, 3000, 0).getFinishData(null).getTotalFare(), 0);
    }

    @Test
    public void waitingHireTimeMinimumFareAndBookingFee() throws Exception {
        // 200 covers the first 2 waited minutes, then 100 a minute: 200 + 3 x 100
        JSONObject waiting = tariff(false).put("wt_inital_fare", 200).put("wt_inital_duration", 2)
                .put("wait_time_fare", 100);
        OrderFinish waited = meter("p2p", waiting, null, 500, 0, 0, 5).getFinishData(null);
        assertEquals(500, waited.getWaitTimeFare(), 0);
        assertEquals(2000, waited.getTotalFare(), 0);
        // whole minutes of hire time: 2.5 min at 10 a minute
        JSONObject hire = tariff(false).put("hire_time_fare_day", 10);
        OrderFinish hired = meter("p2p", hire, null, 3000, 0, 2.5, 0).getFinishData(null);
        assertEquals(20, hired.getHireTimeFare(), 0);
        assertEquals(2520, hired.getTotalFare(), 0);
        // the minimum fare floors the total
        OrderFinish floored = meter(tariff(false).put("minimum_fare_day", 3000), 500, 0).getFinishData(null);
        assertEquals(3000, floored.getTotalFare(), 0);
        assertEquals(3000, floored.getDistanceFare(), 0);
        // with waiting, the distance part is what the floor leaves after the wait fare
        OrderFinish flooredWait = meter("p2p", waiting.put("minimum_fare_day", 3000), null, 500, 0, 0, 5).getFinishData(null);
        assertEquals(3000, flooredWait.getTotalFare(), 0);
        assertEquals(500, flooredWait.getWaitTimeFare(), 0);
        assertEquals(3000 - 500, flooredWait.getDistanceFare(), 0);
        // a booking fee not included in the initial fee is added
        OrderFinish fee = meter(tariff(false).put("fee", 300).put("fee_incl_initial_fee", 0), 3000, 0).getFinishData(null);
        assertEquals(300, fee.getBookingFee(), 0);
        assertEquals(2800, fee.getTotalFare(), 0);
    }

    @Test
    public void promotionDiscountsTheFare() throws Exception {
        // cab-category promo rate 400 a km, then 10 percent off: (1500 + 2 x 400) x 0.9 = 2070
        JSONObject estimate = new JSONObject().put("category", "economy").put("day", 4000).put("night", 4000)
                .put("promotion", new JSONObject().put("id", 7).put("day_fare", 400).put("discount_percent", 10));
        FareController fc = meter("p2p", tariff(false), estimate, 3000, 0, 0, 0);
        fc.setSurgePrice(1.5);
        fc.setTips(100);
        OrderFinish promo = fc.getFinishData(null);
        assertEquals(2070, promo.getNormalFare(), 0.01);
        assertEquals(430, promo.getDiscountFare(), 0.01);
        // the surge applies to the discounted fare, and the tip comes on top
        assertEquals(2070 * 1.5, promo.getPeakFare(), 0.01);
        assertEquals(2070 * 1.5 + 100, promo.getTotalFare(), 0.01);
        // a fixed discount comes off the normal fare
        estimate.put("promotion", new JSONObject().put("id", 8).put("discount_fix", 700));
        assertEquals(1800, meter("p2p", tariff(false), estimate, 3000, 0, 0, 0).getFinishData(null).getNormalFare(), 0.01);
    }

    @Test
    public void surgeTipsTollsParkingAndAirportTaxAtFinish() throws Exception {
        FareController fc = meter(tariff(false), 3000, 0);
        fc.setSurgePrice(1.5);
        fc.setTips(100);
        fc.setTolls(1000);
        fc.setParking(500);
        Surcharges airport = new Surcharges();
        airport.setName("Airport");
        airport.setAmount(2000);
        fc.setAirportTax(2000);
        OrderFinish f = fc.getFinishData(Collections.singletonList(airport));
        assertEquals(3750, f.getPeakFare(), 0);
        assertEquals(3750 + 100 + 1000 + 500 + 2000, f.getTotalFare(), 0);
        assertEquals(2000, f.getTotalSurcharges(), 0);
        assertEquals(1, f.getSurchargesList().size());
    }

    @Test
    public void hourlyPackageChargesOvertimeAtTheWaitRate() throws Exception {
        // a 4-hour package of 20000 driven for 4 h 30 min: 30 min at 600 an hour
        JSONObject estimate = new JSONObject().put("category", "economy").put("day", 20000).put("night", 25000);
        JSONObject rate = tariff(false).put("wait_time_fare", 600);
        OrderFinish f = meter("hourly", rate, estimate, 8000, 0, 270, 0).getFinishData(null);
        assertEquals(20000, f.getPackageFare(), 0);
        assertEquals(300, f.getHireTimeFare(), 0);
        assertEquals(20300, f.getTotalFare(), 0);
        // beyond the package's 10 km only the 2 km over are charged, at the day rate
        OrderFinish over = meter("hourly", rate, estimate, 12000, 0, 270, 0).getFinishData(null);
        assertEquals(1000, over.getDistanceFare(), 0);
        assertEquals(21300, over.getTotalFare(), 0);
    }

    @Test
    public void movingMoreThanTenMetresStopsTheWaitTimer() throws Exception {
        FareController fc = meter(tariff(false), 500, 0);
        fc.updateAndGetFare(false);
        assertEquals(true, Track.getIsWaitTracking(app, track));
        Location a = new Location(LocationManager.GPS_PROVIDER);
        a.setLatitude(16.7800);
        a.setLongitude(96.15);
        Location b = new Location(a);
        b.setLatitude(16.7810);
        fc.setPreviousLocation(a, 0f);
        fc.setLocation(b);
        assertEquals("MMK 1500", fc.updateAndGetFare(false));
        assertEquals(false, Track.getIsWaitTracking(app, track));
    }
}
