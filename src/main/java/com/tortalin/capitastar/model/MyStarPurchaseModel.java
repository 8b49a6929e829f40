/*
 * Plain mutable holder of one purchase's product type and name, currency, amount and type. Each of
 * the five fields has a getter and setter that store and return the value unchanged, with no
 * checks.
 */
package com.tortalin.capitastar.model;

/**
 * One entry of a transaction's Purchases list, or their sum.
 */
public class MyStarPurchaseModel {
	private String productType;
	private String productName;
	private String currency;
	/**
	 * A primitive double, so an entry whose amount was never set reads 0.0 and cannot be told
	 * apart from a real zero.
	 */
	private double amount;
	private String type;

	public String getProductType() { return productType; }
	public void setProductType(String productType) { this.productType = productType; }

	public String getProductName() { return productName; }
	public void setProductName(String productName) { this.productName = productName; }

	public String getCurrency() { return currency; }
	public void setCurrency(String currency) { this.currency = currency; }

	public double getAmount() { return amount; }
	public void setAmount(double amount) { this.amount = amount; }

	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
}
