/*
 * Holds one mall's details together with its kiosk and carpark lists. Every getter returns its
 * field as stored, so the lists come back as the same objects and not as copies. No field has an
 * initial value, so a key absent from the JSON leaves its getter returning null.
 */
package com.tortalin.android.search;

import java.util.ArrayList;

/**
 * A mall from the search results (Gson: field names are the JSON keys). carpark_rates is HTML.
 */
public class MallObj extends SearchTypeObj {
	private String mall_name;
	private String thumbnail;
	private String road_name;
	private String postal_code;
	private String opening_hours;
	private String website;
	private String contact_no;
	private String short_desc;
	private String img_url;
	private ArrayList<MallKioskObj> kiosks;
	private ArrayList<MallCarparkObj> carparks;
	private String carpark_rates;

	public String getMall_name() {
		return mall_name;
	}
	public String getThumbnail() {
		return thumbnail;
	}
	public String getRoad_name() {
		return road_name;
	}
	public String getPostal_code() {
		return postal_code;
	}
	public String getOpening_hours() {
		return opening_hours;
	}
	public String getWebsite() {
		return website;
	}
	public String getContact_no() {
		return contact_no;
	}
	public String getShort_desc() {
		return short_desc;
	}
	public String getImg_url() {
		return img_url;
	}
	public ArrayList<MallKioskObj> getKiosks() {
		return kiosks;
	}
	public ArrayList<MallCarparkObj> getCarparks() {
		return carparks;
	}
	public String getCarpark_rates() {
		return carpark_rates;
	}
}
