/*
 * Voucher record implementing VoucherInterface, with string fields for codes, names, locations,
 * text and dates, plus an int state whose named values are ALL, FAV and EXP. Both constructors set
 * state to ALL, and getType returns the constant tag 0, which sets it apart from the
 * member-product types behind the same interface. The static subtype strings give shared text to
 * compare voucherSubType against.
 */
package com.tortalin.capitastar.model;

public class Voucher implements VoucherInterface {

    /**
     * Tag 0 is used here, 1 by VoucherMemberProduct and 2 by VoucherSparkMemberProduct, so a new
     * implementation needs a number not already taken.
     */
    public static final int VOUCHER_TYPE = 0;
    private String voucherCode;
    private String voucherNumber;
    private String voucherName;
    private String issueLocationCode;
    private String voucherText;
    private String validFrom;
    private String expiryDate;
    private String status;
    private String issuedDate;
    private String shortDescription;
    private String utilizeDate;
    private String voucherType;
    private String voucherTypeCode;
    private String voucherSubType;
    private String voucherSubTypeCode;

    private String voucherDescription;
    private String memberNumber;
    private String issueLocation;

    /**
     * Not range-checked: setState stores any int, not only ALL, FAV or EXP.
     */
    private int state;
    /**
     * These have the same numbers as the constants in VoucherMemberProduct, so a state from either
     * class compares equal against either set.
     */
    public static final int ALL = 0;
    public static final int FAV = 1;
    public static final int EXP = 2;

    /**
     * These are public, static and not final, so any code can reassign one and change it for every
     * later reader.
     */
    public static String voucherSubTypeLifestyle = "LIFESTYLE";
    public static String voucherSubTypeFashion = "FASHION";
    public static String voucherSubTypeElectronics = "ELECTRONICS&IT";
    public static String voucherSubTypeLuxury = "LUXURY";
    public static String voucherSubTypeFood = "DINING";
    public static String voucherSubTypeBeauty = "BEAUTY";
    public static String voucherSubTypeDefault = "DEFAULT";
    public static String voucherSubTypeCapitastar = "CAPITASTAR";
    public static String voucherSubTypeEcat = "ECAT";

    /**
     * Only state is set; every string field stays null.
     */
    public Voucher() {
        state = ALL;
    }

    /**
     * Fills the nine core fields in parameter order. utilizeDate, the type and subtype fields,
     * description, member number, issue location and short description stay null.
     */
    public Voucher(String voucherCode, String voucherNumber, String voucherName, String issueLocationCode,
                   String voucherText, String validFrom, String expiryDate, String status, String issuedDate) {
        this.voucherCode = voucherCode;
        this.voucherNumber = voucherNumber;
        this.voucherName = voucherName;
        this.issueLocationCode = issueLocationCode;
        this.voucherText = voucherText;
        this.validFrom = validFrom;
        this.expiryDate = expiryDate;
        this.status = status;
        this.issuedDate = issuedDate;
        // Set independently of status, so a voucher built here starts as ALL whatever its status
        // string says.
        state = ALL;
    }

    /**
     * Returns the constant 0 whatever the fields hold.
     */
    public int getType() {
        return VOUCHER_TYPE;
    }

    public String getVoucherCode() {
        return voucherCode;
    }

    public void setVoucherCode(String voucherCode) {
        this.voucherCode = voucherCode;
    }

    public String getVoucherNumber() {
        return voucherNumber;
    }

    public void setVoucherNumber(String voucherNumber) {
        this.voucherNumber = voucherNumber;
    }

    public String getVoucherName() {
        return voucherName;
    }

    public void setVoucherName(String voucherName) {
        this.voucherName = voucherName;
    }

    public String getIssueLocationCode() {
        return issueLocationCode;
    }

    public void setIssueLocationCode(String issueLocationCode) {
        this.issueLocationCode = issueLocationCode;
    }

    public String getVoucherText() {
        return voucherText;
    }

    public void setVoucherText(String voucherText) {
        this.voucherText = voucherText;
    }

    public String getValidFrom() {
        return validFrom;
    }

    public void setValidFrom(String validFrom) {
        this.validFrom = validFrom;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIssuedDate() {
        return issuedDate;
    }

    public void setIssuedDate(String issuedDate) {
        this.issuedDate = issuedDate;
    }

    public int getState() {
        return state;
    }

    /**
     * Stores the value as given. Nothing links it to status or expiryDate, so moving a voucher to
     * EXP is up to the caller.
     */
    public void setState(int state) {
        this.state = state;
    }

    /**
     * Not part of VoucherInterface, so code holding only the interface cannot reach the utilize
     * date.
     */
    public void setUtilizeDate(String utilizeDate){
        this.utilizeDate = utilizeDate;
    }

    public String getUtilizeDate(){
        return utilizeDate;
    }

    public String getVoucherType() {
        return voucherType;
    }

    public void setVoucherType(String voucherType) {
        this.voucherType = voucherType;
    }

    public String getVoucherTypeCode() {
        return voucherTypeCode;
    }

    public void setVoucherTypeCode(String voucherTypeCode) {
        this.voucherTypeCode = voucherTypeCode;
    }

    /**
     * Free text; nothing here checks it against the static subtype strings above.
     */
    public String getVoucherSubType() {
        return voucherSubType;
    }

    public void setVoucherSubType(String voucherSubType) {
        this.voucherSubType = voucherSubType;
    }

    public String getVoucherSubTypeCode() {
        return voucherSubTypeCode;
    }

    public void setVoucherSubTypeCode(String voucherSubTypeCode) {
        this.voucherSubTypeCode = voucherSubTypeCode;
    }

    public String getVoucherDescription() {
        return voucherDescription;
    }

    public void setVoucherDescription(String voucherDescription) {
        this.voucherDescription = voucherDescription;
    }

    public String getMemberNumber() {
        return memberNumber;
    }

    public void setMemberNumber(String memberNumber) {
        this.memberNumber = memberNumber;
    }

    public String getIssueLocation() {
        return issueLocation;
    }

    public void setIssueLocation(String issueLocation) {
        this.issueLocation = issueLocation;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }
}
