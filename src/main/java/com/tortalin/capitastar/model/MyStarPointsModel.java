package com.tortalin.capitastar.model;

/**
 * One entry of a transaction's Points list, or its sum. type is e.g. "Earned", "Used",
 * "Redeem-Point", "Redeemed" or "Max of day".
 */
public class MyStarPointsModel {
	private String productType;
	private String productName;
	private String expiryDate;
	private String currency;
	private double amount;
	private String type;

	public String getProductType() { return productType; }
	public void setProductType(String productType) { this.productType = productType; }

	public String getProductName() { return productName; }
	public void setProductName(String productName) { this.productName = productName; }

	public String getExpiryDate() { return expiryDate; }
	public void setExpiryDate(String expiryDate) { this.expiryDate = expiryDate; }

	public String getCurrency() { return currency; }
	public void setCurrency(String currency) { this.currency = currency; }

	public double getAmount() { return amount; }
	public void setAmount(double amount) { this.amount = amount; }

	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
}
