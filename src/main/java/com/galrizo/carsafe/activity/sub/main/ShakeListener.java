/*
 * Detects shakes by comparing each accelerometer reading with the one before it. The change
 * vector's length must exceed 15 m/s², and at least one second must have passed since the last
 * reported shake. The constructor starts listening at once, and start and stop toggle registration
 * under the listening flag. Each start clears hasLast, so the first reading after a restart only
 * sets the baseline. Because lastShakeTime starts at 0, the first qualifying change is always
 * reported.
 */
package com.galrizo.carsafe.activity.sub.main;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇检测:监听加速度传感器,两次读数间的加速度变化超过阈值即为一次摇动。
 * 构造时即开始监听。
 */
public class ShakeListener implements SensorEventListener {

	/**
	 * 加速度变化阈值(m/s²)
	 */
	private static final float SHAKE_THRESHOLD = 15f;
	/**
	 * 两次摇动之间的最小间隔(毫秒)
	 */
	private static final long MIN_SHAKE_INTERVAL = 1000;

	private final SensorManager sensorManager;
	private Sensor sensor;
	private OnShakeListener onShakeListener;
	private boolean listening = false;
	private boolean hasLast = false;
	private float lastX;
	private float lastY;
	private float lastZ;
	private long lastShakeTime;

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		start();
	}

	public void start() {
		if (!listening) {
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (sensor != null) {
				hasLast = false;
				// listening takes registerListener's result, so a failed registration leaves start
				// free to try again.
				listening = sensorManager.registerListener(this, sensor,
						SensorManager.SENSOR_DELAY_GAME);
			}
		}
	}

	public void stop() {
		if (listening) {
			sensorManager.unregisterListener(this);
			listening = false;
		}
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		if (hasLast) {
			float deltaX = x - lastX;
			float deltaY = y - lastY;
			float deltaZ = z - lastZ;
			// For example, a change of (12, 9, 0) gives exactly 15, which is not above the
			// threshold, while (12, 10, 0) gives about 15.6, which is.
			double delta = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ);
			long now = System.currentTimeMillis();
			if (delta > SHAKE_THRESHOLD && now - lastShakeTime >= MIN_SHAKE_INTERVAL) {
				lastShakeTime = now;
				if (onShakeListener != null) {
					onShakeListener.onShake();
				}
			}
		}
		lastX = x;
		lastY = y;
		lastZ = z;
		hasLast = true;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public interface OnShakeListener {
		public void onShake();
	}

}
