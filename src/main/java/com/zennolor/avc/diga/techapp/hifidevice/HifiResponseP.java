/*
 * Decodes a byte reply holding a name-get state, an item index, a list of length-prefixed item
 * names, a power state and a remote mode state, reading them with a byte cursor. Header values are
 * copied to strings first and parsed together, then items are built, then the trailing states are
 * parsed and stored. Any caught index, number or size failure nulls mUsbItems and leaves mIsError
 * true.
 */
package com.zennolor.avc.diga.techapp.hifidevice;

import java.nio.charset.Charset;

public class HifiResponseP extends HifiResBase
{
	private int mNameGetState;
	private int mIndexOfItem;
	private int mNumberOfListingItem;
	private UsbItem[] mUsbItems;
	private int mPowerState;
	private int mRemoteModeState;

	public HifiResponseP(int response, byte[] body)
	{
		mIsError = true;

		if (response == 200 && body != null)
		{
            if (body.length > 0) {
                try {
                    int bodyLength = body.length;

                    // One buffer is reused for every short field, so each field is turned into a
                    // String before the next read overwrites it; moving a read ahead of its String
                    // construction would corrupt the earlier value.
                    byte[] str = new byte[5];
                    String strDigit;
                    int intDigit;

                    int position = 0;

                    // The name-get state is one byte, and the comma after it is skipped without
                    // being checked.
                    str[0] = body[position++];
                    strDigit = new String(str, 0, 1, Charset.defaultCharset());

                    position++;
                    // index is up to 5 digits followed by a comma
                    int indexLength = bodyLength;
                    // On finding the comma, indexEnd is set just past it; if no comma appears
                    // within five bytes, indexLength keeps the body length, which is at least
                    // eight here and exceeds the buffer, so building the index String throws and
                    // the reply is an error.
                    int indexEnd = 0;
                    for (int i = 0; i < 5; i++) {
                        str[i] = body[i + position];
                        if (body[i + position + 1] == 0x2c) {
                            indexLength = i + 1;
                            indexEnd = i + position + 2;
                            break;
                        }
                    }
                    position = indexEnd;

                    String index = new String(str, 0, indexLength, Charset.defaultCharset());
                    // The item count uses the one-or-two-digit rule: one digit if a comma follows
                    // the first byte, otherwise two, and either branch skips the comma.
                    str[0] = body[position++];

                    if (body[position] == 0x2c) {
                        intDigit = 1;
                        position++;
                    } else {
                        str[1] = body[position++];
                        position++;
                        intDigit = 2;
                    }
                    String number = new String(str, 0, intDigit, Charset.defaultCharset());

                    // A count written as "-1" parses and makes the array allocation throw
                    // NegativeArraySizeException, which the catch turns into an error.
                    mNameGetState = Integer.parseInt(strDigit);
                    mIndexOfItem = Integer.parseInt(index);
                    mNumberOfListingItem = Integer.parseInt(number);

                    mUsbItems = new UsbItem[mNumberOfListingItem];

                    // For "0,12,1,3,5,hello,1,0" this runs once and builds item number 3 named
                    // "hello", after which the tail gives power state 1 and remote mode 0, with
                    // index 12 from the header.
                    for (int i = 0; i < mNumberOfListingItem; i++) {
                        str[0] = body[position++];
                        String num = new String(str, 0, 1, Charset.defaultCharset());
                        position++;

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
                        int length = Integer.parseInt(strDigit);

                        // The name is cut by byte count, so commas inside it are kept; the +1
                        // steps over the comma after it.
                        strDigit = new String(body, position, length, Charset.defaultCharset());
                        position += length + 1;

                        mUsbItems[i] = new UsbItem(Integer.parseInt(num), strDigit);
                    }

                    // The power state takes one or two digits followed by a comma, unlike the
                    // single byte used for it in the L reply.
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
                    int powerState = Integer.parseInt(strDigit);

                    // The remote mode is one byte, and any bytes after it are ignored.
                    str[0] = body[position++];
                    strDigit = new String(str, 0, 1, Charset.defaultCharset());
                    int remoteModeState = Integer.parseInt(strDigit);

                    // Both states are stored only after both parse, so a failure here leaves them
                    // at their previous values.
                    mPowerState = powerState;
                    mRemoteModeState = remoteModeState;

                    mIsError = false;

                } catch (NumberFormatException | IndexOutOfBoundsException | NegativeArraySizeException err) {
                    // Dropping the array makes getUsbItem return null after any caught failure
                    // instead of a partly filled array.
                    mUsbItems = null;
                    mIsError = true;
                }
            }
		}

	}


	public int getNameGetState()
	{
		return mNameGetState;
	}


	public int getIndexOfItem()
	{
		return mIndexOfItem;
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

	
	public int getRemoteModeState()
	{
		return mRemoteModeState;
	}
}
