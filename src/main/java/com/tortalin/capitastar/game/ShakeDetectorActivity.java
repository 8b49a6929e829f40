/*
 * The accelerometer listener is registered in onResume and removed in onPause, so readings arrive
 * only while the activity is in front. Subclasses that override these methods have to call super.
 * Each reading is turned into a g-force magnitude that includes gravity. Readings above the
 * threshold are held back by timestamps from the elapsed-realtime clock.
 */
package com.tortalin.capitastar.game;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Base of the slot machines: listens to the accelerometer while resumed and calls
 * triggerShakeDetected() when the device is shaken (at most once per SHAKE_INTERVAL_MS).
 */
public abstract class ShakeDetectorActivity extends Activity implements SensorEventListener {

	/**
	 * Acceleration, in multiples of gravity, that counts as a shake.
	 */
	private static final float SHAKE_THRESHOLD_GRAVITY = 2.0f;
	private static final long SHAKE_INTERVAL_MS = 1000;

	private SensorManager mSensorManager;
	private Sensor mAccelerometer;
	/**
	 * Starting at 0, the first strong reading passes the interval check at once.
	 */
	private long mLastShakeTime = 0;

	protected abstract void triggerShakeDetected();

	@Override
	protected void onResume() {
		super.onResume();
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// A device without an accelerometer registers nothing, so triggerShakeDetected is never
		// called.
		if (mAccelerometer != null)
			mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mSensorManager != null)
			mSensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
		float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
		float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
		// At rest this is about 1 because gravity is included. A reading of (19.6, 0, 0) gives
		// about 2.0, which does not pass, since the threshold must be exceeded.
		double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);

		if (gForce > SHAKE_THRESHOLD_GRAVITY) {
			long now = SystemClock.elapsedRealtime();
			// elapsedRealtime is not affected by changes to the wall clock, so the one-second gap
			// holds even if the user changes the time.
			if (now - mLastShakeTime > SHAKE_INTERVAL_MS) {
				mLastShakeTime = now;
				triggerShakeDetected();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
