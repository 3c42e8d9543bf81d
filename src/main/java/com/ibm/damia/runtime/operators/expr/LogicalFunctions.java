/*
 * Implements boolean and, or and not over any number of arguments, each read through
 * getBoolArgument. Each returns a new one-item boolean sequence named seqname. And and or stop at
 * the first argument that decides the result, and return an empty sequence when a null argument is
 * reached before that point.
 */
package com.ibm.damia.runtime.operators.expr;

import com.ibm.damia.DamiaException;
import com.ibm.damia.runtime.datamodel.DamiaBoolean;
import com.ibm.damia.runtime.datamodel.DamiaItem;
import com.ibm.damia.runtime.datamodel.DamiaSequence;

/**
 * This class implements the xPath logical functions for the Damia runtime.
 *
 */
public class LogicalFunctions {

	

	/**
	 * fn:and
	 *
	 */
	public static class AndExpr extends DamiaFunction {

        /**
         * With no arguments the result is true. For example, (true, false, null) returns false,
         * because the loop stops before reaching the null.
         */
        public DamiaSequence invoke(FunctionContext context, String seqname, DamiaSequence[] parms) throws DamiaException {
        	
            DamiaBoolean param = null;
            boolean result = true;

            DamiaSequence seq = new DamiaSequence(seqname);

			for (int i=0;i<parms.length;i++) {
				
				param = getBoolArgument(parms, i);
				
				// An undecided null argument makes the whole result empty rather than false.
				if ( param==null ) {
					return seq; // Empty Sequence Returned
				}
				
				if ( !param.toBoolean() ) {
					result = false;
					break;
				}
				
			}

		    seq.addItem(new DamiaItem(new DamiaBoolean(result)));
			
			return seq;
                
        }

	}

	/**
	 * fn:or
	 *
	 */
	public static class OrExpr extends DamiaFunction {

        /**
         * With no arguments the result is false. A true argument ends the loop, so any later nulls
         * are never examined.
         */
        public DamiaSequence invoke(FunctionContext context, String seqname, DamiaSequence[] parms) throws DamiaException {
        	
            DamiaBoolean param = null;
            boolean result = false;

            DamiaSequence seq = new DamiaSequence(seqname);

			for (int i=0;i<parms.length;i++) {
				
				param = getBoolArgument(parms, i);
				
				if ( param==null ) {
					return seq; // Empty Sequence Returned
				}
				
				if ( param.toBoolean() ) {
					result = true;
					break;
				}
				
			}

		    seq.addItem(new DamiaItem(new DamiaBoolean(result)));
			
			return seq;
                
        }

	}

	/**
	 * fn:not
	 *
	 */
	public static class NotExpr extends DamiaFunction {

        /**
         * Null arguments are skipped rather than emptying the result, so the result is true unless
         * some argument is true. With several arguments this behaves as not-or, for example
         * (false, null) gives true.
         */
        public DamiaSequence invoke(FunctionContext context, String seqname, DamiaSequence[] parms) throws DamiaException {
        	
            DamiaBoolean param = null;
            boolean result = true;

            DamiaSequence seq = new DamiaSequence(seqname);

			for (int i=0;i<parms.length;i++) {
				
				param = getBoolArgument(parms, i);
				
				if ( param==null ) {
					continue;
				}
				
				if ( param.toBoolean() ) {
					result = false;
					break;
				}
				
			}

		    seq.addItem(new DamiaItem(new DamiaBoolean(result)));
			
			return seq;
                
        }

	}

}
