/*
 * Implements the duration functions of the expression language, each as a nested DamiaFunction
 * whose invoke turns argument sequences into a new result sequence named seqname. The component
 * accessors read one part of a single duration argument, and Duration parses a duration from its
 * string form. DurationAdd and DurationSubtract take a date-time plus either a duration string or
 * six separate fields, and getDurationString turns those into one duration string, calling
 * durationFieldsToString for the field form. Subtraction works by negating that string and then
 * calling the same durationAdd used for addition.
 */
package com.ibm.damia.runtime.operators.expr;

import com.ibm.damia.DamiaException;
import com.ibm.damia.runtime.datamodel.DamiaDateTime;
import com.ibm.damia.runtime.datamodel.DamiaDouble;
import com.ibm.damia.runtime.datamodel.DamiaDuration;
import com.ibm.damia.runtime.datamodel.DamiaInteger;
import com.ibm.damia.runtime.datamodel.DamiaItem;
import com.ibm.damia.runtime.datamodel.DamiaSequence;
import com.ibm.damia.runtime.datamodel.DamiaString;

/**
 * This class implements the xPath duration functions for the Damia processor
 *
 */
public class DurationFunctions {

	

	/**
	 *	fn:month-from-duration
	 *
	 */
	public static class MonthFromDuration extends DamiaFunction {

		/**
		 * Requires exactly one argument sequence holding at most one item. The month component is
		 * returned as a single-item sequence.
		 */
		public DamiaSequence invoke(FunctionContext context, String seqname, DamiaSequence[] parms) throws DamiaException {

			if (parms.length != 1) {
				throw new DamiaException("CDHEN2065E.expression.requiresArgsExact", new String[] { "MONTH-FROM-DURATION", "1" });
			}

			DamiaDuration du = getDurationArg(parms, 0);
            if ( parms[0].numItems() > 1 ) {
            	throw new DamiaException("CDHEN2060E.expression.atomic_input", new String[] { "MONTH-FROM-DURATION" });
            }
            
            DamiaSequence result = new DamiaSequence(seqname);

			// A null duration gives an empty result sequence rather than an error, so an absent
			// input stays absent.
			if (du != null) {
	            result.addItem(new DamiaItem(du.getMonth()));
			}
			
			return result;

		}

	}

	/**
	 * fn:day-from-duration
	 *
	 */
	public static class DayFromDuration extends DamiaFunction {

        /**
         * Same argument checks as MonthFromDuration; the single result item is the day component
         * from getDays.
         */
        public DamiaSequence invoke(FunctionContext context, String seqname, DamiaSequence[] parms) throws DamiaException {
        	
			if (parms.length != 1) {
				throw new DamiaException("CDHEN2065E.expression.requiresArgsExact", new String[] { "DAY-FROM-DURATION", "1" });
			}

			DamiaDuration du = getDurationArg(parms, 0);
            if ( parms[0].numItems() > 1 ) {
            	throw new DamiaException("CDHEN2060E.expression.atomic_input", new String[] { "DAY-FROM-DURATION" });
            }
            
            DamiaSequence result = new DamiaSequence(seqname);

			if (du != null) {
				result.addItem(new DamiaItem(du.getDays()));
			}

			return result;
                
        }
        
        
	}

	/**
	 * fn:year-from-duration
	 *
	 */
	public static class YearFromDuration extends DamiaFunction {

        /**
         * Same argument checks as MonthFromDuration; the single result item is the year component.
         */
        public DamiaSequence invoke(FunctionContext context, String seqname, DamiaSequence[] parms) throws DamiaException {
        	
			if (parms.length != 1) {
				throw new DamiaException("CDHEN2065E.expression.requiresArgsExact", new String[] { "YEAR-FROM-DURATION", "1" });
			}

			DamiaDuration du = getDurationArg(parms, 0);
            if ( parms[0].numItems() > 1 ) {
            	throw new DamiaException("CDHEN2060E.expression.atomic_input", new String[] { "YEAR-FROM-DURATION" });
            }
            
            DamiaSequence result = new DamiaSequence(seqname);

			if (du != null) {
				result.addItem(new DamiaItem(du.getYear()));
			}

			return result;
		}

	}

	/**
	 * fn:hours-from-duration
	 *
	 */
	public static class HoursFromDuration extends DamiaFunction {

