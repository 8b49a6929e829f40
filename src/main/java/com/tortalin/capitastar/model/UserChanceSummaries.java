/*
 * Data holder for one named chance counter with earned, balance, used, transfer and expired
 * amounts as doubles. The getters and setters only read and overwrite fields, with no checks or
 * derived values.
 */
package com.tortalin.capitastar.model;

public class UserChanceSummaries {
    private String Name;
    /**
     * These are double, unlike the float totals in UserAccountSummaries, so moving values between
     * the two types narrows them.
     */
    private double Earned;
    /**
     * The explicit zero matches the default every double field gets, so the other totals also
     * start at 0.0.
     */
    private double Balance = 0;
    private double Used;
    private double Transfer;
    private double Expired;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public double getEarned() {
        return Earned;
    }

    public void setEarned(double earned) {
        Earned = earned;
    }

    public double getBalance() {
        return Balance;
    }

    public void setBalance(double balance) {
        Balance = balance;
    }

    public double getUsed() {
        return Used;
    }

    public void setUsed(double used) {
        Used = used;
    }

    public double getTransfer() {
        return Transfer;
    }

    public void setTransfer(double transfer) {
        Transfer = transfer;
    }

    public double getExpired() {
        return Expired;
    }

    public void setExpired(double expired) {
        Expired = expired;
    }
}
