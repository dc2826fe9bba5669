package com.pelvalia.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Switches the orientation sensors over SensorManager on (start) and off (stop): the rotation
 * vector sensor, or the accelerometer and magnetometer where there is none. Nothing in this build
 * reads the orientation, so the readings are not kept.
 */
public class SensorController implements SensorEventListener {
    private static SensorController instance;

    private final SensorManager manager;

    private SensorController(Context context) {
        manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public static synchronized SensorController getInstance(Context context) {
        if (instance == null) {
            instance = new SensorController(context.getApplicationContext());
        }
        return instance;
    }

    public void start() {
        Sensor vector = manager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (vector != null) {
            manager.registerListener(this, vector, SensorManager.SENSOR_DELAY_GAME);
        } else {
            manager.registerListener(this, manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
            manager.registerListener(this, manager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop() {
        manager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
