/*
 * Lifecycle states of playback, from initial through preparing to playing, stopped or paused.
 */
package com.zennolor.avc.diga.techapp.playback;

public enum PlayState { INIT, PREPARING, PLAYING, STOP, PAUSE }
