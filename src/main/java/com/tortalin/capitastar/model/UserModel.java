/*
 * Holds the member's profile: contact and address fields as Strings, an int gender, membership
 * flags and subscription choices, and a UserMemberModel with the membership summaries. Fields are
 * filled one by one through setters. Only the PA member flag, PA member number, PA expiry date and
 * PA game eligibility have getters, so the rest is write-only in this class. getInstance lazily
 * creates one shared object that every caller then reads and writes.
 */
package com.tortalin.capitastar.model;

/**
 * The member's profile, cached as JSON in prefs "getProfile_user". getInstance() is the fallback
 * when nothing is cached. gender: 0 = male, 1 = female.
 */
public class UserModel {
	/**
	 * Set on the first getInstance call and never cleared here, so setters applied to it stay
	 * visible to later callers.
	 */
	private static UserModel instance;

	/**
	 * The wrapper whose getMembershipSummaries returns the raw array; it stays null until
	 * setCurrentMember is called.
	 */
	private UserMemberModel currentMember;
	private String name;
	private String ic;
	private String mobileNo;
	private String email;
	/**
	 * Primitive, so an object never given a gender reads 0, the same value that marks male.
	 */
	private int gender;
	/**
	 * Kept as the string it was given; nothing here parses or checks this date, nor the PA
	 * activation and expiry dates below.
	 */
	private String dateOfBirth;
	private String profileURL;
	private String unitNo;
	private String postalCode;
	private String address;
	private String address2;
	private String state;
	private String stateValue;
	private String cityCode;
	private String city;
	private String districtCode;
	private String district;
	private String subdistrictCode;
	private String subdistrict;
	/**
	 * The booleans start false, so a fresh object reports no PA membership, no game eligibility
	 * and no subscriptions until they are set.
	 */
	private boolean PAMember;
	private String PAMemberNo;
	private String PAMemberCANN;
	private String PAMemberExpiryDate;
	private String PAMemberActivatedDate;
	private boolean eligibleForPAGame;
	private boolean subscribeToEmail;
	private boolean subscribeToSMS;
	private boolean subscribeToMail;
	private String vehicleIU;

	/**
	 * After the first call this returns the same object every time; a fresh one has null strings,
	 * gender 0 and every flag false.
	 */
	public static UserModel getInstance() {
		if (instance == null)
			instance = new UserModel();
		return instance;
	}

	/**
	 * Stores the given object itself, so later changes to that UserMemberModel show through here;
	 * null is accepted.
	 */
	public void setCurrentMember(UserMemberModel currentMember) { this.currentMember = currentMember; }

	public void setName(String name) { this.name = name; }

	public void setIc(String ic) { this.ic = ic; }

	public void setMobileNo(String mobileNo) { this.mobileNo = mobileNo; }

	public void setEmail(String email) { this.email = email; }

	public void setGender(int gender) { this.gender = gender; }

	public void setDateOfBirth(String dateOfBirth) { this.dateOfBirth = dateOfBirth; }

	public void setProfileURL(String profileURL) { this.profileURL = profileURL; }

	public void setUnitNo(String unitNo) { this.unitNo = unitNo; }

	public void setPostalCode(String postalCode) { this.postalCode = postalCode; }

	public void setAddress(String address) { this.address = address; }

	public void setAddress2(String address2) { this.address2 = address2; }

	public void setState(String state) { this.state = state; }

	public void setStateValue(String stateValue) { this.stateValue = stateValue; }

	public void setCityCode(String cityCode) { this.cityCode = cityCode; }

	public void setCity(String city) { this.city = city; }

	public void setDistrictCode(String districtCode) { this.districtCode = districtCode; }

	public void setDistrict(String district) { this.district = district; }

	public void setSubdistrictCode(String subdistrictCode) { this.subdistrictCode = subdistrictCode; }

	public void setSubdistrict(String subdistrict) { this.subdistrict = subdistrict; }

	public boolean isPAMember() { return PAMember; }
	public void setPAMember(boolean PAMember) { this.PAMember = PAMember; }

	public String getPAMemberNo() { return PAMemberNo; }
	public void setPAMemberNo(String PAMemberNo) { this.PAMemberNo = PAMemberNo; }

	public void setPAMemberCANN(String PAMemberCANN) { this.PAMemberCANN = PAMemberCANN; }

	public String getPAMemberExpiryDate() { return PAMemberExpiryDate; }
	public void setPAMemberExpiryDate(String PAMemberExpiryDate) { this.PAMemberExpiryDate = PAMemberExpiryDate; }

	public void setPAMemberActivatedDate(String PAMemberActivatedDate) { this.PAMemberActivatedDate = PAMemberActivatedDate; }

	public boolean isEligibleForPAGame() { return eligibleForPAGame; }
	public void setEligibleForPAGame(boolean eligibleForPAGame) { this.eligibleForPAGame = eligibleForPAGame; }

	public void setSubscribeToEmail(boolean subscribeToEmail) { this.subscribeToEmail = subscribeToEmail; }

	public void setSubscribeToSMS(boolean subscribeToSMS) { this.subscribeToSMS = subscribeToSMS; }

	public void setSubscribeToMail(boolean subscribeToMail) { this.subscribeToMail = subscribeToMail; }

	public void setVehicleIU(String vehicleIU) { this.vehicleIU = vehicleIU; }
}
