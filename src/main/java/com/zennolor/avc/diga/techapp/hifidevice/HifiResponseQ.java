/*
 * Parses one integer state from a single-part reply; the STATE_ constants name values that callers
 * can compare getState against.
 */
package com.zennolor.avc.diga.techapp.hifidevice;

public class HifiResponseQ extends HifiResBase
{
	private int mState;

	/**
	 * These constants are not checked during parsing, so a reply such as "7" succeeds with a state
	 * outside the named set, and when parsing fails mState stays 0, equal to STATE_PROCESSED.
	 */
	public static final int STATE_PROCESSED = 0;
	public static final int STATE_COMPLETION = 1;
	public static final int STATE_SAME_CONTENT = 2;
	public static final int STATE_REG_FULL = 3;
	public static final int STATE_OTHER = 4;
	public static final int STATE_REMOTE_MODE = 10;

	public HifiResponseQ(int response, String body)
	{
		mIsError = true;

		if (response == 200 && body != null)
		{
			String[] resArray = null;
			resArray = body.split(",");
			if (resArray.length == 1)
			{
				try
				{
					mState = Integer.parseInt(resArray[0]);
					mIsError = false;
				} catch (Exception e)
				{
					mIsError = true;
				}
			}
		}
	}

	
	public int getState()
	{
		return mState;
	}

}
