package com.ibm.damia.runtime.datamodel;

import com.ibm.damia.DamiaException;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A date/time stored as a Calendar. Strings are tried as ISO 8601, then RFC 2822/822, then slash
 * dates. Output is always ISO 8601 with a colon in the offset.
 */
public class DamiaDateTime extends DamiaAtomic { 

	static String copyright() { 
		return "\n\nLicensed Materials - Property of Example Corp\nPackage: com.ibm.damia\n(C) Copyright Example Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
	}
	
	private static final long serialVersionUID = 3525084398694515589L;
	private final static Log log =  LogFactory.getLog(DamiaDateTime.class);
	private Calendar val = null;
	private String original = null;

	private static HashMap<Integer, String> ISO8601Patterns;
	private static HashMap<Integer, String> RFC2822Patterns;
	private static HashMap<Integer, String> RFC822Patterns;
	private static HashMap<Integer, String> RFC822bPatterns;
	private static HashMap<Integer, String> RFC822cPatterns;
	private static HashMap<Integer, String> POIPatterns;
	private static HashMap<Integer, String>[] RFC2822Options;
	private static String ISO8601Default;
	
	static {
		//	Patterns are keyed by the length of the string they parse.
		ISO8601Patterns = new HashMap<Integer, String>();
		
		// Example: "2008-05-01T10:20:30.123+0000" has 28 characters. Because lengths are the keys,
		// input must be normalized before lookup.
		ISO8601Patterns.put(28, "yyyy-MM-dd'T'HH:mm:ss.SSSZ");		
		ISO8601Patterns.put(23, "yyyy-MM-dd'T'HH:mm:ss.SSS");
		ISO8601Patterns.put(24, "yyyy-MM-dd'T'HH:mm:ssZ");
		ISO8601Patterns.put(19, "yyyy-MM-dd'T'HH:mm:ss");
		ISO8601Patterns.put(21, "yyyy-MM-dd'T'HH:mmZ");
		ISO8601Patterns.put(16, "yyyy-MM-dd'T'HH:mm");
		ISO8601Patterns.put(10, "yyyy-MM-dd");
		// Fields left out take defaults: "2008-05" parses as the first of May at midnight.
		ISO8601Patterns.put(7, "yyyy-MM");
		ISO8601Patterns.put(4, "yyyy");
		
		RFC2822Patterns = new HashMap<Integer, String>();
		
		//	Full 4-digit year
		RFC2822Patterns.put(26,"EEE,ddMMMyyyyHH:mm:ssZ");
		RFC2822Patterns.put(23,"EEE,ddMMMyyyyHH:mmZ");
		RFC2822Patterns.put(22,"ddMMMyyyyHH:mm:ssZ");
		RFC2822Patterns.put(19,"ddMMMyyyyHH:mmZ");
		
		
		RFC822Patterns = new HashMap<Integer, String>();
		
		//	Full 4-digit year
		//	2-digit year
		RFC822Patterns.put(24,"EEE,ddMMMyyyyHH:mm:sszzz");
		RFC822Patterns.put(22,"EEE,ddMMMyyHH:mm:sszzz");
		RFC822Patterns.put(21,"EEE,ddMMMyyyyHH:mmzzz");
		RFC822Patterns.put(20,"ddMMMyyyyHH:mm:sszzz");
		RFC822Patterns.put(19,"EEE,ddMMMyyHH:mmzzz");
		RFC822Patterns.put(18,"ddMMMyyHH:mm:sszzz");
		RFC822Patterns.put(17,"ddMMMyyyyHH:mmzzz");
		RFC822Patterns.put(15,"ddMMMyyHH:mmzzz");
		
		RFC822bPatterns = new HashMap<Integer, String>();
		
		//	2-digit year with numeric timezone offset
		
		RFC822bPatterns.put(24,"EEE,ddMMMyyHH:mm:ssZ");
		RFC822bPatterns.put(21,"EEE,ddMMMyyHH:mmZ");
		RFC822bPatterns.put(20,"ddMMMyyHH:mm:ssZ");
		RFC822bPatterns.put(17,"ddMMMyyHH:mmZ");
		
		RFC822cPatterns = new HashMap<Integer, String>();
	
		RFC822cPatterns.put(22,"EEE,ddMMMyyyyHH:mm:ssz");
		RFC822cPatterns.put(20,"EEE,ddMMMyyHH:mm:ssz");
		RFC822cPatterns.put(19,"EEE,ddMMMyyyyHH:mmz");
		RFC822cPatterns.put(18,"ddMMMyyyyHH:mm:ssz");
		RFC822cPatterns.put(17,"EEE,ddMMMyyHH:mmz");
		RFC822cPatterns.put(16,"ddMMMyyHH:mm:ssz");
		RFC822cPatterns.put(15,"ddMMMyyyyHH:mmz");
		RFC822cPatterns.put(13,"ddMMMyyHH:mmz");
		
		//	RFC2822 strategy patterns, tried in order
		RFC2822Options = new HashMap[3];
		RFC2822Options[0] = RFC2822Patterns;
		RFC2822Options[1] = RFC822Patterns;
		RFC2822Options[2] = RFC822bPatterns;
		
		
		
		
		POIPatterns = new HashMap<Integer, String>();
		POIPatterns.put(10,"MM/dd/yyyy");
		POIPatterns.put(9,"M/dd/yyyy");
		POIPatterns.put(9,"MM/d/yyyy");
		POIPatterns.put(8,"M/d/yyyy");
		POIPatterns.put(8,"MM/dd/yy");
		POIPatterns.put(7,"M/dd/yy");
		POIPatterns.put(7,"MM/d/yy");
		POIPatterns.put(6,"M/d/yy");
		
		ISO8601Default = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
	}
	
