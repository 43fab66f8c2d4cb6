/*
 * Walks a raw byte reply with a moving offset p, decoding each field with the platform default
 * charset and parsing numbers with Integer.parseInt. The expected layout is a one-byte name-fetch
 * state, an index of one to five digits, and an item count of one or two digits. That many items
 * follow, each a one-byte item number, a name length of one or two digits and a name of that many
 * bytes. Last come one-byte power and USB connection states and a media ID of up to three digits
 * that runs to the end of the data. Commas separate fields, and any mismatch raises an exception
 * that sets the error flag and clears the item array.
 */
package com.zennolor.avc.diga.techapp.hifidevice;

import java.nio.charset.Charset;

/**
 * Responseパラメータ（USBメディアアイテム名称取得応答）結果情報をパースする
 */
public class HifiResponseF extends HifiResBase {

	/** ブラウズアイテム名前取得状況 */
	private int mNameGetState;

	/** 表示中の最初のアイテム位置 */
	private int mIndexOfItem;

	/** アイテムの表示数 */
	private int mNumberOfListingItem;

	/** Hi-Fiコンポの電源状態 */
	private int mPowerState;

	/** USBデバイス接続状態 */
	private int mUsbConnectionState;

	/** USBデバイス上で再生中の楽曲のUSB メディアID */
	private int mUsbMediaID;
	
	/** USBアイテム配列 */
	private UsbItem[] mUsbItems;

