/*
 * Public-field result pairing an error code and message with a Voucher. Nothing in the class
 * checks or links the three values.
 */
package com.tortalin.capitastar.model;

public class UtilizedVoucher {
    public String errorCode;
    public String errorMessage;
    public Voucher voucher;
}
