/* Stands in for a result holder of the missing UPnP control-point library (see ControlPoint_Wrapper). */
package com.zennolor.avc.diga.techapp.controlpoint;

/** ContentDirectory Browse result */
public class DmcBrowseRes {
	String mResult;
	int mNumberReturned;
	int mTotalMatches;

	/** DIDL-Lite */
	public String getResult() { return mResult; }
	public int getNumberReturned() { return mNumberReturned; }
	public int getTotalMatches() { return mTotalMatches; }
}
