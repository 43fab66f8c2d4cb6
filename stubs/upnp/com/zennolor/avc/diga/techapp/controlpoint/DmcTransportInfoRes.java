/* Stands in for a result holder of the missing UPnP control-point library (see ControlPoint_Wrapper). */
package com.zennolor.avc.diga.techapp.controlpoint;

/** AVTransport GetTransportInfo result */
public class DmcTransportInfoRes {
	String mState;
	String mStatus;
	String mSpeed;

	public String getCurrentTransportState() { return mState; }
	public String getCurrentTransportStatus() { return mStatus; }
	public String getCurrentSpeed() { return mSpeed; }
}
