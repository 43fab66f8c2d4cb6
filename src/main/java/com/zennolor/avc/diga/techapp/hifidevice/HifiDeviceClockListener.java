/*
 * Callbacks for a clock read with four int values and for a clock set result.
 */
package com.zennolor.avc.diga.techapp.hifidevice;

import java.util.EventListener;

public interface HifiDeviceClockListener extends EventListener {
	public void onGetClock(int param1, int param2, int param3, int param4);
	public void onSetClock(int param1);
}
