/*
 * Callback that ShakeEventListener invokes, through ShakeSensor.listener, when it detects a shake.
 */
package com.fentevio.koojast;

public interface ShakeListener {
	void onShake();
}
