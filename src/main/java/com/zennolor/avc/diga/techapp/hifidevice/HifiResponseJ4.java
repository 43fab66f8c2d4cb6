/*
 * Splits a comma-separated reply into network settings: MAC and IP address are kept as text, and
 * DHCP, proxy server, proxy port, Wi-Fi strength and Wi-Fi state are parsed as integers. mIsError
 * starts true and is cleared only after the last field parses, so callers should check it before
 * trusting any getter.
 */
package com.zennolor.avc.diga.techapp.hifidevice;

public class HifiResponseJ4 extends HifiResBase
{

	private String mMacAddress;
	private int mDhcp;
	private String mIpAddress;
	private int mProxyServer;
	private int mProxyPort;
	private int mWifiStrength;
	private int mWifiState;

	public HifiResponseJ4(int response, String body)
	{
		mIsError = true;

		if (response == 200 && body != null)
		{
			String[] resArray = null;
			resArray = body.split(",");
			// Exactly eight parts are needed and part 0 is skipped, so "x,mac,1,ip,0,8080,3,1"
			// gives proxy port 8080; a parse failure midway leaves the earlier fields set while
			// mIsError goes back to true.
			if (resArray.length == 8)
			{
				try
				{
					mMacAddress = resArray[1];

					mDhcp = Integer.parseInt(resArray[2]);

					mIpAddress = resArray[3];

					mProxyServer = Integer.parseInt(resArray[4]);

					mProxyPort = Integer.parseInt(resArray[5]);

					mWifiStrength = Integer.parseInt(resArray[6]);

					mWifiState = Integer.parseInt(resArray[7]);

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

	public int getDhcp()
	{
		return mDhcp;
	}

	public String getIpAddress()
	{
		return mIpAddress;
	}

	public int getProxyServer()
	{
		return mProxyServer;
	}

	public int getProxyPort()
	{
		return mProxyPort;
	}

	public int getWifiStrength()
	{
		return mWifiStrength;
	}

	public int getWifiState()
	{
		return mWifiState;
	}

}
