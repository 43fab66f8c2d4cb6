/*
 * Response listing download history entries, together with a separate count exposed as total_file.
 * The count and the list are not linked: neither setter updates the other, so callers must keep
 * them consistent.
 */
package com.zennolor.avc.diga.techapp.st_g30.controller.model.response;

import com.zennolor.avc.diga.techapp.st_g30.controller.model.DownloadHistoryContent;

import java.io.Serializable;
import java.util.ArrayList;

public class G30Response_DownloadHistoryContent extends G30Res_Base implements Serializable{	
	
	private static final long serialVersionUID = 6315638149261590262L;

	/**
	 * Fields
	 */
	private Integer total_history = 0;
	/**
	 * Null unless a list is passed to the constructor or to the list setter. The single-item
	 * setHistoryContents appends to this list, so one of those must run first.
	 */
	private ArrayList<DownloadHistoryContent> historyContents;
	
	/**
	 * Constructors
	 */
	public G30Response_DownloadHistoryContent() {
		total_history=0;
	}
	
	/**
	 * Constructors
	 * @param historyContents
	 */
	public G30Response_DownloadHistoryContent(ArrayList<DownloadHistoryContent> historyContents) {
		this.historyContents = historyContents;
	}
	
	/**
	 * Get total_file
	 * @return
	 */
	public int getTotal_file() {
		return total_history;
	}

	/**
	 * Set total_file
	 * @param history_num
	 */
	public void setTotal_file(Integer history_num) {
		total_history = history_num;
	}
	
	/**
	 * Getter/Setter of HistoryContents
	 */
	public ArrayList<DownloadHistoryContent> getHistoryContents() {
		return historyContents;
	}

	public void setHistoryContents(ArrayList<DownloadHistoryContent> historyContents) {
		this.historyContents = historyContents;
	}

	public void setHistoryContents(DownloadHistoryContent historyContents) {
		this.historyContents.add(historyContents);
	}


}
