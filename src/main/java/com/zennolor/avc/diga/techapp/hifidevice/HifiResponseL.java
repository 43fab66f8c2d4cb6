/*
 * Decodes a byte reply that lists items by walking a byte cursor instead of splitting, because
 * item names are length-prefixed and a comma inside a name must stay part of it. The layout is an
 * item count, then per item a one-digit number, a name length, the name bytes and four ACC fields,
 * then power state, CD connection state and a media ID that runs to the end of the body. Any
 * caught index, number or size failure nulls mUsbItems and leaves mIsError true.
 */
package com.zennolor.avc.diga.techapp.hifidevice;

import java.nio.charset.Charset;

public class HifiResponseL extends HifiResBase
{
	private int mNumberOfListingItem;
	/**
	 * Stays null until a count is parsed and is reset to null by the catch, so after an error
	 * getUsbItem returns null rather than a partly filled array.
	 */
	private UsbItem[] mUsbItems = null;
	private int mPowerState;
	private int mCdConnectionState;
	private int mCdMediaID;

	public HifiResponseL(int response, byte[] body)
	{
		mIsError = true;

		if (response == 200 && body != null)
		{
            if (body.length > 0) {
                try {
                    int bodyLength = body.length;

                    // Shared scratch buffer for the short fields; six bytes covers the longest of
                    // them, a five-byte ACC field.
                    byte[] str = new byte[6];
                    String strDigit;
                    int intDigit;

                    int position = 0;

                    // The count is one or two digits: if the byte after the first is a comma
                    // (0x2c) it is one digit, otherwise the second byte is taken too, and both
                    // branches skip the comma so position lands on the first item; "7," gives 7
                    // and "12," gives 12.
                    str[0] = body[position++];
                    if (body[position] == 0x2c) {
                        intDigit = 1;
                        position++;
                    } else {
                        str[1] = body[position++];
                        position++;
                        intDigit = 2;
                    }
                    strDigit = new String(str, 0, intDigit, Charset.defaultCharset());
                    mNumberOfListingItem = Integer.parseInt(strDigit);

                    mUsbItems = new UsbItem[mNumberOfListingItem];

                    int length;
                    // For "1,2,3,abc,a,bb,c,d,1,0,12" this loop runs once, building item number 2
                    // named "abc" with ACC values a, bb, c and d, and the tail then gives power 1,
                    // connection 0 and media ID 12.
                    for (int i = 0; i < mNumberOfListingItem; i++) {
                        // The item number is a single byte, so only 0 to 9 parse; the comma after
                        // it is skipped without being checked.
                        str[0] = body[position++];
                        String num = new String(str, 0, 1, Charset.defaultCharset());
                        position++;

                        // The name length uses the same one-or-two-digit rule as the count, so a
                        // name can be at most 99 bytes.
                        str[0] = body[position++];
                        if (body[position] == 0x2c) {
                            intDigit = 1;
                            position++;
                        } else {
                            str[1] = body[position++];
                            position++;
                            intDigit = 2;
                        }
                        strDigit = new String(str, 0, intDigit, Charset.defaultCharset());
                        length = Integer.parseInt(strDigit);

                        // The name is cut by byte count, not by searching for a comma, and the
                        // length counts bytes in the default charset, so a multibyte character
                        // uses more than one; the +1 steps over the comma after the name.
                        strDigit = new String(body, position, length, Charset.defaultCharset());
                        position += length + 1;

                        // each ACC field holds up to 5 characters followed by a comma
                        String[] acc = new String[4];
                        // Each field ends at the first comma within five bytes: the inner loop
                        // stops with position on the field's last byte, and position += 2 steps
                        // over that byte and its comma, so "a,bb," gives "a" and then "bb".
                        for (int j = 0; j < 4; j++) {
                            for (int k = 0; k < 5; k++) {
                                str[k] = body[position];
                                if (body[position + 1] == 0x2c) {
                                    intDigit = k + 1;
                                    break;
                                }
                                position++;
                            }
                            acc[j] = new String(str, 0, intDigit, Charset.defaultCharset());
                            position += 2;
                        }

                        mUsbItems[i] = new UsbItem(Integer.parseInt(num), strDigit);
                        mUsbItems[i].setACC_1(acc[0]);
                        mUsbItems[i].setACC_2(acc[1]);
                        mUsbItems[i].setACC_3(acc[2]);
                        mUsbItems[i].setACC_4(acc[3]);
                    }

                    // After the items come the power state and the connection state, one byte
                    // each, and each is followed by a comma that is skipped unchecked.
                    str[0] = body[position++];
                    String powerState = new String(str, 0, 1, Charset.defaultCharset());
                    position++;

                    str[0] = body[position++];
                    String connectionState = new String(str, 0, 1, Charset.defaultCharset());
                    position++;

                    // The media ID is whatever is left, one to three bytes; with more than three
                    // bytes left intDigit stays 0, the empty string fails to parse and the reply
                    // becomes an error.
                    intDigit = 0;
                    for (int i = 0; i < 3; i++) {
                        str[i] = body[position++];
                        if (position >= body.length) {
                            intDigit = i + 1;
                            break;
                        }
                    }
                    String mediaID = new String(str, 0, intDigit, Charset.defaultCharset());

                    // These parses run only after every byte is read, so a bad value here still
                    // sends control to the catch and discards the item array.
                    mPowerState = Integer.parseInt(powerState);
                    mCdConnectionState = Integer.parseInt(connectionState);
                    mCdMediaID = Integer.parseInt(mediaID);

                    mIsError = false;

                } catch (NumberFormatException | IndexOutOfBoundsException | NegativeArraySizeException err) {
                    mUsbItems = null;
                    mIsError = true;
                }
            }
		}

	}

	public int getNumberOfListingItem()
	{
		return mNumberOfListingItem;
	}

	public UsbItem[] getUsbItem()
	{
		return mUsbItems;
	}

	public int getPowerState()
	{
		return mPowerState;
	}

	public int getCdConnectionState()
	{
		return mCdConnectionState;
	}

	public int getCdMediaID()
	{
		return mCdMediaID;
	}

}