        /**
         * Same argument checks as MonthFromDuration; the single result item is the hours
         * component.
         */
        public DamiaSequence invoke(FunctionContext context, String seqname, DamiaSequence[] parms) throws DamiaException {
        	
			if (parms.length != 1) {
				throw new DamiaException("CDHEN2065E.expression.requiresArgsExact", new String[] { "HOURS-FROM-DURATION", "1" });
			}

			DamiaDuration du = getDurationArg(parms, 0);
            if ( parms[0].numItems() > 1 ) {
            	throw new DamiaException("CDHEN2060E.expression.atomic_input", new String[] { "HOURS-FROM-DURATION" });
            }
            
            DamiaSequence result = new DamiaSequence(seqname);

			if (du != null) {
				result.addItem(new DamiaItem(du.getHours()));
			}

			return result;
		}

	}

	/**
	 * fn:minutes-from-duration
	 *
	 */
	public static class MinutesFromDuration extends DamiaFunction {

        /**
         * Same argument checks as MonthFromDuration; the single result item is the minutes
         * component.
         */
        public DamiaSequence invoke(FunctionContext context, String seqname, DamiaSequence[] parms) throws DamiaException {
        	
			if (parms.length != 1) {
				throw new DamiaException("CDHEN2065E.expression.requiresArgsExact", new String[] { "MINUTES-FROM-DURATION", "1" });
			}

			DamiaDuration du = getDurationArg(parms, 0);
            if ( parms[0].numItems() > 1 ) {
            	throw new DamiaException("CDHEN2060E.expression.atomic_input", new String[] { "MINUTES-FROM-DURATION" });
            }
            
            DamiaSequence result = new DamiaSequence(seqname);

			if (du != null) {
				result.addItem(new DamiaItem(du.getMinutes()));
			}

			return result;
                
        }

	}



	/**
	 * fn:seconds-from-duration
	 *
	 */
	public static class SecondsFromDuration extends DamiaFunction {

        /**
         * Same argument checks as MonthFromDuration; the single result item is the seconds
         * component, in whatever type getSeconds returns.
         */
        public DamiaSequence invoke(FunctionContext context, String seqname, DamiaSequence[] parms) throws DamiaException {
        	
			if (parms.length != 1) {
				throw new DamiaException("CDHEN2065E.expression.requiresArgsExact", new String[] { "SECONDS-FROM-DURATION", "1" });
			}

			DamiaDuration du = getDurationArg(parms, 0);
            if ( parms[0].numItems() > 1 ) {
            	throw new DamiaException("CDHEN2060E.expression.atomic_input", new String[] { "SECONDS-FROM-DURATION" });
            }
            
            DamiaSequence result = new DamiaSequence(seqname);

			if (du != null) {
				result.addItem(new DamiaItem(du.getSeconds()));
			}

			return result;
                
        }

	}

	/**
	 * sign-from-duration
	 *
	 */
	public static class SignFromDuration extends DamiaFunction {

        /**
         * Same argument checks as MonthFromDuration; the single result item is whatever getSign
         * returns for the duration.
         */
        public DamiaSequence invoke(FunctionContext context, String seqname, DamiaSequence[] parms) throws DamiaException {
        	
			if (parms.length != 1) {
				throw new DamiaException("CDHEN2065E.expression.requiresArgsExact", new String[] { "SIGN-FROM-DURATION", "1" });
			}

			DamiaDuration du = getDurationArg(parms, 0);
            if ( parms[0].numItems() > 1 ) {
            	throw new DamiaException("CDHEN2060E.expression.atomic_input", new String[] { "SIGN-FROM-DURATION" });
            }
            
            DamiaSequence result = new DamiaSequence(seqname);

			if (du != null) {
				result.addItem(new DamiaItem(du.getSign()));
			}

			return result;
                
        }

	}

	/**
	 * duration
	 *
	 */
	public static class Duration extends DamiaFunction {

        /**
         * Builds a duration from the string in the first argument. Only parms[0] is read, so any
         * further arguments are accepted and ignored.
         */
        public DamiaSequence invoke(FunctionContext context, String seqname, DamiaSequence[] parms) throws DamiaException {
        	
			if (parms.length == 0) {
				throw new DamiaException("CDHEN2066E.expression.requiresArgsMin", new String[] { "DURATION", "1" });
			}

			if ( parms[0].numItems() > 1 ) {
            	throw new DamiaException("CDHEN2060E.expression.atomic_input", new String[] { "DURATION" });
            }

			DamiaString param0 = getStringArgument(parms, 0);
			
			// A null or zero-length string gives an empty sequence. Any other string goes straight
			// to the DamiaDuration constructor, which is left to accept or reject its format.
			if ( param0!=null && param0.toString().length()>0 ) {
		        DamiaSequence seq = new DamiaSequence(seqname);
		        seq.addItem(new DamiaItem(new DamiaDuration(param0.toString())));
		        return seq;
			}
			
			return DamiaSequence.createEmptySequence(seqname);
            
        }

	}

