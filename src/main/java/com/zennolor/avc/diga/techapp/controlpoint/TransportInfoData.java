/*
 * Holds transport state and status as raw strings and defines no equals, so two instances compare
 * by identity.
 */
package com.zennolor.avc.diga.techapp.controlpoint;

public class TransportInfoData
{
    private String transportState = null;
    private String transportStatus = null;

    public TransportInfoData( String transportState, String transportStatus )
    {
        this.transportState = transportState;
        this.transportStatus = transportStatus;
    }

    public String getState()
    {
        return transportState;
    }

    public String getStatus()
    {
        return transportStatus;
    }
}
