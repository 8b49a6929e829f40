/*
 * Serializable data holder for one shop in a mall: identifiers, the mall it sits in, store name,
 * short and long descriptions, unit and floor, website, opening hours, phone and an image
 * reference. It only stores values, and its getters and setters copy fields straight through with
 * no checks; the snake_case accessor names follow the field names.
 */
package com.tortalin.android.search;

import java.io.Serializable;

public class ShopObj implements Serializable {
	/**
	 * The two numeric ids default to 0 until set, and every string field starts as null.
	 */
	private int id;
	private int search_tenant_id;
	/**
	 * unique_id and mall_id are strings, unlike the int id and search_tenant_id.
	 */
	private String unique_id;
	private String mall_name;
	private String mall_id;
	private String store_name;
	private String short_desc;
	private String long_desc;
	private String unit_id;
	/**
	 * unit_id and unit_number are kept separately; nothing here links them.
	 */
	private String unit_number;
	private String website;
	private String floor;
	/**
	 * Opening hours are kept as a single string and not parsed here.
	 */
	private String opening_hours;
	private String store_phone;
	/**
	 * Holds whatever image reference the caller sets; nothing is loaded here.
	 */
	private String large_image;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getSearch_tenant_id() {
		return search_tenant_id;
	}
	public void setSearch_tenant_id(int search_tenant_id) {
		this.search_tenant_id = search_tenant_id;
	}
	public String getUnique_id() {
		return unique_id;
	}
	public void setUnique_id(String unique_id) {
		this.unique_id = unique_id;
	}
	public String getMall_name() {
		return mall_name;
	}
	public void setMall_name(String mall_name) {
		this.mall_name = mall_name;
	}
	public String getMall_id() {
		return mall_id;
	}
	public void setMall_id(String mall_id) {
		this.mall_id = mall_id;
	}
	public String getStore_name() {
		return store_name;
	}
	public void setStore_name(String store_name) {
		this.store_name = store_name;
	}
	public String getShort_desc() {
		return short_desc;
	}
	public void setShort_desc(String short_desc) {
		this.short_desc = short_desc;
	}
	public String getLong_desc() {
		return long_desc;
	}
	public void setLong_desc(String long_desc) {
		this.long_desc = long_desc;
	}
	public String getUnit_id() {
		return unit_id;
	}
	public void setUnit_id(String unit_id) {
		this.unit_id = unit_id;
	}
	public String getUnit_number() {
		return unit_number;
	}
	public void setUnit_number(String unit_number) {
		this.unit_number = unit_number;
	}
	public String getWebsite() {
		return website;
	}
	public void setWebsite(String website) {
		this.website = website;
	}
	public String getFloor() {
		return floor;
	}
	public void setFloor(String floor) {
		this.floor = floor;
	}
	public String getOpening_hours() {
		return opening_hours;
	}
	public void setOpening_hours(String opening_hours) {
		this.opening_hours = opening_hours;
	}
	public String getStore_phone() {
		return store_phone;
	}
	public void setStore_phone(String store_phone) {
		this.store_phone = store_phone;
	}
	public String getLarge_image() {
		return large_image;
	}
	public void setLarge_image(String large_image) {
		this.large_image = large_image;
	}
}
