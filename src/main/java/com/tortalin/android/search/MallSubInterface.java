/*
 * Common accessors for a mall search entry, implemented by MallKioskObj and MallCarparkObj;
 * getType has no setter because each class returns its own fixed value.
 */
package com.tortalin.android.search;

public interface MallSubInterface {
	String getDescription();
	String getFloor();
	String getIcon();
	String getMapCoordinateX();
	String getMapCoordinateY();
	String getName();
	String getOnIcon();
	int getType();
	String getUnit();
	
	void setDescription(String description);
	void setFloor(String floor);
	void setIcon(String icon);
	void setMapCoordinateX(String mapCoordinateX);
	void setMapCoordinateY(String mapCoordinateY);
	void setName(String name);
	void setOnIcon(String onIcon);
	void setUnit(String unit);
}
