/*
 * Extracts a length-prefixed text value: one or two digits of byte length, a comma, then that many
 * bytes decoded with the platform default charset. mValue starts as an empty string and is
 * replaced only by a decoded String, so getValue never returns null and stays empty on failure.
 */
package com.zennolor.avc.diga.techapp.hifidevice;

import java.nio.charset.Charset;

public class HifiResponseN extends HifiResBase
{

	private String mValue;

	public HifiResponseN(int response, byte[] body)
	{
		mIsError = true;
		mValue = "";

		if (response == 200 && body != null)
		{
            if (body.length > 0) {
                try {
                    int bodyLength = body.length;

                    byte[] str = new byte[5];
                    String strDigit;
                    int intDigit;

                    int position = 0;

                    // Both branches leave position on the comma after the length, and the single
                    // increment below steps over it; "5,hello" gives length 5 and the value
                    // "hello".
                    str[0] = body[position++];
                    if (body[position] == 0x2c) {
                        intDigit = 1;
                    } else {
                        str[1] = body[position++];
                        intDigit = 2;
                    }
                    position++;
                    strDigit = new String(str, 0, intDigit, Charset.defaultCharset());
                    int length = Integer.parseInt(strDigit);

                    // Bytes after the value are ignored; a length reaching past the end of the
                    // body throws IndexOutOfBoundsException, keeping mIsError true and mValue
                    // empty.
                    mValue = new String(body, position, length, Charset.defaultCharset());

                    mIsError = false;
                } catch (NumberFormatException | IndexOutOfBoundsException err) {
                    mIsError = true;
                }
            }
		}
	}


	public String getValue()
	{
		return mValue;
	}

}
