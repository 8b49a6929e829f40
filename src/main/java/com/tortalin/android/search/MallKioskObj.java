/*
 * Serializable holder for one kiosk entry in a mall search, with name, description, floor, unit,
 * icon and on-icon names, and map coordinates kept as strings. Its fields match MallCarparkObj
 * exactly, so getType is the only way to tell a kiosk from a car park through MallSubInterface.
 */
package com.tortalin.android.search;

import java.io.Serializable;

public class MallKioskObj extends SearchTypeObj implements Serializable, MallSubInterface {
	/**
	 * Value 0 marks a kiosk; car parks use 1.
	 */
	public static final int		SEARCH_MALL_TYPE_KIOSK	= 0;

	private String				Description;
	private String				Floor;
	private String				Icon;
	/**
	 * X and Y stay as raw strings with no parsing or range check.
	 */
	private String				MapCoordinateX;
	private String				MapCoordinateY;
	private String				Name;
	private String				OnIcon;
	private String				Unit;

	@Override
	public String getDescription() {
		return Description;
	}

	@Override
	public void setDescription(String description) {
		Description = description;
	}

	@Override
	public String getFloor() {
		return Floor;
	}

	@Override
	public void setFloor(String floor) {
		Floor = floor;
	}

	@Override
	public String getIcon() {
		return Icon;
	}

	@Override
	public void setIcon(String icon) {
		Icon = icon;
	}

	@Override
	public String getMapCoordinateX() {
		return MapCoordinateX;
	}

	@Override
	public void setMapCoordinateX(String mapCoordinateX) {
		MapCoordinateX = mapCoordinateX;
	}

	@Override
	public String getMapCoordinateY() {
		return MapCoordinateY;
	}

	@Override
	public void setMapCoordinateY(String mapCoordinateY) {
		MapCoordinateY = mapCoordinateY;
	}

	@Override
	public String getName() {
		return Name;
	}

	@Override
	public void setName(String name) {
		Name = name;
	}

	@Override
	public String getOnIcon() {
		return OnIcon;
	}

	@Override
	public void setOnIcon(String onIcon) {
		OnIcon = onIcon;
	}

	@Override
	public String getUnit() {
		return Unit;
	}

	@Override
	public void setUnit(String unit) {
		Unit = unit;
	}

	@Override
	public int getType() {
		// The same constant comes back for every instance.
		return SEARCH_MALL_TYPE_KIOSK;
	}

}
