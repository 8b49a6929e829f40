/*
 * Holds one address entry as nine strings: its code system, type code, value, description and sort
 * order, plus the same fields for its parent entry. CNAddressAsyncTask fills it through the
 * nine-argument constructor.
 */
package com.tortalin.android.country;

public class CountryData
{
	/**
	 * Fields start as empty strings, so getters on a no-argument instance return "" rather than
	 * null. The full constructor stores its arguments as given, which may include null.
	 */
	private String m_codeSystem = "";
	private String m_typeCode = "";
	private String m_typeCodeValue = "";
	private String m_description = "";
	private String m_sortOrder = "";
	
	private String m_parentCodeSystem = "";
	private String m_parentTypeCode = "";
	private String m_parentTypeCodeValue = "";
	private String m_parentSortOrder = "";
	

	public CountryData() {
		
	}
	
	public CountryData(String codeSystem, String typeCode, String typeCodeValue, String description, String sortOrder,
				String parentCodeSystem, String parentTypeCode, String parentTypeCodeValue, String parentSortOrder) {
		m_codeSystem = codeSystem;
		m_typeCode = typeCode;
		m_typeCodeValue = typeCodeValue;
		m_description = description;
		m_sortOrder = sortOrder;
		m_parentCodeSystem = parentCodeSystem;
		m_parentTypeCode = parentTypeCode;
		m_parentTypeCodeValue = parentTypeCodeValue;
		m_parentSortOrder = parentSortOrder;
	}

	/**
	 * "Name" is stored in m_typeCodeValue, so setName and getName share that field.
	 */
	public void setName(String name) {
		m_typeCodeValue = name;
	}
	public String getName() {
		return m_typeCodeValue;
	}

	public void setCodeSystem(String value) {
		m_codeSystem = value;
	}
	public String getCodeSystem() {
		return m_codeSystem;
	}
	
	public void setTypeCode(String value) {
		m_typeCode = value;
	}
	public String getTypeCode() {
		return m_typeCode;
	}

}
