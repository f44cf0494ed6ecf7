/*
 * Keeps the latest accelerometer and magnetometer vectors. On each event after both exist, it
 * builds a rotation matrix, takes its azimuth and writes it to GlobalData in degrees. Listening
 * runs only from onStart to onStop, so no heading is written while the screen is hidden.
 */
package com.elnevik.starfighters;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.elnevik.starfighters.data.GlobalData;

/**
 * Base of every fighter screen. While started it listens to the accelerometer and the magnetic
 * field sensor, and once it has a reading of each it stores the device's heading in GlobalData.
 */
public class SensorsActivity extends Activity implements SensorEventListener {

	private SensorManager sensorManager;
	private float[] gravity;
	private float[] geomagnetic;

	@Override
	protected void onStart() {
		super.onStart();
		// onStop uses this field, so it relies on onStart having run first, which the activity
		// lifecycle guarantees.
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_UI);
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
				SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	protected void onStop() {
		super.onStop();
		sensorManager.unregisterListener(this);
	}

	public void onSensorChanged(SensorEvent evt) {
		if (evt.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// The values are cloned because the framework may reuse the event object for later
			// readings.
			gravity = evt.values.clone();
		} else if (evt.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			geomagnetic = evt.values.clone();
		}
		// Until each sensor has reported once, there is nothing to combine.
		if (gravity == null || geomagnetic == null) {
			return;
		}
		float[] rotation = new float[9];
		// No rotation exists in free fall or near a strong magnet; the last bearing then stays.
		if (SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
			float[] orientation = new float[3];
			SensorManager.getOrientation(rotation, orientation);
			GlobalData.setBearing(bearing(orientation[0]));
		}
	}

	/**
	 * Turns an azimuth in radians, from -pi to pi, into degrees from 0 up to but not including
	 * 360, the range the fighters' heading text reads.
	 */
	static float bearing(float azimuth) {
		float degrees = (float) Math.toDegrees(azimuth);
		// Adding 360 lifts negative angles into range, and % folds 360 and above back down: -45
		// gives 315, and 90 gives 450 % 360 = 90.
		return (degrees + 360f) % 360f;
	}

	/**
	 * Accuracy changes are ignored; readings are used as they arrive.
	 */
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
