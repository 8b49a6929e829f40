/*
 * A search-results header row, built only through create because the constructor is private;
 * create fills the id and label through the setters, and setLabel can change the label later.
 */
package com.tortalin.android.search;

/**
 * A section header row of the search results: getType is always SECTION_TYPE and it is never
 * enabled.
 */
public class SearchSectionItem implements SearchObj {
	public static final int	SECTION_TYPE = 0;

	private int id;
	private String label;

	private SearchSectionItem() {
	}

	public static SearchSectionItem create(int id, String label) {
		SearchSectionItem section = new SearchSectionItem();
		section.setId(id);
		section.setLabel(label);
		return section;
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
	public int getType() {
		return SECTION_TYPE;
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	/**
	 * Returns false, so choosing a section row never retitles the action bar.
	 */
	@Override
	public boolean updateActionBarTitle() {
		return false;
	}
}
