/*
 * Pairs a volume level with a mute flag. Two instances are equal only when both values match, and
 * hashCode returns 0 for all of them.
 */
package com.zennolor.avc.diga.techapp.controlpoint;

public class SubscribeVolumeData
{
    private int mVolume = 0;
    private boolean mIsMute = false;

    /**
     * Being private, this constructor keeps callers from creating an instance without supplying
     * both values.
     */
    private SubscribeVolumeData()
    {

    }

    public SubscribeVolumeData( int volume, boolean isMute )
    {
        mVolume = volume;
        mIsMute = isMute;
    }

    public int getVolume()
    {
        return mVolume;
    }

    public boolean isMute()
    {
        return mIsMute;
    }

    public boolean equals( Object object )
    {

        // nullチェック
        if ( object == null )
        {
            return false;
        }

        // 型チェック
        if ( !( object instanceof SubscribeVolumeData ) )
        {
            return false;
        }

        // 型変換
        SubscribeVolumeData holdObject = (SubscribeVolumeData)object;

        int holdVolume = holdObject.mVolume;
        boolean holdIsMute = holdObject.mIsMute;

        // Example: (20, false) against (20, true) is unequal because the mute flags differ.
        return ( ( this.mVolume == holdVolume ) && ( this.mIsMute == holdIsMute ) );
    }

    public int hashCode()
    {
        return 0;
    }
}