	/**
	 * fn:duration-add
	 *
	 */
	public static class DurationAdd extends DamiaFunction {

        /**
         * Adds a duration to the date-time in the first argument. The duration is given either as
         * one string (2 arguments) or as year, month, day, hours, minutes and seconds (7
         * arguments).
         */
        public DamiaSequence invoke(FunctionContext context, String seqname, DamiaSequence[] parms) throws DamiaException {
        	
			if (parms.length==0) {
				throw new DamiaException("CDHEN2066E.expression.requiresArgsMin", new String[] { "DURATION-ADD", "2" });
			}

			if ( parms[0].numItems() > 1 ) {
            	throw new DamiaException("CDHEN2060E.expression.atomic_input", new String[] { "DURATION-ADD" });
            }

			DamiaDateTime dt = getDateTimeArg(parms,0);
			// With no date-time there is nothing to shift, so the result is empty before the
			// duration arguments are read or validated.
			if ( dt==null ) {
				return DamiaSequence.createEmptySequence(seqname);
			}
			
			// This call also enforces the 2-or-7 argument count and the one-item limit on every
			// argument, throwing otherwise.
			String durationFormat = getDurationString(this,true,parms);

			DamiaSequence seq = new DamiaSequence(seqname);

			// A null string means the duration was empty or every field was zero or absent, so the
			// date-time is returned unchanged.
			if ( durationFormat==null ) {
				seq.addItem(new DamiaItem(dt)); // Return original date time
			}
			else {
				DamiaDuration du = new DamiaDuration(durationFormat);
  			    DamiaDateTime result = du.durationAdd(dt);

  			    seq.addItem(new DamiaItem(result));
			}

			return seq;
                
        }

	}

	/**
	 * fn:duration-subtract
	 *
	 */
	public static class DurationSubtract extends DamiaFunction {

        /**
         * Mirrors DurationAdd, but passes forAdd=false so the duration comes back negated.
         */
        public DamiaSequence invoke(FunctionContext context, String seqname, DamiaSequence[] parms) throws DamiaException {
        	
			if (parms.length==0) {
				throw new DamiaException("CDHEN2066E.expression.requiresArgsMin", new String[] { "DURATION-SUBTRACT", "2" });
			}

			if ( parms[0].numItems() > 1 ) {
            	throw new DamiaException("CDHEN2060E.expression.atomic_input", new String[] { "DURATION-SUBTRACT" });
            }

			DamiaDateTime dt = getDateTimeArg(parms,0);
			if ( dt==null ) {
				return DamiaSequence.createEmptySequence(seqname);
			}
			
			String durationFormat = getDurationString(this, false, parms);

			DamiaSequence seq = new DamiaSequence(seqname);

			if ( durationFormat==null ) {
				seq.addItem(new DamiaItem(dt)); // Return original date time
			}
			else {
				DamiaDuration du = new DamiaDuration(durationFormat);
  			    // durationAdd is correct here because the string is already negative. For example,
  			    // a "P2D" argument becomes "-P2D", and adding that moves the date-time back two
  			    // days.
  			    DamiaDateTime result = du.durationAdd(dt);

  			    seq.addItem(new DamiaItem(result));
			}

			return seq;
                
        }

	}

