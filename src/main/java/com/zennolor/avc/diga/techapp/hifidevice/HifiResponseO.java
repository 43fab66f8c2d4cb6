/*
 * Parses a five-part reply of integers, browse state, current position, total item count, power
 * state and remote mode state, with part 0 carrying data.
 */
package com.zennolor.avc.diga.techapp.hifidevice;

public class HifiResponseO extends HifiResBase
{

	private int mBrowseState;
	private int mHPositionOfCurrent;
	private int mTotalItemNumberOfCurrent;
	private int mPowerState;
	private int mRemoteModeState;

	public HifiResponseO(int response, String body)
	{
		mIsError = true;

		if (response == 200 && body != null)
		{
			String[] resArray = null;
			resArray = body.split(",");
			// Exactly five parts are required; "1,4,30,1,0" gives browse state 1, position 4 and
			// total 30, while a trailing empty part is dropped by split and fails this check.
			if (resArray.length == 5)
			{
				try
				{
					mBrowseState = Integer.parseInt(resArray[0]);

					mHPositionOfCurrent = Integer.parseInt(resArray[1]);

					mTotalItemNumberOfCurrent = Integer.parseInt(resArray[2]);

					mPowerState = Integer.parseInt(resArray[3]);

					mRemoteModeState = Integer.parseInt(resArray[4]);

					mIsError = false;
				} catch (Exception e)
				{
					// Fields parsed before the failing part keep their values, so the getters are
					// meaningful only when mIsError is false.
					mIsError = true;
				}
			}
		}
	}

	/** *********************************************************** ///@n ゲッター */
	public int getBrowseState()
	{
		return mBrowseState;
	}

	public int getHPositionOfCurrent()
	{
		return mHPositionOfCurrent;
	}

	public int getTotalItemNumberOfCurrent()
	{
		return mTotalItemNumberOfCurrent;
	}

	public int getPowerState()
	{
		return mPowerState;
	}

	public int getRemoteModeState()
	{
		return mRemoteModeState;
	}

}
