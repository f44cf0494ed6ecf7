/*
 * Registers on the accelerometer as soon as it is built and keeps only the previous reading, a
 * jolt count and two timestamps. Each reading is compared with the last one, and a large enough
 * change is a jolt. Three jolts, each within half a second of the one before, fire onShake, and a
 * one-second pause then blocks another shake. destroy must be called to stop listening.
 */
package com.elnevik.starfighters;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer and reports a shake: several quick, strong changes of acceleration
 * in a row. Holding still or tilting slowly changes the readings too little to count.
 */
public class ShakeListener implements SensorEventListener {

	public interface OnShakeListener {
		void onShake();
	}

	/** Change between two readings, summed over the three axes, that counts as a jolt (m/s²). */
	private static final float FORCE_THRESHOLD = 15f;
	/** Jolts needed for a shake. */
	private static final int SHAKE_COUNT = 3;
	/** A jolt further than this from the previous one starts the count again (ns). */
	private static final long JOLT_TIMEOUT = 500000000L;
	/** After a shake, the same burst does not make another one for this long (ns). */
	private static final long SHAKE_PAUSE = 1000000000L;

	private final SensorManager sensorManager;
	private OnShakeListener onShakeListener;
	private float[] last;
	private int jolts;
	private long lastJolt;
	/**
	 * Starts one pause in the past, so a first shake at timestamp 0 passes: 0 - (-1 s) >= 1 s.
	 */
	private long lastShake = -SHAKE_PAUSE;

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	public void destroy() {
		sensorManager.unregisterListener(this);
	}

	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
			return;
		}
		float[] now = event.values;
		// The first reading has nothing to compare with, so it only sets last.
		if (last != null) {
			float change = Math.abs(now[0] - last[0]) + Math.abs(now[1] - last[1]) + Math.abs(now[2] - last[2]);
			if (change > FORCE_THRESHOLD) {
				// A jolt more than 0.5 s after the previous one restarts the count at 1; jolts at
				// 0, 40 and 80 ms count 1, 2 and 3 and fire.
				jolts = event.timestamp - lastJolt > JOLT_TIMEOUT ? 1 : jolts + 1;
				lastJolt = event.timestamp;
				if (jolts >= SHAKE_COUNT && event.timestamp - lastShake >= SHAKE_PAUSE) {
					lastShake = event.timestamp;
					// After a shake the count starts over, so later jolts must build to three
					// again and also wait out the pause.
					jolts = 0;
					if (onShakeListener != null) {
						onShakeListener.onShake();
					}
				}
			}
		}
		// Cloned, since the event's values array may be reused.
		last = now.clone();
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
