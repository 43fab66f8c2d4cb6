/*
 * Decodes a twelve-part reply of device settings, ten integers and one text firmware version, from
 * parts 1 to 11 with part 0 ignored. Success is signalled only through mIsError, which is cleared
 * after the last part parses.
 */
package com.zennolor.avc.diga.techapp.hifidevice;

public class HifiResponseJ6 extends HifiResBase
{

	private int mLanguage;
	private int mAttenuator;
	private int mDimmer;
	private int mSleep;
	private int mAutoOff;
	private int mIllumination;
	private int mBeep;
	private int mNetstandby;
	private int mEAsizanCharacter;
	private String mFWVersion;
	private int mSleepSetValue;

	public HifiResponseJ6(int response, String body)
	{
		mIsError = true;

		if (response == 200 && body != null)
		{
			String[] resArray = null;
			resArray = body.split(",");
			// Part 10 is stored as text rather than parsed, so a firmware version such as "1.02"
			// does not fail the reply, while every other part must be a decimal integer.
			if (resArray.length == 12)
			{
				try
				{
					mLanguage = Integer.parseInt(resArray[1]);

					mAttenuator = Integer.parseInt(resArray[2]);

					mDimmer = Integer.parseInt(resArray[3]);
					mSleep = Integer.parseInt(resArray[4]);
					mAutoOff = Integer.parseInt(resArray[5]);
					mIllumination = Integer.parseInt(resArray[6]);
					mBeep = Integer.parseInt(resArray[7]);
					mNetstandby = Integer.parseInt(resArray[8]);
					mEAsizanCharacter = Integer.parseInt(resArray[9]);
					mFWVersion = resArray[10];
					mSleepSetValue = Integer.parseInt(resArray[11]);

					mIsError = false;
				} catch (Exception e)
				{
					// Any part that fails to parse ends here; fields assigned before it keep their
					// new values, so the getters are meaningful only when mIsError is false.
					mIsError = true;
				}
			}
		}
	}

	
	public int getLanguage()
	{
		return mLanguage;
	}

	
	public int getAttenuator()
	{
		return mAttenuator;
	}

	
	public int getDimmer()
	{
		return mDimmer;
	}

	
	public int getSleep()
	{
		return mSleep;
	}

	
	public int getAutoOff()
	{
		return mAutoOff;
	}

	
	public int getIllumination()
	{
		return mIllumination;
	}

	
	public int getBeep()
	{
		return mBeep;
	}

	
	public int getNetstandby()
	{
		return mNetstandby;
	}

	
	public int getEAsizanCharacter()
	{
		return mEAsizanCharacter;
	}

	
	public String getFWVersion()
	{
		return mFWVersion;
	}

	
	public int getSleepSetValue()
	{
		return mSleepSetValue;
	}

}
