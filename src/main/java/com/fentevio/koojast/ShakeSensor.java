package com.fentevio.koojast;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

/**
 * Static holder for a single accelerometer listener shared by the whole app.
 */
public final class ShakeSensor {

	// Whether the sensor listener is currently registered
	private static boolean listening = false;

	static private Context appContext = null;
	static private SensorManager sensorManager;

	static private Sensor sensor;

	static private Boolean sensorAvailable;
	
    // this allows the class using this to do something when the user has 'shook their device'
	static ShakeListener listener;
	
	// Settings for how sensitive this should be
	static float threshold = 20.0f;
	/**
	 * Compared with SensorEvent.timestamp, which is in nanoseconds: 200 ms.
	 */
	static int minInterval = 200000000;

	// This is static, so we only have to create this once
	private static SensorEventListener sensorListener = new ShakeEventListener();
	
	/**
	 * checkSensor must run first, since it sets the appContext used here. Without an accelerometer
	 * nothing is registered and listener is left unchanged.
	 */
	public static void startListening(ShakeListener shakeListener) {
		sensorManager = (SensorManager) appContext.
				getSystemService(Context.SENSOR_SERVICE);

		List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER); 
		if (sensors.size() > 0) {
		     sensor = sensors.get(0);
		     listening = sensorManager.registerListener(sensorListener, 
		    		 sensor, SensorManager.SENSOR_DELAY_GAME);
		     listener = shakeListener;
		}
	}
	
	public static boolean isListening() {
		return listening;
	}

	public static boolean checkSensor(Context c) {
		appContext = c;
		// Availability is computed once. Later calls only replace appContext.
		if (sensorAvailable==null) {
			if (appContext!= null) {
				sensorManager = (SensorManager) appContext.
						getSystemService(Context.SENSOR_SERVICE);
				List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER); 
				sensorAvailable = new Boolean(sensors.size() > 0);
			} else {
				sensorAvailable = Boolean.FALSE;
			}
		}

		return sensorAvailable.booleanValue();
	}
	
	/**
	 * listening is cleared even if unregistering fails.
	 */
	public static void stopListening() {
		listening = false;
		try {
			if (sensorManager!= null && sensorListener!=null) {
				sensorManager.unregisterListener(sensorListener);
			}
		} catch (Exception e) {}
	}
}
