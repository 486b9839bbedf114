package com.jalreren.s40.util;

import com.jalreren.s40.resource.L10nResources;

import java.util.Calendar;
import java.util.Date;

/**
 * Helper for date related tasks.
 */
public final class DateHelper {
// ------------------------------------------------------------------------
	//
	private DateHelper(){
	}
	/**
	 * Gets string with the given date and time.<br>
	 * 
	 * @return date in format mm.dd.yyyy hh:mm:ss.ms 00:00:00.000.
	 * 
	 * 			<table border=1>
	 * 			<tr>
	 * 			<td><b>param</td><td>format</td><td>example</tr>
	 * 			<tr><td>month<td>M<td>01
	 * 			<tr><td>day<td>dd<td>01
	 * 			<tr><td>year<td>yyyy<td>2010
	 * 			<tr><td>hours<td>hh<td>HH<td>24
	 * 			<tr><td>minutes<td>mm<td>mi<td>59
	 * 			<tr><td>seconds<td>ss<td>ss<td>59
	 * 			</table>
	 */
	public static String getDateWithTime(long aTime){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(aTime));
		StringBuffer sb = new StringBuffer();
		// Date
		// month
		sb.append(String.valueOf(100 + getMonth(calendar.get(Calendar.MONTH))).substring(1));
		sb.append('.');
		// day
		sb.append(String.valueOf(100 + calendar.get(Calendar.DAY_OF_MONTH)).substring(1));
		sb.append('.');
		// year
		sb.append(String.valueOf(calendar.get(Calendar.YEAR)));
		sb.append(' ');
		// hh
		sb.append(String.valueOf( 100 + calendar.get(Calendar.HOUR_OF_DAY)).substring(1));
		sb.append(':');
		// mm
		sb.append(String.valueOf(100 + calendar.get(Calendar.MINUTE)).substring(1));
		sb.append(':');
		// ss
		sb.append(String.valueOf(100 + calendar.get(Calendar.SECOND)).substring(1));
		sb.append('.');
		// ms
		sb.append(String.valueOf(1000 + calendar.get(Calendar.MILLISECOND)).substring(1));
		return sb.toString();
	}
	/**
	 * Gets string with current date in format yyyy-mm-dd.<br>
	 * 
	 * @return date in format yyyy-mm-dd.
	 * 
	 * 			<table border=1>
	 * 			<tr>
	 * 			<td><b>params</td><td>format</td><td>example</tr>
	 * 			<tr><td>month<td>M<td>01
	 * 			<tr><td>day<td>dd<td>01
	 * 			<tr><td>year<td>yyyy<td>2010
	 * 			</table>
	 */
	public static String getCurrentDate(){
		Calendar calendar = Calendar.getInstance();
		StringBuffer sb = new StringBuffer();
		// Date
		// year
		sb.append(String.valueOf(calendar.get(Calendar.YEAR)));
		sb.append('-');
		// month
		sb.append(String.valueOf(100 + getMonth(calendar.get(Calendar.MONTH))).substring(1));
		sb.append('-');
		// day_of_month
		sb.append(String.valueOf(100 + calendar.get(Calendar.DAY_OF_MONTH)).substring(1));
		return sb.toString();
	}
	/**
	 * Gets full timestamp for the given time.<br>
	 * 
	 * @param aTime - time to format
	 * @return HH:MM if time is today
	 *         or localized "yesterday" if date is yesterday
	 *         or dd/m if time not today and same year
	 *         or dd/m/yyyy if date is not from this year
	 *         
	 */
	public static String getFullTimeStamp(long aTime){
		String stamp = "";
		long currentTime = System.currentTimeMillis();
		//today
		if(isSameDate(aTime,currentTime)){
			stamp = getTime(aTime);
		}else if(isDayYesterday(aTime,currentTime)){ //yesterday
			L10nResources rb = (ViberApplicationManager.getInstance()).getResourceBundle();
			stamp = rb.getString("YESTERDAY");
		}else if(isSameYear(aTime,currentTime)){ // this year
			StringBuffer sb = new StringBuffer();
			// Unlike getCurrentDate, the day here is zero-padded but the month is not. For
			// example, 5 March is "05/3".
			sb.append(getDay(aTime));
			sb.append('/');
			sb.append(getMonthNum(aTime));
			stamp = sb.toString();
		}else{ // another date
			StringBuffer sb = new StringBuffer();
			sb.append(getDay(aTime));
			sb.append('/');
			sb.append(getMonthNum(aTime));
			sb.append('/');
			sb.append(getYear(aTime));
			stamp = sb.toString();
		}
		return stamp;
	}
	/**
	 * Checks whether two times fall on the same date.<br>
	 * @param aTime1 - first time
	 * @param aTime2 - second time
	 * @return boolean true if both arguments represents same date
	 * 
	 */
	private static boolean isSameDate(long aTime1, long aTime2){
		boolean res = false;
		// Dates are compared through localized month names, so two months with the same translated
		// string would compare equal.
		if(getDay(aTime1).equalsIgnoreCase(getDay(aTime2)) &&
				getMonthName(aTime1).equalsIgnoreCase(getMonthName(aTime2)) &&
				getYear(aTime1).equalsIgnoreCase(getYear(aTime2))){
			res = true;
		}
		return res;
	}
	/**
	 * Checks whether two times fall in the same year.<br>
	 * 
	 * @param aTime1 - first time
	 * @param aTime2 - second time
	 * @return true if both arguments represents same year
	 * 
	 */
	private static boolean isSameYear(long aTime1, long aTime2){
		boolean res = false;
		if(getYear(aTime1).equalsIgnoreCase(getYear(aTime2))){
			res = true;
		}
		return res;
	}
	/**
	 * Checks whether the first time is on the day before the second.<br>
	 * 
	 * @param aTime1 - time to check
	 * @param aTime2 - current time
	 * @return true if date of one argument is yesterday next to second date
	 * 
	 */
	private static boolean isDayYesterday(long aTime1, long aTime2){
		boolean res = false;
		// Steps back a fixed 24 hours. On a day that is 23 or 25 hours long because of a daylight
		// saving change, this can land on the wrong calendar day.
		final long dayMillis = 24*60*60*1000;
		long yesterday = aTime2 - dayMillis; 
		if(isSameDate(aTime1,yesterday)){
			res = true;
		}
		return res;
	}

	/**
	 * Gets human readable timestamp in format HH:MM.<br>
	 * @param aTime - current time
	 * @return long timestamp in format HH:MM
	 * 
	 */
	public static String getShortTimeStamp(long aTime){
		return	getTime(aTime);	
	}
	private static String getTime(long aTime){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(aTime));
		StringBuffer sb = new StringBuffer();
		// Hour
		sb.append(String.valueOf(100 + (calendar.get(Calendar.HOUR_OF_DAY))).substring(1));
		sb.append(':');
		// Minute
		sb.append(String.valueOf(100 + (calendar.get(Calendar.MINUTE))).substring(1));
		return sb.toString();
	}
	private static int getMonth(int aId){
		// An unknown month id falls back to 1.
		int month = 1;
		switch(aId){
			case Calendar.JANUARY:
				month = 1;
				break;
			case Calendar.FEBRUARY:
				month = 2;
				break;
			case Calendar.MARCH:
				month = 3;
				break;
			case Calendar.APRIL:
				month = 4;
				break;
			case Calendar.MAY:
				month = 5;
				break;
			case Calendar.JUNE:
				month = 6;
				break;
			case Calendar.JULY:
				month = 7;
				break;
			case Calendar.AUGUST:
				month = 8;
				break;
			case Calendar.SEPTEMBER:
				month = 9;
				break;
			case Calendar.OCTOBER:
				month = 10;
				break;
			case Calendar.NOVEMBER:
				month = 11;
				break;
			case Calendar.DECEMBER:
				month = 12;
				break;
		}
		return month;
	}
	private static int getMonthNum(long aTime){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(aTime));
		return calendar.get(Calendar.MONTH)+1;
	}
	private static String getMonthName(long aTime){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(aTime));
		String monthName =getMonthName(calendar.get(Calendar.MONTH));
		return monthName;
	}
	private static String getMonthName(int monthId){
		// An unknown month id gives an empty string.
		String month = "";
		L10nResources rb = (ViberApplicationManager.getInstance()).getResourceBundle();
		switch(monthId){
			case Calendar.JANUARY:
				month = rb.getString("JANUARY");
				break;
			case Calendar.FEBRUARY:
				month = rb.getString("FEBRUARY");
				break;
			case Calendar.MARCH:
				month = rb.getString("MARCH");
				break;
			case Calendar.APRIL:
				month = rb.getString("APRIL");
				break;
			case Calendar.MAY:
				month = rb.getString("MAY");
				break;
			case Calendar.JUNE:
				month = rb.getString("JUNE");
				break;
			case Calendar.JULY:
				month = rb.getString("JULY");
				break;
			case Calendar.AUGUST:
				month = rb.getString("AUGUST");
				break;
			case Calendar.SEPTEMBER:
				month = rb.getString("SEPTEMBER");
				break;
			case Calendar.OCTOBER:
				month = rb.getString("OCTOBER");
				break;
			case Calendar.NOVEMBER:
				month = rb.getString("NOVEMBER");
				break;
			case Calendar.DECEMBER:
				month = rb.getString("DECEMBER");
				break;
		}
		return month;
	}
	private static String getDay(long aTime){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(aTime));
		return String.valueOf(100 + calendar.get(Calendar.DAY_OF_MONTH)).substring(1);
	}
	private static String getYear(long aTime){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(aTime));
		return String.valueOf(calendar.get(Calendar.YEAR));
	}
	// ------------------------------------------------------------------------
	private static final long MILLIS_IN_A_DAY = 24*60*60*1000;
	private static final char DASH = '-';
	private static final char COLON = ':';
	private static final char SPACE = ' ';
	private static final char SLASH = '/';
	
	private static final char COMMA = ',';
	private static final char AT = '@';
	private static final char DOT = '.';
}
