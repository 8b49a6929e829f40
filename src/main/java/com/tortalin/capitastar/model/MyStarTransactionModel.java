/*
 * Holds one receipt-style transaction with its location, mall, merchant, payment mode, description
 * and lists of point and purchase entries, and implements the shared transaction interface for
 * date, type and rating. Every accessor stores or returns the field as is; the point and purchase
 * totals are separate fields set by callers, not computed from the lists here.
 */
package com.tortalin.capitastar.model;

import java.util.ArrayList;

public class MyStarTransactionModel implements MyStarTransactionInterface {
	/**
	 * getType always returns this 0, so callers holding the interface can tell this implementation
	 * apart by type number.
	 */
	public static final int MODEL_TYPE = 0;
	private String ReceiptNo;
	private String LocationCode;
	private String PaymentMode;
	private String Description;
	private ArrayList<MyStarPointsModel> Points;
	private String Location;
	private ArrayList<MyStarPurchaseModel> Purchases;
	private String mall;
	private String merchant;
	private MyStarPointsModel points_sum;
	private MyStarPurchaseModel purchases_sum;
	/**
	 * Rating starts at 0 and Rated at false, so a new entry reads as unrated; the two are set by
	 * separate setters and nothing keeps them in step.
	 */
	private int Rating;
	private boolean Rated = false;
	
	private String Date;
	
	@Override
	public String getDate() {
		return Date;
	}
	
	@Override
	public void setDate(String date) {
		Date = date;
	}
	
	public String getReceiptNo() { return ReceiptNo; }
	public void setReceiptNo(String receiptNo) { ReceiptNo = receiptNo; }
	
	public String getLocationCode() { return LocationCode; }
	public void setLocationCode(String locationCode) { LocationCode = locationCode; }

	public String getPaymentMode() { return PaymentMode; }
	public void setPaymentMode(String paymentMode) { PaymentMode = paymentMode; }
	
	public String getDescription() { return Description; }
	public void setDescription(String description) { Description = description; }
	
	/**
	 * Returns the stored list itself, so callers that change it change this model.
	 */
	public ArrayList<MyStarPointsModel> getPoints() { return Points; }
	public void setPoints(ArrayList<MyStarPointsModel> points) { Points = points; }

	public String getLocation() { return Location; }
	public void setLocation(String location) { Location = location; }
	
	public ArrayList<MyStarPurchaseModel> getPurchases() { return Purchases; }
	public void setPurchases(ArrayList<MyStarPurchaseModel> purchases) { Purchases = purchases; }
	
	public MyStarPointsModel getPoints_sum() { return points_sum; }
	public void setPoints_sum(MyStarPointsModel points_sum) { this.points_sum = points_sum; }

	public MyStarPurchaseModel getPurchases_sum() { return purchases_sum; }
	public void setPurchases_sum(MyStarPurchaseModel purchases_sum) { this.purchases_sum = purchases_sum; }

	public String getMall() {
		return mall;
	}

	public void setMall(String mall) {
		this.mall = mall;
	}

	public String getMerchant() {
		return merchant;
	}

	public void setMerchant(String merchant) {
		this.merchant = merchant;
	}

	@Override
	public int getType() {
		return MODEL_TYPE;
	}
	
	@Override
	public int getRating() {
		return Rating;
	}

	@Override
	public void setRating(int rating) {
		this.Rating = rating;
	}
	
	@Override
	public boolean isRated(){
		return Rated;
	}
	
	@Override
	public void setRated(boolean rated){
		this.Rated = rated;
	}

}
