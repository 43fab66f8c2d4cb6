/* Stands in for a result holder of the missing UPnP control-point library (see ControlPoint_Wrapper). */
package com.zennolor.avc.diga.techapp.controlpoint;

/** ContentDirectory GetSearchCapabilities result */
public class DmcSearchCapRes {
	String mSearchCaps;

	public String getSearchCaps() { return mSearchCaps; }
}
