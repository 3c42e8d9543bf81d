package com.ibm.damia.runtime.operators.expr;

import com.ibm.damia.DamiaException;
import com.ibm.damia.runtime.datamodel.DamiaItem;
import com.ibm.damia.runtime.datamodel.DamiaNumeric;
import com.ibm.damia.runtime.datamodel.DamiaSequence;
import com.ibm.damia.runtime.datamodel.DamiaString;
import com.ibm.damia.runtime.datamodel.DamiaTuple;
import com.ibm.damia.runtime.datamodel.DamiaUntypedAtomic;
import com.ibm.damia.util.DomUtils;

import java.util.HashMap;

/**
 * This class contains implementations for the Damia operators. An operator is a function that requires an
 * element from the XML document.
 *
 */
public class IOFunctions {

	

	/**
	 * This is a class that supports the literal operator.
	 *
	 */
	public static class Literal extends DamiaFunction {
		
		
	    /**
	     * Reserved words are kept as plain strings instead of being cast to numbers. The lookup is
	     * case-sensitive, so "rss" is not reserved.
	     */
	    private static final HashMap<String,Boolean> reservedExpressionWords = new HashMap<String,Boolean>();

	    static {
	        reservedExpressionWords.put("RSS", true);
	        reservedExpressionWords.put("ATOM", true);
	        reservedExpressionWords.put("BOOLEAN", true);
	        reservedExpressionWords.put("STRING", true);
	        reservedExpressionWords.put("INTEGER", true);
	        reservedExpressionWords.put("DECIMAL", true);
	        reservedExpressionWords.put("FLOAT", true);
	        reservedExpressionWords.put("DOUBLE", true);
	        reservedExpressionWords.put("DATE", true);	        
	        reservedExpressionWords.put("BINARY", true);
	        reservedExpressionWords.put("DURATION", true);
	    }
	    
		public DamiaSequence invoke(FunctionContext context, String seqName, DamiaSequence[] parms) throws DamiaException {
       	 	DamiaSequence seq = DamiaSequence.createEmptySequence(seqName);
            // The literal comes from the CDATA of the expression element, and parms is not used.
            // Null content is an error, but empty content reaches the numeric cast below.
            String s = DomUtils.getCDataContent(context.getExprEle(), null);
            if (s != null) {
                s = s.trim();
                // Variable references keep their leading "$".
                if ( (s.startsWith("$") || reservedExpressionWords.containsKey(s)) ) {
                	//context variable or reserved word
                    seq.addItem(new DamiaItem(new DamiaString(s)));
                } else if (s.length() > 1 && s.startsWith("\"") && s.endsWith("\"")) {
                    // The length check keeps a lone quote from counting as both the opening and
                    // the closing quote. Doubled quotes inside collapse to one: "a""b" gives a"b.
                    s = s.substring(1, s.length() - 1);
                    s = s.replace("\"\"", "\"");
                    seq.addItem(new DamiaItem(new DamiaString(s)));
                } else if (s.length() > 1 && s.startsWith("'") && s.endsWith("'")) {
                    s = s.substring(1, s.length() - 1);
                    s = s.replace("''", "'");
                    seq.addItem(new DamiaItem(new DamiaString(s)));        
                }else {
                    // Anything that is unquoted and not reserved is cast from an untyped atomic to
                    // a numeric value.
                    seq.addItem(new DamiaItem(DamiaNumeric.Cast(new DamiaUntypedAtomic(s))));
                }
                return seq;
            } else {
                throw new DamiaException("CDHEN1631E.xml.badliteral");
            }
		}

		public Literal()
		{

		}
	}
	
	/**
	 * This is a class that supports the variable operator, which returns a sequence bound
	 * to the variable named in the element's text content.
	 *
	 */
	static class Variable extends DamiaFunction {
		
		
		/**
		 * Only bind variables are consulted here; unlike Sequence there is no fallback to a tuple
		 * sequence. Without an expression element the name stays "" and is looked up as such.
		 */
		public DamiaSequence invoke(FunctionContext context, String seqname, DamiaSequence[] parms)
				throws DamiaException {
			String variableName = "";
			if (context != null
					&& (context.getExprEle() != null || (context.getTuple() != null && context
							.getBindVars() != null))) {
				if (context.getExprEle() != null)
					variableName = context.getExprEle().getTextContent().trim();
				if (context.getBindVars() != null
						&& context.getBindVars().containsKey(variableName)) {
					
					// getSeq prefers the bound value, but a name bound to null falls through to
					// the tuple.
					return context.getSeq(variableName);
				}
			} 
			throw new DamiaException("CDHEN2050E.expression.nosequencefound", new String[] {variableName});
			
		}
	}
	
	/**
	 * This is a class that supports the sequence operator which returns a sequence from the 
	 * bound variables or the current tuple.
	 *
	 */
	public static class Sequence extends DamiaFunction {

		/**
		 * Find and return the Damia sequence that matches the name in the textContent of the Element.
		 * 
		 * @param context The current FunctionContext.
		 * @param seqname The name of the output sequence from this operator.
		 * @param parms input Damia sequence parameters (ignored)
		 * @throws DamiaException
		 */
		public DamiaSequence invoke(FunctionContext context, String seqname, DamiaSequence[] parms) throws DamiaException {
			String sequenceName = "";
			if (context != null
					&& (context.getExprEle() != null || (context.getTuple() != null && context
							.getBindVars() != null))) {
				if (context.getExprEle() != null)
					sequenceName = context.getExprEle().getTextContent().trim();
				if (context.getBindVars() != null
						&& context.getBindVars().containsKey(sequenceName)) {
					
					// A bound name wins over a tuple sequence of the same name, and a null binding
					// is returned as null.
					return context.getBindVars().get(sequenceName);
				}
				
				if (context.getTuple() != null && context.getTuple().hasSequence(sequenceName)) {
					return context.getTuple().getSequence(sequenceName);
				}
			} 
			throw new DamiaException("CDHEN2050E.expression.nosequencefound", new String[] {sequenceName});
		}

	}

	
	/**
	 * This class supports the implementation of the output operator
	 *
	 */
	public static class Output extends DamiaFunction {
		
		/**
		 * parms[0] names the output sequence and parms[1] supplies its items. A non-null parms
		 * must hold at least two entries, and the context must have a tuple.
		 */
		public DamiaSequence invoke(FunctionContext context, String seqname, DamiaSequence[] parms) throws DamiaException {
	          
            DamiaString outputSeqName = this.getStringArgument(parms, 0);
            if (parms != null && parms[1] != null) {
                DamiaSequence inseq = parms[1];
                DamiaSequence outseq = DamiaSequence.createEmptySequence(outputSeqName.toString());
                // The merged copy is added to the current tuple so later lookups by that name find
                // it.
                outseq.sequenceMerge(inseq);
                DamiaTuple tuple = context.getTuple();
                tuple.addSequence(outseq);
                context.setTuple(tuple);
                return outseq;                
            }
            else {
            	return DamiaSequence.createEmptySequence(outputSeqName.toString());
            }
       }
	}

	static final String copyright(){
		return "\n\nLicensed Materials - Property of Example Corp\nPackage: com.ibm.damia\n(C) Copyright Example Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
	}
}
