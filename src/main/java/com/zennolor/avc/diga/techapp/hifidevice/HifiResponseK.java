/*
 * Parses a five-part reply of integers: current position, total item count, power state, CD
 * connection state and CD media ID. Unlike the J replies, part 0 carries data here.
 */
package com.zennolor.avc.diga.techapp.hifidevice;

public class HifiResponseK extends HifiResBase
{

	private int mHPositionOfCurrent;
	private int mTotalItemNumberOfCurrent;
	private int mPowerState;
	private int mCdConnectionState;
	private int mCdMediaID;

	public HifiResponseK(int response, String body)
	{
		mIsError = true;

		if (response == 200 && body != null)
		{
			String[] resArray = null;
			resArray = body.split(",");
			// Exactly five parts are required; "3,20,1,1,7" gives position 3 and total 20, while a
			// trailing empty part is dropped by split and fails this check.
			if (resArray.length == 5)
			{
				try
				{
					mHPositionOfCurrent = Integer.parseInt(resArray[0]);

					mTotalItemNumberOfCurrent = Integer.parseInt(resArray[1]);

					mPowerState = Integer.parseInt(resArray[2]);

					mCdConnectionState = Integer.parseInt(resArray[3]);

					mCdMediaID = Integer.parseInt(resArray[4]);

					mIsError = false;
				} catch (Exception e)
				{
					// A failure partway through leaves the earlier fields holding parsed values,
					// so read the getters only when mIsError is false.
					mIsError = true;
				}
			}
		}
	}

	/** *********************************************************** ///@n ゲッター */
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

	public int getCdConnectionState()
	{
		return mCdConnectionState;
	}

	public int getCdMediaID()
	{
		return mCdMediaID;
	}

}
