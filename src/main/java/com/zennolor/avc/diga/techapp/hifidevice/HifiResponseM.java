/*
 * Parses one integer state from a single-part reply; unlike the other replies it presets mState to
 * 2, and getState returns that preset whenever parsing fails.
 */
package com.zennolor.avc.diga.techapp.hifidevice;

public class HifiResponseM extends HifiResBase
{

	private int mState;

	public HifiResponseM(int response, String body)
	{
		mIsError = true;

		mState = 2;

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
				}
			}
		}
	}

	
	public int getState()
	{
		return mState;
	}

}
