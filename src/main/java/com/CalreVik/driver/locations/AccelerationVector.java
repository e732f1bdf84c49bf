/*
 * Keeps one listener on the default accelerometer and magnetic-field sensors and turns their
 * latest readings into a compass heading. getInstance creates it on first use, which registers
 * both sensors. Each sensor event then refreshes the stored three-axis values and recomputes
 * azimut, which getAzimut and getVector read back.
 */
package com.CalreVik.driver.locations;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class AccelerationVector implements SensorEventListener {

    private static final String TAG = AccelerationVector.class.getSimpleName();

    private static AccelerationVector instance;

    private float[] gravityValues = new float[3];
    private float[] geomagneticValues = new float[3];
    private float azimut;

    private float R[] = new float[9];
    private float I[] = new float[9];
    private float orientation[] = new float[3];

    private AccelerationVector(Context context) {
        init(context);
    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static AccelerationVector getInstance(Context context){
        if(instance != null){
            return instance;
        } else {
            instance = new AccelerationVector(context);
            return instance;
        }
    }

    private void init(Context context) {

        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        Sensor magnetic = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        sensorManager.registerListener(this, magnetic, SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);


    }

    public float getAzimut(){
        return azimut;
    }

    /**
     * Returns the live array that each accelerometer event overwrites in place, not a snapshot.
     */
    public float[] getVector(){
        return gravityValues;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == (Sensor.TYPE_ACCELEROMETER))
            System.arraycopy(event.values, 0, gravityValues, 0, 3);


        if (event.sensor.getType() == (Sensor.TYPE_MAGNETIC_FIELD))
            System.arraycopy(event.values, 0, geomagneticValues, 0, 3);

        // Both arrays are allocated at construction, so this runs on every event of either sensor,
        // pairing the newest values of each.
        if (gravityValues != null && geomagneticValues != null) {

            boolean success = SensorManager.getRotationMatrix(R, I, gravityValues, geomagneticValues);

            // When getRotationMatrix returns false, azimut keeps its previous value, which is 0
            // before any success.
            if (success) {
                SensorManager.getOrientation(R, orientation);
                // Converts orientation[0] from radians to degrees and flips its sign, e.g. -π/2
                // gives 90.
                azimut = (float) (-orientation[0]*360/(2*Math.PI));
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
