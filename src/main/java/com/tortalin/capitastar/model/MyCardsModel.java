package com.tortalin.capitastar.model;

public class MyCardsModel {
	private String MemberNumber;
	private String BenefitCode;
	private String BenefitName;
	private String BenefitTypeCode;
	private String BenefitSubTypeCode;
	private String Status;
	private String Description;
	private String LocationCode;
	private String LocationName;
	private float Amount;
	private String DiscountType;
	private String ValidFrom;
	private String ExpiryDate;
	private String BenefitType;
	private String BenefitSubType;
	private String IssueDate;
	/**
	 * Starts as the empty literal; getOpenUrl parses the description only while openUrl still is
	 * that value, so a value from setOpenUrl or a first successful parse is not replaced.
	 */
	private String openUrl = "";
	private boolean defaultCard = false;
	
	public enum CardFlipStatus{
		FRONT,
		BACK
	}
	
	/**
	 * Has no initializer, so it is null until setCardFlipStatus is called.
	 */
	private CardFlipStatus cardFlipStatus;
	
	public String getMemberNumber() { return MemberNumber; }
	public String getBenefitCode() { return BenefitCode; }
	public String getBenefitName() { return BenefitName; }
	public String getBenefitTypeCode() { return BenefitTypeCode; }
	
	public String getBenefitSubTypeCode() {
		return BenefitSubTypeCode;
	}
	public String getStatus() { return Status; }
	public String getDescription() { return Description; }
	public String getLocationCode() { return LocationCode; }
	public String getLocationName() { return LocationName; }
	public float getAmount() { return Amount; }
	public String getDiscountType() { return DiscountType; }
	public String getValidFrom() { return ValidFrom; }
	public String getExpiryDate() { return ExpiryDate; }
	public String getBenefitType() { return BenefitType; }
	public String getBenefitSubType() { return BenefitSubType; }
	public String getIssueDate() { return IssueDate; }
	public String getOpenUrl() {
		// The link, if any, follows "||" in the description
		if (Description == null) {
			// With no description the current openUrl is returned, which is "" unless set earlier.
			return openUrl;
		}
		// The pattern escapes the pipes because split takes a regex; only the text between the
		// first and second "||" is used, e.g. "Gift||abc||x" gives "abc".
		String[] des = Description.split("\\|\\|");
		if (des.length >= 2) {
			if (openUrl == "") {
				String url = des[1].trim();
				if (url.indexOf("://") > 0){
					openUrl = url;
				}
				else if (!url.isEmpty()){
					openUrl = "http://" + url;
				}
			}
		}
		
		return openUrl; 
	}
	public boolean isDefaultCard() {
		return defaultCard;
	}
	public void setDefaultCard(boolean defaultCard) {
		this.defaultCard = defaultCard;
	}
	public CardFlipStatus getCardFlipStatus() {
		return cardFlipStatus;
	}
	public void setCardFlipStatus(CardFlipStatus cardFlipStatus) {
		this.cardFlipStatus = cardFlipStatus;
	}
	public void setMemberNumber(String memberNumber) { MemberNumber = memberNumber; }
	public void setBenefitCode(String benefitCode) { BenefitCode = benefitCode; }
	public void setBenefitName(String benefitName) { BenefitName = benefitName; }
	public void setBenefitTypeCode(String benefitTypeCode) { BenefitTypeCode = benefitTypeCode; }
	public void setBenefitSubTypeCode(String benefitSubTypeCode) { BenefitSubTypeCode = benefitSubTypeCode; }
	public void setStatus(String status) { Status = status; }
	public void setDescription(String description) { Description = description; }
	public void setLocationCode(String locationCode) { LocationCode = locationCode; }
	public void setLocationName(String locationName) { LocationName = locationName; }
	public void setAmount(float amount) { Amount = amount; }
	public void setDiscountType(String discountType) { DiscountType = discountType; }
	public void setValidFrom(String validFrom) { ValidFrom = validFrom; }
	public void setExpiryDate(String expiryDate) { ExpiryDate = expiryDate; }
	public void setBenefitType(String benefitType) { BenefitType = benefitType; }
	public void setBenefitSubType(String benefitSubType) { BenefitSubType = benefitSubType; }
	public void setIssueDate(String issueDate) { IssueDate = issueDate; }
	public void setOpenUrl(String openUrl) {
		this.openUrl = openUrl;
	}
	
}
