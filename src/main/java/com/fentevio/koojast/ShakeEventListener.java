package com.fentevio.koojast;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class ShakeEventListener implements SensorEventListener {

		  /** 
		   * A shake is reported when the change of the summed acceleration
		   * values exceeds the threshold and at least minInterval (in sensor
		   * timestamp units) has passed since the last shake.
		   */
		  
		  // Timestamp of the last event
		  private long lastTimestamp = 0;
		  // timespan between this and the last event
		  private long elapsed = 0;
		  // Last time the shake was checked
		  private long lastShakeCheck = 0;
		  // Last time we successfully shook
		  private long lastShakeTime = 0;
		  
		  private float lastX = 0.0f;
		  private float lastY = 0.0f;
		  private float lastZ = 0.0f;
		  private float prevX = 0.0f;
		  private float prevY = 0.0f;
		  private float prevZ = 0.0f;
		  private float delta = 0.0f;
		  
		  @Override
		  public final void onAccuracyChanged(Sensor sensor, int accuracy) { 
		  }

		  @Override
		  public final void onSensorChanged(SensorEvent event) {
		      lastTimestamp = event.timestamp;
		      lastX = event.values[0];
		      lastY = event.values[1];
		      lastZ = event.values[2];
		      // A value of 0 means no event has arrived yet, so the first event only sets the
		      // baseline.
		      if (lastShakeCheck == 0) {
		          // this is the first check, don't do anything but remember 
		    	  // when we started.
		          lastShakeCheck = lastTimestamp;
		          lastShakeTime = lastTimestamp;
		          prevX = lastX;
		          prevY = lastY;
		          prevZ = lastZ;
		      } else {
		          elapsed = lastTimestamp - lastShakeCheck;
		          // Events whose timestamp is not after the last checked one are skipped without
		          // moving the baseline.
		          if (elapsed > 0) {
		              // Compares the sums of the axes, not per-axis changes. For example, prev (0,
		              // 0, 9.8) and now (15, 5, 12) give |32 - 9.8| = 22.2, which is above 20.
		              delta = Math.abs(lastX + lastY + lastZ - prevX - prevY - prevZ);
		              if (Float.compare(delta, ShakeSensor.threshold) > 0) {
		                  // this is a shake action
		            	  long timespan = lastTimestamp - lastShakeTime;
		            	  if (timespan >= ShakeSensor.minInterval) {
		            		  ShakeSensor.listener.onShake();
		            	  }
		            	  // Updated even when the callback was suppressed, so continuous shaking
		            	  // restarts the minInterval wait.
		            	  lastShakeTime = lastTimestamp;
		              } 
		              prevX = lastX;
		              prevY = lastY;
		              prevZ = lastZ;
		              lastShakeCheck = lastTimestamp;
		          }
		      }
	      }
		}
