/*
 * Holds at most one partial wake lock, shared through a static field. acquire releases any held
 * lock first, so repeated calls never stack. release does nothing when no lock is held.
 */
package com.elrilin.suprcall;

import android.content.Context;
import android.os.PowerManager;

public abstract class WakeLocker {

	private static PowerManager.WakeLock wakeLock;

	public static synchronized void acquire(Context context) {
		release();
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WakeLocker");
		wakeLock.acquire();
	}

	public static synchronized void release() {
		if (wakeLock != null && wakeLock.isHeld())
			wakeLock.release();
		wakeLock = null;
	}
}
