/*
 * One entry in an account's expiry list, holding a float amount and its expiry date as unparsed
 * text.
 */
package com.tortalin.capitastar.model;

public class UserExpirySummaries {
    private float Amount;
    private String ExpiryDate;

    public float getAmount() {
        return Amount;
    }

    public void setAmount(float amount) {
        Amount = amount;
    }

    public String getExpiryDate() {
        return ExpiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        ExpiryDate = expiryDate;
    }
}
