package com.ibm.damia.runtime.datamodel;

import com.ibm.damia.DamiaException;
import com.ibm.damia.DamiaInternalError;
import com.ibm.damia.runtime.operators.expr.ArithOp;

import java.math.BigDecimal;
import java.math.BigInteger;

/** 
 * This class represents floating point values.
 */
public class DamiaDouble extends DamiaNumeric
{
    private static final long serialVersionUID = 200580499861720721L;

    static String copyright() {
        return com.ibm.damia.Copyright.copyright;
    }

    /** Internal representation */
	private Double valD = null;
	private double vald = 0;

	/**
	 * Create a double value
	 * @param val
	 * 			The value in string form.
	 */
	public DamiaDouble( String val ) throws DamiaException
	{
		try
		{
			// parseDouble accepts "Infinity" but not "INF", so a whole-string "INF", "+INF" or
			// "-INF" is rewritten first. The pattern is anchored, so " INF" with a leading space
			// is not rewritten and fails.
			vald = Double.parseDouble(val.replaceFirst("^([-+]?)INF$", "$1Infinity"));
			valD = new Double(vald);
		}
		catch( NumberFormatException e )
		{
			throw new DamiaException( false,
									  "CDHEN3055E.double.bad_number_format",
									  new String[]{ val });
		}
	}

	/**
	 * Generate a DamiaDouble from a java double.
	 * @param val
	 * 			The value.
	 */
	public DamiaDouble( double val )
	{
		valD = new Double( val );
	}

	/**
	 * 
	 * Cast a DamiaNumeric to a DamiaDouble
	 * 
	 * @param val
	 *            The DamiaNumeric to cast
	 * 
	 * @return the equivalent DamiaDouble value
	 * @throws DamiaException
	 */
	public static DamiaDouble Cast( DamiaNumeric val ) throws DamiaException
	{
    	DamiaDouble rval = null;
    	if(val instanceof DamiaInteger)
    		rval=Cast((DamiaInteger)val);
    	else if(val instanceof DamiaDecimal)
    		rval=Cast((DamiaDecimal)val);
    	else if(val instanceof DamiaFloat )
    		rval=Cast((DamiaFloat)val);
    	else if(val instanceof DamiaDouble)
    		rval=(DamiaDouble)val;
    	else
    		throw new DamiaException("CDHEN3005E.double.castnonnumber");
    	
    	return rval;
	}
	
	/**
	 * 
	 * Cast a DamiaAtomic to a DamiaDouble
	 * 
	 * @param val
	 *            The DamiaAtomic to cast
	 * 
	 * @return the equivalent DamiaDouble value
	 * @throws DamiaException
	 */
	public static DamiaDouble Cast( DamiaAtomic val ) throws DamiaException
	{
    	DamiaDouble rval = null;
    	if(val instanceof DamiaUntypedAtomic)
    		rval=Cast((DamiaUntypedAtomic)val);
    	else if(val instanceof DamiaString)
    		rval=Cast((DamiaString)val);
    	else if(val instanceof DamiaInteger)
    		rval=Cast((DamiaInteger)val);
    	else if(val instanceof DamiaDecimal)
    		rval=Cast((DamiaDecimal)val);
    	else if(val instanceof DamiaFloat )
    		rval=Cast((DamiaFloat)val);
    	else if(val instanceof DamiaDouble)
    		rval=Cast((DamiaDouble)val);
    	else
    		throw new DamiaException("CDHEN3005E.double.castnonnumber");
    	
    	return rval;
	}

	public static DamiaDouble Cast( DamiaUntypedAtomic val )
			throws DamiaException
	{
		return new DamiaDouble( val.toString() );
	}

	public static DamiaDouble Cast( DamiaString val ) throws DamiaException
	{
		return new DamiaDouble( val.toString() );
	}

	public static DamiaDouble Cast( DamiaInteger val )
	{
		return new DamiaDouble( val.toDouble() );
	}
	
	public static DamiaDouble Cast( DamiaDecimal val )
	{
		return new DamiaDouble( val.toDouble() );
	}

	public static DamiaDouble Cast( DamiaFloat val )
	{
		return new DamiaDouble( val.toDouble() );
	}

