/*
 * Groups the date and time expression functions as static nested subclasses of DamiaFunction, each
 * supplying only invoke. Most of them check the argument count, then read arguments through the
 * inherited getDateTimeArg or getStringArgument, which atomize the argument and cast its first
 * item, and reject arguments holding more than one item. An empty date/time argument yields an
 * empty sequence, and any value produced becomes the single item of a new sequence named by
 * seqname. The classes hold no fields, so instances share no state between calls.
 */
package com.ibm.damia.runtime.operators.expr;

import com.ibm.damia.DamiaException;
import com.ibm.damia.runtime.datamodel.DamiaDateTime;
import com.ibm.damia.runtime.datamodel.DamiaItem;
import com.ibm.damia.runtime.datamodel.DamiaSequence;
import com.ibm.damia.runtime.datamodel.DamiaString;

public class DateFunctions {
	
	static final String copyright() {
		return "\n\nLicensed Materials - Property of Example Corp\nPackage: com.ibm.damia\n(C) Copyright Example Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
	}

	
    /**
     * day-from-date-time function returns integer value of day component.
     */
    public static class DayFromDateTime extends DamiaFunction
    {

        /**
         * The checks run in a fixed order: an exact count of one, then the cast of the first item,
         * then the cardinality check. An empty argument therefore returns an empty sequence before
         * cardinality is tested. An argument whose first item cannot be cast to a date/time fails
         * with the cast error even if it holds several items.
         */
        public DamiaSequence invoke(FunctionContext context, String seqname, DamiaSequence[] parms) throws DamiaException
        {
            if (parms.length != 1)
                throw new DamiaException("CDHEN2065E.expression.requiresArgsExact", new String[] { "DAY-FROM-DATETIME", "1" });
            
            // getDateTimeArg returns null both for an empty argument and for an out-of-range
            // index, but the length test above rules out the latter here.
            DamiaDateTime dt = getDateTimeArg(parms, 0);
            if (dt == null)
                return DamiaSequence.createEmptySequence(seqname);

            // This is only reached with a non-empty argument, so an argument of two date/times is
            // rejected here, with the function name as the message parameter.
            if (parms[0].numItems() > 1)
                throw new DamiaException("CDHEN2060E.expression.atomic_input", new String[] { "DAY-FROM-DATETIME"});

            // The output is named by seqname, which is either the caller's name or the one
            // generated by the two-argument invoke in DamiaFunction.
            DamiaSequence result = new DamiaSequence(seqname);
            if (dt != null)
                result.addItem(new DamiaItem(dt.getDayOfMonth()));
                
            return (result);

        }

    }
   
    /**
     * month-from-date-time function returns integer value of month component.
     */
    public static class MonthFromDateTime extends DamiaFunction
    {

        /**
         * This follows the same order of checks as DayFromDateTime; only the accessor differs,
         * here getMonth.
         */
        public DamiaSequence invoke(FunctionContext context, String seqname, DamiaSequence[] parms) throws DamiaException
        {
            if (parms.length != 1)
                throw new DamiaException("CDHEN2065E.expression.requiresArgsExact", new String[] { "MONTH-FROM-DATETIME", "1" });
            
            DamiaDateTime dt = getDateTimeArg(parms, 0);
            if (dt == null)
                return DamiaSequence.createEmptySequence(seqname);

            if (parms[0].numItems() > 1)
                throw new DamiaException("CDHEN2060E.expression.atomic_input", new String[] { "MONTH-FROM-DATETIME"});

            DamiaSequence result = new DamiaSequence(seqname);
            if (dt != null)
                result.addItem(new DamiaItem(dt.getMonth()));
                
            return (result);

        }

    }
    
    /**
     * year-from-date-time function returns integer value of year component.
     */
    public static class YearFromDateTime extends DamiaFunction
    {

        /**
         * This follows the same pattern, reading getYear from the cast value.
         */
        public DamiaSequence invoke(FunctionContext context, String seqname, DamiaSequence[] parms) throws DamiaException
        {
            if (parms.length != 1)
                throw new DamiaException("CDHEN2065E.expression.requiresArgsExact", new String[] { "YEAR-FROM-DATETIME", "1" });
            
            DamiaDateTime dt = getDateTimeArg(parms, 0);
            if (dt == null)
                return DamiaSequence.createEmptySequence(seqname);

            if (parms[0].numItems() > 1)
                throw new DamiaException("CDHEN2060E.expression.atomic_input", new String[] { "YEAR-FROM-DATETIME"});

            DamiaSequence result = new DamiaSequence(seqname);
            if (dt != null)
                result.addItem(new DamiaItem(dt.getYear()));
                
            return (result);

        }

    }
    
    
    /**
     * hours-from-date-time function returns integer value of hour component.
     */
    public static class HoursFromDateTime extends DamiaFunction
    {
        
