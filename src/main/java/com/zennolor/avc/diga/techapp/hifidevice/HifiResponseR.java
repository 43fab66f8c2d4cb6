/*
 * Reads one integer from a single-part reply into mSearchResults; on failure it stays 0, so a zero
 * is meaningful only when mIsError is false.
 */
package com.zennolor.avc.diga.techapp.hifidevice;

public class HifiResponseR extends HifiResBase
{

	private int mSearchResults;

	public HifiResponseR(int response, String body)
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
					mSearchResults = Integer.parseInt(resArray[0]);
					mIsError = false;
				} catch (Exception e)
				{
					mIsError = true;
				}
			}
		}
	}


	public int getSearchResults()
	{
		return mSearchResults;
	}

}
