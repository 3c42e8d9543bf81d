package com.ibm.damia.runtime.datamodel;

import com.ibm.damia.DamiaException;
import com.ibm.damia.util.Messages;

import java.util.GregorianCalendar;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.Duration;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * This class represents values that are time periods.
 * Notes:
 * 	it is likely that the DamiaString value of this will be different to the original.
 *  on error in construction of a new value,
 *  the error message may be misleading because javax.xml.datatype.DatatypeFactory retains the original message while returning a simpler one!
 */
public class DamiaDuration extends DamiaAtomic
{
	private static final long serialVersionUID = 3525084398694515589L;

	final static String copyright()
	{
		return com.ibm.damia.Copyright.copyright;
	}

	private static final Log log = LogFactory.getLog(DamiaDuration.class);

	/** Internal representation */
	protected Duration val = null;
	protected String original = null;
	protected DurationType durationType;

	public enum DurationType {
		DURATION,
		YEAR_MONTH_DURATION,
		DAY_TIME_DURATION
	}

	/**
	 * Create a duration.
	 * @throws DamiaException
	 */
	public DamiaDuration() throws DamiaException {
		// This leaves val, original and durationType null, so toString, compareTo and the getters
		// throw until val is set.
		super();
	}
	
	/**
	 * Create a duration from a string representation
	 * @param input
	 * 			the string representation of the duration - this is sent to the DatatypeFactory for parsing and the error message it spits out can be misleading.
	 */
	public DamiaDuration(String input) throws DamiaException {
		if(log.isDebugEnabled()){
			if(input != null && input.length() > 0) {
				log.debug("Duration input value = "+input);
			}
			else {
				log.debug("Duration input value is empty.");				
			}
		}
		try {
			// Null or empty input is rejected here because newDuration(null) throws
			// NullPointerException, which the handlers below do not catch. The message then shows
			// an empty string as the input.
			if(input != null && input.length() > 0) {
				// A new factory is looked up on every construction, and an invalid lexical form
				// raises IllegalArgumentException.
				val = DatatypeFactory.newInstance().newDuration(input);
			}
			else {
				throw new DamiaException("CDHEN3080E.duration.bad_format", new String[]{ "", Messages.getString("CDHEN0003E.generic.noDetails") });
			}
		} catch (DatatypeConfigurationException e) {
			String msg = e.getLocalizedMessage();
			// getLocalizedMessage can return null, and the generic text keeps the message argument
			// non-null.
			if(msg == null)
				msg = Messages.getString("CDHEN0003E.generic.noDetails");
			throw new DamiaException("CDHEN3080E.duration.bad_format", new String[]{ input, msg });
		} catch (IllegalArgumentException e) {
			String msg = e.getLocalizedMessage();
			if(msg == null)
				msg = Messages.getString("CDHEN0003E.generic.noDetails");
			throw new DamiaException("CDHEN3080E.duration.bad_format", new String[]{ input, msg });
		}
		// original and durationType are set only after a successful parse.
		this.original = input;
		this.durationType = DurationType.DURATION;
	}
	
	/**
	 * Copy constructor; create a new DamiaDuration from an existing one.
	 * @param input
	 * 			the DamiaDuration to construct this one from.
	 * @throws DamiaException
	 */
	public DamiaDuration(DamiaDuration input) throws DamiaException {
		// The Duration is shared, not copied; javax.xml Duration is immutable, so neither object
		// can change the other.
		this.val = input.val;
		this.original = input.original;
		this.durationType = input.durationType;
	}
	
	/**
	 * Cast a {@link DamiaAtomic} to a DamiaDuration value.
	 * @param input
	 * 			the atomic value to cast.		
	 * @return
	 * 			an {@link DamiaDuration}
	 * @throws DamiaException
	 */
	public static DamiaDuration Cast( DamiaAtomic input ) throws DamiaException {
		DamiaDuration rval = null;
    	if(input instanceof DamiaUntypedAtomic ) {
    		rval=Cast((DamiaUntypedAtomic)input);
    	}
    	else if(input instanceof DamiaString) {
    		rval=Cast((DamiaString)input);
    	}
    	else if(input instanceof DamiaDuration ) {
    		rval=Cast((DamiaDuration)input);
    	}
    	else {
    		throw new DamiaException("CDHEN3003E.duration.castbadtype");
    	}    	
    	return rval;				
	}
	
	/**
	 * Cast a {@link DamiaUntypedAtomic} to a DamiaDuration value.
	 * @param input
	 * 			the atomic value to cast.		
	 * @return
	 * 			an {@link DamiaDuration}
	 * @throws DamiaException
	 */
	public static DamiaDuration Cast( DamiaUntypedAtomic input ) throws DamiaException {
		return new DamiaDuration(input.toString());
	}
	/**
	 * Cast a DamiaString to a DamiaDuration value.
	 * @param input
	 * 			the string to cast.		
	 * @return an DamiaDuration.
	 * @throws DamiaException
	 */
	public static DamiaDuration Cast( DamiaString input ) throws DamiaException {
		return new DamiaDuration(input.toString());
	}
	
