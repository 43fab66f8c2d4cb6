/*
 * Lists playback status and error codes, grouped by source such as USB, CD, VTUNER, SPOTIFY and
 * TIDAL, and maps integer serial numbers back to members by ordinal.
 */
package com.zennolor.avc.diga.techapp.playback;

/**
 * エラーを表す定数
 */
public enum PlaybackError {
    // シリアルナンバー(ordinal)の関連付け用
    /** 正常 */
    OK,
    /** システムエラー */
    NG, ERROR, ERR_PLAYED, ERR_SERVER_DISCONNECTED, ERR_SPEAKER_DISCONNECTED,
    ERR_UNSUPPORTED_SONG, ERR_NOTFOUND, ERR_VOLUME, ERR_EQUALIZER,

    // USB0
    ERR_USB_POWER_OFF,
    ERR_USB_DISCONNECTED,
    ERR_USB_DIFFERENT,
    ERR_USB_REMOVAL,
    ERR_USB_UNSUPPORTED,
    ERR_USB_CHANGE_SELECTOR,

    // CD0
    ERR_CD_POWER_OFF,
    ERR_CD_DISCONNECTED,
    ERR_CD_DIFFERENT,
    ERR_CD_NO_DISK,
    ERR_CD_OPEN,
    ERR_CD_UNSUPPORTED,

    /** Tuneコンテンツ演奏不可※STG30のみ使用 */
    ERROR_TUNE_CANNOT_REPRODUCED_STG30,

    /** CDセレクタ変更中 */ ERR_CD_CHANGE_SELECTOR,
    /** VTUNER切断 */ ERR_VTUNER_DISCONNECTED,
    /** VTUNERセレクタ変更 */ ERR_VTUNER_CHANGE_SELECTOR,
    /** VTUNERリモートモード */ ERR_VTUNER_REMOTE_MODE,
    /** VTUNERのエラー */ ERR_VTUNER_PLAYBACK_ERROR,
    /** SPOTIFY切断 */ ERR_SPOTIFY_DISCONNECTED,
    /** SPOTIFYセレクタ変更 */ ERR_SPOTIFY_CHANGE_SELECTOR,
    /** SPOTIFYリモートモード */
    ERR_SPOTIFY_REMOTE_MODE,
    /** SPOTIFYのエラー */ ERR_SPOTIFY_PLAYBACK_ERROR,
    /** 再生可能範囲（最大or最小）を変更した場合 */ OK_NOTIFY_VOLUME,

    /** TIDAL電源OFF */ ERR_TIDAL_POWER_OFF,
    /** Tidal切断 */ ERR_TIDAL_DISCONNECTED,
    /** TidalSOAP通信エラー */ ERR_TIDAL_SOAP_ERROR,
    /** Tidalセレクタ切替中 */ ERR_TIDAL_CHANGE_SELECTOR,
	/** TIDALプレイヤーのJACK検知 */ ERR_TIDAL_PLAYER_JACK,
    /** Tidalのエラー */ ERR_TIDAL_PLAYBACK_ERROR,
    /**
     * Last member; toEnum returns it for its own ordinal rather than falling back.
     */
    ERR_MAX; // 最大値

    /**
     * Linear search by ordinal, so codes depend on declaration order and inserting a member
     * renumbers every later one. For example 0 gives OK and 1 gives NG, while a negative or
     * too-large number falls back to ERROR, not NG.
     */
    public static PlaybackError toEnum(int serialno){
        for(PlaybackError pe :PlaybackError.values()){
            if(pe.ordinal() == serialno)
                return pe;
        }
        return ERROR;
    }

}
