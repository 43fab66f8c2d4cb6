/*
 * Reads a five-part comma-separated reply into subnet mask, default gateway, primary DNS and
 * secondary DNS strings, skipping part 0; mIsError stays true unless the status is 200 and the
 * part count matches.
 */
package com.zennolor.avc.diga.techapp.hifidevice;

public class HifiResponseJ5 extends HifiResBase
{
	private String mSubNetmask;
	private String mDefaultGateway;
	private String mPrimaryDNS;
	private String mSecondaryDNS;

	public HifiResponseJ5(int response, String body)
	{
		mIsError = true;

		if (response == 200 && body != null)
		{
			String[] resArray = null;
			resArray = body.split(",");
			// String.split drops trailing empty parts, so a reply whose secondary DNS is empty
			// yields four parts and is treated as an error.
			if (resArray.length == 5)
			{
				try
				{
					mSubNetmask = resArray[1];

					mDefaultGateway = resArray[2];

					mPrimaryDNS = resArray[3];

					mSecondaryDNS = resArray[4];

					mIsError = false;
				} catch (Exception e)
				{
					mIsError = true;
				}
			}
		}
	}

	public String getSubNetmask()
	{
		return mSubNetmask;
	}

	public String getDefaultGateway()
	{
		return mDefaultGateway;
	}

	public String getPrimaryDNS()
	{
		return mPrimaryDNS;
	}

	public String getSecondaryDNS()
	{
		return mSecondaryDNS;
	}

}
