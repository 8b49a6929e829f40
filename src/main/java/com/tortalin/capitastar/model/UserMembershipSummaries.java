/*
 * Data holder for one membership: type, tier, member number, validity dates and status as strings,
 * plus three lists nesting account, chance and member-product summaries beneath it. Setters keep
 * the list references they receive and getters return them, so editing a returned list edits this
 * object's contents.
 */
package com.tortalin.capitastar.model;

import java.util.ArrayList;

public class UserMembershipSummaries {

    private String Type;
    private String Tier;
    private String MemberNo;
    /**
     * Both dates are plain strings with no parsing or ordering check, so a ValidFrom later than
     * ExpiryDate is not rejected.
     */
    private String ValidFrom;
    private String ExpiryDate;
    private String Status;

    /**
     * All three lists stay null until their setters run, so callers must check for null before
     * iterating.
     */
    private ArrayList<UserAccountSummaries> AccountSummaries;
    private ArrayList<UserChanceSummaries> ChanceSummaries;
    /**
     * Elements are typed as VoucherSparkMemberProduct, so getType on each returns 2 rather than
     * the member-product value 1.
     */
    private ArrayList<VoucherSparkMemberProduct> MemberProducts;

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getTier() {
        return Tier;
    }

    public void setTier(String tier) {
        Tier = tier;
    }

    public String getMemberNo() {
        return MemberNo;
    }

    public void setMemberNo(String memberNo) {
        MemberNo = memberNo;
    }

    public String getValidFrom() {
        return ValidFrom;
    }

    public void setValidFrom(String validFrom) {
        ValidFrom = validFrom;
    }

    public String getExpiryDate() {
        return ExpiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        ExpiryDate = expiryDate;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public ArrayList<UserAccountSummaries> getAccountSummaries() {
        return AccountSummaries;
    }

    public void setAccountSummaries(ArrayList<UserAccountSummaries> accountSummaries) {
        AccountSummaries = accountSummaries;
    }

    public ArrayList<UserChanceSummaries> getChanceSummaries() {
        return ChanceSummaries;
    }

    public void setChanceSummaries(ArrayList<UserChanceSummaries> chanceSummaries) {
        ChanceSummaries = chanceSummaries;
    }

    public ArrayList<VoucherSparkMemberProduct> getMemberProducts() {
        return MemberProducts;
    }

    public void setMemberProducts(ArrayList<VoucherSparkMemberProduct> memberProducts) {
        MemberProducts = memberProducts;
    }
}
