package com.zennolor.avc.diga.techapp.hifidevice;

/**
 * 情報取得応答の基底クラス
 */
public class HifiResponseH extends HifiResBase {

}