        /**
         * This follows the same pattern, reading getHourOfDay from the cast value.
         */
        public DamiaSequence invoke(FunctionContext context, String seqname, DamiaSequence[] parms) throws DamiaException
        {
            if (parms.length != 1)
                throw new DamiaException("CDHEN2065E.expression.requiresArgsExact", new String[] { "HOURS-FROM-DATETIME", "1" });
            DamiaDateTime dt = getDateTimeArg(parms, 0);
            if (dt == null)
                return DamiaSequence.createEmptySequence(seqname);
            
            if (parms[0].numItems() > 1)
                throw new DamiaException("CDHEN2060E.expression.atomic_input", new String[] { "HOURS-FROM-DATETIME"});
            
            DamiaSequence result = new DamiaSequence(seqname);
            if (dt != null)
                result.addItem(new DamiaItem(dt.getHourOfDay()));
                
            return (result);
            
        }
        
    }
    
    /**
     * 
     * minutes-from-date-time function returns integer value of minutes component.
     */
    public static class MinutesFromDateTime extends DamiaFunction
    {
        
        /**
         * This follows the same pattern, reading getMinutes from the cast value.
         */
        public DamiaSequence invoke(FunctionContext context, String seqname, DamiaSequence[] parms) throws DamiaException
        {
            if (parms.length != 1)
                throw new DamiaException("CDHEN2065E.expression.requiresArgsExact", new String[] { "MINUTES-FROM-DATETIME", "1" });
            
            DamiaDateTime dt = getDateTimeArg(parms, 0);
            if (dt == null)
                return DamiaSequence.createEmptySequence(seqname);
            
            if (parms[0].numItems() > 1)
                throw new DamiaException("CDHEN2060E.expression.atomic_input", new String[] { "MINUTES-FROM-DATETIME"});
            
            DamiaSequence result = new DamiaSequence(seqname);
            if (dt != null)
                result.addItem(new DamiaItem(dt.getMinutes()));
                
            return (result);
            
        }
        
    }
    /**
     * 
     * seconds-from-date-time function returns integer value of seconds component.
     */
    public static class SecondsFromDateTime extends DamiaFunction
    {
        
        /**
         * This follows the same pattern, reading getSeconds from the cast value.
         */
        public DamiaSequence invoke(FunctionContext context, String seqname, DamiaSequence[] parms) throws DamiaException
        {
            if (parms.length != 1)
                throw new DamiaException("CDHEN2065E.expression.requiresArgsExact", new String[] { "SECONDS-FROM-DATETIME", "1" });
            
            DamiaDateTime dt = getDateTimeArg(parms, 0);
            if (dt == null)
                return DamiaSequence.createEmptySequence(seqname);
            
            if (parms[0].numItems() > 1)
                throw new DamiaException("CDHEN2060E.expression.atomic_input", new String[] { "SECONDS-FROM-DATETIME"});
            
            DamiaSequence result = new DamiaSequence(seqname);
            if (dt != null)
                result.addItem(new DamiaItem(dt.getSeconds()));
                
            return (result);
            
        }
        
    }
    /**
     * 
     * format-date-time function formats a date/time with the given format string.
     */
    public static class FormatDateTime extends DamiaFunction
    {
        
        /**
         * The format is the first argument and the date/time the second. getStringArgument turns
         * an empty first argument into an empty string, so an empty format sequence and a
         * zero-length format string both raise unsupported_format with the literal "null" as its
         * parameter. The format is validated before its own cardinality check and before the
         * date/time is read.
         */
        public DamiaSequence invoke(FunctionContext context, String seqname, DamiaSequence[] parms) throws DamiaException
        {
            if (parms.length != 2)
                throw new DamiaException("CDHEN2065E.expression.requiresArgsExact", new String[] { "FORMAT-DATETIME", "2" });
            
            DamiaString format = getStringArgument(parms, 0);
            if (format == null || format.toString().length() == 0)
                throw new DamiaException("CDHEN3001E.datetime.unsupported_format", new String[] { "null" });
            if (parms[0].numItems() > 1)
                throw new DamiaException("CDHEN2060E.expression.atomic_input", new String[] { "FORMAT-DATETIME"});
            // An empty date/time yields an empty sequence only after the format has passed its
            // checks, so a bad format fails even when there is nothing to format.
            DamiaDateTime dt = getDateTimeArg(parms, 1);
            if (dt == null)
                return DamiaSequence.createEmptySequence(seqname);
            
            if (parms[1].numItems() > 1)
                throw new DamiaException("CDHEN2060E.expression.atomic_input", new String[] { "FORMAT-DATETIME"});
            
            // dt.toString with the pattern produces the text, so the single result item is a
            // string, not a date/time.
            DamiaString item = new DamiaString(dt.toString(format.toString()));
            DamiaSequence result = new DamiaSequence(seqname);
            result.addItem(new DamiaItem(item));
            return result;
            
        }
        
    }
    
    /**
     * Format date based on a format string that is available at runtime.
     * The value is formatted as an xs:date.
     */
    public static class FormatDate extends DamiaFunction
    {
        
