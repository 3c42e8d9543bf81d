/*
 * Implements the six binary comparison operators and two constant booleans as expression
 * functions. Each one returns a new sequence named by seqname that holds a single boolean item. A
 * comparison checks pairs: every item of the first argument is compared with every item of the
 * second through compareTo, and the first pair that meets the operator returns true at once. If no
 * pair matches, including when either argument is empty, the result is false. Uncomparable-type
 * errors are rethrown, while other comparison errors are recorded as non-fatal and the result
 * becomes false.
 */
package com.ibm.damia.runtime.operators.expr;

import com.ibm.damia.DamiaException;
import com.ibm.damia.runtime.datamodel.DamiaAtomic;
import com.ibm.damia.runtime.datamodel.DamiaBoolean;
import com.ibm.damia.runtime.datamodel.DamiaItem;
import com.ibm.damia.runtime.datamodel.DamiaSequence;

public class ComparisonFunctions {

		static final String copyright() {
		return "\n\nLicensed Materials - Property of Sample Vendor Inc.\nPackage: com.ibm.damia\n(C) Copyright Sample Vendor Inc. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Sample Vendor Inc.\n\n"; };
	
	/**
	 * True when at least one pair of items compares equal. For example, with (1, 2) against (2,
	 * 3), the pairs (1,2) and (1,3) give negative results and (2,2) gives 0, so the result is
	 * true.
	 */
	public static class EqExpr extends DamiaFunction
	{
		@Override
		public DamiaSequence invoke(FunctionContext context,
				String seqname,
				DamiaSequence[] parms) throws DamiaException{
			// The argument count is checked before any argument is read; the message parameters
			// carry the operator name and the required count.
			if(parms.length !=2){
				throw new DamiaException("CDHEN2065E.expression.requiresArgsExact", new String[] { "EQUAL", "2" });
			}
			DamiaSequence seq1 =this.getAtomicSeq(parms,0);
			DamiaSequence seq2 =this.getAtomicSeq(parms,1);
			// The result takes the caller's sequence name, whether the answer is true or false.
			DamiaSequence seq=new DamiaSequence(seqname);
			try{
				// The first argument drives the outer loop, so pairs are tried in the order (i=0,
				// every j), (i=1, every j) and so on. A match returns at once, so later pairs, and
				// any errors they would raise, are never reached.
				for(int i=0;i<seq1.numItems();i++)
					for(int j=0;j<seq2.numItems();j++){
						// Item values are cast to DamiaAtomic; a ClassCastException is not a
						// DamiaException, so the handler below does not catch it.
						DamiaAtomic atom1 = (DamiaAtomic) seq1.getItem(i).getItemValue();
						DamiaAtomic atom2 = (DamiaAtomic) seq2.getItem(j).getItemValue();
						int ret = atom1.compareTo(atom2);
						if (ret == 0) {
							seq.addItem(new DamiaItem(new DamiaBoolean(true)));
							return seq;
						}
					}
			}
			catch(DamiaException e){
				// Only the uncomparable-types message key ends evaluation with an error. Any other
				// DamiaException is added to the execution context's non-fatal errors and control
				// falls through to false, even if untried pairs remain.
				if(e.getMsgKey().contentEquals("CDHEN2070E.expression.types_uncomparable"))
					throw(e);
				else
					context.exeContext.addNonFatalError(e);
			}
			// Reached when no pair matched, when either argument was empty, or when a non-fatal
			// error stopped the scan.
			seq.addItem(new DamiaItem(new DamiaBoolean(false)));
			return seq;
		}
	}
	
