/*
 * Bluetooth-type Device identified by MAC address, which keeps its own icon ID in place of the one
 * held by the base class.
 */
package com.zennolor.avc.diga.techapp.device;

public class BluetoothDevice extends Device {

    private static final long serialVersionUID = 8199804563501267907L;
    /**
     * Stays null until setMac is called, and compare dereferences it.
     */
    private String mMac = null;
    private int mIconId = 0;

    public BluetoothDevice(String name) {
        super(name, Device.DeviceType.BLUETOOTH);
    }

    public String getMac() {
        return mMac;
    }

    public void setMac(String mac) {
        mMac = mac;
    }

    /**
     * Writes the subclass field, so the base class icon field stays 0 for Bluetooth devices.
     */
    @Override
    public void setIconId(int iconId)
    {
        mIconId = iconId;
    }

    @Override
    public int getIconId()
    {
        return mIconId;
    }

    @Override
    public boolean compare(Device o) {
        // Matches only another BLUETOOTH-typed device with an identical MAC string, and the type
        // check comes before the cast.
        if (o == null || o.getDeviceType() != DeviceType.BLUETOOTH) return false;
        if (mMac.equals(((BluetoothDevice) o).getMac())) {
            return true;
        }
        return false;

    }

}
