/* Stands in for a result holder of the missing UPnP control-point library (see ControlPoint_Wrapper). */
package com.zennolor.avc.diga.techapp.controlpoint;

/** ConnectionManager GetProtocolInfo result */
public class DmcProtocolInfoRes {
	String mSink;
	String mSource;

	public String getSink() { return mSink; }
	public String getSource() { return mSource; }
}
