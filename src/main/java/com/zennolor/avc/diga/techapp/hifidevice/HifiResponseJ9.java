/*
 * Takes the MAC address text from part 1 of a two-part reply; any other status, a null body or
 * another part count leaves mIsError true and the address null.
 */
package com.zennolor.avc.diga.techapp.hifidevice;

public class HifiResponseJ9 extends HifiResBase
{

	private String mMacAddress;

	public HifiResponseJ9(int response, String body)
	{
		mIsError = true;

		if (response == 200 && body != null)
		{
			String[] resArray = null;
			resArray = body.split(",");
			if (resArray.length == 2)
			{
				try
				{
					mMacAddress = resArray[1];

					mIsError = false;
				} catch (Exception e)
				{
					mIsError = true;
				}
			}
		}
	}

	public String getMacAddress()
	{
		return mMacAddress;
	}

}
