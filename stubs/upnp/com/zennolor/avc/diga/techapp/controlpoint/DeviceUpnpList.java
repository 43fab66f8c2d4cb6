/* Stands in for a result holder of the missing UPnP control-point library (see ControlPoint_Wrapper). */
package com.zennolor.avc.diga.techapp.controlpoint;

import java.util.ArrayList;

/** The devices of one kind, filled by ControlPoint_Wrapper.getDeviceList. */
public class DeviceUpnpList extends ArrayList<DeviceUpnp> {
	private static final long serialVersionUID = 1L;
}
