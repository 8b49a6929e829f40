/*
 * Plain data holder for one benefit entry: an integer status, start and end times kept as strings,
 * and a text value, each exposed through an unchecked getter and setter.
 */
package com.tortalin.capitastar.application;

public class BenefitStartupParams {

	private int status;
	private String start_utime;
	private String end_utime;
	private String text;
	
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getStart_utime() {
		return start_utime;
	}
	public void setStart_utime(String start_utime) {
		this.start_utime = start_utime;
	}
	public String getEnd_utime() {
		return end_utime;
	}
	public void setEnd_utime(String end_utime) {
		this.end_utime = end_utime;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
}
