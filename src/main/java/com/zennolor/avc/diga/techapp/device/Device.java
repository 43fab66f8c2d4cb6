/*
 * Abstract base for devices of six kinds, holding a name, a type, an icon ID and an EQ flag; it is
 * serializable and can be cloned shallowly. makeDeviceData maps a DeviceType to a concrete
 * subclass. The type predicates test mType. The selector predicates first require the USB type,
 * then cast to TechnicsDevice to look at its current or listed selectors, and return false for any
 * other type. Each subclass defines compare, which decides whether two devices are the same.
 */
package com.zennolor.avc.diga.techapp.device;

import com.zennolor.avc.diga.techapp.hifidevice.Selector;

import java.io.Serializable;

public abstract class Device implements Cloneable, Serializable
{

    /**
     * Device Type
     */
    public enum DeviceType
    {
        SELF(0),        // 内蔵スピーカ
        DMS(1),         // DMS機器(全て)
        DMR(2),         // DMR機器(全て)
        USB(3),         // 本体USB
        BLUETOOTH(4),   // Bluetooth
        STG30(5);       // STG30

        /**
         * Numeric code for each type; getDeviceType maps a stored number back to its type.
         */
        private int mTypeNum;

        DeviceType(int typeNum)
        {
            mTypeNum = typeNum;
        }

        public int getNum()
        {
            return mTypeNum;
        }

        /**
         * Searches the values in order. For example, 4 returns BLUETOOTH, and a number with no
         * match, such as 7, returns null.
         */
        public static DeviceType getDeviceType(int typeNum)
        {
            for (DeviceType type: DeviceType.values())
            {
                if (type.getNum() == typeNum) return type;
            }
            return null;
        }
    }


    private static final long serialVersionUID = -3087147206623254379L;
	private String mName = null;
    private int mIconId = 0;

    private DeviceType mType;

    // 回り込みEQの有無
    private boolean mHasEq = false;

    public Device(String name, DeviceType type )
    {
        mName = name;
        mType = type;
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String name)
    {
        mName = name;
    }

    public DeviceType getDeviceType()
    {
        return mType;
    }

    /**
     * Decides identity for each subclass; BluetoothDevice, for example, matches on MAC.
     */
    abstract public boolean compare(Device o);

    // オブジェクトのシャローコピーを返す
    public Device clone()
    {
        // Device implements Cloneable, so super.clone cannot throw here, and the catch exists only
        // because the exception is checked.
        try
        {
            return (Device)super.clone();

        }catch(CloneNotSupportedException e)
        {
            throw new InternalError(e.toString());
        }
    }

	/**
	 * SELF ignores the name. DMS and DMR both build UpnpDevice and keep the given type, USB builds
	 * TechnicsDevice, and STG30 or any unlisted type returns null, so callers must check the
	 * result.
	 */
	public static Device makeDeviceData(String name, DeviceType type){

		Device newData = null;

		switch (type){

			case SELF:
				newData = new SelfDevice();
				break;
			case DMS: case DMR:
				newData = new UpnpDevice(name,type);
				break;
			case USB:
				newData = new TechnicsDevice(name);
				break;
			case BLUETOOTH:
				newData = new BluetoothDevice(name);
				break;
			case STG30:
			default:
				break;
		}
		return newData;

	}

    public boolean isSelf(){
        return (mType == DeviceType.SELF) ? true : false;
    }

    public boolean isDms() {
        return (mType == DeviceType.DMS) ? true : false;
    }

    public boolean isDmr() {
        return (mType == DeviceType.DMR) ? true : false;
    }

    /**
     * The USB type marks a Technics device, and every selector predicate below depends on this
     * test.
     */
    public boolean isTechnics(){
        return (mType == DeviceType.USB) ? true : false;
    }

    public boolean isSTG30(){
        return (mType == DeviceType.STG30) ? true : false;
    }

    public boolean isBluetooth(){
        return (mType == DeviceType.BLUETOOTH) ? true : false;
    }

    public boolean isCd(){
        if(isTechnics()){
            // The cast assumes that every USB-typed Device is a TechnicsDevice, which is what
            // makeDeviceData creates.
            TechnicsDevice device = (TechnicsDevice) this;
            return(device.getCurrentSelector() == Selector.CD) ? true : false;
        }
        return false;
    }

    public boolean isUsb(){
        if(isTechnics()){
            TechnicsDevice device = (TechnicsDevice) this;
            return(device.getCurrentSelector() == Selector.USB) ? true : false;
        }
        return false;
    }

    public boolean isSpotify(){
        if(isTechnics()){
            TechnicsDevice device = (TechnicsDevice) this;
            return(device.getCurrentSelector() == Selector.SPOTIFY) ? true : false;
        }
        return false;
    }

    public boolean isVTuner(){
        if(isTechnics()){
            TechnicsDevice device = (TechnicsDevice) this;
            return(device.getCurrentSelector() == Selector.VTUNER) ? true : false;
        }
        return false;
    }

    public boolean isTidal(){
        if(isTechnics()){
            TechnicsDevice device = (TechnicsDevice) this;
            return(device.getCurrentSelector() == Selector.TIDAL) ? true : false;
        }
        return false;
    }

    /**
     * True only if a SPOTIFY selector appears in the list; an empty list or a non-USB device gives
     * false.
     */
    public boolean hasSpotifySelector(){
        if(isTechnics()){
            TechnicsDevice device = (TechnicsDevice) this;
            java.util.List<Selector> selectors = device.getSelectors();
            for(Selector selector:selectors){
                if(selector == Selector.SPOTIFY){
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Passes through the model version check and gives false for any device that is not USB-typed.
     */
    public boolean isTechnicsModelVer4orOver(){
        if(isTechnics()){
            TechnicsDevice device = (TechnicsDevice) this;
            return device.isModelVer4OrOver();
        }
        return false;
    }

    public boolean hasTidalSelector(){
        if(isTechnics()){
            TechnicsDevice device = (TechnicsDevice) this;
            java.util.List<Selector> selectors = device.getSelectors();
            for(Selector selector:selectors){
                if(selector == Selector.TIDAL){
                    return true;
                }
            }
           return false;
        }
        return false;

    }

    /**
     * BluetoothDevice overrides this pair and stores the icon in its own field.
     */
    public void setIconId(int iconId)
    {
        mIconId = iconId;
    }

    public int getIconId()
    {
        return mIconId;
    }

    public void setHasEq(boolean has)
    {
        mHasEq = has;
    }

    public boolean hasEq()
    {
        return mHasEq;
    }

}
