/*
 * Common accessor contract that lets one collection hold both vouchers and member products.
 * getType returns the tag that identifies the concrete class: Voucher returns 0,
 * VoucherMemberProduct 1 and VoucherSparkMemberProduct 2.
 */
package com.tortalin.capitastar.model;

public interface VoucherInterface {
    int getType();
    String getVoucherCode();
    void setVoucherCode(String voucherCode);
    String getVoucherNumber();
    void setVoucherNumber(String voucherNumber);
    String getVoucherName();
    void setVoucherName(String voucherName);
    String getIssueLocationCode();
    void setIssueLocationCode(String issueLocationCode);
    String getValidFrom();
    void setValidFrom(String validFrom);
    String getExpiryDate();
    void setExpiryDate(String expiryDate);
    String getStatus();
    void setStatus(String status);
    String getIssuedDate();
    void setIssuedDate(String issuedDate);
    /**
     * Neither implementation checks the int passed to setState against ALL, FAV or EXP.
     */
    int getState();
    void setState(int state);
    String getShortDescription();
    void setShortDescription(String shortDescription);
}
