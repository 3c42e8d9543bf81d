package com.ibm.damia.runtime.datamodel;

import com.ibm.damia.DamiaException;
import com.ibm.damia.DamiaInternalError;
import com.ibm.damia.runtime.operators.expr.ArithOp;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * This class represents values of type xs:decimal.
 */
public class DamiaDecimal extends DamiaNumeric implements Serializable
{
    private static final long serialVersionUID = -2846060478896138812L;

    static String copyright() {
        return com.ibm.damia.Copyright.copyright;
    }

    /** Internal representation */
	private BigDecimal val = null;

	/** The grouping separator used for output */
	private String groupingSeparator = null;
	/** The number of digits to group in output */
	private int groupingDigits = 3;
	/** The decimal separator */
	private String decimalSeparator = null;
	/** the currency symbol */
	private String currencySymbol = null;
	/** Is the currency symbol before the number (true) or after it (false) */
	private boolean currencyBefore = true;
	/** The number of fractional digits to show */
	private int fracDigits = -1;

	/**
	 * Compare this with another DamiaDecimal and return an int representing
	 * the result of comparing the two
	 * 
	 * @param d
	 *            The second {@link DamiaDecimal} value to compare with.
	 * 
	 * @return an int < 0 if this is less than d, == 0 if this == d, > 0 if
	 *         this is greater than d
	 */
	public int compareTo( DamiaDecimal d )
	{
		// BigDecimal.compareTo ignores scale, so 1.0 and 1.00 compare equal.
		return this.val.compareTo( d.val );
	}
	
	/**
	 * Compare {@link DamiaDecimal}s to other {@link DamiaAtomic}s
	 * @param dt
	 * @return an int < 0 if this is less than dt, == 0 if this == dt, > 0 if
	 * this is greater than dt
	 * @throws DamiaException
	 */
	@Override
	public int compareTo(DamiaAtomic dt) throws DamiaException
	{
    	// Untyped and integer operands are widened to decimal. Against a float or double, this
    	// value is converted down instead, so the comparison runs at that type's binary precision.
    	if( dt instanceof DamiaUntypedAtomic ||
    		dt instanceof DamiaInteger )
    		return this.compareTo(DamiaDecimal.Cast(dt));
    	else if( dt instanceof DamiaFloat )
    	{
			DamiaFloat newType=DamiaFloat.Cast(this);
			return newType.compareTo((DamiaFloat)dt);    		
    	}
    	else if(dt instanceof DamiaDouble)
    	{
			DamiaDouble newType=DamiaDouble.Cast(this);
			return newType.compareTo((DamiaDouble)dt);    		
    	}
    	else if(dt instanceof DamiaDecimal)
    	{
    		return this.compareTo((DamiaDecimal)dt);
    	}
    	else
    		throw new DamiaException("CDHEN2070E.expression.types_uncomparable",
	                new String[]{this.val.toString(),
	                				dt.toString()});
	}
	
	/**
	 * Cast a {@link DamiaAtomic} to a {@link DamiaDecimal}
	 * 
	 * @param val
	 *            The {@link DamiaAtomic} value to cast
	 * 
	 * @return the equivalent {@link DamiaDecimal} value.
	 * @throws DamiaException
	 */
	public static DamiaDecimal Cast( DamiaAtomic val ) throws DamiaException
	{
    	// The first matching branch wins, and any other atomic type is rejected with the cast
    	// error.
    	DamiaDecimal rval = null;
    	if(val instanceof DamiaUntypedAtomic)
    		rval=Cast((DamiaUntypedAtomic)val);
    	else if(val instanceof DamiaString)
    		rval=Cast((DamiaString)val);
    	else if(val instanceof DamiaInteger)
    		rval=Cast((DamiaInteger)val);
    	else if(val instanceof DamiaFloat)
    		rval=Cast((DamiaFloat)val);
    	else if(val instanceof DamiaDecimal)
    		rval=Cast((DamiaDecimal)val);
		else if(val instanceof DamiaDouble)
    		rval=Cast((DamiaDouble)val);
    	else
    		throw new DamiaException("CDHEN3006E.integer.castnonnumber");
    	
    	return rval;			
	}
	
	
	/**
	 * Cast a {@link DamiaUntypedAtomic} to a {@link DamiaDecimal}.
	 * 
	 * @param val
	 *            The {@link DamiaUntypedAtomic} to cast.
	 * 
	 * @return the equivalent {@link DamiaDecimal} value.
	 * @throws DamiaException
	 */
	public static DamiaDecimal Cast( DamiaUntypedAtomic val )
			throws DamiaException
	{
		// This uses the strict string constructor, so surrounding spaces or grouping separators in
		// the text fail with bad_number_format.
		return new DamiaDecimal( val.toString() );
	}