	/**
	 * Create a duration from an existing duration.
	 * @param input
	 * 			The duration on which this duration will be built
	 * @return
	 * 			a {@link DamiaDuration} which is a copy of the input value.
	 */
	public static DamiaDuration Cast(DamiaDuration input) throws DamiaException
	{
		return new DamiaDuration(input);
	}

	@Override
	public String toString() {
		// This prints the parsed value, not original, so the text can differ from the input.
		return val.toString();
	}
	
	//Duration property methods
	public DamiaInteger getYear() {
		// The field getters return 0 for absent fields and are not normalized: "PT90M" gives 90
		// minutes and 0 hours.
		return new DamiaInteger(val.getYears());
	}

	public DamiaInteger getMonth() {
		return new DamiaInteger(val.getMonths());
	}

	public DamiaInteger getDays() {
		return new DamiaInteger(val.getDays());
	}

	public DamiaInteger getHours() {
		return new DamiaInteger(val.getHours());
	}

	public DamiaInteger getMinutes() {
		return new DamiaInteger(val.getMinutes());
	}

	/**
	 * getSeconds returns an int, so fractional seconds are dropped: "PT1.5S" gives 1.
	 */
	public DamiaInteger getSeconds() {
		return new DamiaInteger(val.getSeconds());
	}
	public DamiaInteger getSign() {
		return new DamiaInteger(val.getSign());
	}
	public Duration getDurationVal() {
		return this.val;
	}

	/**
	 * Duration compare method for two durations.
	 * NB, this ignores the possibility that the new duration is different, but relative to a particular datetime format.	 		
	 * @param du
	 * 			the duration to be compared.
	 * @return 
	 * 			an int; 
	 * 				<0		if this duration is less than du
	 * 				==0		if this duration is equal to du
	 * 				>0		if this duration is greater than du
	 * 
	 */
	public int compareTo(DamiaDuration du)
	{    
		// Duration.compare returns a DatatypeConstants relation: -1, 0, 1, or INDETERMINATE, which
		// is 2. Pairs with no fixed order, such as P1M and P30D, therefore come back as greater
		// than zero.
		return this.val.compare(du.val);	
	}
		
	/**
	 * Duration compare method for a duration compared with a string.
	 * @param du
	 * 			the string to be compared.
	 * @return 
	 * 			an int; 
	 * 				<0		if this duration is less than du
	 * 				==0		if this duration is equal to du
	 * 				>0		if this duration is greater than du
	 * 
	 */
 	public int compareTo(DamiaString du) throws DamiaException
	{
		return compareTo(DamiaDuration.Cast(du));
	}
 	
 	/**
 	 * Duration compare of a duration to another atomic value.
 	 * @param du
 	 * 			the value to compare to.
 	 * 
 	 * @return 
 	 * 			an int; 
	 * 				<0		if this duration is less than du
	 * 				==0		if this duration is equal to du
	 * 				>0		if this duration is greater than du
	 * 
 	 */
 	@Override
 	public int compareTo(DamiaAtomic du) throws DamiaException
	{
	    // Untyped and string values are parsed as durations, so a parse failure surfaces as
	    // bad_format rather than as the uncomparable error.
	    if (du instanceof DamiaUntypedAtomic)
             return this.compareTo(DamiaDuration.Cast(du));
        else if( du instanceof DamiaString )
    		return this.compareTo(DamiaDuration.Cast((DamiaString)du));
    	else if ( du instanceof DamiaDuration )
    		return this.compareTo((DamiaDuration)du);
    	else
    		throw new DamiaException("CDHEN2070E.expression.types_uncomparable",
		                new String[]{this.val.toString(),
		                				du.toString()});
	}
 	
 	/**
 	 * add this duration to a date or time and return the new date or time
 	 * 
 	 * @param dt the date-time to add this duration to.
 	 * 
 	 * @return a new {@link DamiaDateTime}
 	 * @throws DamiaException
 	 */
 	public DamiaDateTime durationAdd(DamiaDateTime dt) throws DamiaException {
 		// The calendar is copied with the same zone and instant so that addTo leaves dt unchanged;
 		// other calendar settings take their defaults.
 		GregorianCalendar oldCal = dt.getGregorianCalendar();
 		GregorianCalendar newCal = new GregorianCalendar(oldCal.getTimeZone());
 		newCal.setTime(oldCal.getTime());
 		this.getDurationVal().addTo(newCal);
 		return new DamiaDateTime(newCal);
 	}

}
