/*
 * Plain data holder for one receipt alert: date, mall, status and reason strings plus its rating
 * state, reached through MyStarTransactionInterface, whose getType here always returns MODEL_TYPE.
 */
package com.tortalin.capitastar.model;

/**
 * An uploaded receipt still shown as an alert (PENDING or DECLINED) among the transactions.
 */
public class MyStarAlertModel implements MyStarTransactionInterface {
	/**
	 * The value getType returns for every alert row.
	 */
	public static final int MODEL_TYPE = 1;
	private String date;
	private String mall;
	private String status;
	private String reason;
	/**
	 * Stays 0, with rated false, until the setters run; nothing here keeps the two in step.
	 */
	private int rating;
	private boolean rated = false;

	@Override
	public String getDate() { return date; }
	@Override
	public void setDate(String date) { this.date = date; }

	public String getMall() { return mall; }
	public void setMall(String mall) { this.mall = mall; }

	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }

	public String getReason() { return reason; }
	public void setReason(String reason) { this.reason = reason; }

	@Override
	public int getType() { return MODEL_TYPE; }

	@Override
	public int getRating() { return rating; }
	@Override
	public void setRating(int rating) { this.rating = rating; }

	@Override
	public boolean isRated() { return rated; }
	@Override
	public void setRated(boolean rated) { this.rated = rated; }
}
