/* Stands in for a result holder of the missing UPnP control-point library (see ControlPoint_Wrapper). */
package com.zennolor.avc.diga.techapp.controlpoint;

/** AVTransport GetPositionInfo result */
public class DmcPositionInfoRes {
	int mTrack;
	String mTrackDuration;
	String mRelTime;
	String mAbsTime;
	String mTrackURI;

	public int getTrack() { return mTrack; }
	public String getTrackDuration() { return mTrackDuration; }
	public String getRelTime() { return mRelTime; }
	public String getAbsTime() { return mAbsTime; }
	public String getTrackURI() { return mTrackURI; }
}
