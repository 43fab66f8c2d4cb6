/*
 * Parses a three-part reply into three integers returned by getHH, getMM and getSS, with part 0
 * carrying data. "1,05,30" gives 1, 5 and 30 because parseInt accepts leading zeros, and no range
 * is checked.
 */
package com.zennolor.avc.diga.techapp.hifidevice;

public class HifiResponseS extends HifiResBase
{

	private int mHH;
	private int mMM;
	private int mSS;

	public HifiResponseS(int response, String body)
	{
		mIsError = true;

		if (response == 200 && body != null)
		{
			String[] resArray = null;
			resArray = body.split(",");
			if (resArray.length == 3)
			{
				try
				{
					mHH = Integer.parseInt(resArray[0]);

					mMM = Integer.parseInt(resArray[1]);

					mSS = Integer.parseInt(resArray[2]);

					mIsError = false;
				} catch (Exception e)
				{
					mIsError = true;
				}
			}
		}
	}

	
	public int getHH()
	{
		return mHH;
	}

	
	public int getMM()
	{
		return mMM;
	}

	
	public int getSS()
	{
		return mSS;
	}

}
