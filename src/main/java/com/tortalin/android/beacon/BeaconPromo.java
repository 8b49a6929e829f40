/*
 * A plain data holder filled through setters. Only beaconPromoID, utime, title, description,
 * message and web_url can be read back through getters. The other fields are reachable only by
 * reflection. There is no equals or hashCode, so two objects for the same promo are different
 * entries in a list or set unless code compares their ids.
 */
package com.tortalin.android.beacon;

/**
 * A beacon promotion: a member's stored hit (beacon_promo list) or the promo a detected beacon
 * unlocks (beacon_location). message is the alert text; utime and valid_* are unix seconds.
 */
public class BeaconPromo {
	private int id;
	private String memberID;
	private int beaconID;
	private int beaconPromoID;
	private int mode;
	private int utime;
	/**
	 * Coordinates are kept as the strings they were given, with no numeric parsing here.
	 */
	private String lat;
	private String lng;
	private String beacon_promo_type;
	private String title;
	private String description;
	private String message;
	private int valid_from;
	private int valid_to;
	private String image_url;
	private String web_url;

	public void setId(int id) {
		this.id = id;
	}

	public void setMemberID(String memberID) {
		this.memberID = memberID;
	}

	public void setBeaconID(int beaconID) {
		this.beaconID = beaconID;
	}

	/**
	 * The one id with a getter, and so the value code outside the class can use to tell promos
	 * apart.
	 */
	public int getBeaconPromoID() {
		return beaconPromoID;
	}

	public void setBeaconPromoID(int beaconPromoID) {
		this.beaconPromoID = beaconPromoID;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getUtime() {
		return utime;
	}

	public void setUtime(int utime) {
		this.utime = utime;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public void setBeacon_promo_type(String beacon_promo_type) {
		this.beacon_promo_type = beacon_promo_type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setValid_from(int valid_from) {
		this.valid_from = valid_from;
	}

	public void setValid_to(int valid_to) {
		this.valid_to = valid_to;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public String getWeb_url() {
		return web_url;
	}

	public void setWeb_url(String web_url) {
		this.web_url = web_url;
	}
}
