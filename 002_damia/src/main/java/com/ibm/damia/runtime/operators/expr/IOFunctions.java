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
 * <p>This class contains the I/O functions, these include: literal and external variables, 
 * and constructing a name for a result sequence.</p>
 */

public class IOFunctions {
	
	static final String copyright(){
		return "\n\nLicensed Materials - Property of Example Corp\nPackage: com.ibm.damia\n(C) Copyright Example Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
	}

	//String/ Numeric literals
	public static class Literal extends DamiaFunction
	{
		private static final HashMap<String, Boolean> reservedExpressionWords;
		static
		{
			reservedExpressionWords = new HashMap<String, Boolean>();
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
		}

		public Literal()
		{

		}

		@Override
		public DamiaSequence invoke(
				FunctionContext context,
				String seqName,
				DamiaSequence[] parms)
				throws DamiaException {

			// Get the sequence instance which is going to hold our results
			DamiaSequence seq = DamiaSequence.createEmptySequence(seqName);

			String s = DomUtils.getCDataContent(context.getExprEle(), null);
			if (s != null)
			{
				s = s.trim();

				// Variable references and reserved words are kept as plain strings
				if (!s.startsWith("$") && !reservedExpressionWords.containsKey(s))
				{
					if (s.startsWith("\"") && s.endsWith("\""))
					{
						s = s.substring(1, s.length() - 1);
						s = s.replace("\"\"", "\"");
						seq.addItem(new DamiaItem(new DamiaString(s)));
					}
					else if (s.startsWith("'") && s.endsWith("'"))
					{
						s = s.substring(1, s.length() - 1);
						s = s.replace("''", "'");
						seq.addItem(new DamiaItem(new DamiaString(s)));
					}
					else
					{
						seq.addItem(new DamiaItem(DamiaNumeric.Cast(new DamiaUntypedAtomic(s))));
					}
				}
				else
				{
					seq.addItem(new DamiaItem(new DamiaString(s)));
				}
			}
			else
			{
				throw new DamiaException("CDHEN1631E.xml.badliteral");
			}
			return seq;
		}
	}
	
	// Variables
	static class Variable extends DamiaFunction
	{
		@Override
		public DamiaSequence invoke(
				FunctionContext context,
				String seqname,
				DamiaSequence[] parms)
				throws DamiaException {

			String variableName = "";
			if (context == null
					|| (context.getExprEle() == null &&
						(context.getTuple() == null || context.getBindVars() == null))) {
				throw new DamiaException("CDHEN2050E.expression.nosequencefound", new String[] {variableName});
			} else
				variableName = context.getExprEle().getTextContent().trim();

			// Look the variable up among the bound variables.
			if (context.getBindVars() != null && context.getBindVars().containsKey(variableName)) {
				return context.getSeq(variableName);
			} 
			// Otherwise the variable is not bound.
			else {
				throw new DamiaException("CDHEN2050E.expression.nosequencefound", new String[] {variableName});
			}
		}
	}

	// Sequences
	public static class Sequence extends DamiaFunction
	{
		
		@Override
		public DamiaSequence invoke(
				FunctionContext context,
				String seqname,
				DamiaSequence[] parms)
				throws DamiaException {

			String sequenceName = "";
			if ( (context == null) || 
				 (context.getExprEle() == null &&(context.getTuple() == null || context.getBindVars() == null))) 
				throw new DamiaException("CDHEN2050E.expression.nosequencefound", new String[] {sequenceName});
			
			
			sequenceName = context.getExprEle().getTextContent().trim();			
			// Look in the external variables first
			// (as if they shadow internal variables)
			if (context.getBindVars() != null && context.getBindVars().containsKey(sequenceName)) {
				//de-reference sequence from bind variable
				return ((DamiaSequence)context.getBindVars().get(sequenceName));
			}
			else if (context.getTuple() != null && context.getTuple().hasSequence(sequenceName)) {	// Then look for an internal sequence.
				return context.getTuple().getSequence(sequenceName);
				}
			//Can't find the variable
			throw new DamiaException("CDHEN2050E.expression.nosequencefound", new String[] {sequenceName});
		}

	}
	
	public static class Output extends DamiaFunction
	{
		@Override
		public DamiaSequence invoke(
				FunctionContext context,
				String seqname,
				DamiaSequence[] parms)
				throws DamiaException {

			DamiaString outputSeqName  = getStringArgument(parms, 0);
			
			if (parms == null || parms[1] == null)
				return DamiaSequence.createEmptySequence(outputSeqName.toString());
			
			DamiaSequence inseq = parms[1];
			DamiaSequence outseq = DamiaSequence.createEmptySequence(outputSeqName.toString());
			
			outseq.sequenceMerge(inseq);
			DamiaTuple tuple = context.getTuple();
			tuple.addSequence(outseq);
			context.setTuple(tuple);
			
			return outseq;
		}
	}	
}
