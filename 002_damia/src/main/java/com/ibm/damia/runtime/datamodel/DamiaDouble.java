package com.ibm.damia.runtime.datamodel;

import com.ibm.damia.DamiaException;
import com.ibm.damia.DamiaInternalError;
import com.ibm.damia.runtime.operators.expr.ArithOp;

import java.math.BigDecimal;
import java.math.BigInteger;

public class DamiaDouble extends DamiaNumeric { 

	static String copyright() { 
		return "\n\nLicensed Materials - Property of Example Corp\nPackage: com.ibm.damia\n(C) Copyright Example Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
	}
    private static final long serialVersionUID = 200580499861720721L;
    private Double valD = null;
    private double vald = 0.0;

    public DamiaDouble(String val) throws DamiaException { 
        try { 
            vald = Double.parseDouble(val);
            valD = new Double(vald);
        }
        catch (NumberFormatException e) { 
            throw new DamiaException("CDHEN3055E.double.bad_number_format", new String [] {val});
        }
    }
    public DamiaDouble(double val) {
        valD = new Double(val);
    }

    public static DamiaDouble Cast(DamiaNumeric val) throws DamiaException { 
    	DamiaDouble rval = null;
 	
    	if (val instanceof DamiaInteger)       { rval = DamiaDouble.Cast(((DamiaInteger)      val)); }
    	else if (val instanceof DamiaDecimal)  { rval = DamiaDouble.Cast(((DamiaDecimal)        val)); }
    	else if (val instanceof DamiaFloat) { rval = DamiaDouble.Cast(((DamiaFloat) val)); }	
    	else if (val instanceof DamiaDouble) { rval = (DamiaDouble) val; }
		else { throw new DamiaException("CDHEN3005E.double.castnonnumber"); }
		return rval;
	}
    public static DamiaDouble Cast(DamiaAtomic val) throws DamiaException { 
        DamiaDouble rval = null;
 	
        if      (val instanceof DamiaUntypedAtomic)    { rval = DamiaDouble.Cast(((DamiaUntypedAtomic) val)); }
        else if (val instanceof DamiaString)      { rval = DamiaDouble.Cast(((DamiaString)       val)); }
        else if (val instanceof DamiaInteger)     { rval = DamiaDouble.Cast(((DamiaInteger)      val)); }
        else if (val instanceof DamiaDecimal)     { rval = DamiaDouble.Cast(((DamiaDecimal)        val)); }
        else if (val instanceof DamiaFloat)    { rval = DamiaDouble.Cast(((DamiaFloat) val)); }
        else if (val instanceof DamiaDouble) { rval = DamiaDouble.Cast(((DamiaDouble) val)); }
        else { throw new DamiaException("CDHEN3005E.double.castnonnumber"); }
        return rval;
    }

    public static DamiaDouble Cast(DamiaUntypedAtomic val) throws DamiaException { 
        return new DamiaDouble(val.toString());
    }

    public static DamiaDouble Cast(DamiaString val) throws DamiaException { 
        return new DamiaDouble(val.toString());
    }
    public static DamiaDouble Cast(DamiaInteger val)  { 
        return new DamiaDouble(val.toDouble());
    }
    public static DamiaDouble Cast(DamiaDecimal val) { 
        return new DamiaDouble(val.toDouble());
    }
    public static DamiaDouble Cast(DamiaFloat val) { 
        return new DamiaDouble(val.toDouble());
    }
    public static DamiaDouble Cast(DamiaDouble val)  { 
        return new DamiaDouble(val.toDouble());
    }
   
    public long toLong() { 
    	return valD.longValue();
    }
    public BigInteger toBigInteger() { 
        return BigInteger.valueOf(valD.longValue());
    }
    public BigDecimal toBigDecimal() { 
        return new BigDecimal(valD.doubleValue());
    }

    public float toFloat() { 
        return valD.floatValue();
    }
    public double toDouble() { 
        return valD.doubleValue();
    } 
    public String toString() { 
    	return valD.toString();
    }
	public DamiaNumeric promote(ArithOp op, DamiaInteger firstArg) {
        DamiaDouble t = null;

        try { 
            t = DamiaDouble.Cast (firstArg);
        } catch (Exception e) { throw new DamiaInternalError(e); };
        return op.operate(t, this);
    }

    public DamiaNumeric promote(ArithOp op, DamiaFloat firstArg) {
        DamiaDouble t = null;

        try { 
            t = DamiaDouble.Cast (firstArg);
        } catch (Exception e) { throw new DamiaInternalError(e); };

        return op.operate(t, this);
    }
    
    public DamiaNumeric dispatchPromote(ArithOp op, DamiaNumeric secondArg) {
    	return secondArg.promote(op, this);
    	
    }
    
    public DamiaNumeric promote(ArithOp op, DamiaDecimal firstArg){
        DamiaDouble t = null;

        try { 
           t = DamiaDouble.Cast (firstArg);
        } catch (Exception e) { throw new DamiaInternalError(e); };

        return op.operate(t, this);
    }
    
    public DamiaNumeric promote(ArithOp op, DamiaUntypedAtomic firstArg){
        DamiaDouble t = null;

        try { 
           t = DamiaDouble.Cast (firstArg);
        } catch (Exception e) { throw new DamiaInternalError(e); };

        return op.operate(t, this);
    }
    
    public DamiaNumeric promote(ArithOp op, DamiaDouble firstArg) {
    	return op.operate(firstArg, this);
    }
    
	public int compareTo(DamiaDouble dt) { 
		return valD.compareTo(dt.valD);
	}
	
	public int compareTo(DamiaAtomic dt) throws DamiaException { 
		if ((dt instanceof DamiaUntypedAtomic) ||
			(dt instanceof DamiaInteger) ||
			(dt instanceof DamiaDecimal) ||
			(dt instanceof DamiaFloat)) { return compareTo(DamiaDouble.Cast(dt)); }
		
		else if (dt instanceof DamiaDouble) { return compareTo((DamiaDouble) dt); }
		throw new DamiaException("CDHEN2070E.expression.types_uncomparable");
	}
}