	private  String dateType = null;
	private Locale locale = Locale.ENGLISH;
	
	public DamiaDateTime(String val) throws DamiaException { 
		if (log.isDebugEnabled()) log.debug("Date val = " + val);
		
		
		// Order matters because formats share lengths. "05/01/2008" has 10 characters like
		// yyyy-MM-dd, fails the strict ISO parse, and is then read as month/day/year. A failed
		// attempt is logged even when a later one succeeds.
		if (!parseISO8601(val) && !parseRFC2822(val) && !parsePOI(val)) {
			
			
			throw new DamiaException("CDHEN3075E.datetime.bad_string_format", new String [] {val});
		}
	}
	
	
	private boolean parseISO8601(String val) throws DamiaException{
		int valLen = val.length();
		String newVal = val;
		String nextPattern = null;
		int newValLen = -1;
		original = val;
		
		SimpleDateFormat sf = null;
		Date d = null;
		boolean result = false;
		
		
		

			
		//	We might have to fix the string a bit here (prior to determining the pattern)
		//	We might have a Z at the end instead of an offset, when we have a T delimiter.  Need to convert this.
		//	We might also have an offset that's not in the format SimpleDateFormat expects (e.g., -01:00 instead of -0100).
	
		
		sf = new SimpleDateFormat(); 
		sf.setLenient(false);					//	Strict parsing
	
		//	It's possible we have the "Z" representation of GMT/UTC (i.e., 0000).
		if (val.endsWith("Z")) {
			//	Replace Z with +0000.
			newVal = val.substring(0,valLen-1).concat("+0000");
		}
		else {
			//	We might have the -06:00 format, which needs to be converted
			if ((valLen > 10) && 
		         val.substring(10,11).equals("T") &&
		         val.substring(valLen-3).startsWith(":") &&
		         val.substring(valLen-6,valLen-5).matches("[+-]") &&
		         !val.substring(valLen-9).startsWith("GMT")) {
			//	Then we have a timezone offset AND a time, so do the adjustment.
			//	Remove the colon from the input date string
				newVal = val.substring(0, valLen - 3) + val.substring(valLen - 2, valLen);
			//	No need to do this conversion unless we have a timezone offset AND a time.
		}
			else newVal = val;	
		}
		
		// Example: "2008-05-01T10:20:30Z" becomes "...+0000" (24 characters), and
		// "2008-05-01T10:20:30-06:00" loses its colon (25 to 24). Both then use
		// yyyy-MM-dd'T'HH:mm:ssZ. A GMT suffix is left unchanged.
		newValLen = newVal.length();
				
		//	Determine the needed pattern to handle this
		nextPattern = ISO8601Patterns.get(newValLen);
		if (nextPattern != null) {
			if (log.isDebugEnabled()) log.debug("newVal = '" + newVal + "', pattern ='" + nextPattern + "'");
	
			sf.applyPattern(nextPattern);
			try {
				d = sf.parse(newVal);	//	NOTE:  Date gets converted to current timezone of execution as it parses
				this.val = Calendar.getInstance();
				this.val.setTime(d);
				dateType = "IS08601";
				result = true;
			}
			catch (ParseException e) {
				log.error(e);
			}
		}
		return result;
		
	}
	