	public static DamiaDouble Cast( DamiaDouble val)
	{
		return new DamiaDouble( val.toDouble() );
	}
	
	public long toLong()
	{
		// longValue truncates toward zero, clamps to the long range and maps NaN to 0.
		return valD.longValue();
	}

	public BigInteger toBigInteger()
	{
		return toBigDecimal().toBigInteger();
	}

	public BigDecimal toBigDecimal()
	{
		// new BigDecimal(double) keeps the exact binary value, so 0.1 becomes
		// 0.1000000000000000055511151231257827021181583404541015625. NaN and the infinities throw
		// NumberFormatException.
		return new BigDecimal(valD.doubleValue());
	}

	public float toFloat()
	{
		return valD.floatValue();
	}

	@Override
	public double toDouble()
	{
		return valD.doubleValue();
	}

	@Override
	public String toString()
	{
		return valD.toString();
	}
	
	
	/**
	 * this is the right operand, and the widened firstArg stays on the left of operate. Cast
	 * failures are rethrown as DamiaInternalError.
	 */
	@SuppressWarnings("synthetic-access")
    @Override
	public DamiaNumeric promote( ArithOp op, DamiaInteger firstArg )
	{
		DamiaDouble t = null;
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
	public DamiaNumeric promote( ArithOp op, DamiaFloat firstArg )
	{
		DamiaDouble t = null;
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

	@Override
    public DamiaNumeric promote( ArithOp op, DamiaDecimal firstArg )
	{
        DamiaDouble t = null;
		try {
			t = Cast(firstArg);
		} catch (Exception e) {
			throw new DamiaInternalError(e);
		}
		
		return op.operate(t, this);
    }
   
	@SuppressWarnings("synthetic-access")
    @Override
	public DamiaNumeric promote( ArithOp op, DamiaUntypedAtomic firstArg )
	{
		DamiaDouble t = null;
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
		return op.operate( firstArg, this );
	}

	/**
	 * Double dispatch: the right operand's promote overload for a double left operand decides the
	 * result.
	 */
	@Override
	public DamiaNumeric dispatchPromote( ArithOp op, DamiaNumeric secondArg )
	{
		return secondArg.promote( op, this );
	}

	
	
	/**
	 * Compares this DamiaDouble to another DamiaDouble
	 * @param dt
	 * 			the DamiaDouble to be compared.
	 * @return	the value 0 if this is equal to dt;
	 * 			a value less than 0 if this is numerically less than dt;
	 * 			and a value greater than 0 if this is numerically greater than dt
	 */
	public int compareTo(DamiaDouble dt)
	{
		// The == test runs first so that 0.0 and -0.0 compare equal, since Double.compareTo alone
		// would order -0.0 lower. For NaN the == test fails, and Double.compareTo treats NaN as
		// equal to itself and above positive infinity.
		if (this.valD.doubleValue() == dt.valD.doubleValue())
			return 0;
		return this.valD.compareTo(dt.valD);
	}
	
	/**
	 * Compare {@link DamiaDouble}s to other {@link DamiaAtomic}s
	 * @param dt
	 * 			The DamiaAtomic to compare to
	 * @return	the value 0 if this is equal to dt;
	 * 			a value less than 0 if this is numerically less than dt;
	 * 			and a value greater than 0 if this is numerically greater than dt
	 * 
	 * @throws DamiaException
	 */
	@Override
	public int compareTo(DamiaAtomic dt) throws DamiaException
	{
    	// Every numeric or untyped operand is widened to double first, so a decimal with more
    	// digits than a double holds can compare equal to a nearby double.
    	if( dt instanceof DamiaUntypedAtomic ||
        	dt instanceof DamiaInteger ||
        	dt instanceof DamiaDecimal||
        	dt instanceof DamiaFloat)
        	return this.compareTo(DamiaDouble.Cast(dt));
        else if(dt instanceof DamiaDouble)
        	return this.compareTo((DamiaDouble)dt);
    	else
    		throw new DamiaException("CDHEN2070E.expression.types_uncomparable",
		                new String[]{this.valD.toString(),
		                				dt.toString()});
	}
}
