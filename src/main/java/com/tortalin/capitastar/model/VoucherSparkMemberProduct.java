/*
 * Member product that differs from its parent only by reporting type tag 2 from getType.
 */
package com.tortalin.capitastar.model;

public class VoucherSparkMemberProduct extends VoucherMemberProduct {
    public static final int VOUCHER_SPARK_TYPE = 2;
    public int getType() {
        return VOUCHER_SPARK_TYPE;
    }
}