	private boolean parseRFC2822(String val)	throws DamiaException {
		String nextPattern = null;
		original = val;
		SimpleDateFormat sf = null;
		Date d = null;
		boolean result = false;
		String newVal;
		
		// The English locale lets names such as Thu and May parse whatever the JVM default locale
		// is.
		sf = new SimpleDateFormat("", locale);
		sf.setLenient(false);
		
		//	Collapse the whitespace out of the string
		newVal = new String();
		StringTokenizer st = new StringTokenizer(val);
		// Empty or whitespace-only input is not taken as RFC 2822.
		if (!st.hasMoreTokens())
			return false;
		// All whitespace is removed so the length key ignores spacing. "Thu, 01 May 2008 10:20:30
		// +0000" becomes 26 characters, matching EEE,ddMMMyyyyHH:mm:ssZ. With GMT in place of
		// +0000 it is 24 characters and matches the RFC 822 map.
		newVal = new String(st.nextToken());
		while (st.hasMoreTokens())
			newVal = newVal + st.nextToken();
			
		//	Try each RFC2822 option.
		for (int i = 0; (i < RFC2822Options.length) && !result; i++) {
			
			//	Determine the needed pattern to handle this
			nextPattern = RFC2822Options[i].get(newVal.length());
			if (nextPattern != null) {
				if (log.isDebugEnabled()) log.debug("newVal = '" + newVal + "', pattern ='" + nextPattern + "'");
				sf.applyPattern(nextPattern);
				
				try {
				d = sf.parse(newVal);	//	NOTE:  Date gets converted to current timezone of execution as it parses
				this.val = Calendar.getInstance();
				this.val.setTime(d);
				dateType = "RFC2822";
				result = true;
				} catch (ParseException e) {
					log.warn(e);
				}
					
				
			}
		}
		 	
		return result;
	}

	private boolean parsePOI(String val) throws DamiaException {
		String newVal = val;
		String nextPattern = null;
		int newValLen = -1;
		original = val;
		
		SimpleDateFormat sf = null;
		Date d = null;
		boolean result = false;
		
		
		

			
	
		
		
		sf = new SimpleDateFormat(); 
		sf.setLenient(false);					//	Strict parsing
	
		
		
		// Slash-separated dates with the month first. The pattern is chosen by length only.
		newValLen = newVal.length();
				
		//	Determine the needed pattern to handle this
		nextPattern = POIPatterns.get(newValLen);
		if (nextPattern != null) {
			if (log.isDebugEnabled()) log.debug("newVal = '" + newVal + "', pattern ='" + nextPattern + "'");
	
			sf.applyPattern(nextPattern);
			try {
				d = sf.parse(newVal);	//	NOTE:  Date gets converted to current timezone of execution as it parses
				this.val = Calendar.getInstance();
				this.val.setTime(d);
				dateType = "IS08601";
				result = true;
			}
			catch (ParseException e) {
				log.error(e);
			}
		}
		return result;
		
	}
		
