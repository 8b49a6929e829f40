/*
 * Converts date strings between a zone-less ISO-like pattern, dd/MM/yyyy, day-and-month-name and
 * Japanese layouts, converts Unix seconds, and compares or subtracts dates. All methods share
 * static SimpleDateFormat instances built with the default locale and time zone, so output follows
 * device settings. Many parse failures are printed and turned into "", null, false or the current
 * date, depending on the method.
 */
package com.tortalin.android.util;

import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtil {

	
	/**
	 * Despite the UTC name, the pattern has no zone field, and the formatter reads and writes in
	 * the device's default time zone.
	 */
	public static String UTC_string = "yyyy-MM-dd'T'HH:mm:ss";
	private static SimpleDateFormat UTC = new SimpleDateFormat(UTC_string);
	private static SimpleDateFormat dd_MM_yyyy = new SimpleDateFormat("dd/MM/yyyy");
	private static SimpleDateFormat yyyy_MM_dd_ja = new SimpleDateFormat(
			"yyyy年MM月dd日");
	/**
	 * Same "dd MMM yyyy" pattern as ddMMMyyyy; month names come from the default locale.
	 */
	private static SimpleDateFormat yyyy_MM_dd_en = new SimpleDateFormat(
			"dd MMM yyyy");
	private static SimpleDateFormat ddMMMyyyy = new SimpleDateFormat(
			"dd MMM yyyy");
	private static SimpleDateFormat hh_mm = new SimpleDateFormat("HH:mm");
	/**
	 * Same as UTC but with no dashes between year, month and day.
	 */
	private static SimpleDateFormat UTC2 = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss");
	
	
	/**
	 * getNow
	 * @return UTC string for now in String
	 */
	public static String getNow(){
		Date now = new Date();
		String currentDateTime = UTC.format(now);
		return currentDateTime;
	}
	
	
	/**
	 * addMilliseconds
	 * @param milli
	 * @return current time in UTC String with <milli> milliseconds
	 */
	public static String addMilliseconds(long milli){
		Date now = new Date();
		// milli may be negative to move back in time; 60000 gives one minute after now.
		Date late = new Date(now.getTime()+milli);
		String currentDateTime = UTC.format(late);
		return currentDateTime;
	}
	
	
	public static String addMillisecondsToDateString(String dateTime, long milli){
		// dateTime must match the UTC pattern; otherwise now is null and getTime throws
		// NullPointerException.
		Date now = dateStringtoDateUTC(dateTime);
		Date late = new Date(now.getTime()+milli);
		String currentDateTime = UTC.format(late);
		return currentDateTime;
	}
	
	
	/**
	 * parse date
	 */
	public static String parse_date(String date) {
		try {
			// Reformats the UTC pattern to dd/MM/yyyy, dropping the time; a null date raises
			// NullPointerException, which is caught like a parse error so "" is returned.
			return dd_MM_yyyy.format(UTC.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * parse date (Japanese format)
	 */
	public static String parse_date_jap(String date) {
		Date d;
		try {
			d = UTC.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			// An unparsable string falls back to today's date rather than failing.
			d = new Date();
		}
		// Only a Japanese default language gets the 年月日 layout; every other language gets day,
		// short month name and year.
		if (Locale.getDefault().getLanguage().equals("ja"))
			return yyyy_MM_dd_ja.format(d);
		else
			return yyyy_MM_dd_en.format(d);
	}
	
	
	/**
	 * parse date (Japanese format)
	 */
	public static String parse_date_jap_highlight(String date) {
		Date d;
		try {
			// Same output as parse_date_jap, but the input is dd/MM/yyyy instead of the UTC
			// pattern.
			d = dd_MM_yyyy.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			d = new Date();
		}
		if (Locale.getDefault().getLanguage().equals("ja"))
			return yyyy_MM_dd_ja.format(d);
		else
			return yyyy_MM_dd_en.format(d);
	}

	

	public static String parse_dateMMM(String date) {

		Date d = null;
		try {
			d = UTC.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// If parsing failed, d is still null and "" is returned.
		if (d == null)
			return "";
		return ddMMMyyyy.format(d);
	}
	public static String parse_dateMMM_utc2(String date) {

		Date d = null;
		try {
			// Input must be eight date digits, a T and HH:mm:ss.
			d = UTC2.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		if (d == null)
			return "";
		return ddMMMyyyy.format(d);
	}
	/**
	 * back parse date
	 */
	public static String backparse_date(String date) {
		try {
			// The result always has time 00:00:00, since dd/MM/yyyy carries no time; null is
			// returned if parsing fails.
			return UTC.format(dd_MM_yyyy.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * back parse date (Japanese Format)
	 */
	public static String backparse_date_jap(String date) {
		Date d;
		try {
			// The input must use the same locale-chosen layout that parse_date_jap produces, or
			// null is returned.
			if (Locale.getDefault().getLanguage().equals("ja"))
				d = yyyy_MM_dd_ja.parse(date);
			else
				d = yyyy_MM_dd_en.parse(date);
			return UTC.format(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static Date backparse_date_jap_to_date(String date) {
		try {
			Date d;
			if (Locale.getDefault().getLanguage().equals("ja"))
				d = yyyy_MM_dd_ja.parse(date);
			else
				d = yyyy_MM_dd_en.parse(date);
			return d;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * unix to android java
	 */
	public static String unixToAndroid(String date) {
		// Input is Unix seconds, multiplied by 1000 for milliseconds; non-numeric text throws
		// NumberFormatException.
		String parsedate = (String) DateFormat.format("dd/MM/yyyy",
				Long.parseLong(date) * 1000);
		return parsedate;
	}

	public static String unixToAndroidTime(String date) {
		long date_long = Long.valueOf(date) * 1000;
		java.util.Date d = new java.util.Date(date_long);
		// Output uses the UTC pattern in the default time zone.
		return UTC.format(d);
	}

	public static String unixToAndroidDateTime(String date) {
		long date_long = Long.valueOf(date) * 1000;
		java.util.Date d = new java.util.Date(date_long);
		// Only the hour and minute are formatted, in 24-hour form.
		return hh_mm.format(d);
	}

	public static String dateFormat_mmtoMMM(String date) {

		Date d = null;
		try {
			// Turns dd/MM/yyyy into day, short month name and year, or "" when parsing fails.
			d = dd_MM_yyyy.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		if (d == null)
			return "";
		return ddMMMyyyy.format(d);
	}

	
	public static Date dateStringtoDate(String date){
		Date d = null;
		try {
			d = dd_MM_yyyy.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Null when the string is not dd/MM/yyyy; the getters below pass it to Calendar.setTime,
		// which needs a non-null Date.
		return d;
	}
	
	
	public static Date dateStringtoDateUTC(String date) {
		Date d = null;
		try {
			d = UTC.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return d;
	}
	
	
	public static int getYearFromDate(String date){
		Date d = dateStringtoDate(date);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(d);
		return calendar.get(Calendar.YEAR);
	}
	
	
	/**
	 * getMonthFromDate (Calendar.MonthXXXX)
	 */
	public static int getMonthFromDate(String date){
		Date d = dateStringtoDate(date);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(d);
		// Calendar months are zero-based, so a March date returns 2.
		return calendar.get(Calendar.MONTH);
	}
	
	
	/**
	 * getDayOfMonthFromDate ( day of month )
	 */
	public static int getDayOfMonthFromDate(String date){
		Date d = dateStringtoDate(date);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(d);
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	
	public static int ageCheck(String date) {
		Calendar cal_now = Calendar.getInstance();
		int year = cal_now.get(Calendar.YEAR);
		int month = cal_now.get(Calendar.MONTH);
		int day = cal_now.get(Calendar.DAY_OF_MONTH);

		Date d = dateStringtoDate(date);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(d);
		
		// Age is the year difference, reduced by one when this year's birthday has not come yet:
		// today on the 10th of June with a birthday on the 15th of June twenty-four years earlier
		// gives 24, then 23.
		int age = year - calendar.get(Calendar.YEAR);
		if (month < calendar.get(Calendar.MONTH) ||
				  (month == calendar.get(Calendar.MONTH) && day < calendar.get(Calendar.DAY_OF_MONTH))) {
				  age--;
				}

				if(age < 0) {
				  // A birth date in the future gives a negative age and is rejected.
				  throw new IllegalArgumentException("Age cannot be negative");
				}

		return age;
	}

	
	public static boolean checkDateInRange(String current, String from_range,
			String to_range) {
		Date currentDate = dateStringtoDateUTC(current);
		Date fromDate = dateStringtoDateUTC(from_range);
		Date toDate = dateStringtoDateUTC(to_range);
		boolean flag;
		if (currentDate != null && fromDate != null && toDate != null) {
			LogUtil.L(String.format("current:%s    from:%s    to:%s", currentDate.toGMTString(), fromDate.toGMTString(), toDate.toGMTString()));
			// Both ends are exclusive: a current date equal to from or to returns false, as does
			// any string that fails to parse.
			flag = currentDate.before(toDate) && currentDate.after(fromDate);
		} else {
			flag = false;
		}
		return flag;
	}

	
	/**
	 * checkDateBefore(aaa) aaa < bbb return true
	 */
	public static boolean checkDateBefore( String dateToCheck, String dateRange){
		boolean ret = false;
		if(dateToCheck != null && dateRange != null){
			Date currentDate = dateStringtoDateUTC(dateToCheck);
			Date checkDate = dateStringtoDateUTC(dateRange);
			if(currentDate != null && checkDate != null){
				// Equal dates return false; null or unparsable strings also give false.
				ret = currentDate.before(checkDate);
			}
		}
		return ret;
	}
	
	
	/**
	 * getDateDiffInString
	 * 
	 * @return Diff in String (format mm:ss)
	 */
	public static String getDateDiffInString(String toDateStr, String fromDateStr){
		int[] time = getDateDiffInArray(toDateStr, fromDateStr);
		// Hours are dropped: a difference of 1 h 5 min 30 s prints "05:30".
		return String.format("%02d:%02d", time[1], time[2]);
	}
	  
	  
	public static long getDateDiffInMilliseconds(String toDateStr, String fromDateStr){
		Date fromDate = dateStringtoDateUTC(fromDateStr);
    	Date toDate = dateStringtoDateUTC(toDateStr);
    	// Positive when toDateStr is later than fromDateStr; both must parse or getTime throws
    	// NullPointerException.
    	long diff = toDate.getTime() - fromDate.getTime();
    	return diff;
	}
	
	/**
	 * getDateDiffInArray
	 * 
	 * @return Diff in Int Array ( result[0] - hr, result[1] - minute, result[2] - second )
	 */
	public static int[] getDateDiffInArray(String toDateStr, String fromDateStr) {

		Date fromDate = dateStringtoDateUTC(fromDateStr);
		Date toDate = dateStringtoDateUTC(toDateStr);

		long diff = toDate.getTime() - fromDate.getTime();

		// Integer division splits the seconds: 3,725,000 ms is 3725 s, giving 1 hour, 125 s left,
		// 2 minutes, and 5 seconds, so {1, 2, 5}. A negative difference gives negative parts.
		int int_diff = (int) (diff / 1000L);

		int hours = int_diff / (60 * 60);
		int_diff = int_diff - (hours * 60 * 60);
		int minutes = int_diff / 60;
		int_diff = int_diff - (minutes * 60);
		int seconds = int_diff;

		int[] returned = { hours, minutes, seconds };
		return returned;
	}

	
	public static String nowToUnixTimestamp() {
		Date date = new Date();
		// Dividing by 1000 truncates the milliseconds to whole Unix seconds.
		long unix = date.getTime() / 1000L;
		return String.valueOf(unix);
	}

	
	public static long dateToUnixTimestamp(String date_str) {
		Date date = dateStringtoDateUTC(date_str);
		// date_str must match the UTC pattern; the result is whole seconds since the epoch.
		long date_long = date.getTime() / 1000L;
		return date_long;
	}
}
