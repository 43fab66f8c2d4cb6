/* Stands in for a result holder of the missing UPnP control-point library (see ControlPoint_Wrapper). */
package com.zennolor.avc.diga.techapp.controlpoint;

/** AVTransport GetMediaInfo result */
public class DmcMediaInfoRes {
	String mCurrentUri;
	String mCurrentUriMetaData;
	String mDuration;

	public String getCurrentUri() { return mCurrentUri; }
	public String getCurrentUriMetaData() { return mCurrentUriMetaData; }
	/** MediaDuration */
	public String getDuration() { return mDuration; }
}
