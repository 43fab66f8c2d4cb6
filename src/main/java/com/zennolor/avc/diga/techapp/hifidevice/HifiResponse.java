package com.zennolor.avc.diga.techapp.hifidevice;

/**
 * HIFI機とのHTTP通信応答データ
 *
 */
public class HifiResponse {
	/** HTTPリターン */
	private int mHttpCode;
	/** ボディデータ（文字列の場合）*/
	private String sBody;
	/** ボディデータ（バイナリの場合）*/
	private byte[] bBody;

	/**
	 * コンストラクタ（文字列用）
	 * @param httpCode
	 * @param body
	 */
	public HifiResponse(int httpCode, String body){
		// Only one of the two bodies is set per instance. The other stays null.
		mHttpCode = httpCode;
		sBody = body;
	}

	/**
	 * コンストラクタ（バイナリ用）
	 * @param httpCode
	 * @param byteBody
	 */
	public HifiResponse(int httpCode, byte[] byteBody){
		mHttpCode = httpCode;
		bBody = byteBody;
	}

	/**
	 * エラーの時trueを返す
	 * @return
	 */
	public boolean isError() {
		// Only exactly 200 counts as success. 9999 from a failed send, 204 and every other code
		// are errors.
		if (mHttpCode == 200) {
			return false;
		}
		return true;
	}

	/**
	 * HTTPレスポンスコード設定
	 * @param code
	 */
	public void setHttpCode(int code){
		mHttpCode = code;
	}
	
	/**
	 * HTTPレスポンスコード
	 * @return
	 */
	public int getHttpCode(){
		return mHttpCode;
	}
	
	/**
	 * 文字列ボディ設定
	 * @param body
	 */
	public void setBody(String body){
		sBody = body;
	}

	/**
	 * 文字列ボディ
	 * @return
	 */
	public String getBody(){
		return sBody;
	}

	/**
	 * バイナリボディ
	 * @return
	 */
	public byte[] getByteBody(){
		return bBody;
	}
}