    /**
     * コンストラクタ
     *
     * @param resultCode リザルトコード
     * @param responseData レスポンスから取り出したデータ文字列
     */
	public HifiResponseF(int resultCode, byte[] responseData) {
		super();
        mIsError = true;
        if (resultCode == 200 && responseData != null) {
        	if (responseData.length > 0) {
	        	try {
	        		int p = 0;
					int q = responseData.length;
					
					// A scratch buffer reused for every short numeric field, sized for the longest
					// one, the five-digit index.
					byte[] temp = new byte[5];
					
					// Byte 0 is the name-fetch state and byte 1 is taken to be its comma, so the
					// index digits start at byte 2.
					temp[0] = responseData[0];
					String strNameGetState = new String(temp, 0, 1, Charset.defaultCharset());
					
					int r;
					String strIndexOfItem;
					// Copies index digits until the byte after one is a comma. For "1,12,3," the
					// loop stops at r = 1 with p = 5 (the first byte after the comma) and q = 2,
					// giving "12".
					for (r = 0; r < 5; r++){
						temp[r] = responseData[2 + r];
						if (responseData[3 + r] == ','){
							p += 4 + r;
							q = 1 + r;
							break;
						}
					}
					strIndexOfItem = new String(temp, 0, q, Charset.defaultCharset());

					temp[0] = responseData[p];
					
					// The count is one byte if a comma follows it, otherwise two bytes plus the
					// comma. Continuing the example, byte 5 '3' followed by byte 6 ',' gives a
					// count of 3 and p = 7.
					if (responseData[p + 1] == ','){
						q = 1;
						p+=2;
					} else {
						temp[1] = responseData[p + 1];
						p += 3;
						q = 2;
					}
					String strNumberOfListingItem = new String(temp, 0, q, Charset.defaultCharset());

					mNameGetState = Integer.parseInt(strNameGetState);
					mIndexOfItem = Integer.parseInt(strIndexOfItem);
					mNumberOfListingItem = Integer.parseInt(strNumberOfListingItem);
					// A count that parses as negative, such as "-1", makes this allocation throw
					// NegativeArraySizeException, which is caught below.
					mUsbItems = new UsbItem[mNumberOfListingItem];
					
					for (int i = 0; i < mNumberOfListingItem; i++)
					{
						// Each item begins with a one-byte number and its comma, followed by the
						// length field, read the same way as the count.
						temp[0] = responseData[p];
						String strUsbItemNumber = new String(temp, 0, 1, Charset.defaultCharset());
						p += 2;

						temp[0] = responseData[p];
						
						if (responseData[p + 1] == ','){
							q = 1;
							p+=2;
						} else {
							temp[1] = responseData[p + 1];
							p += 3;
							q = 2;
						}
						String strUSBItemNameLength = new String(temp, 0, q, Charset.defaultCharset());

						int UsbItemNameLength;
						UsbItemNameLength = Integer.parseInt(strUSBItemNameLength);
						
						// The length counts bytes, not characters, so a multibyte name is measured
						// in its encoded form. For "2,5,hello," the number is 2, the length 5 and
						// the name "hello", and p moves past the name and the comma after it.
						String strUsbItemName = new String(responseData, p, UsbItemNameLength,  Charset.defaultCharset());
						p += UsbItemNameLength + 1;
						
						UsbItem usbItem = new UsbItem(Integer.parseInt(strUsbItemNumber), strUsbItemName);
						mUsbItems[i] = usbItem;
					}
					
					temp[0] = responseData[p];
					String strPowerState = new String(temp, 0, 1, Charset.defaultCharset());
					p+=2;

					temp[0] = responseData[p];
					String strUsbConnectionState = new String(temp, 0, 1, Charset.defaultCharset());
					p+=2;

					// データ末尾に達した時点の桁数をメディアIDの長さとする
					q = 0;
					// Takes one to three bytes, stopping at the last byte of the data. If more
					// than three bytes remain, q stays 0 and parsing the empty string throws
					// NumberFormatException.
					for (int s = 0; s < 3; s++){
						temp[s] = responseData[p + s];
						if (p + s + 1 >= responseData.length) {
							q = s + 1;
							break;
						}
					}
					String strUSBMediaID = new String(temp, 0, q, Charset.defaultCharset());
					
					// These three fields are assigned only after the whole buffer has been walked,
					// so a short buffer fails before any of them changes.
					mPowerState = Integer.parseInt(strPowerState);
					mUsbConnectionState = Integer.parseInt(strUsbConnectionState);
					mUsbMediaID = Integer.parseInt(strUSBMediaID);
					mIsError = false;
	        	} catch(NumberFormatException nfe) {
	        		// Clearing the array keeps a partly filled item list from being returned,
	        		// while the counts parsed before the failure keep their values.
	        		mUsbItems = null;
	        		mIsError = true;
	        	} catch(IndexOutOfBoundsException ioobe) {
	        		mUsbItems = null;
	        		mIsError = true;
	        	} catch(NegativeArraySizeException nase) {
	        		mUsbItems = null;
	        		mIsError = true;
	        	}
        	}
        }
	}

	/**
	 * ブラウズアイテム名前取得状況を返す
	 * @return ブラウズアイテム名前取得状況
	 */
	public int getNameGetState() {
		return mNameGetState;
	}


	/**
	 * 表示中の最初のアイテム位置を返す
	 * @return 表示中の最初のアイテム位置
	 */
	public int getIndexOfItem() {
		return mIndexOfItem;
	}


	/**
	 * アイテムの表示数を返す
	 * @return アイテムの表示数
	 */
	public int getNumberOfListingItem() {
		return mNumberOfListingItem;
	}
	
	/**
	 * Returns the parsed items, an empty array when the count is 0; it is null whenever the
	 * constructor ended with the error flag set.
	 */
	public UsbItem[] getUsbItem() {
		return mUsbItems;
	}
	
	/**
	 * Hi-Fiコンポの電源状態を返す
	 * @return Hi-Fiコンポの電源状態
	 */
	public int getPowerState() {
		return mPowerState;
	}

	/**
	 * USBデバイス接続状態を返す
	 * @return USBデバイス接続状態
	 */
	public int getUsbConnectionState() {
		return mUsbConnectionState;
	}

	/**
	 * USB メディアIDを返す
	 * @return USB メディアID
	 */
	public int getUsbMediaID() {
		return mUsbMediaID;
	}

}
