/*
 * Carries a device status reply of six strings: overall status, function status, function state,
 * NTP server, firmware download status and date-time. The six-argument constructor stores them in
 * that order; with the no-argument constructor all six start null and are set one at a time.
 * Getters return the stored text unchanged, and no parsing or checking happens here.
 */
package com.zennolor.avc.diga.techapp.st_g30.controller.model.response;

public class G30Response_Status extends G30Res_Base {

    private static final long serialVersionUID = 3116574314568228271L;

    private String status;

    private String func_status;

    private String func_state;

    private String ntp_server;

    private String fw_dl_status;

    private String date_time;

    public G30Response_Status() {
    }

    /**
     * Argument order matches field order. Every parameter is a String, so swapping two of them,
     * for example func_status and func_state, still compiles, and the order is kept only by the
     * caller.
     */
    public G30Response_Status(String status, String func_status,
            String func_state, String ntp_server, String fw_dl_status,
            String date_time) {
        this.status = status;
        this.func_status = func_status;
        this.func_state = func_state;
        this.ntp_server = ntp_server;
        this.fw_dl_status = fw_dl_status;
        this.date_time = date_time;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFunc_status() {
        return func_status;
    }

    public void setFunc_status(String func_status) {
        this.func_status = func_status;
    }

    public String getFunc_state() {
        return func_state;
    }

    public void setFunc_state(String func_state) {
        this.func_state = func_state;
    }

    public String getNtp_server() {
        return ntp_server;
    }

    public void setNtp_server(String ntp_server) {
        this.ntp_server = ntp_server;
    }

    public String getFw_dl_status() {
        return fw_dl_status;
    }

    public void setFw_dl_status(String fw_dl_status) {
        this.fw_dl_status = fw_dl_status;
    }

    public String getDate_time() {
        return date_time;
    }

    public void setDate_time(String date_time) {
        this.date_time = date_time;
    }

}
