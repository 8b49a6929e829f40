package com.tortalin.android.search;

/**
 * A shop brand from the search results (Gson: field names are the JSON keys). id is sent as
 * "tid" to list the brand's shops.
 */
public class TenantObj extends SearchTypeObj {
	private int id;
	private String business_name;
	private String logo;

	public int getId() {
		return id;
	}
	public String getBusiness_name() {
		return business_name;
	}
	public String getLogo() {
		return logo;
	}
}
