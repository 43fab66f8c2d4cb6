/*
 * Snapshot of transport information made of a state code, a status code, a current URI, a list of
 * allowed transport actions, a file name and a MIME type. The constructor copies the caller's
 * action list, but the getter hands out that internal copy directly. equals compares all six
 * fields, and hashCode returns 0 for every instance, which keeps it consistent with equals.
 */
package com.zennolor.avc.diga.techapp.controlpoint;

import java.util.ArrayList;

public class SubscribeTransportData
{
    public final static int TRANSPORT_STATE_PLAY = 0;
    public final static int TRANSPORT_STATE_PAUSE= 1;
    public final static int TRANSPORT_STATE_STOP = 2;
    public final static int TRANSPORT_STATE_NO_MEDIA = 3;
    public final static int TRANSPORT_STATE_TRANSITIONING = 4;
    /**
     * TRANSPORT_STATE_NO_CHANGE shares the value -1 with the mState default.
     */
    public final static int TRANSPORT_STATE_NO_CHANGE = -1;
    /**
     * The mStatus default of -1 matches none of these status codes.
     */
    public final static int TRANSPORT_STATUS_OK = 1;
    public final static int TRANSPORT_STATUS_ERROR = 2;
    public final static int TRANSPORT_STATUS_NONE = 0;
    public final static String TRANSPORT_CURRENTURI_NO_CHANGE = "----";

    private int mState = -1;
    private int mStatus = -1;
    private String mCurrentUri = null;
    private ArrayList<String> mCurrentTransportActions = null;
    private String mFileName = null;
    private String mMimeType = null;

    public SubscribeTransportData(  int state, int status, String currentUri, ArrayList<String> currentTransportActions, String fileName, String mimeType )
    {
        mState = state;
        mStatus = status;
        mCurrentUri = currentUri;
        mFileName = fileName;
        // A null list stays null rather than becoming empty, so equals can tell a null list from
        // an empty one.
        if( currentTransportActions != null ) {
            mCurrentTransportActions = new ArrayList<String>(currentTransportActions);
        }
        mMimeType = mimeType;
    }

    public int getState()
    {
        return mState;
    }

    public int getStatus()
    {
        return mStatus;
    }

    public String getCurrentUri()
    {
        return mCurrentUri;
    }

    /**
     * Changes a caller makes to the returned list change this object and its equals result.
     */
    public ArrayList<String> getCurrentTransportActions() { return mCurrentTransportActions; }

    public String getFileName() { return mFileName; }

    public String getMimeType() { return mMimeType; }

    public boolean equals( Object object )
    {
        // nullチェック
        if ( object == null )
        {
            return false;
        }

        // 型チェック
        if ( !( object instanceof SubscribeTransportData ) )
        {
            return false;
        }

        // 型変換
        SubscribeTransportData holdObject = (SubscribeTransportData)object;

        if (this.mState != holdObject.mState)
        {
            return false;
        }
        if (this.mStatus != holdObject.mStatus)
        {
            return false;
        }
        // The URI, file name and MIME type of this object are dereferenced directly, so they must
        // be non-null; a null on the other object only makes the comparison unequal.
        if (this.mCurrentUri.equals(holdObject.mCurrentUri) == false)
        {
            return false;
        }
        if (this.mFileName.equals(holdObject.mFileName) == false)
        {
            return false;
        }
        if (this.mMimeType.equals(holdObject.mMimeType) == false)
        {
            return false;
        }

        boolean result =false;
        // List equality checks elements in order; two null lists count as equal, and a single null
        // list counts as unequal.
        if(mCurrentTransportActions != null) result =  mCurrentTransportActions.equals(holdObject.mCurrentTransportActions);
        else if(holdObject.mCurrentTransportActions == null) result = true;
        else result = false;
        return result;
    }

    public int hashCode()
    {
        return 0;
    }
}
