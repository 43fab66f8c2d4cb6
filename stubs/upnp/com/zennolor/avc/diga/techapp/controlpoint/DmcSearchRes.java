/* Stands in for a result holder of the missing UPnP control-point library (see ControlPoint_Wrapper). */
package com.zennolor.avc.diga.techapp.controlpoint;

/** ContentDirectory Search result: the same out-arguments as Browse */
public class DmcSearchRes extends DmcBrowseRes {
}
