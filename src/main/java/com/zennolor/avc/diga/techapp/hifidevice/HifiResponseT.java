/*
 * Decodes a byte reply with a remaining-data flag, a URL data ID, a byte length and that many raw
 * bytes, moving a cursor through the body and checking each separator comma. The payload is kept
 * as raw bytes, not decoded text, leaving the charset to the caller. Any failure, a bad digit, a
 * missing comma or a body too short, sends control to a catch that clears mStringByte and leaves
 * mIsError true.
 */
package com.zennolor.avc.diga.techapp.hifidevice;

import java.nio.charset.Charset;

public class HifiResponseT extends HifiResBase
{
	private int mRemainingDataFlag;
	private int mUrlDataIdNo;
	private int mStringLength;
	private byte[] mStringByte;

	public HifiResponseT(int response, byte[] body)
	{
		mIsError = true;

		if (response == 200 && body != null)
		{
            // Bodies of four bytes or fewer never enter the try, so mIsError stays true; positions
            // 0 to 4 hold the two one-byte fields, their commas and the first length digit.
            if (body.length > 4) {                //4バイトとるわ注意

                try {
                    int bodyLength = body.length;

                    byte[] str = new byte[3];
                    String strDigit;
                    int intDigit;

                    int position = 0;

                    str[0] = body[position++];
                    strDigit = new String(str, 0, 1, Charset.defaultCharset());
                    mRemainingDataFlag = Integer.parseInt(strDigit);

                    // A missing separator throws a plain Exception, which the last catch turns
                    // into an error.
                    if (body[position++] != 0x2c) {
                        throw (new Exception());
                    }

                    str[0] = body[position++];
                    strDigit = new String(str, 0, 1, Charset.defaultCharset());
                    mUrlDataIdNo = Integer.parseInt(strDigit);

                    if (body[position++] != 0x2c) {
                        throw (new Exception());
                    }

                    // The length takes one to three digits, ending before the next comma; the byte
                    // after the first digit is always read, so a body ending right after a
                    // one-digit length, such as "1,2,0", throws and is an error, while "1,2,0,"
                    // parses with length 0.
                    str[0] = body[position++];
                    if (body[position] == 0x2c) {
                        intDigit = 1;
                    } else {
                        str[1] = body[position++];
                        if (body[position] == 0x2c) {
                            intDigit = 2;
                        } else {
                            str[2] = body[position++];
                            intDigit = 3;
                        }
                    }
                    strDigit = new String(str, 0, intDigit, Charset.defaultCharset());
                    mStringLength = Integer.parseInt(strDigit);

                    // A zero length skips the comma check and leaves mStringByte null rather than
                    // an empty array, so callers must handle null even when mIsError is false.
                    if (mStringLength == 0) {

                    } else {
                        if (body[position++] != 0x2c) {
                            throw (new Exception());
                        }

                        mStringByte = new byte[mStringLength];
                        // For "0,3,5,hello" this copies the five bytes of "hello"; a body shorter
                        // than the declared length throws here, and any bytes past it are ignored.
                        for (int i = 0; i < mStringLength; i++) {
                            mStringByte[i] = body[position++];
                        }
                    }

                    mIsError = false;
                } catch (NumberFormatException err) {
                    // Both catches discard any partly copied payload, so getStringByte returns
                    // null after an error.
                    mStringByte = null;
                    mIsError = true;
                } catch (Exception err) {
                    mStringByte = null;
                    mIsError = true;
                }
            }
		}
	}

	
	public int getRemainingDataFlag()
	{
		return mRemainingDataFlag;
	}

	
	public int getUrlDataIdNo()
	{
		return mUrlDataIdNo;
	}

	
	public int getStringLength()
	{
		return mStringLength;
	}

	
	public byte[] getStringByte()
	{
		return mStringByte;
	}
}
