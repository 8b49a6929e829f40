/*
 * Plain holder for one coded entry: a code system, type code, value, description and sort order,
 * plus a code system, value and sort order under Parent names. Accessors only store and return;
 * nothing here links an entry to another or sorts by the order numbers.
 */
package com.tortalin.capitastar.model;

public class JPPostalModel {
	private String CodeSystem;
	
	public String getCodeSystem() {
		return CodeSystem;
	}
	public void setCodeSystem(String codeSystem) {
		CodeSystem = codeSystem;
	}
	public String getTypeCode() {
		return TypeCode;
	}
	public void setTypeCode(String typeCode) {
		TypeCode = typeCode;
	}
	public String getTypeCodeValue() {
		return TypeCodeValue;
	}
	public void setTypeCodeValue(String typeCodeValue) {
		TypeCodeValue = typeCodeValue;
	}
	public String getDescription() {
		return Description;
	}
	public void setDescription(String description) {
		Description = description;
	}
	public int getSortOrder() {
		return SortOrder;
	}
	public void setSortOrder(int sortOrder) {
		SortOrder = sortOrder;
	}
	public String getParentCodeSystem() {
		return ParentCodeSystem;
	}
	public void setParentCodeSystem(String parentCodeSystem) {
		ParentCodeSystem = parentCodeSystem;
	}
	public String getParentTypeCodeValue() {
		return ParentTypeCodeValue;
	}
	public void setParentTypeCodeValue(String parentTypeCodeValue) {
		ParentTypeCodeValue = parentTypeCodeValue;
	}
	public int getParentSortOrder() {
		return ParentSortOrder;
	}
	public void setParentSortOrder(int parentSortOrder) {
		ParentSortOrder = parentSortOrder;
	}
	/**
	 * Fields are declared after their accessors; the two sort orders are ints and start at 0 when
	 * unset.
	 */
	private String TypeCode;
	private String TypeCodeValue;
	private String Description;
	private int SortOrder;
	private String ParentCodeSystem;
	private String ParentTypeCodeValue;
	private int ParentSortOrder;
}