    /**
     * Converts the duration arguments after the date-time into one duration string, negated when
     * forAdd is false. Returns null when there is nothing to apply. The function name in the error
     * messages is chosen from forAdd.
     */
    public static String getDurationString(DamiaFunction func, boolean forAdd, DamiaSequence[] parms) throws DamiaException {
    	String ret = null;
    	
		// Checks every argument, including the date-time at index 0, so no argument may hold more
		// than one item.
		for (int i=0;i<parms.length;i++) {
			if ( parms[i].numItems() > 1 ) {
            	throw new DamiaException("CDHEN2060E.expression.atomic_input", new String[] { forAdd?"DURATION-ADD":"DURATION-SUBTRACT" });
            }
		}
    	
		if ( parms.length==2 ) {
			
			DamiaString param1 = func.getStringArgument(parms,1);
			// An absent or empty duration string is a no-op rather than an error.
			if ( param1==null || param1.toString().length()==0 ) {
				// Return original date time
				ret = null;
			}
			else {
				// For subtraction a minus sign is prefixed to the string as given, turning "P1Y"
				// into "-P1Y".
				if ( !forAdd ) {
					StringBuilder tmp = new StringBuilder();
					tmp.append("-").append(param1.toString());
					ret = tmp.toString();
				}
				else {
					ret = param1.toString();
				}
			}
			
		}
		else if ( parms.length==7 ) {
			
			// Indexes 1 to 5 must be integers, and the seconds at index 6 may be any numeric
			// value, so fractional seconds are allowed.
			DamiaInteger year = func.getIntegerArgument(parms,1);
			DamiaInteger month = func.getIntegerArgument(parms,2);
			DamiaInteger day = func.getIntegerArgument(parms,3);
			DamiaInteger hours = func.getIntegerArgument(parms,4);
			DamiaInteger minutes = func.getIntegerArgument(parms,5);
			DamiaDouble seconds = func.getNumericArgument(parms,6);
			
			// forAdd maps to sign 1 or -1, which only controls the leading "-P" versus "P".
			ret = durationFieldsToString(year, month, day, hours, minutes, seconds, forAdd?1:-1);
		}
		else {
			// Any argument count other than 2 or 7 is rejected, and the count is included in the
			// message.
			throw new DamiaException("CDHEN3079E.duration.bad_args", new String[] { forAdd?"DURATION-ADD":"DURATION-SUBTRACT", Integer.toString(parms.length) });
		}
			
		return ret;
    }
    
	
	/**
	 * Builds a duration string such as "P1Y3DT30M" from optional field values. Null or zero fields
	 * are omitted, and a negative field throws its own error. For example, year=1, month=0, day=3,
	 * hours=null, minutes=30, seconds=null and sign=-1 produce "-P", then "1Y" (month 0 skipped),
	 * then "3D", then "T30M", giving "-P1Y3DT30M".
	 */
	public static String durationFieldsToString(DamiaInteger year, DamiaInteger month, DamiaInteger day, DamiaInteger hours, DamiaInteger minutes, DamiaDouble seconds, int sign) throws DamiaException {
    	StringBuilder tmp = new StringBuilder();
    	boolean addedTime = false;
 
    	if ( sign<0 ) {
    		tmp.append("-P");
    	}
    	else {
    		tmp.append("P");
    	}
    	
    	if ( year!=null ) {
    		long val = year.toBigInt().longValue();
    		if ( val<0 ) {
    			throw new DamiaException("CDHEN3082E.duration.bad_year", new String[] { Long.toString(val) });
    		}
    		if ( val>0 ) {
        		tmp.append(val).append("Y");
    		}
    	}

    	if ( month!=null ) {
    		long val = month.toBigInt().longValue();
    		if ( val<0 ) {
    			throw new DamiaException("CDHEN3083E.duration.bad_month", new String[] { Long.toString(val) });
    		}
    		if ( val>0 ) {
        		tmp.append(val).append("M");
    		}
    	}

    	if ( day!=null ) {
    		long val = day.toBigInt().longValue();
    		if ( val<0 ) {
    			throw new DamiaException("CDHEN3084E.duration.bad_day", new String[] { Long.toString(val) });
    		}
    		if ( val>0 ) {
        		tmp.append(val).append("D");
    		}
    	}

    	if ( hours!=null ) {
    		long val = hours.toBigInt().longValue();
    		if ( val<0 ) {
    			throw new DamiaException("CDHEN3085E.duration.bad_hours", new String[] { Long.toString(val) });
    		}
    		// The "T" separator goes before the first time field that is present. addedTime makes
    		// sure it is written only once, whether hours, minutes or seconds comes first.
    		if ( val>0 ) {
        		tmp.append("T").append(hours.toBigInt().longValue()).append("H");
        		addedTime = true;
    		}
    	}

    	if ( minutes!=null ) {
    		long val = minutes.toBigInt().longValue();
    		if ( val<0 ) {
    			throw new DamiaException("CDHEN3086E.duration.bad_minutes", new String[] { Long.toString(val) });
    		}
    		if ( val>0 ) {
    			if (!addedTime) {
    				tmp.append("T");
    				addedTime = true;
    			}
        		tmp.append(val).append("M");
    		}
    	}

    	if ( seconds!=null ) {
    		double val = seconds.toDouble();
    		if ( val<0 ) {
    			throw new DamiaException("CDHEN3087E.duration.bad_seconds", new String[] { Double.toString(val) });
    		}
    		if ( val>0 ) {
    			if (!addedTime) {
    				tmp.append("T");
    				addedTime = true;
    			}
        		// Seconds are appended using the double's default text, so 6.5 gives "6.5S" and 5
        		// gives "5.0S".
        		tmp.append(val).append("S");
    		}
    	}
		
    	// The string length shows whether any field was written: 1 for "P", or 2 for "-P".
    	String retval = tmp.toString();
    	
    	// Only the "P" or "-P" prefix means no fields were set
    	if ( ( sign<0 && retval.length()==2 ) || ( sign>=0 && retval.length()==1 ) ) {
    		// A null return tells the add and subtract callers to return the date-time unchanged.
    		return null;
    	}
    	else {
    		return retval;
    	}
	}



}