	/**
	 * Holds the current date and time.
	 */
	public DamiaDateTime() throws DamiaException { 
		val = Calendar.getInstance();
	}

	/**
	 * Parse a date/time with an explicit Java SimpleDateFormat pattern (strict).
	 */
	public DamiaDateTime(String val, String format) throws DamiaException { 
		// Parses strictly, with English names. A bad pattern throws CDHEN3001E, and text that does
		// not match throws CDHEN3075E.
		original = val;
		SimpleDateFormat sf = null;
		try {
			sf = new SimpleDateFormat(format, locale);
		}
		catch (IllegalArgumentException e) {
			throw new DamiaException("CDHEN3001E.datetime.unsupported_format", new String [] {format});
		}
		sf.setLenient(false);
		try {
			this.val = Calendar.getInstance();
			this.val.setTime(sf.parse(val));
		}
		catch (ParseException e) {
			throw new DamiaException("CDHEN3075E.datetime.bad_string_format", new String [] {val});
		}
	}

	public DamiaDateTime(GregorianCalendar cal) { 
		// The calendar is kept as given, not copied.
		val = cal;
	}

	/**
	 * Lexical forms that a date/time can be formatted as.
	 */
	public enum DateType {
		XS_DATE
	}

	public static DamiaDateTime Cast(DamiaAtomic val) throws DamiaException { 
		DamiaDateTime rval = null;
		// Any other atomic type throws CDHEN3005E.
		if (val instanceof DamiaUntypedAtomic)    { rval = DamiaDateTime.Cast(((DamiaUntypedAtomic) val)); }
		else if (val instanceof DamiaString)      { rval = DamiaDateTime.Cast(((DamiaString)       val)); }
        else if (val instanceof DamiaDateTime) { rval = DamiaDateTime.Cast(((DamiaDateTime) val)); }
		else { throw new DamiaException("CDHEN3005E.double.castnonnumber"); }
		return rval;
	}

	public static DamiaDateTime Cast(DamiaUntypedAtomic val) throws DamiaException { 
		return new DamiaDateTime(val.toString());
	}

	public static DamiaDateTime Cast(DamiaString val) throws DamiaException { 
		return new DamiaDateTime(val.toString());
	}

	public static DamiaDateTime Cast(DamiaDateTime val) throws DamiaException { 
		// Round-trips through toString, so the copy keeps the instant to the millisecond. The
		// 29-character output loses its offset colon on reparse and matches the 28-character
		// pattern.
		return new DamiaDateTime(val.toString());
	}

	public String toString() { 
		//	Assume the full-blown format.
		SimpleDateFormat sdf = new SimpleDateFormat(ISO8601Default);
		// Formatted in the JVM default time zone. The last two characters are split off to insert
		// the colon, so "+0000" becomes "+00:00".
		String result = sdf.format(val.getTime());
		//	Insert a colon into the timezone offset
		
		
		return result.substring(0, result.length() - 2) + ":" + result.substring(result.length() - 2, result.length());
	}
	/**
	 * Format with a Java SimpleDateFormat pattern; ATOM and RSS name the ISO 8601 and RFC 2822 forms.
	 */
	public String toString(String format) throws DamiaException { 
		if ("ATOM".equals(format))
			return toString();
		if ("RSS".equals(format))
			return to2822String();
		try {
			return new SimpleDateFormat(format, locale).format(val.getTime());
		}
		catch (IllegalArgumentException e) {
			throw new DamiaException("CDHEN3001E.datetime.unsupported_format", new String [] {format});
		}
	}

	/**
	 * Format with a Java SimpleDateFormat pattern, taking only the part of the value that the type holds.
	 */
	public String toString(String format, DateType type) throws DamiaException { 
		// Only the yyyy-MM-dd date is kept and reparsed, so time fields come out as midnight.
		// Pattern "yyyy-MM-dd HH:mm" gives "2008-05-01 00:00".
		return new DamiaDateTime(getDateFromDateTime()).toString(format);
	}

