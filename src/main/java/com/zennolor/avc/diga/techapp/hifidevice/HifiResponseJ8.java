/*
 * Parses a five-part reply into codec, sampling frequency, bit depth and bit rate integers,
 * ignoring part 0; mIsError is cleared only when all four parse.
 */
package com.zennolor.avc.diga.techapp.hifidevice;

public class HifiResponseJ8 extends HifiResBase
{

	private int mCodecs;
	private int mSamplingFrequency;
	private int mBits;
	private int mBitRate;

	public HifiResponseJ8(int response, String body)
	{
		mIsError = true;

		if (response == 200 && body != null)
		{
			String[] resArray = null;
			resArray = body.split(",");
			if (resArray.length == 5)
			{
				try
				{
					mCodecs = Integer.parseInt(resArray[1]);

					mSamplingFrequency = Integer.parseInt(resArray[2]);
					mBits = Integer.parseInt(resArray[3]);
					// Values are stored as sent, with no unit conversion or range check, so a
					// non-numeric or out-of-int-range bit rate fails the whole reply.
					mBitRate = Integer.parseInt(resArray[4]);

					mIsError = false;
				} catch (Exception e)
				{
					mIsError = true;
				}
			}
		}
	}

	
	public int getCodecs()
	{
		return mCodecs;
	}

	
	public int getSamplingFrequency()
	{
		return mSamplingFrequency;
	}

	
	public int getBits()
	{
		return mBits;
	}

	
	public int getBitRate()
	{
		return mBitRate;
	}

}
