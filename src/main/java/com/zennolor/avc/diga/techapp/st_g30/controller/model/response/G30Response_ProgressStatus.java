package com.zennolor.avc.diga.techapp.st_g30.controller.model.response;

/**
 * Progress of a running function: status, names, progress counters, sequence id and current audio
 * format.
 */
public class G30Response_ProgressStatus extends G30Res_Base {

    private static final long serialVersionUID = 6139399649554936685L;

    public static final String FUNC_STATUS_INACTIVE = "inactive";
    public static final String FUNC_STATUS_ACTIVE = "active";

    /**
     * Fields
     */
    private String func_status;
    private String import_name;
    /**
     * Progress starts at -2 and seq_id at -1, so an unset value differs from a real 0. The full
     * constructor replaces both progress values with its arguments, which may be null.
     */
    private Double current_progress = (double) -2;
    private Double total_progress = (double) -2;
    private Integer seq_id = -1;
    private String playfunc_status;
    private String folder_name;
    /**
     * Counts and audio format values are strings that default to "0".
     */
    private String file_num = "0";
    private String folder_num = "0";
    private String codec;
    private String bitrate = "0";
    private String bitPerSample = "0";
    private String sampleRate = "0";

    /**
     * Constructors
     */
    public G30Response_ProgressStatus() {

    }

    /**
     * Constructors
     * @param func_status
     * @param fn
     * @param current_progress
     * @param total_progress
     * @param playfunc_status
     * @param folder_name
     * @param file_num
     * @param folder_num
     */
    public G30Response_ProgressStatus(String func_status, String fn, Double current_progress,
            Double total_progress, String playfunc_status, String folder_name, String file_num, String folder_num) {
        // seq_id, codec, bitrate, bitPerSample and sampleRate are not taken here. They keep their
        // defaults: -1, null, "0", "0", "0".
        this.func_status = func_status;
        this.import_name = fn;
        this.current_progress = current_progress;
        this.total_progress = total_progress;
        this.playfunc_status = playfunc_status;
        this.folder_name = folder_name;
        this.file_num = file_num;
        this.folder_num = folder_num;
    }

    /**
     * Getter of func_status
     */
    public String getFunc_status() {
        return func_status;
    }

    /**
     * Setter of func_status
     */
    public void setFunc_status(String func_status) {
        this.func_status = func_status;
    }

    /**
     * Getter of import_name
     */
    public String getImport_name() {
        return import_name;
    }

    /**
     * Setter of import_name
     */
    public void setImport_name(String import_name) {
        this.import_name = import_name;
    }

    /**
     * Getter of current_progress
     */
    public Double getCurrent_progress() {
        return current_progress;
    }

    /**
     * Setter of current_progress
     */
    public void setCurrent_progress(Double current_progress) {
        this.current_progress = current_progress;
    }

    /**
     * Getter of total_progress
     */
    public Double getTotal_progress() {
        return total_progress;
    }

    /**
     * Setter of total_progress
     */
    public void setTotal_progress(Double total_progress) {
        this.total_progress = total_progress;
    }

    /**
     * Setter of seq_id
     */
    public void setSeqID(Integer seq_id) {
        this.seq_id = seq_id;
    }

    /**
     *  Getter of seq_id
     */
    public Integer getSeqID() {
        return seq_id;
    }
    /**
     * Getter of playfunc_status
     */
    public String getPlayfunc_status() {
        return playfunc_status;
    }

    /**
     * Setter of playfunc_status
     */
    public void setPlayfunc_status(String playfunc_status) {
        this.playfunc_status = playfunc_status;
    }

    /**
     * Getter of folder_name
     */
    public String getFolder_name() {
        return folder_name;
    }

    /**
     * Setter of folder_name
     */
    public void setFolder_name(String folder_name) {
        this.folder_name = folder_name;
    }

    /**
     * Getter of file_num
     */
    public String getFile_num() {
        return file_num;
    }

    /**
     * Setter of file_num
     */
    public void setFile_num(String file_num) {
        this.file_num = file_num;
    }

    /**
     * Getter of folder_num
     */
    public String getFolder_num() {
        return folder_num;
    }

    /**
     * Setter of folder_num
     */
    public void setFolder_num(String folder_num) {
        this.folder_num = folder_num;
    }

    /**
     * Getter of codec
     */
    public String getCodec() {
        return codec;
    }

    /**
     * Setter of codec
     */
    public void setCodec(String codec) {
        this.codec = codec;
    }

    /**
     * Getter of bitrate
     */
    public String getBitrate() {
        // An empty string is normalised to "0" and written back to the field. Null is returned as
        // null. After setBitrate(""), getBitrate() gives "0".
        if (bitrate != null) {
        	if (bitrate.length()==0) bitrate = "0";
        }
        return bitrate;
    }

    /**
     * Setter of bitrate
     */
    public void setBitrate(String bitrate) {
        this.bitrate = bitrate;
    }

    /**
     * Getter of bitPerSample
     */
    public String getBitPerSample() {
        // Same normalisation as getBitrate: empty becomes "0", null stays null.
        if (bitPerSample != null) {
        	if (bitPerSample.length()==0) bitPerSample = "0";
        }

        return bitPerSample;
    }

    /**
     * Setter of bitPerSample
     */
    public void setBitPerSample(String bitPerSample) {
        this.bitPerSample = bitPerSample;
    }

    /**
     * Getter of sampleRate
     */
    public String getSampleRate() {
        // Same normalisation as getBitrate: empty becomes "0", null stays null.
        if (sampleRate != null) {
        	if (sampleRate.length()==0) sampleRate = "0";
        }
        return sampleRate;
    }

    /**
     * Setter of sampleRate
     */
    public void setSampleRate(String sampleRate) {
        this.sampleRate = sampleRate;
    }

}
