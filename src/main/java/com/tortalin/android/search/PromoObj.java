package com.tortalin.android.search;

import java.util.ArrayList;

/**
 * A promotion from the search results (Gson: field names are the JSON keys). long_desc and tnc
 * are HTML; shops are the shops taking part.
 */
public class PromoObj extends SearchTypeObj {
	private String display_name;
	private String mobile_image;
	private String large_image;
	private String mall_name;
	private String end_date;
	private String long_desc;
	private String tnc;
	private ArrayList<ShopObj> shops;

	public String getDisplay_name() {
		return display_name;
	}
	public String getMobile_image() {
		return mobile_image;
	}
	public String getLarge_image() {
		return large_image;
	}
	public String getMall_name() {
		return mall_name;
	}
	public String getEnd_date() {
		return end_date;
	}
	public String getLong_desc() {
		return long_desc;
	}
	public String getTnc() {
		return tnc;
	}
	public ArrayList<ShopObj> getShops() {
		return shops;
	}
}