	/**
	 * Cast a {@link DamiaString} to a {@link DamiaDecimal}
	 * 
	 * @param val
	 *            The {@link DamiaString} to cast.
	 * 
	 * @return the equivalent {@link DamiaDecimal} value.
	 * @throws DamiaException
	 */
	public static DamiaDecimal Cast( DamiaString val ) throws DamiaException
	{
		return new DamiaDecimal( val.toString() );
	}

	/**
	 * Cast a DamiaInteger to a DamiaDecimal
	 * 
	 * @param val
	 *            the (@link DamiaInteger) to cast.
	 * 
	 * @return The equivalent (@link DamiaDecimal) value.
	 * @throws DamiaException
	 */
	public static DamiaDecimal Cast( DamiaInteger val ) throws DamiaException
	{
		return new DamiaDecimal( val.toString() );
	}

	/**
	 * Cast a {@link DamiaFloat} to a {@link DamiaDecimal}
	 * 
	 * @param val
	 *            The {@link DamiaFloat} to cast
	 * 
	 * @return the equivalent {@link DamiaDecimal} value.
	 * @throws DamiaException
	 */
	public static DamiaDecimal Cast( DamiaFloat val ) throws DamiaException
	{
		return new DamiaDecimal( val.toBigDecimal() );
	}
 	
	/**
	 * Cast a {@link DamiaDecimal} to a {@link DamiaDecimal}
	 * 
	 * @param val
	 *            The {@link DamiaDecimal} to cast
	 * 
	 * @return the equivalent {@link DamiaDecimal} value.
	 * @throws DamiaException
	 */
	public static DamiaDecimal Cast( DamiaDecimal val ) throws DamiaException
	{
		// Only the numeric value is carried over; separators, currency and fracDigits return to
		// their defaults.
		return new DamiaDecimal( val.toBigDecimal() );
	}
	
	/**
	 * Cast a {@link DamiaDouble} to a {@link DamiaDecimal}
	 * @param val
	 * 			The {@link DamiaDouble} to cast
	 * @return
	 * 			The equivalent {@link DamiaDecimal} Value
	 */
	public static DamiaDecimal Cast( DamiaDouble val ) throws DamiaException
	{
	return new DamiaDecimal( val.toBigDecimal() );
	}
	
	/**
	 * Create a {@link DamiaDecimal} from a string
	 * @param val
	 * 			the string to parse into the {@link DamiaDecimal}
	 * @param decimalSep
	 * 			the separator used to make this a decimal.  If null, period is assumed.
	 */
	public DamiaDecimal( String val, String decimalSep ) throws DamiaException
	{	
		// Order matters: periods are removed before the separator becomes a period. With
		// decimalSep ",", the text "1.234,56" becomes "1234,56" and then "1234.56". With no
		// separator, or with ".", commas are left for the filter below to drop, so "1,234.5" reads
		// as 1234.5.
		String newVal = val;
		// Remove whitespace
		newVal = newVal.trim();
		// remove escaped characters (eg &nbsp;)
		newVal = newVal.replaceAll("(&..*?;)|(\\\\u....)","");
		// If there is a decimal separator, translate
		if (decimalSep != null && decimalSep.length() > 0 && !decimalSep.contentEquals(".")) {
			// first remove all periods
			newVal = newVal.replaceAll("\\.","");
			// then replace the decimal seperator with an english period
			newVal = newVal.replace(decimalSep,".");
		}
		// Only allow certain characters through to be parsed properly by BigDecimal
		newVal = newVal.replaceAll("[^-\\d.eE+]|(?<!\\d)[eE]|[eE](?![-+]?\\d)|(?<![eE])\\+", "");
		
		// Only a few characters get past the filter: digits, '.', '-', and an exponent letter that
		// has a digit before it and an optional sign plus a digit after it. So "$1,234.50" reaches
		// BigDecimal as "1234.50", and text that is still malformed, such as "1.2.3", fails here.
		try
		{
			this.val = new java.math.BigDecimal( newVal );
		}
		catch( NumberFormatException e )
		{
			// The message quotes the caller's text as given, not the cleaned string.
			throw new DamiaException( "CDHEN3050E.decimal.bad_number_format",
					new String[]{ val });
		} 
	}
	
