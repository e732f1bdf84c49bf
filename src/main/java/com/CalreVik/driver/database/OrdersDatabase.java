/*
 * Keeps finished orders on the device in a SQLite database with two tables: one of display-ready
 * order summaries and one of fare breakdowns. Callers reach it through one lazily created shared
 * instance. The add methods build ContentValues from Order or OrderFinish objects and insert rows.
 * readAll turns the summaries into adapter models, newest pickup first, and getOrderFinishData
 * parses the breakdown text columns back into numbers. Raising the schema version drops and
 * recreates both tables, so every stored row is lost.
 */
package com.CalreVik.driver.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.CalreVik.driver.entity.ModelFromDBToAdapter;
import com.CalreVik.driver.entity.Order;
import com.CalreVik.driver.entity.OrderFinish;
import com.CalreVik.driver.utils.DecimalFormating;

import java.util.ArrayList;
import java.util.List;

public class OrdersDatabase extends SQLiteOpenHelper {

	/**
	 * Database file name and schema version; a higher version than the one on disk makes onUpgrade
	 * wipe both tables.
	 */
	private static final String DB_NAme = "finishedOrdersDB";
	private static final int DB_VERSION = 4;
	/**
	 * Summary table filled by addAllDB and addDB and read by readAll.
	 */
	private static final String TABLE_NAME = "finishedOrdersTable";
	/**
	 * Table that holds the fare breakdown rows written by addFinishData and read by
	 * getOrderFinishData.
	 */
	public  static final String TABLE_FINISH_ORDER = "order_finish";
    private static final String ID = "id";
    private static final String TIME = "time";
    private static final String COST = "cost";
    private static final String DISTANCE = "distance";
    private static final String DESTINATION_ADRESS = "destinationAddress";
    private static final String PICK_UP_TIME = "";
    /**
     * Declared INTEGER in onCreate, so readAll's ORDER BY on this column sorts by number, not by
     * text.
     */
    private static final String LONG_PICK_UP_TIME = "pickUpTime";
    private static final String PICK_UP_ADDRESS = "pickupAddress";
    private static final String ORDER_ID = "orderId";
    private static final String CREDIT = "credit";
    private static final String CASH = "cash";
	private static final String TOTALTIME = "totaltime";
	private static final String PICKUPDATE = "pickupdate";

    // Fields of the order finish table
    public static final String TOTAL_TIME = "total_time";
    public static final String TOTAL_TIME_FORMATTED = "total_time_formatted";
    public static final String TOTAL_WAIT_TIME = "total_wait_time";
    public static final String TOTAL_WAIT_TIME_FORMATTED = "total_wait_time_formatted";
    public static final String TOTAL_FARE = "total_fate";
    public static final String DAY_DISTANCE = "day_distance";
    public static final String NIGHT_DISTANCE = "nigh_distance";
    public static final String BASE_FARE = "base_fare";
    public static final String DISTANCE_FARE = "distance_fare";
    public static final String WAIT_TIME_FARE = "wait_time_fare";
    public static final String HIRE_TIME_FARE = "hire_time_fare";
    public static final String BOOKING_FEE = "booking_fee";
    public static final String DISCOUNT_FARE = "discount_fare";
    public static final String PACKAGE_FARE = "package_fare";
    public static final String PARKING_FARE = "parking_fare";
    public static final String TOLL_FARE = "toll_fare";
    public static final String TIP = "tip";
    public static final String NORMAL_FARE = "normal_fare";
    public static final String PEAK_FARE = "peak_fare";
    public static final String TOTAL_SURCHARGE = "total_surcharge";
    public static final String FINISH_TIME = "finish_time";

    /**
     * Created on the first getInstance call and then reused for the life of the process.
     */
    private static OrdersDatabase instance;

    /**
     * Only the context from the first call reaches the helper; contexts passed in later calls are
     * ignored once the instance exists.
     */
    public static OrdersDatabase getInstance(Context ctx) {
    	if(instance == null) {
			instance = new OrdersDatabase(ctx, DB_NAme, null, DB_VERSION);
		}
    	return instance;
    }



