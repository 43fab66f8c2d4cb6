/*
 * Holds an instance ID and a controller ID and defines equality over them in which null and empty
 * strings count as the same value. equals checks emptiness for each field first, then compares the
 * non-empty strings, and hashCode returns a constant so equal objects always share a hash.
 */
package com.zennolor.avc.diga.techapp.controlpoint;

import android.text.TextUtils;

public class NotifyTidalData
{
    private String mInstanceID = null;
    private String mControllerID = null;

    public NotifyTidalData( String instanceID, String controllerID )
    {
        mInstanceID = instanceID;
        mControllerID = controllerID;
    }

    public String getInstanceID()
    {
        return mInstanceID;
    }


    public String getControllerID()
    {
        return mControllerID;
    }


    /**
     * Example: ("", "c1") equals (null, "c1") is true, while ("i1", null) against ("i1", "c2") is
     * false because only one controller ID is empty.
     */
    public boolean equals( Object object )
    {
        // nullチェック
        if ( object == null )
        {
            return false;
        }

        // 型チェック
        if ( !( object instanceof NotifyTidalData ) )
        {
            return false;
        }

        // 型変換
        NotifyTidalData holdObject = (NotifyTidalData)object;

        String holdInstanceID = holdObject.mInstanceID;
        String holdControllerID = holdObject.mControllerID;


        // 2つがnullまたは空文字列なら一致とする。
        if ( TextUtils.isEmpty( this.mInstanceID ) )
        {
            if ( !TextUtils.isEmpty( holdInstanceID ) )
            {
                return false;
            }
        }
        else if ( TextUtils.isEmpty( holdInstanceID ) )
        {
            return false;
        }

        // 2つがnullまたは空文字列なら一致とする。nullと空文字列も一致とする。
        if ( TextUtils.isEmpty( this.mControllerID ) )
        {
            if ( !TextUtils.isEmpty( holdControllerID ) )
            {
                return false;
            }
        }
        else if ( TextUtils.isEmpty( holdControllerID ) )
        {

            return false;
        }


        // String.equals(String)をすると、nullの比較ができないのでこのような書き方とする。
        if ( !TextUtils.isEmpty( this.mInstanceID ) && !this.mInstanceID.equals( holdInstanceID ) )
        {
            return false;
        }

        if ( !TextUtils.isEmpty( this.mControllerID ) && !this.mControllerID.equals( holdControllerID ) )
        {
            return false;
        }

        return true;
    }


    // equalsで isEmpty()を使っているのでhashCodeで一致判定は行わない。
    // equals()が一致の時に同じhashCodeになることを保証するため、hashCodeは同じ値を返すようにする。
    public int hashCode()
    {
        return 42;
    }

}