	/**
	 * Create a DamiaDecimal
	 * 
	 * @param val
	 *            The value as a String
	 * 
	 * @throws DamiaException
	 *             if there is a format problem.
	 */
	public DamiaDecimal( String val ) throws DamiaException
	{
		try
		{
			// No cleanup is done here, and BigDecimal rejects spaces, grouping separators and
			// currency signs.
			this.val = new java.math.BigDecimal( val );
		}
		catch( NumberFormatException e )
		{
			throw new DamiaException( false,
									  "CDHEN3050E.decimal.bad_number_format",
                                      new String[]{ val });
		}
	}

	/**
	 * Create a DamiaDecimal
	 * 
	 * @param val
	 *            The value as a BigDecimal
	 */
	public DamiaDecimal( BigDecimal val )
	{
		// The given instance is stored without a null check, so a null value fails later in
		// toString or compareTo.
		this.val = val;
	}


	/**
	 * Set separator for digits.
	 * 
	 * @param s
	 *            The separator; e.g. a comma.
	 */
	public void setGroupingSeparator( String s )
	{
		groupingSeparator = s;
	}

	/**
	 * @return the separator used to separate digit groups in output.
	 */
	public String getGroupingSeparator()
	{
		return groupingSeparator;
	}

	/**
	 * Define the number of digits to group.
	 * 
	 * @param i
	 *            The number of digits in a group.
	 */
	public void setGroupingDigits( int i )
	{
		// toString treats only 4 specially; every other value groups by three.
		groupingDigits = i;
	}

	/**
	 * @return The number of digits in a group in the output result.
	 */
	public int getGroupingDigits()
	{
		return groupingDigits;
	}

	/**
	 * Define the decimal separator
	 * 
	 * @param s
	 *            The separator
	 */
	public void setDecimalSeparator( String s )
	{
		decimalSeparator = s;
	}

	/**
	 * @return the decimal separator used when displaying the value.
	 */
	public String getDecimalSeparator()
	{
		return decimalSeparator;
	}

	/**
	 * Define the currency symbol
	 * 
	 * @param s
	 *            The symbol to be used in output
	 */
	public void setCurrencySymbol( String s )
	{
		currencySymbol = s;
	}

	/**
	 * @return the currency symbol used in output.
	 */
	public String getCurrencySymbol()
	{
		return currencySymbol;
	}

	/**
	 * Define the currency symbol location
	 * 
	 * @param b
	 *            where to put the symbol
	 */
	public void setCurrencySymbolBefore( boolean b )
	{
		currencyBefore = b;
	}

	/**
	 * @return Is the currency symbol before the value?
	 */
	public boolean getCurrencySymbolBefore()
	{
		return currencyBefore;
	}

	/**
	 * Define the number of fractional digits to display
	 * 
	 * @param i
	 *            The number of fractional digits to display
	 */
	public void setFracDigits( int i )
	{
		// A negative value means the value's own scale is used; 0 makes toString round to a whole
		// number.
		fracDigits = i;
	}

	/**
	 * Return the number of fractional digits to display.
	 * 
	 * @return The number of fractional digits to display.
	 */
	public int getFracDigits()
	{
		return fracDigits;
	}

	/**
	 * Create a {@link DamiaDecimal} from a long. 
	 * 
	 * @param val The value as a long
	 */
	public DamiaDecimal( long val )
	{
		// valueOf(long) yields scale 0, so toString prints no fraction.
		this.val = BigDecimal.valueOf( val );
	}

