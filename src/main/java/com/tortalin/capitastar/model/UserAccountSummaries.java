/*
 * Plain data holder for one points account: float ledger totals, the nearest expiry as a text date
 * with its amount, a balance, and a list of per-date expiry entries. Every getter returns the
 * field as stored and every setter overwrites it, with no validation.
 */
package com.tortalin.capitastar.model;

import java.util.ArrayList;

public class UserAccountSummaries {
    private String PointType;
    /**
     * The float totals keep only about seven significant digits. For example, 12345678.5 is stored
     * as 12345678, so keep this in mind before summing or comparing these amounts.
     */
    private float Earned;
    private float Refund;
    private float TransferIn;
    private float TransferOut;
    private float Used;
    private float Expired;
    /**
     * Held as unparsed text, so ordering or comparing dates needs parsing by the caller.
     */
    private String NearestExpiringDate;
    private float NearestExpiringAmount;
    /**
     * Stored as given. It is not computed from Earned, Refund, the transfers, Used or Expired, and
     * nothing checks that those figures add up to it.
     */
    private float Balance;

    /**
     * Starts null, not empty, until setExpirySummaries runs. The setter keeps the caller's list
     * object and the getter returns that same object, so edits through either reference change
     * this summary.
     */
    private ArrayList<UserExpirySummaries> ExpirySummaries;

    public String getPointType() {
        return PointType;
    }

    public void setPointType(String pointType) {
        PointType = pointType;
    }

    public float getEarned() {
        return Earned;
    }

    public void setEarned(float earned) {
        Earned = earned;
    }

    public float getTransferIn() {
        return TransferIn;
    }

    public void setTransferIn(float transferIn) {
        TransferIn = transferIn;
    }

    public float getTransferOut() {
        return TransferOut;
    }

    public void setTransferOut(float transferOut) {
        TransferOut = transferOut;
    }

    public float getRefund() {
        return Refund;
    }

    public void setRefund(float refund) {
        Refund = refund;
    }

    public float getUsed() {
        return Used;
    }

    public void setUsed(float used) {
        Used = used;
    }

    public float getExpired() {
        return Expired;
    }

    public void setExpired(float expired) {
        Expired = expired;
    }

    public String getNearestExpiringDate() {
        return NearestExpiringDate;
    }

    public void setNearestExpiringDate(String nearestExpiringDate) {
        NearestExpiringDate = nearestExpiringDate;
    }

    public float getNearestExpiringAmount() {
        return NearestExpiringAmount;
    }

    public void setNearestExpiringAmount(float nearestExpiringAmount) {
        NearestExpiringAmount = nearestExpiringAmount;
    }

    public float getBalance() {
        return Balance;
    }

    public void setBalance(float balance) {
        Balance = balance;
    }

    public ArrayList<UserExpirySummaries> getExpirySummaries() {
        return ExpirySummaries;
    }

    public void setExpirySummaries(ArrayList<UserExpirySummaries> expirySummaries) {
        ExpirySummaries = expirySummaries;
    }
}
