/*
 * One selectable row in a search list, carrying an id, a label, the section it belongs to, an
 * optional SearchTypeObj payload, and a flag asking for the action bar title to change. Outside
 * the class, rows can be built only through create, which fills every field in one call.
 */
package com.tortalin.android.search;

import android.content.Context;

public class SearchListItem implements SearchObj {
	/**
	 * Section and subsection constants use distinct values, 0 to 4.
	 */
	public static final int	SECTION_MALL = 0;
	public static final int	SECTION_PROMOTION = 1;
	public static final int	SECTION_SHOPS = 2;
	
	public static final int	SUBSECTION_KIOSK = 3;
	public static final int	SUBSECTION_CARPARK = 4;
	
	/**
	 * Every row reports this same type; the section is read from getSectionType instead.
	 */
	public static final int	ITEM_TYPE = 1;
	
	private int id;
	private String label;
	private int sectionType;
	private SearchTypeObj typeObj;
	private boolean updateActionBarTitle;
	
	private SearchListItem() {
	}
	
	public static SearchListItem create(int id, String label, int sectionType, boolean updateActionBarTitle, Context context, SearchTypeObj typeObj) {
		SearchListItem item = new SearchListItem();
		item.setId(id);
		item.setSectionType(sectionType);
		item.setLabel(label);
		item.setTypeObj(typeObj);
		item.setUpdateActionBarTitle(updateActionBarTitle);
		
		return item;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public boolean isEnabled() {
		// No row is ever disabled.
		return true;
	}

	public SearchTypeObj getTypeObj() {
		return typeObj;
	}

	public void setTypeObj(SearchTypeObj typeObj) {
		this.typeObj = typeObj;
	}

	@Override
	public int getType() {
		return ITEM_TYPE;
	}

	public void setSectionType(int sectionType) {
		this.sectionType = sectionType;
	}
	
	public int getSectionType() {
		return sectionType;
	}

	@Override
	public boolean updateActionBarTitle() {
		return updateActionBarTitle;
	}

	public void setUpdateActionBarTitle(boolean updateActionBarTitle) {
		this.updateActionBarTitle = updateActionBarTitle;
	}
}
