package com.ibm.damia.runtime.datamodel;

import com.ibm.damia.DamiaException;
import com.ibm.damia.DamiaInternalError;
import com.ibm.damia.runtime.operators.expr.ArithOp;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;

public class DamiaDecimal extends DamiaNumeric implements Serializable { 

	static String copyright() { 
		return "\n\nLicensed Materials - Property of Example Corp\nPackage: com.ibm.damia\n(C) Copyright Example Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
	}
	
	private static final long serialVersionUID = 2357147832970796785L;
	private BigDecimal val = null;

	public DamiaDecimal(String val) throws DamiaException { 
		try { 
			this.val = new BigDecimal(val);
		}
		catch (NumberFormatException e) { 
			throw new DamiaException("CDHEN3050E.decimal.bad_number_format", new String [] {val});
		}
	}
	public DamiaDecimal(BigDecimal val) { 
		this.val = val;
	}

	public static DamiaDecimal Cast(DamiaAtomic val) throws DamiaException { 
		DamiaDecimal rval = null;
		if (val instanceof DamiaUntypedAtomic)    { rval = DamiaDecimal.Cast(((DamiaUntypedAtomic) val)); }
		else if (val instanceof DamiaString)      { rval = DamiaDecimal.Cast(((DamiaString)       val)); }
		else if (val instanceof DamiaInteger)     { rval = DamiaDecimal.Cast(((DamiaInteger)      val)); }
		else if (val instanceof DamiaFloat)       { rval = DamiaDecimal.Cast(((DamiaFloat)        val)); }
        else if (val instanceof DamiaDecimal) { rval = DamiaDecimal.Cast(((DamiaDecimal) val)); }
        else if (val instanceof DamiaDouble)  { rval = DamiaDecimal.Cast(((DamiaDouble)  val)); }
		else { throw new DamiaException("CDHEN3006E.integer.castnonnumber"); }
		return rval;
	}

	public static DamiaDecimal Cast(DamiaUntypedAtomic val) throws DamiaException { 
		return new DamiaDecimal(val.toString());
	}

	public static DamiaDecimal Cast(DamiaString val) throws DamiaException { 
		return new DamiaDecimal(val.toString());
	}
	
	public static DamiaDecimal Cast(DamiaInteger val) throws DamiaException { 
		return new DamiaDecimal(val.toString());
	}
	
	public static DamiaDecimal Cast(DamiaFloat val) throws DamiaException { 
		return new DamiaDecimal(val.toBigDecimal());
	}
	
	public static DamiaDecimal Cast(DamiaDecimal val) throws DamiaException { 
		return new DamiaDecimal(val.toString());
	}
	
	public static DamiaDecimal Cast(DamiaDouble val) throws DamiaException { 
		return new DamiaDecimal(val.toBigDecimal());
	}
	
	public DamiaDecimal(long val) { 
		this.val = BigDecimal.valueOf(val);
	}

	public String toString() { 
		return val.toString();
	}

	public BigInteger toBigInteger() { 
		return val.toBigInteger();
	}

	public float toFloat() { 
		return val.floatValue();
	}

	public double toDouble() { 
		return val.doubleValue();
	}

	public BigDecimal toBigDecimal() { 
		return val;
	}

	public DamiaNumeric promote(ArithOp op, DamiaInteger firstArg) throws DamiaInternalError {
	    DamiaDecimal t = null;
	    
	    try { 
	        t = DamiaDecimal.Cast (firstArg);
	    } catch (Exception e) { throw new DamiaInternalError(e); };
	    return op.operate(t, this);
	}
	 
	public DamiaNumeric promote(ArithOp op, DamiaFloat firstArg) throws DamiaInternalError {
	    DamiaFloat t = null;	 
	    try { 
	        t = DamiaFloat.Cast (this);
	    } catch (Exception e) { throw new DamiaInternalError(e); };
	    
	    return op.operate(firstArg, t);
	}
	 	 
	public DamiaNumeric promote(ArithOp op, DamiaDecimal firstArg) throws DamiaInternalError {
	    return op.operate(firstArg, this);    
	}

	public DamiaNumeric promote(ArithOp op, DamiaUntypedAtomic firstArg){
	    DamiaDecimal t = null;

	    try { 
	        t = DamiaDecimal.Cast (firstArg);
	    } catch (Exception e) { throw new DamiaInternalError(e); };
	    return op.operate(t, this);
	}

	public DamiaNumeric promote(ArithOp op, DamiaDouble firstArg) {
	      DamiaDouble t = null;
	     
	      try { 
	         t = DamiaDouble.Cast (this);
	      } catch (Exception e) { throw new DamiaInternalError(e); };
	     
	      return op.operate(firstArg, t);		
	}
	
	public DamiaNumeric dispatchPromote(ArithOp op, DamiaNumeric secondArg) {
		return secondArg.promote(op, this);
		
	}
	
	public int compareTo(DamiaDecimal dt) { 
		return val.compareTo(dt.val);
	}
	
	public int compareTo(DamiaAtomic dt) throws DamiaException { 
		if ((dt instanceof DamiaUntypedAtomic)) { return compareTo(DamiaDecimal.Cast((DamiaUntypedAtomic) dt)); }
		if  (dt instanceof DamiaInteger) { return compareTo(DamiaDecimal.Cast((DamiaInteger) dt)); }
		else if (dt instanceof DamiaFloat) { 
			DamiaFloat newType = DamiaFloat.Cast(this);
			return newType.compareTo((DamiaFloat) dt);
		}
		else if (dt instanceof DamiaDouble) { 
			DamiaDouble newType = DamiaDouble.Cast(this);
			return newType.compareTo((DamiaDouble) dt);
		}
		else if (dt instanceof DamiaDecimal) { 
			return compareTo(((DamiaDecimal) dt));
		}
		throw new DamiaException("CDHEN2070E.expression.types_uncomparable"); 
	}
}
