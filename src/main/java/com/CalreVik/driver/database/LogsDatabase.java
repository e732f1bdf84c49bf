/*
 * Stores app activity log rows in the table cab_activities of a SQLite database named "logs".
 * getInstance keeps a single instance, and each later call replaces the LoginPreferences used to
 * stamp the cab id on new rows. putMessage inserts rows and getMessages reads all rows or only
 * unsent ones. markMessageSent flags a row, deleteMessage removes it, and backupDb writes every
 * row as JSON to external storage. Each synchronized data method closes the helper when it
 * finishes, so the next call reopens the database.
 */
package com.CalreVik.driver.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.CalreVik.driver.api2.ApiConstants;
import com.CalreVik.driver.entity.MyLog;
import com.CalreVik.driver.preferences.LoginPreferences;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogsDatabase extends SQLiteOpenHelper {
    private Context context;
    /**
     * May be null, in which case putMessage stores rows without a cab id.
     */
    private LoginPreferences loginPreferences;


    public static final String key_created = "created_at";
    public static final String key_id = "cab_id";
    public static final String key_vers = "app_version";
    public static final String key_activity = "activity";
    public static final String key_message = "message";
    public static final String key_data = "data";
    /**
     * putMessage never sets this column; only markMessageSent writes it, as 1.
     */
    final private String key_sent = "sent";
    final private String tbl_activities = "cab_activities";
    /**
     * Holds the first instance created; its Context is kept for the lifetime of the process.
     */
    public static LogsDatabase instance;

    private LogsDatabase(Context context, LoginPreferences loginPreferences) {

        // Database file "logs" at schema version 1; onCreate runs only when the file does not
        // exist yet.
        super(context, "logs", null, 1);
        this.context = context;
        this.loginPreferences = loginPreferences;
    }

    /**
     * Synchronized so that two threads cannot both build an instance. Later calls ignore the
     * context argument and only swap in the new loginPreferences.
     */
    public static synchronized LogsDatabase getInstance(Context context, LoginPreferences loginPreferences) {
        if (instance == null) {
            instance = new LogsDatabase(context, loginPreferences);
            return instance;
        } else {
            instance.loginPreferences = loginPreferences;
            return instance;
        }

    }

    /**
     * Reads every row, sent or not, and overwrites activity_log_backup.txt in the taxipixi_log
     * folder with one JSON array. Write errors are caught and logged, so only building the JSON
     * can throw.
     */
    public void backupDb() throws JSONException {
        JSONArray array = new JSONArray();
        List<MyLog> messages = getMessages(false);
        for (MyLog lg : messages) {
            JSONObject o = new JSONObject();
            o.put(key_id, lg.getId());
            o.put(key_vers, lg.getVer());
            o.put(key_message, lg.getMessage());
            o.put(key_data, lg.getData());
            o.put(key_activity, lg.getActivity());
            o.put(key_created, lg.getCreated());
            array.put(o);
        }
        File f = Environment.getExternalStorageDirectory();
        File file = new File(f, "taxipixi_log");
        // The result of mkdirs is ignored; if the folder is missing, FileWriter throws and the
        // catch below logs it.
        file.mkdirs();
        try {
            Calendar cc = Calendar.getInstance();
            String filename = Environment.getExternalStorageDirectory().getAbsolutePath() + "/taxipixi_log/activity_log_backup.txt";
            Log.d("filename", filename);
            FileWriter fileOut = new FileWriter(filename);
            fileOut.write(array.toString());
            fileOut.flush();
            fileOut.close();
        } catch (Exception e) {
            Log.d("error", e.getMessage());
        }
    }

    /**
     * Matches on the integer primary key id, not on cab_id; an id with no row deletes nothing.
     */
    public synchronized void deleteMessage(String id) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(key_sent, 1);
        db.delete(tbl_activities, "id = ?", new String[]{String.valueOf(id)});
        // Closes the shared connection; the next method call reopens it through
        // getReadableDatabase or getWritableDatabase.
        close();
    }

    /**
     * Queries all rows and columns, then filters in Java. An empty table logs "0 rows" and returns
     * an empty list.
     */
    public synchronized List<MyLog> getMessages(boolean justUnsent) {
        List<MyLog> msgs = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        Cursor cursor = sqLiteDatabase.query(tbl_activities, null, null, null, null, null, null);

        if (cursor.moveToFirst()) {

            // Column indexes are resolved once before the loop, because every row shares the same
            // layout.
            int id_col_index = cursor.getColumnIndex("id");
            int cab_id_col_index = cursor.getColumnIndex(key_id);
            int ver_col_index = cursor.getColumnIndex(key_vers);
            int activity_col_index = cursor.getColumnIndex(key_activity);
            int message_col_index = cursor.getColumnIndex(key_message);
            int data_col_index = cursor.getColumnIndex(key_data);
            int sent_col_index = cursor.getColumnIndex(key_sent);
            int created_col_index = cursor.getColumnIndex(key_created);

            do {

                // Example: rows whose sent values are 1 and 0 give one MyLog when justUnsent is
                // true and two when it is false.
                if (justUnsent) {
                    if (cursor.getInt(sent_col_index) == 0) {
                        msgs.add(new MyLog(
                                cursor.getString(id_col_index),
                                cursor.getString(cab_id_col_index),
                                cursor.getString(ver_col_index),
                                cursor.getString(activity_col_index),
                                cursor.getString(message_col_index),
                                cursor.getString(data_col_index),
                                cursor.getString(created_col_index),
                                cursor.getInt(sent_col_index)));
                    }
                } else {
                    msgs.add(new MyLog(
                            cursor.getString(id_col_index),
                            cursor.getString(cab_id_col_index),
                            cursor.getString(ver_col_index),
                            cursor.getString(activity_col_index),
                            cursor.getString(message_col_index),
                            cursor.getString(data_col_index),
                            cursor.getString(created_col_index),
                            cursor.getInt(sent_col_index)));
                }
            } while (cursor.moveToNext());
        } else {
            Log.d("reali", "0 rows");
        }


        // The cursor is closed before the helper, because closing the helper closes the database
        // the cursor reads from.
        cursor.close();
        close();
        return msgs;
    }

    /**
     * Sets sent to 1 on the row with this primary key, so getMessages(true) skips that row from
     * then on.
     */
    public synchronized void markMessageSent(String id) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(key_sent, 1);
        db.update(tbl_activities, values, "id = ?", new String[]{String.valueOf(id)});
        close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The id column aliases SQLite's rowid, so inserts that omit it get a new value.
        // created_at defaults to CURRENT_TIMESTAMP, which SQLite fills as UTC text.
        String query = "CREATE TABLE " + tbl_activities + " (id integer primary key," +
                key_id + " text," +
                key_vers + " text," +
                key_activity + " text," +
                key_message + " text," +
                key_data + " text," +
                key_sent + " integer," +
                "created_at DATETIME DEFAULT CURRENT_TIMESTAMP);";
        db.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Each call adds one row; id, sent and created_at are omitted, so the table defaults apply.
     */
    public synchronized void putMessage(String activity, String message, String data) {
        ContentValues values = new ContentValues();
        SQLiteDatabase db = getWritableDatabase();
        if (loginPreferences != null) {
            values.put(key_id, loginPreferences.getId());
        }
        values.put(key_vers, ApiConstants.DRIVER_APP_VERSION);
        values.put(key_activity, activity);
        values.put(key_message, message);
        values.put(key_data, data);

        db.insert(tbl_activities, null, values);
        close();
    }

}
