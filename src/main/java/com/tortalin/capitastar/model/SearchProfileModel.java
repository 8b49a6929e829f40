/*
 * Holds a searched profile's name, phones, ID, token and customer numbers, address, status, email
 * and birth date as Strings, plus one lazily created shared instance. Only the ID, token number,
 * customer number and email can be read back; the other fields are set but have no getter here.
 */
package com.tortalin.capitastar.model;

/**
 * The SearchProfile result, cached as JSON in prefs "searchProfile_user". getInstance() is the
 * fallback when nothing is cached.
 */
public class SearchProfileModel {
	/**
	 * Shared by every caller of getInstance and never reset here, so values set on it last for the
	 * rest of the process.
	 */
	private static SearchProfileModel instance;

	private String name;
	private String homePhone;
	private String officePhone;
	private String ic;
	private String tokenNumber;
	private String customerNumber;
	private String address;
	private String postalCode;
	private String status;
	private String email;
	private String dob;

	/**
	 * Creates the object on the first call with every field null, and returns that same object on
	 * each later call.
	 */
	public static SearchProfileModel getInstance() {
		if (instance == null)
			instance = new SearchProfileModel();
		return instance;
	}

	public void setName(String name) { this.name = name; }

	public void setHomePhone(String homePhone) { this.homePhone = homePhone; }

	public void setOfficePhone(String officePhone) { this.officePhone = officePhone; }

	public String getIc() { return ic; }
	public void setIc(String ic) { this.ic = ic; }

	public String getTokenNumber() { return tokenNumber; }
	public void setTokenNumber(String tokenNumber) { this.tokenNumber = tokenNumber; }

	public String getCustomerNumber() { return customerNumber; }
	public void setCustomerNumber(String customerNumber) { this.customerNumber = customerNumber; }

	public void setAddress(String address) { this.address = address; }

	public void setPostalCode(String postalCode) { this.postalCode = postalCode; }

	public void setStatus(String status) { this.status = status; }

	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }

	public void setDob(String dob) { this.dob = dob; }
}
