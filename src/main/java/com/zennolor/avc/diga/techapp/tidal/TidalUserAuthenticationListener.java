/*
 * Callback reporting the integer result of a user authentication attempt.
 */
package com.zennolor.avc.diga.techapp.tidal;

public interface TidalUserAuthenticationListener {
	public void notifyResult(int result);
}