	public String to2822String() { 
		// Example: "Thu, 01 May 2008 10:20:30 +0000", which parses back through the 26-character
		// RFC 2822 pattern.
		SimpleDateFormat sdf = new SimpleDateFormat("EEE', 'dd' 'MMM' 'yyyy' 'HH:mm:ss' 'Z", locale);
		return sdf.format(val.getTime());
	}

	public Date getDate() { 
		return val.getTime();
	}

	public GregorianCalendar getGregorianCalendar() { 
		// Returns a new calendar each call with the same zone and instant. Changing it leaves this
		// value unchanged.
		GregorianCalendar cal = new GregorianCalendar(val.getTimeZone());
		cal.setTime(val.getTime());
		return cal;
	}

	/**
	 * @return the date part of this value, as an xs:date (yyyy-MM-dd)
	 */
	public String getDateFromDateTime() { 
		return new SimpleDateFormat("yyyy-MM-dd").format(val.getTime());
	}

	public int compareTo(DamiaDateTime dt) { 
		// Calendar.compareTo compares instants, so values in different zones are equal when they
		// denote the same moment.
		return val.compareTo(dt.val);
	}

	public int compareTo(DamiaString dt) throws DamiaException { 
		return compareTo(DamiaDateTime.Cast(dt));
	}

	public int compareTo(DamiaAtomic dt) throws DamiaException { 
		// Strings and untyped values are parsed with the constructor's rules. Text that no format
		// accepts throws CDHEN3075E.
		if      (dt instanceof DamiaUntypedAtomic)    { return compareTo(DamiaDateTime.Cast((DamiaUntypedAtomic) dt)); }
		else if (dt instanceof DamiaString)      { return compareTo(DamiaDateTime.Cast((DamiaString)       dt)); }
        else if (dt instanceof DamiaDateTime) { return compareTo(                               (DamiaDateTime)dt ); }
		else { throw new DamiaException("CDHEN2070E.expression.types_uncomparable", new String [] {toString(), dt.toString()}); }
	}

	
	public DamiaInteger getYear() { 
		return new DamiaInteger(this.val.get(Calendar.YEAR));
	}

	public DamiaInteger getMonth() { 
		return new DamiaInteger(this.val.get(Calendar.MONTH) + 1);	//	DamiaDate months are 1-based instead of the 0-based Java way
	}

	public DamiaInteger getDayOfMonth() { 
		return new DamiaInteger(this.val.get(Calendar.DAY_OF_MONTH));
	}

	public DamiaInteger getDayOfYear() { 
		return new DamiaInteger(this.val.get(Calendar.DAY_OF_YEAR));
	}
	
	/**
	 * Calendar.HOUR runs from 0 to 11, so 12:30 and 00:30 both give 0.
	 */
	public DamiaInteger getHour() { 
		//  12-hour clock
		return new DamiaInteger(this.val.get(Calendar.HOUR));
	}
	public DamiaInteger getHourOfDay() { 
		return new DamiaInteger(this.val.get(Calendar.HOUR_OF_DAY));
	}
	
	public DamiaInteger getMinutes() { 
		return new DamiaInteger(this.val.get(Calendar.MINUTE));
	}
	
	public DamiaInteger getSeconds() { 
		return new DamiaInteger(this.val.get(Calendar.SECOND));
	}
	
	/**
	 * Example: 30 s and 123 ms give 30.123.
	 */
	public DamiaDecimal getDetailedSeconds() { 
		//  Seconds including the fraction of a second
		return new DamiaDecimal(BigDecimal.valueOf((double)this.val.get(Calendar.SECOND) + 
											    (double)this.val.get(Calendar.MILLISECOND)/1000));
	}
	
	public DamiaInteger getMilliseconds() { 
		return new DamiaInteger(this.val.get(Calendar.MILLISECOND));
	}
	

	

}
