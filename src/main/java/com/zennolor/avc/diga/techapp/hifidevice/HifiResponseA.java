/*
 * Parses a reply whose trimmed first comma field is passed to HifiDeviceFunction.getModel. A null
 * model still counts as success but leaves getModel null and isNotFoundModel true; only a non-200
 * code, a null body or a thrown exception marks an error.
 */
package com.zennolor.avc.diga.techapp.hifidevice;

/**
 * HIFI機とのHTTP通信応答データ（タイプA）
 *
 */
public class HifiResponseA extends HifiResBase {
	/** 登録モデル以外のId番号*/
	private boolean mIsNotFoundModel = true;
	/** モデル */
	private Model mModel;
	
	/**
	 * コンストラクタ
	 * @param httpCode
	 * @param body
	 */
	public HifiResponseA(int httpCode, String body){
		mIsError = true;
		if (httpCode == 200 && body != null) {
			String strs[] = body.split(",");
			try {
				Model model = HifiDeviceFunction.getModel(strs[0].trim());
				if (model != null){
					mModel = model;
					mIsNotFoundModel = false;
				}
				mIsError = false;
			} catch (Exception e) {
				mIsError = true;
			}
		}
	}

	/**登録モデル以外のId番号*/
	public boolean isNotFoundModel(){
		return mIsNotFoundModel;
	}
	
	/**モデル*/
	public Model getModel(){
		return mModel;
	}
}
