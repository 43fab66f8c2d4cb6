/*
 * Treats a two-part reply with status 200 as success without keeping any value from it; only the
 * status, a non-null body and the part count decide mIsError.
 */
package com.zennolor.avc.diga.techapp.hifidevice;

public class HifiResponseJ7 extends HifiResBase
{



	public HifiResponseJ7(int response, String body)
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

					mIsError = false;
				} catch (Exception e)
				{
					mIsError = true;
				}
			}
		}
	}



}
