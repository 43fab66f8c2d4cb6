/*
 * A single callback that tells listeners of a selector change.
 */
package com.zennolor.avc.diga.techapp.hifidevice;

import java.util.EventListener;

public interface HifiDeviceListener extends EventListener
{
	public void onChangedSelector();
}
