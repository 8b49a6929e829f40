/*
 * Formats numbers and strings for display: grouped currency and integers, four-digit zero padding,
 * and dash-separated voucher codes.
 */
package com.tortalin.android.util;

import java.text.DecimalFormat;

public class NumbersUtil {
	
	public static int voucherDashLength = 4;
	
	public static String toCurrency(double value) {
		// Zero returns "0" rather than "0.00". For example, 1234.5 gives
		// "1,234.50".
		if (value != 0) {
			DecimalFormat formatter = new DecimalFormat("###,##0.00");
			return formatter.format(value);
		} else {
			return "0";
		}
	}

	public static String floatToInt(double value) {
		// No decimals are kept, and DecimalFormat rounds half-even by default, so 2.5 gives "2"
		// and 1234567.6 gives "1,234,568".
		DecimalFormat formatter = new DecimalFormat("###,###,###");
		return (formatter.format(value));
	}
	
	public static String addLeadingZeros(String otp){
		if(otp.length() < 4){
			if(otp.length() == 1){
				otp = "000" + otp;
			}else if(otp.length() == 2){
				otp = "00" + otp;
			}else if(otp.length() == 3){
				otp = "0" + otp;
			}
		}
		
		return otp;
	}
	
	public static String voucherFormat(String x, int div) {		
		if (StringUtil.checkStringForNullEmpty(x) && x.length()>0 ){		
			StringBuilder sb = new StringBuilder(x);
			// Dashes go in every div characters counted from the right: "123456789" with div 4
			// becomes "1-2345-6789".
			int i = sb.length() - div;
			while (i > 0) {
				sb.insert(i, "-");
				i -= div;
			}
			x = sb.toString();
		}
		return x;
	}
}
