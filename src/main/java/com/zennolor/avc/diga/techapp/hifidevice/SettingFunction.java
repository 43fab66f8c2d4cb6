package com.zennolor.avc.diga.techapp.hifidevice;

/**
 * ステータス取得要求コード定義
 */

public enum SettingFunction {
    /** LAPC */
    SOUND_LAPC,
    /** MQA */
    SOUND_MQA,
    /** DIRECT/REMASTER */
    SOUND_DIRECT_REMASTER,
    /** SPACEEQ */
    SOUND_SPACEEQ,
    /** 電源状態 */
    SOUND_POWERSTATUS,
    /** デジタル出力 */
    SETUP_DIGITALOUTPUT,
    /** アナログ出力 */
    SETUP_ANALOGOUTPUT,
    /** WIFI接続状態 */
    NETWORK_WIFISTATUS,
    /** ラインアッテネータ */
    SETUP_ATTENUATORLINE,
    /** イルミネーション */
    SETUP_ILLUMINATION,
    /** 電子音 */
    SETUP_BEEP,
    /** PHONOアッテネータ */
    SETUP_ATTENUATORPHONO,
    /** 言語設定 */
    SETUP_LANGUAGE,
    /** 時計表示設定 */
    SETUP_CLOCKDISPLAY,
    /** タイマー再生設定 */
    SETUP_TIMER,
    /** Network Standby設定 */
    SETUP_NETWORKSTANDBY,
    /** タッチセンサ感度調整 */
    SETUP_TOUCHSWITCH,
    /** ラインアッテネータ２ */
    SETUP_ATTENUATORLINE2,
    /** DIGITAL LINK */
    SETUP_DIGITALLINK,
    /** Spotify再生画面表示 */
    PLAYING_SPOTIFY;
}
