package com.zennolor.avc.diga.techapp.util;

/**
 * 処理ブロッククラス　ブロックする処理は本クラスを使う
 * <p>
 * isProcessing() で処理中かを確認し、処理を begin() と end() で囲む
 */
public class ProcessBlock {
	/** ブロック処理トークン **/
	private Object lockObject = new Object();

	/** ブロックフラグ */
	private boolean lockFlag = false;

	/**
	 * ブロック開始
	 */
	public void begin() {
		// Calls don't nest: one end() clears two begin() calls, and begin() never waits when the
		// flag is already set.
		synchronized (lockObject) {
			lockFlag = true;
		}
	}

	/**
	 * ブロック終了
	 */
	public void end() {
		synchronized (lockObject) {
			lockFlag = false;
		}
	}
	
	public boolean isProcessing() {
		synchronized ( lockObject ){
			return lockFlag;
		}
	}
	
}
