/*
 * Member-product record that implements VoucherInterface by mapping the voucher-named accessors
 * onto its own product fields, so interface code reads a product as if it were a voucher.
 * getVoucherCode, getVoucherNumber and getVoucherName read ProductCode, ProductNumber and
 * ProductName, and getIssuedDate reads IssueDate. Beyond the interface it carries collection
 * details, receipt, serial number, descriptions, product type and category, and an Android Bitmap
 * for a QR image, all reachable only through this class's own methods. The sole constructor sets
 * state to ALL and leaves every other field null.
 */
package com.tortalin.capitastar.model;

import android.graphics.Bitmap;

public class VoucherMemberProduct implements VoucherInterface {

    /**
     * Tag 1. VoucherSparkMemberProduct overrides getType to return 2, so a test for 1 does not
     * match spark products even though they inherit every field here.
     */
    public static final int VOUCHER_MEMBERPRODUCT_TYPE = 1;
    private String ProductCode;
    private String ProductNumber;
    private String ProductName;
    private String IssueLocationCode;
    private String ValidFrom;
    private String ExpiryDate;
    private String Status;
    private String IssueDate;
    private String ProductType;
    private String ProductCategory;
    private String ShortDescription;

    private String MemberNumber;
    private String IssueReceipt;
    private String IssueLocation;
    private String SerialNo;
    private String Description;
    private String LongDescription;
    private String CollectDate;
    private String CollectLocation;
    private String CollectLocationCode;
    private String IntendedCollectLocation;
    private String IntendedCollectLocationCode;

    /**
     * Holds the reference passed to setQRBitmap; this class does not create or copy the image.
     */
    private Bitmap QRBitmap;

    private int state;
    /**
     * These have the same numbers as Voucher's ALL, FAV and EXP, so the two sets are
     * interchangeable; changing one set without the other would make them disagree.
     */
    public static final int ALL = 0;
    public static final int FAV = 1;
    public static final int EXP = 2;

    /**
     * VoucherSparkMemberProduct declares no constructor, so its implicit one calls this and spark
     * products also start as ALL.
     */
    public VoucherMemberProduct(){
        state = ALL;
    }

    public int getType() {
        return VOUCHER_MEMBERPRODUCT_TYPE;
    }
    /**
     * The interface's voucher code maps to ProductCode, and the setter below writes the same
     * field, so there is no separate voucher code to keep in step.
     */
    public String getVoucherCode() {
        return ProductCode;
    }

    public void setVoucherCode(String voucherCode) {
        this.ProductCode = voucherCode;
    }

    public String getVoucherNumber() {
        return ProductNumber;
    }

    public void setVoucherNumber(String voucherNumber) {
        this.ProductNumber = voucherNumber;
    }

    public String getVoucherName() {
        return ProductName;
    }

    public void setVoucherName(String voucherName) {
        this.ProductName = voucherName;
    }

    /**
     * The interface's issued date is this class's IssueDate field.
     */
    public String getIssuedDate() {
        return IssueDate;
    }

    public void setIssuedDate(String issuedDate) {
        this.IssueDate = issuedDate;
    }

    /**
     * Not in VoucherInterface, though Voucher has a method of the same name, so code holding only
     * the interface cannot call it.
     */
    public String getMemberNumber() {
        return MemberNumber;
    }

    public void setMemberNumber(String memberNumber) {
        this.MemberNumber = memberNumber;
    }

    public String getIssueReceipt() {
        return IssueReceipt;
    }

    public void setIssueReceipt(String issueReceipt) {
        this.IssueReceipt = issueReceipt;
    }

    public String getIssueLocationCode() {
        return IssueLocationCode;
    }

    public void setIssueLocationCode(String issueLocationCode) {
        this.IssueLocationCode = issueLocationCode;
    }

    public String getIssueLocation() {
        return IssueLocation;
    }

    public void setIssueLocation(String issueLocation) {
        this.IssueLocation = issueLocation;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        this.Status = status;
    }

    public String getValidFrom() {
        return ValidFrom;
    }

    public void setValidFrom(String validFrom) {
        this.ValidFrom = validFrom;
    }

    public String getExpiryDate() {
        return ExpiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.ExpiryDate = expiryDate;
    }

    public String getSerialNo() {
        return SerialNo;
    }

    public void setSerialNo(String serialNo) {
        SerialNo = serialNo;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getLongDescription() {
        return LongDescription;
    }

    public void setLongDescription(String longDescription) {
        LongDescription = longDescription;
    }

    /**
     * ShortDescription is the only one of the three description fields the interface exposes.
     * Description and LongDescription are reachable only through this class.
     */
    public String getShortDescription() {
        return ShortDescription;
    }

    public void setShortDescription(String shortDescription) {
        ShortDescription = shortDescription;
    }

    /**
     * The collection date and both location name/code pairs are plain text, and nothing relates
     * the actual collect location to the intended one.
     */
    public String getCollectDate() {
        return CollectDate;
    }

    public void setCollectDate(String collectDate) {
        CollectDate = collectDate;
    }

    public String getCollectLocation() {
        return CollectLocation;
    }

    public void setCollectLocation(String collectLocation) {
        CollectLocation = collectLocation;
    }

    public String getCollectLocationCode() {
        return CollectLocationCode;
    }

    public void setCollectLocationCode(String collectLocationCode) {
        CollectLocationCode = collectLocationCode;
    }

    public String getIntendedCollectLocation() {
        return IntendedCollectLocation;
    }

    public void setIntendedCollectLocation(String intendedCollectLocation) {
        IntendedCollectLocation = intendedCollectLocation;
    }

    public String getIntendedCollectLocationCode() {
        return IntendedCollectLocationCode;
    }

    public void setIntendedCollectLocationCode(String intendedCollectLocationCode) {
        IntendedCollectLocationCode = intendedCollectLocationCode;
    }

    public Bitmap getQRBitmap() {
        return QRBitmap;
    }

    public void setQRBitmap(Bitmap qr_Bitmap) {
        this.QRBitmap = qr_Bitmap;
    }

    public int getState() {
        return state;
    }

    /**
     * Any int is accepted, not only ALL, FAV or EXP.
     */
    public void setState(int state) {
        this.state = state;
    }

    /**
     * ProductType and ProductCategory are independent of getType, which returns the fixed tag and
     * ignores these strings.
     */
    public String getProductType() {
        return ProductType;
    }

    public void setProductType(String productType) {
        ProductType = productType;
    }

    public String getProductCategory() {
        return ProductCategory;
    }

    public void setProductCategory(String productCategory) {
        ProductCategory = productCategory;
    }
}
