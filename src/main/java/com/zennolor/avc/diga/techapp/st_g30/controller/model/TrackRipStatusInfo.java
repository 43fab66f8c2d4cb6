/*
 * Serializable holder for the rip state of one track: its id, its current and total progress, and
 * a bit-perfect state written as one of the string constants below. Nothing here computes a ratio
 * or checks the values it is given.
 */
package com.zennolor.avc.diga.techapp.st_g30.controller.model;

import java.io.Serializable;

public class TrackRipStatusInfo implements Serializable {

	private static final long serialVersionUID = -2658421466832980206L;

	public static final String          BITPERFECT_ON                       = "on";
    public static final String          BITPERFECT_OFF                      = "off";
    public static final String          BITPERFECT_UNKNOWN                  = "unknown";
    public static final String          BITPERFECT_UNKNOWN_NO_INFO          = "unknown_no_info";
    public static final String          BITPERFECT_UNKNOWN_SERVER_NOT_ACCESS    = "unknown_server_not_access";

    private Integer                     track_id;
    private Double                      progress_current = 0.0;
    private Double                      progress_total   = 0.0;
    private String                      bit_perfect = BITPERFECT_UNKNOWN;

    /**
     * Copies each argument as given, so passing null replaces the defaults of 0.0 progress and
     * BITPERFECT_UNKNOWN. The no-argument constructor keeps those defaults.
     */
    public TrackRipStatusInfo(Integer id, Double progress_current, Double progress_total, String bit_perfect) {
		super();
		this.track_id = id;
		this.progress_current = progress_current;
		this.progress_total = progress_total;
		this.setBit_perfect(bit_perfect);
	}
    public TrackRipStatusInfo() {
        super();
    }

	public Integer getTrack_id() {
		return track_id;
	}
	public void setTrack_id(Integer track_id) {
		this.track_id = track_id;
	}
	public Double getProgress_current() {
		return progress_current;
	}
	public void setProgress_current(Double progress_current) {
		this.progress_current = progress_current;
	}
	public Double getProgress_total() {
		return progress_total;
	}
	public void setProgress_total(Double progress_total) {
		this.progress_total = progress_total;
	}
	public String getBit_perfect() {
		return bit_perfect;
	}
	/**
	 * Any string is accepted; nothing restricts it to the BITPERFECT_ constants.
	 */
	public void setBit_perfect(String bit_perfect) {
		this.bit_perfect = bit_perfect;
	}
}
