/*
 * Shared view of a transaction entry: its date, a fixed type number, and a rating with a rated
 * flag.
 */
package com.tortalin.capitastar.model;

public interface MyStarTransactionInterface {
	public String getDate();
	public void setDate(String date);
	
	public int getType();
	
	public int getRating();
	public void setRating(int rating);
	
	public boolean isRated();
	public void setRated(boolean rated);

}