    /**
     * Constructor should be private to prevent direct instantiation.
     * make call to static factory method "getInstance()" instead.
     */
    private OrdersDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // SQLiteOpenHelper opens nothing here; onCreate or onUpgrade run on the first
        // getWritableDatabase or getReadableDatabase call.
        super(context, name, factory, version);
    }

    /**
     * Deletes every row of the summary table but keeps the table and its schema.
     */
    public void dropDB(Context ctx) {
		SQLiteDatabase sqldb = getWritableDatabase(); 
	    sqldb.delete(TABLE_NAME, null, null); 
    }

    /**
     * Deletes every row of the fare breakdown table but keeps the table itself.
     */
    public void dropOrderFinishDB(Context ctx) {
		SQLiteDatabase sqldb = getWritableDatabase();
	    sqldb.delete(TABLE_FINISH_ORDER, null, null);
    }
    
    /**
     * Inserts each order whose orderId is not already stored. One ContentValues is reused across
     * the loop, but every key is put again on each pass, so no value carries over from the
     * previous order.
     */
    public void addAllDB(List<Order> order) {
		SQLiteDatabase sqldb = instance.getWritableDatabase(); 

		ContentValues cv = new ContentValues();
		for (int i = 0; i < order.size(); i++) {

			Order o = order.get(i);

			String orderId = String.valueOf(o.getOrderId());
			// When exactly one row already has this orderId, the order is skipped; with zero
			// matches, or with more than one, it is inserted.
			Cursor cursor = sqldb.query(TABLE_NAME, new String[] { "id" }, "orderId = '" + orderId + "'", null, null, null, null);
			if (cursor != null) {
				if (cursor.getCount() == 1) {
					cursor.close();
					continue;
				} else {
					if (!cursor.isClosed())
						cursor.close();
				}
			}

			cv.put(TIME, o.getPickupTime());
			// Stored as the currency text, a space, and DecimalFormating's rendering of the actual
			// total fare.
			cv.put(COST, o.getCurrency() + " " +  DecimalFormating.getStringFormatted(o.getActTotFare()));
			// Day and night distances are added before formatting; for example 3.2 and 1.8 give
			// the formatted 5.0 followed by " KM".
			cv.put(DISTANCE, DecimalFormating.getStringFormatted(o.getActDayDistance()+o.getActNightDistance()) + " KM");

			if (o.getEndLocation().getDescription() != null) {
				cv.put(DESTINATION_ADRESS, o.getEndLocation().getDescription());
			} else {
				// A missing description is saved as the literal text "null", not as an SQL NULL.
				cv.put(DESTINATION_ADRESS, "null");
			}
			// For hourly bookings the package label replaces the destination. "FULL DAY" with 2
			// days gives "2 DAYS", and with 100 estimated km this becomes "2 DAYS /100 KM". The
			// package type must be non-null here, or equalsIgnoreCase throws.
			if (o.getBookingType() != null && o.getBookingType().equals("hourly")) {
				String packageType = o.getPackageType();
				if (packageType.equalsIgnoreCase("FULL DAY")) {
					int days = o.getDays();
					packageType = days + (days == 1? " DAY" : " DAYS");
				}
				if (o.getDistanceEstimatedKilometers() > 0) {
					packageType = packageType + " /" + o.getDistanceEstimatedKilometers() + " KM";
				}

				cv.put(DESTINATION_ADRESS, packageType);
			}

			cv.put(LONG_PICK_UP_TIME, o.getRequestedPickupTime());
			cv.put(PICK_UP_ADDRESS, o.getStartPosition());
			cv.put(ORDER_ID, o.getOrderId());
			cv.put(CREDIT, o.getCredit());
			cv.put(CASH, o.getCash());
			cv.put(TOTALTIME, o.getTotalTime());
			cv.put(PICKUPDATE, o.getPickupDate());

			sqldb.insert(TABLE_NAME, null, cv);
		}

		// Closes the handle after the whole batch; a later getWritableDatabase call on the helper
		// opens it again.
		sqldb.close();
	}

    /**
     * Inserts one order with no duplicate check. Unlike addAllDB, a missing description leaves the
     * destination column as NULL instead of "null".
     */
    public void addDB(Order o) {
		SQLiteDatabase sqldb = instance.getWritableDatabase();
		ContentValues cv = new ContentValues();

		cv.put(TIME, o.getPickupTime());
        cv.put(COST, o.getCurrency() + " " + DecimalFormating.getStringFormatted(o.getActTotFare()));
        cv.put(DISTANCE, DecimalFormating.getStringFormatted(o.getActDayDistance()+o.getActNightDistance()) + " KM");
        
        if (o.getEndLocation().getDescription() != null) {
        	cv.put(DESTINATION_ADRESS, o.getEndLocation().getDescription());
        }
        // Same hourly package label as in addAllDB; for example "FULL DAY" with 1 day and no
        // estimated km gives "1 DAY".
        if (o.getBookingType() != null && o.getBookingType().equals("hourly")) {
			String packageType = o.getPackageType();
			if (packageType.equalsIgnoreCase("FULL DAY")) {
				int days = o.getDays();
				packageType = days + (days == 1? " DAY" : " DAYS");
			}
			if (o.getDistanceEstimatedKilometers() > 0) {
				packageType = packageType + " /" + o.getDistanceEstimatedKilometers() + " KM";
			}

	        cv.put(DESTINATION_ADRESS, packageType);
        }

        cv.put(PICK_UP_ADDRESS, o.getStartPosition());
        cv.put(LONG_PICK_UP_TIME, o.getRequestedPickupTime());
        cv.put(ORDER_ID, o.getOrderId());
        cv.put(CREDIT, o.getCredit());
        cv.put(CASH, o.getCash());
		cv.put(TOTALTIME,o.getTotalTime());
        cv.put(PICKUPDATE,o.getPickupDate());

		sqldb.insert(TABLE_NAME, null, cv);

		sqldb.close();
	}


	/**
	 * Inserts one fare breakdown row. There is no duplicate check, so repeated calls for one
	 * orderId add repeated rows.
	 */
	public void addFinishData(OrderFinish orderFinish) {
		SQLiteDatabase db = instance.getWritableDatabase();
		ContentValues cv = new ContentValues();
		System.out.println("ADD ORDER FINISH DATA : " + orderFinish.getOrderId());
		cv.put(ORDER_ID, orderFinish.getOrderId());
		cv.put(TOTAL_TIME, orderFinish.getTotalTime());
		cv.put(TOTAL_TIME_FORMATTED, orderFinish.getTotalTimeFormatted());
		cv.put(TOTAL_WAIT_TIME,orderFinish.getTotalWaitTime());
		cv.put(TOTAL_WAIT_TIME_FORMATTED,orderFinish.getTotalWaitTimeFormatted());
		cv.put(TOTAL_FARE,orderFinish.getTotalFare());
		cv.put(DAY_DISTANCE,orderFinish.getDayDistance());
		cv.put(NIGHT_DISTANCE,orderFinish.getNightDistance());
		cv.put(BASE_FARE,orderFinish.getBaseFare());
		cv.put(DISTANCE_FARE,orderFinish.getDistanceFare());
		cv.put(WAIT_TIME_FARE,orderFinish.getWaitTimeFare());
		cv.put(HIRE_TIME_FARE,orderFinish.getHireTimeFare());
		cv.put(BOOKING_FEE,orderFinish.getBookingFee());
		cv.put(DISCOUNT_FARE,orderFinish.getDiscountFare());
		cv.put(PACKAGE_FARE,orderFinish.getPackageFare());
		cv.put(PARKING_FARE,orderFinish.getParkingFare());
		cv.put(TOLL_FARE,orderFinish.getTollFare());
		cv.put(TIP,orderFinish.getTip());
		cv.put(NORMAL_FARE,orderFinish.getNormalFare());
		cv.put(PEAK_FARE,orderFinish.getPeakFare());
		cv.put(TOTAL_SURCHARGE,orderFinish.getTotalSurcharges());
		cv.put(FINISH_TIME,orderFinish.getFinishTime());

		db.insert(TABLE_FINISH_ORDER, null, cv);

		db.close();
	}


    @Override
    public void onCreate(SQLiteDatabase db) {
        // Summary schema: an autoincrement id and text columns, except pickUpTime, which is
        // INTEGER so it can serve as the sort key.
        db.execSQL("create table " + TABLE_NAME + " ( " + ID + " integer primary key autoincrement," + TIME + " text,"
                + COST + " text," + DISTANCE + " text,"
                + DESTINATION_ADRESS + " text," + ORDER_ID + " text," + " text," + LONG_PICK_UP_TIME + " INTEGER,"
                + PICK_UP_ADDRESS + " text,"+ CREDIT + " text," + CASH + " text," + TOTALTIME + " text," + PICKUPDATE + " text" + ");");

        // Breakdown schema: every value is stored as text, and getOrderFinishData parses the
        // numbers back out.
        db.execSQL("create table " + TABLE_FINISH_ORDER + " ( " + ID + " integer primary key autoincrement," + ORDER_ID + " text,"
                + TOTAL_TIME + " text," + TOTAL_TIME_FORMATTED + " text,"
                + TOTAL_WAIT_TIME + " text," + TOTAL_WAIT_TIME_FORMATTED + " text," + TOTAL_FARE + " text,"
                + DAY_DISTANCE + " text,"+ NIGHT_DISTANCE + " text," + BASE_FARE + " text," + DISTANCE_FARE + " text,"
                + WAIT_TIME_FARE + " text," + HIRE_TIME_FARE + " text," + BOOKING_FEE + " text,"
                + DISCOUNT_FARE + " text," + PACKAGE_FARE + " text," + PARKING_FARE + " text,"
                + TOLL_FARE + " text," + TIP + " text," + NORMAL_FARE + " text,"
                + PEAK_FARE + " text," + FINISH_TIME + " text," + TOTAL_SURCHARGE + " text" + ");");
    }



	/**
	 * The old and new version numbers are not used; any upgrade drops both tables and rebuilds
	 * them empty through onCreate.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FINISH_ORDER);
		onCreate(db);

	}

	/**
	 * Returns every summary row as a model, ordered by pickUpTime descending. An empty table gives
	 * an empty list. The id and pickUpTime columns are not copied into the model.
	 */
	public ArrayList<ModelFromDBToAdapter> readAll() {
		ArrayList<ModelFromDBToAdapter> mListModdel = new ArrayList<ModelFromDBToAdapter>();
		String orderBy = LONG_PICK_UP_TIME + " DESC";
		SQLiteDatabase db = instance.getReadableDatabase();
		Cursor cursor = db
				.query(TABLE_NAME, null, 
						null, null,
						null, null, orderBy);

		// moveToFirst returns false on an empty cursor, so the loop body never runs and the list
		// stays empty.
		if (cursor.moveToFirst()) {
			do {

				ModelFromDBToAdapter md = new ModelFromDBToAdapter();
				md.setTime(cursor.getString(cursor.getColumnIndex(TIME)));

				md.setCost(cursor.getString(cursor.getColumnIndex(COST)));

				md.setDistance(cursor.getString(cursor.getColumnIndex(DISTANCE)));

				md.setDestinationAddress(cursor.getString(cursor.getColumnIndex(DESTINATION_ADRESS)));

				md.setPickUpAddress(cursor.getString(cursor.getColumnIndex(PICK_UP_ADDRESS)));

				md.setOrderId(cursor.getString(cursor.getColumnIndex(ORDER_ID)));

				md.setCredit(cursor.getString(cursor.getColumnIndex(CREDIT)));

				md.setCash(cursor.getString(cursor.getColumnIndex(CASH)));

			    md.setTotalTime(cursor.getString(cursor.getColumnIndex(TOTALTIME)));

                md.setPickupDate(cursor.getString(cursor.getColumnIndex(PICKUPDATE)));

				mListModdel.add(md);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return mListModdel;
	}
	
	
	/**
	 * Reads every breakdown row into the same object, so each row overwrites the one before. The
	 * result holds the last row the query returns, or a default OrderFinish when the table is
	 * empty.
	 */
	public OrderFinish getOrderFinishData() {
		OrderFinish o = new OrderFinish();

		SQLiteDatabase db = instance.getReadableDatabase();
		String selectQuery = "SELECT  * FROM " + TABLE_FINISH_ORDER;
		Cursor c = db.rawQuery(selectQuery, null);
		if (c.moveToFirst()) {
			do {

				System.out.println("GET ORDER ID FINISH DB : " + c.getString(c.getColumnIndex(ORDER_ID)));
				// Numeric columns are stored as text and parsed here; a NULL or non-numeric value
				// makes parseLong or parseDouble throw NumberFormatException.
				o.setOrderId(Long.parseLong(c.getString(c.getColumnIndex(ORDER_ID))));
				o.setTotalTime(Long.parseLong(c.getString(c.getColumnIndex(TOTAL_TIME))));
				o.setTotalTimeFormatted(c.getString(c.getColumnIndex(TOTAL_TIME_FORMATTED)));
				o.setTotalWaitTime(Long.parseLong(c.getString(c.getColumnIndex(TOTAL_WAIT_TIME))));
				o.setTotalWaitTimeFormatted(c.getString(c.getColumnIndex(TOTAL_WAIT_TIME_FORMATTED)));

				o.setTotalFare(Double.parseDouble(c.getString(c.getColumnIndex(TOTAL_FARE))));
				o.setDayDistance(Double.parseDouble(c.getString(c.getColumnIndex(DAY_DISTANCE))));
				o.setNightDistance(Double.parseDouble(c.getString(c.getColumnIndex(NIGHT_DISTANCE))));
				o.setBaseFare(Double.parseDouble(c.getString(c.getColumnIndex(BASE_FARE))));
				o.setDistanceFare(Double.parseDouble(c.getString(c.getColumnIndex(DISTANCE_FARE))));
				o.setWaitTimeFare(Double.parseDouble(c.getString(c.getColumnIndex(WAIT_TIME_FARE))));
				o.setHireTimeFare(Double.parseDouble(c.getString(c.getColumnIndex(HIRE_TIME_FARE))));
				o.setBookingFee(Double.parseDouble(c.getString(c.getColumnIndex(BOOKING_FEE))));
				o.setDiscountFare(Double.parseDouble(c.getString(c.getColumnIndex(DISCOUNT_FARE))));
				o.setPackageFare(Double.parseDouble(c.getString(c.getColumnIndex(PACKAGE_FARE))));
				o.setParkingFare(Double.parseDouble(c.getString(c.getColumnIndex(PARKING_FARE))));
				o.setTollFare(Double.parseDouble(c.getString(c.getColumnIndex(TOLL_FARE))));
				o.setTip(Double.parseDouble(c.getString(c.getColumnIndex(TIP))));
				o.setNormalFare(Double.parseDouble(c.getString(c.getColumnIndex(NORMAL_FARE))));
				o.setPeakFare(Double.parseDouble(c.getString(c.getColumnIndex(PEAK_FARE))));
				o.setTotalSurcharges(Double.parseDouble(c.getString(c.getColumnIndex(TOTAL_SURCHARGE))));
				o.setFinishTime(Long.parseLong(c.getString(c.getColumnIndex(FINISH_TIME))));

			} while (c.moveToNext());
		}

		// Only the cursor is closed; the readable database handle stays open on the shared helper.
		c.close();

		return o;
	}
	
}
