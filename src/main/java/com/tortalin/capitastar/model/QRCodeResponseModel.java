package com.tortalin.capitastar.model;

/**
 * Gson model of the QR code vote response. status 1 = success.
 */
public class QRCodeResponseModel {
	private int status;
	private String message;
	private String url;

	public int getStatus() { return status; }

	public String getMessage() { return message; }

	public String getUrl() { return url; }
}