	/**
	 * Return the value as a string; if the <code>groupingSeparator</code>,
	 * <code>decimalSeparator</code>, <code>currencySymbol</code> or
	 * <code>fracDigits</code> have been defined then it's possible for
	 * different formats to be grouped. E.g. could return "12345.33" (all
	 * defaults) or "$1,2345.33" (last four set)
	 * <p>
	 * <b>NOTE</b> if <code>fracDigits</code> is less than the <i>scale</i>
	 * then the value is rounded.
	 */
	@Override
	public String toString()
	{
		// If none of these are defined, return the plain BigDecimal form
		if( groupingSeparator == null && decimalSeparator == null &&
			currencySymbol == null && fracDigits < 0 ) 
		{
			// BigDecimal.toString can use exponent form; a value with unscaled 1 and scale -3
			// prints as "1E+3".
			return val.toString();
		}
		else
		{
			StringBuilder pattern = new StringBuilder();
			if( groupingSeparator != null )
			{
				// DecimalFormat sets the group size from the digits after the last comma in the
				// pattern. This pattern therefore gives groups of four, e.g. "1,2345", and any
				// groupingDigits other than 4 gives groups of three.
				if( groupingDigits == 4 )
					pattern.append( "####,###0" );
				else
					pattern.append( "###,##0" );
			}
			else
				pattern.append( "##0" );
			
			// When fracDigits is unset, the value's own scale is kept, so 12.5 gives the pattern
			// "##0.0". With fracDigits 3 it prints "12.500". With 0, no point is added and
			// DecimalFormat rounds half-even, so 12.5 prints "12". A negative scale, as in 1E+3,
			// adds no fraction digits.
			int scale = fracDigits < 0 ? val.scale() : fracDigits;
			if( scale > 0 )
			{
				pattern.append( "." );
				for( int i = 0; i < scale; i++ )
					pattern.append( "0" );
			}
			// Starting from English symbols means an unset separator falls back to '.' or ','.
			// Only the first character of a configured separator is used.
			DecimalFormatSymbols damiaSymbols = new DecimalFormatSymbols( Locale.ENGLISH );
			if( groupingSeparator != null ) 
				damiaSymbols.setGroupingSeparator( groupingSeparator.charAt( 0 ) );
			if( decimalSeparator != null )
					damiaSymbols.setDecimalSeparator( decimalSeparator.charAt( 0 ) );
			else if(decimalSeparator == null && fracDigits > 0)
				damiaSymbols.setDecimalSeparator( '.' );
			damiaSymbols.setMinusSign('-');
			DecimalFormat fmt = new DecimalFormat( pattern.toString(), damiaSymbols );

			StringBuilder retval = new StringBuilder();
			// The currency symbol sits outside the formatted number, so -1.00 with "$" before it
			// prints as "$-1.00".
			if( currencySymbol != null && currencyBefore )
				retval.append( currencySymbol );
			retval.append( fmt.format( val ) );
			if( currencySymbol != null && !currencyBefore )
				retval.append( currencySymbol );
			return retval.toString();
		}
	}

	public BigInteger toBigInteger()
	{
		return val.toBigInteger();
	}

	public float toFloat()
	{
		return val.floatValue();
	}
	
	@Override
    public double toDouble()
    {
	    return val.doubleValue();
    }

	/**
	 * The stored instance is returned; because BigDecimal is immutable, callers cannot alter this
	 * value through it.
	 */
	public BigDecimal toBigDecimal()
	{
		return val;
	}
	
	/**
	 * Here this value is the right operand, and firstArg stays on the left in operate so
	 * subtraction and division keep their order. Cast failures are rethrown as DamiaInternalError.
	 */
	@SuppressWarnings("synthetic-access")
    @Override
	public DamiaNumeric promote( ArithOp op, DamiaInteger firstArg )
			throws DamiaInternalError
	{
		DamiaDecimal t = null;
		try
		{
			t = Cast(firstArg);
		}
		catch( Exception e )
		{
			throw new DamiaInternalError( e );
		}

		return op.operate( t, this );
	}

	/**
	 * A float on the left pulls this decimal down to float, losing decimal precision.
	 */
	@SuppressWarnings("synthetic-access")
    @Override
	public DamiaNumeric promote( ArithOp op, DamiaFloat firstArg )
			throws DamiaInternalError
	{
		DamiaFloat t = null;
		try
		{
			t = DamiaFloat.Cast(this);
		}
		catch( Exception e )
		{
			throw new DamiaInternalError( e );
		}

		return op.operate( firstArg, t );
	}

	@Override
    public DamiaNumeric promote( ArithOp op, DamiaDecimal firstArg )
            throws DamiaInternalError
    {
        return op.operate( firstArg, this);
    }
   
	@SuppressWarnings("synthetic-access")
    @Override
	public DamiaNumeric promote( ArithOp op, DamiaUntypedAtomic firstArg )
	{
		DamiaDecimal t = null;
		try
		{
			t = Cast(firstArg);
		}
		catch( Exception e )
		{
			throw new DamiaInternalError( e );
		}

		return op.operate( t, this );
	}
    
	@SuppressWarnings("synthetic-access")
    @Override
	public DamiaNumeric promote( ArithOp op, DamiaDouble firstArg )
	{
		DamiaDouble t = null;
		try
		{
			t = DamiaDouble.Cast(this);
		}
		catch( Exception e )
		{
			throw new DamiaInternalError( e );
		}

		return op.operate( firstArg, t );
	}
	

	/**
	 * This is the second half of double dispatch. Because this is statically a DamiaDecimal, the
	 * right operand's promote overload for a decimal left operand runs, so the right operand's
	 * class picks the result type.
	 */
	@Override
	public DamiaNumeric dispatchPromote( ArithOp op, DamiaNumeric secondArg )
	{
		return secondArg.promote( op, this );
	}
}