        public DamiaSequence invoke(FunctionContext context, String seqname, DamiaSequence[] parms) throws DamiaException
        {
            if (parms.length != 2)
                throw new DamiaException("CDHEN2065E.expression.requiresArgsExact", new String[] { "FORMAT-DATE", "2" });
            // Unlike FormatDateTime, both arguments have their cardinality checked first, before
            // any cast, so a multi-item argument is rejected even when its first item would not
            // convert.
            if (parms[0].numItems() > 1 || parms[1].numItems() > 1 )
                throw new DamiaException("CDHEN2060E.expression.atomic_input", new String[] { "FORMAT-DATE"});

            DamiaString format = getStringArgument(parms, 0);
            if (format == null || format.toString().length() == 0)
                throw new DamiaException("CDHEN3001E.datetime.unsupported_format", new String[] { "null" });
            DamiaDateTime dt = getDateTimeArg(parms, 1);
            if (dt == null)
                return DamiaSequence.createEmptySequence(seqname);
            
            // The steps match FormatDateTime except for the DateType passed to toString along with
            // the pattern.
            DamiaString item = new DamiaString(dt.toString(format.toString(), DamiaDateTime.DateType.XS_DATE));
            DamiaSequence result = new DamiaSequence(seqname);
            result.addItem(new DamiaItem(item));
            return result;
            
        }
        
    }
    
    
    /**
     * Both context and parms are ignored, so any number of arguments is accepted. Each call builds
     * a fresh DamiaDateTime from its no-argument constructor and returns it as the only item.
     */
    public static class CurrentDateTime extends DamiaFunction
    {
        
        public DamiaSequence invoke(FunctionContext context, String seqname, DamiaSequence[] parms) throws DamiaException
        {           
            DamiaSequence seq = new DamiaSequence(seqname);
            DamiaItem item = new DamiaItem(new DamiaDateTime());
            seq.addItem(item);
            return seq;
        }
        
    }
    
    public static class DateTime extends DamiaFunction
    {
        
        /**
         * The function takes a value string and an optional second string, which is passed to the
         * two-argument DamiaDateTime constructor. Every argument must hold at most one item before
         * either is read.
         */
        public DamiaSequence invoke(FunctionContext context, String seqname, DamiaSequence[] parms) throws DamiaException
        {
            if( parms.length == 0 )
                throw new DamiaException("CDHEN2066E.expression.requiresArgsMin", new String[] {"DATETIME", "1"} );

            for( int i=0; i<parms.length; i++ ) {
                if( parms[i].numItems() > 1 )
                    throw new DamiaException("CDHEN2060E.expression.atomic_input", new String[] {"DATETIME"} );
            }
            
            DamiaString param0 = getStringArgument(parms, 0);
            DamiaString param1 = null;
            if( parms.length > 1 ) {
                param1 = getStringArgument( parms, 1 );
            }
            
            DamiaSequence seq = new DamiaSequence(seqname);
            // Only three cases add an item; anything else leaves seq empty. For example, one
            // non-empty string s gives an item built from s, and s with a non-empty second string
            // t gives an item built from s and t. An empty first string, s with an empty t, or
            // three or more arguments all return an empty sequence without raising an error.
            if( param0 == null || param0.toString().length() <= 0 ) {
                // Ignore
            }
            else if( parms.length == 2 && param1 != null && param1.toString().length() > 0 ) {
                seq.addItem(new DamiaItem( new DamiaDateTime( param0.toString(), param1.toString() ) ) );
            }
            else if( parms.length == 1 ) {
                seq.addItem(new DamiaItem( new DamiaDateTime( param0.toString() ) ) );
            }
            return seq;
        }
        
    }
    
    /**
     * date-from-date-time returns just the date portion of a date/time
     *
     */
    public static class DateFromDateTime extends DamiaFunction
    {
        
        /**
         * Only a count of zero is rejected, and arguments after the first are never read.
         * Cardinality is checked before the cast, and an empty argument gives an empty sequence.
         */
        public DamiaSequence invoke(FunctionContext context, String seqname, DamiaSequence[] parms) throws DamiaException
        {
            if( parms.length == 0 )
                throw new DamiaException("CDHEN2065E.expression.requiresArgsExact", new String[] {"DATE-FROM-DATETIME", "1"} );
            if( parms[0].numItems() > 1 )
                throw new DamiaException("CDHEN2060E.expression.atomic_input", new String[] {"DATE-FROM-DATETIME"} );
            DamiaDateTime param0 = getDateTimeArg(parms, 0);
            if( param0 != null ) {
                DamiaSequence seq = new DamiaSequence(seqname);
                // getDateFromDateTime supplies the date portion, which is wrapped in a new
                // DamiaDateTime as the single result item.
                seq.addItem(new DamiaItem( new DamiaDateTime( param0.getDateFromDateTime() ) ) );
                return seq;
            }
            return DamiaSequence.createEmptySequence(seqname);
        }
        
    }
    
}