	/**
	 * True when any pair differs, not only when all pairs differ. For example, (1, 2) against (1)
	 * gives 0 for 1 vs 1 and a positive result for 2 vs 1, so the result is true. With multi-item
	 * inputs, EQUAL and NOT-EQUAL can therefore both be true.
	 */
	public static class NeExpr extends DamiaFunction
	{
		@Override
		public DamiaSequence invoke(FunctionContext context,
				String seqname,
				DamiaSequence[] parms) throws DamiaException{
			if(parms.length !=2){
				throw new DamiaException("CDHEN2065E.expression.requiresArgsExact", new String[] { "NOT-EQUAL", "2" });
			}
			DamiaSequence seq1 =this.getAtomicSeq(parms,0);
			DamiaSequence seq2 =this.getAtomicSeq(parms,1);
			DamiaSequence seq=new DamiaSequence(seqname);
			try{
				for(int i=0;i<seq1.numItems();i++)
					for(int j=0;j<seq2.numItems();j++){
						DamiaAtomic atom1 = (DamiaAtomic) seq1.getItem(i).getItemValue();
						DamiaAtomic atom2 = (DamiaAtomic) seq2.getItem(j).getItemValue();
						int ret = atom1.compareTo(atom2);
						if (ret != 0) {
							seq.addItem(new DamiaItem(new DamiaBoolean(true)));
							return seq;
						}
						}
			}
			catch(DamiaException e){
				if(e.getMsgKey().contentEquals("CDHEN2070E.expression.types_uncomparable"))
					throw(e);
				else
					context.exeContext.addNonFatalError(e);
			}
			seq.addItem(new DamiaItem(new DamiaBoolean(false)));
			return seq;
		}
	}
	
	/**
	 * True when some item of the first argument is less than some item of the second. For example,
	 * (1, 5) against (3) is true at the first pair, because 1 vs 3 gives a negative result.
	 */
	public static class LtExpr extends DamiaFunction
	{
		@Override
		public DamiaSequence invoke(FunctionContext context,
				String seqname,
				DamiaSequence[] parms) throws DamiaException{
			if(parms.length !=2){
				throw new DamiaException("CDHEN2065E.expression.requiresArgsExact", new String[] { "LESS-THAN", "2" });
			}
			DamiaSequence seq1 =this.getAtomicSeq(parms,0);
			DamiaSequence seq2 =this.getAtomicSeq(parms,1);
			DamiaSequence seq=new DamiaSequence(seqname);
			try{
				for(int i=0;i<seq1.numItems();i++)
					for(int j=0;j<seq2.numItems();j++){
						DamiaAtomic atom1 = (DamiaAtomic) seq1.getItem(i).getItemValue();
						DamiaAtomic atom2 = (DamiaAtomic) seq2.getItem(j).getItemValue();
						int ret = atom1.compareTo(atom2);
						if (ret < 0) {
							seq.addItem(new DamiaItem(new DamiaBoolean(true)));
							return seq;
						}
					}
			}
			catch(DamiaException e){
				if(e.getMsgKey().contentEquals("CDHEN2070E.expression.types_uncomparable"))
					throw(e);
				else
					context.exeContext.addNonFatalError(e);
			}
			seq.addItem(new DamiaItem(new DamiaBoolean(false)));
			return seq;
		}
	}
	
	/**
	 * Same pairwise scan as LESS-THAN, but a zero result also counts, so (3) against (3) is true.
	 */
	public static class LeExpr extends DamiaFunction
	{
		
		@Override
		public DamiaSequence invoke(FunctionContext context,
				String seqname,
				DamiaSequence[] parms) throws DamiaException{
			if(parms.length !=2){
				throw new DamiaException("CDHEN2065E.expression.requiresArgsExact", new String[] { "LESS-THAN-OR-EQUAL", "2" });
			}
			DamiaSequence seq1 =this.getAtomicSeq(parms,0);
			DamiaSequence seq2 =this.getAtomicSeq(parms,1);
			DamiaSequence seq=new DamiaSequence(seqname);
			try{
				for(int i=0;i<seq1.numItems();i++)
					for(int j=0;j<seq2.numItems();j++){
						DamiaAtomic atom1 = (DamiaAtomic) seq1.getItem(i).getItemValue();
						DamiaAtomic atom2 = (DamiaAtomic) seq2.getItem(j).getItemValue();
						int ret = atom1.compareTo(atom2);
						if (ret <= 0) {
							seq.addItem(new DamiaItem(new DamiaBoolean(true)));
							return seq;
						}
					}
			}
			catch(DamiaException e){
				if(e.getMsgKey().contentEquals("CDHEN2070E.expression.types_uncomparable"))
					throw(e);
				else
					context.exeContext.addNonFatalError(e);
			}
			seq.addItem(new DamiaItem(new DamiaBoolean(false)));
			return seq;
		}
	}
	
	/**
	 * For example, (1, 5) against (3): 1 vs 3 is negative and 5 vs 3 is positive, so the result is
	 * true on the second pair.
	 */
	public static class GtExpr extends DamiaFunction
	{
		@Override
		public DamiaSequence invoke(FunctionContext context,
				String seqname,
				DamiaSequence[] parms) throws DamiaException{
			if(parms.length !=2){
				throw new DamiaException("CDHEN2065E.expression.requiresArgsExact", new String[] { "GREATER-THAN", "2" });
			}
			DamiaSequence seq1 =this.getAtomicSeq(parms,0);
			DamiaSequence seq2 =this.getAtomicSeq(parms,1);
			DamiaSequence seq=new DamiaSequence(seqname);
			try{
				for(int i=0;i<seq1.numItems();i++)
					for(int j=0;j<seq2.numItems();j++){
						DamiaAtomic atom1 = (DamiaAtomic) seq1.getItem(i).getItemValue();
						DamiaAtomic atom2 = (DamiaAtomic) seq2.getItem(j).getItemValue();
						int ret = atom1.compareTo(atom2);
						if (ret > 0) {
							seq.addItem(new DamiaItem(new DamiaBoolean(true)));
							return seq;
						}
					}
			}
			catch(DamiaException e){
				if(e.getMsgKey().contentEquals("CDHEN2070E.expression.types_uncomparable"))
					throw(e);
				else
					context.exeContext.addNonFatalError(e);
			}
			seq.addItem(new DamiaItem(new DamiaBoolean(false)));
			return seq;
		}
	}
	
	/**
	 * Accepts zero or positive compareTo results; (2, 4) against (4) is false for 2 and true for
	 * 4.
	 */
	public static class GeExpr extends DamiaFunction
	{
		
		@Override
		public DamiaSequence invoke(FunctionContext context,
				String seqname,
				DamiaSequence[] parms) throws DamiaException{
			if(parms.length !=2){
				throw new DamiaException("CDHEN2065E.expression.requiresArgsExact", new String[] { "GREATER-THAN-OR-EQUAL", "2" });
			}
			DamiaSequence seq1 =this.getAtomicSeq(parms,0);
			DamiaSequence seq2 =this.getAtomicSeq(parms,1);
			DamiaSequence seq=new DamiaSequence(seqname);
			try{
				for(int i=0;i<seq1.numItems();i++)
					for(int j=0;j<seq2.numItems();j++){
						DamiaAtomic atom1 = (DamiaAtomic) seq1.getItem(i).getItemValue();
						DamiaAtomic atom2 = (DamiaAtomic) seq2.getItem(j).getItemValue();
						int ret = atom1.compareTo(atom2);
						if (ret >= 0) {
							seq.addItem(new DamiaItem(new DamiaBoolean(true)));
							return seq;
						}
					}
			}
			catch(DamiaException e){
				if(e.getMsgKey().contentEquals("CDHEN2070E.expression.types_uncomparable"))
					throw(e);
				else
					context.exeContext.addNonFatalError(e);
			}
			seq.addItem(new DamiaItem(new DamiaBoolean(false)));
			return seq;
		}
	}
	
	/**
	 * Ignores parms entirely, with no arity check, and always returns one true item under seqname.
	 */
	public static class TrueExpr extends DamiaFunction
	{
		
		@Override
		public DamiaSequence invoke(FunctionContext context,
				String seqname,
				DamiaSequence[] parms) throws DamiaException{
			DamiaSequence seq=new DamiaSequence(seqname);
			seq.addItem(new DamiaItem(new DamiaBoolean(true)));
			return seq;
		}
	}
	
	/**
	 * Counterpart of TRUE: parms are not read, and one false item is returned.
	 */
	public static class FalseExpr extends DamiaFunction
	{
		@Override
		public DamiaSequence invoke(FunctionContext context,
				String seqname,
				DamiaSequence[] parms) throws DamiaException{
			DamiaSequence seq=new DamiaSequence(seqname);
			seq.addItem(new DamiaItem(new DamiaBoolean(false)));
			return seq;
		}
	}
	
}
