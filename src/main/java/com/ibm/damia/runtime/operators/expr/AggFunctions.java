/*
 * Implements the aggregate functions MIN, MAX, COUNT, SUM, AVG and VARIANCE over the sequences
 * passed as parameters, each as a nested class whose invoke returns a sequence named seqname.
 * Every invoke first rejects a call with no parameters. MIN and MAX share computeMinMax, which
 * scans the atomized items of every parameter and returns the original winning item. SUM, AVG and
 * VARIANCE get their total from the function registered as "NUMERIC-SUM" through DamiaFuncFactory.
 * When no value is found, MIN, MAX, AVG and VARIANCE return an empty sequence, while COUNT and SUM
 * return integer zero.
 */
package com.ibm.damia.runtime.operators.expr;

import com.ibm.damia.DamiaException;
import com.ibm.damia.runtime.datamodel.DamiaAtomic;
import com.ibm.damia.runtime.datamodel.DamiaDouble;
import com.ibm.damia.runtime.datamodel.DamiaInteger;
import com.ibm.damia.runtime.datamodel.DamiaItem;
import com.ibm.damia.runtime.datamodel.DamiaNumeric;
import com.ibm.damia.runtime.datamodel.DamiaSequence;
import com.ibm.damia.runtime.datamodel.DamiaUntypedAtomic;

public class AggFunctions {

    static final String copyright(){
        return "\n\nLicensed Materials - Property of Example Corp.\nPackage: com.ibm.damia\n(C) Copyright Example Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
    }

    /**
     * Selects which comparison result makes computeMinMax replace its running best item.
     */
    private static enum AggFunctionsOperator{
        MIN,
        MAX
    }

    public static class Min extends DamiaFunction {
        @Override
        public DamiaSequence invoke(FunctionContext context,
                String  seqname, DamiaSequence[] parms) throws DamiaException {
            // A call with no arguments is an error; the message carries the function name and the
            // minimum argument count of one.
            if(parms.length==0){
                throw new DamiaException("CDHEN2066E.expression.requiresArgsMin",
                    new String[] {"MIN", "1"});
            }

            // A null first parameter falls through to an empty result, but computeMinMax reads
            // every parameter, not only the first.
            if(parms != null && parms.length > 0 && parms[0]!=null) {
                DamiaItem item = computeMinMax(AggFunctionsOperator.MIN,parms);
                // A null item means the atomized parameters held no items at all.
                if(item!=null){
                    return DamiaSequence.createSequence(seqname, item);
                }
            }

            return DamiaSequence.createEmptySequence(seqname);
        }
    }

    public static class Max extends DamiaFunction {
        @Override
        public DamiaSequence invoke(FunctionContext context,
                String  seqname, DamiaSequence[] parms) throws DamiaException {
            if(parms.length==0){
                throw new DamiaException("CDHEN2066E.expression.requiresArgsMin",
                    new String[] {"MAX", "1"});
            }

            if(parms != null && parms.length > 0 && parms[0]!=null) {
                DamiaItem item = computeMinMax(AggFunctionsOperator.MAX,parms);
                if(item!=null){
                    return DamiaSequence.createSequence(seqname, item);
                }
            }

            return DamiaSequence.createEmptySequence(seqname);
        }
    }



    public static class Count extends DamiaFunction {
        @Override
        public DamiaSequence invoke(FunctionContext context,
                String  seqname, DamiaSequence[] parms) throws DamiaException {
            if(parms.length==0){
                throw new DamiaException("CDHEN2066E.expression.requiresArgsMin",
                    new String[] {"COUNT", "1"});
            }

            // Only the first parameter is counted; further parameters are ignored, so a first
            // sequence of three items gives 3 and an empty one gives 0.
            if(parms != null && parms.length > 0 && parms[0].numItems()>0) {
                return DamiaSequence.createSequence(seqname,
                    new DamiaItem( new DamiaInteger(parms[0].numItems())));
            }

            return DamiaSequence.createSequence(seqname,
                new DamiaItem( new DamiaInteger(0)));

        }
    }

    public static class Sum extends DamiaFunction {
        @Override
        public DamiaSequence invoke(FunctionContext context,
                String  seqname, DamiaSequence[] parms) throws DamiaException {
            if(parms.length==0){
                throw new DamiaException("CDHEN2066E.expression.requiresArgsMin",
                    new String[] {"SUM", "1"});
            }

            if(parms != null && parms.length > 0 &&parms[0]!=null) {
                DamiaSequence seq = DamiaFuncFactory.getFunctionByName("NUMERIC-SUM")
                    .invoke(context, seqname, parms);
                // If the sum has no item, the result is integer zero rather than an empty sequence
                // as MIN and MAX give.
                if(seq.numItems()>0){
                    return seq;
                }
            }

            return DamiaSequence.createSequence(seqname,
                new DamiaItem( new DamiaInteger("0")));

        }
    }

    public static class Avg extends DamiaFunction {
        @Override
        public DamiaSequence invoke(FunctionContext context,
                String  seqname, DamiaSequence[] parms) throws DamiaException {
            if(parms.length==0){
                throw new DamiaException("CDHEN2066E.expression.requiresArgsMin",
                    new String[] {"AVG", "1"});
            }

            if(parms != null && parms.length > 0 &&parms[0]!=null) {
                DamiaSequence sumSeq = DamiaFuncFactory.getFunctionByName("NUMERIC-SUM").invoke(context, seqname, parms);
                if(sumSeq.numItems()!= 0){

                    // The divisor totals the items of all parameters as passed, without atomizing
                    // them.
                    int numItems = 0;
                    for(DamiaSequence seq:parms){
                        numItems += seq.numItems();
                    }

                    // The sum is turned into a double before dividing, so a sum of 7 over 2 items
                    // gives 3.5 rather than a truncated 3.
                    double avg = DamiaDouble.Cast((DamiaNumeric)sumSeq.getItem(0).getItemValue())
                                          .toDouble()/ numItems;

                    return DamiaSequence.createSequence(seqname,
                        new DamiaItem( DamiaDouble.Cast( new DamiaDouble(avg))));
                }

            }

            return DamiaSequence.createEmptySequence(seqname);
        }
    }

    public static class Variance extends DamiaFunction {
        @Override
        public DamiaSequence invoke(FunctionContext context,
                String  seqname, DamiaSequence[] parms) throws DamiaException {
            if(parms.length==0){
                throw new DamiaException("CDHEN2066E.expression.requiresArgsMin",
                    new String[] {"VARIANCE", "1"});
            }

            if(parms != null && parms.length > 0 &&parms[0]!=null) {

                double sumOfSquares = 0.0;
                int numItems = 0;
                DamiaSequence sumSeq = DamiaFuncFactory.getFunctionByName("NUMERIC-SUM").invoke(context, seqname, parms);
                // Population variance as mean of squares minus square of mean; for values 1, 2, 3
                // the squares total 14, giving 14/3 minus 2 squared, about 0.667.
                if(sumSeq.numItems()!= 0){
                    for(DamiaSequence seq:parms){
                        DamiaSequence atomizedSeq = seq.atomize();
                        for(DamiaItem item:atomizedSeq){
                            // Here items are counted after atomizing, and this count is also the
                            // divisor of the mean below.
                            double n = DamiaDouble.Cast((DamiaAtomic) item.getItemValue()).toDouble();
                            numItems++;
                            sumOfSquares += n*n;
                        }
                    }
                    //Var(X) of {x1,...,xn} = E(X^2) - (E(X))^2
                    //Square of mean
                    double avg = DamiaDouble.Cast((DamiaAtomic) sumSeq.getItem(0).getItemValue()).toDouble() / numItems;

                    //Return the absolute value.  Sometimes due to the lack
                    //of sufficient precision, a value like -1.14e-13 shows
                    //up when really it should be 0.
                    return DamiaSequence.createSequence(seqname,
                        new DamiaItem( new DamiaDouble(Math.abs(sumOfSquares/numItems - avg*avg ))));
                }

            }

            return DamiaSequence.createEmptySequence(seqname);
        }
    }


    /**
     * Atomizes each sequence in order and compares values after getValidItemValue has turned
     * untyped values into numbers where possible. The first item seeds the running best, and a
     * later item replaces it only when strictly smaller for MIN or strictly greater for MAX, so
     * among equal values the earliest wins: for 5, 2, 2 MIN returns the first 2. The returned item
     * is the original, not the converted value, and null means no items were seen.
     */
    public static DamiaItem computeMinMax(final AggFunctionsOperator operator, final DamiaSequence[] sequenceArray) throws DamiaException{
        DamiaAtomic itemValue=null, nextItemValue;
        DamiaItem actualItem = null;
        for(DamiaSequence seq:sequenceArray){
            DamiaSequence atomizedSeq = seq.atomize();
            for(DamiaItem item:atomizedSeq){
                nextItemValue = getValidItemValue((DamiaAtomic) item.getItemValue());
                // The first value seen becomes the starting best with nothing to compare against.
                if(itemValue==null){
                    itemValue = getValidItemValue((DamiaAtomic) item.getItemValue());
                    actualItem = item;
                    continue;
                }
                // A negative result means the new value is below the current best, a positive one
                // that it is above.
                int ret = nextItemValue.compareTo(itemValue);
                if(operator == AggFunctionsOperator.MIN && ret<0){
                    itemValue = nextItemValue;
                    actualItem = item;
                }else if(operator == AggFunctionsOperator.MAX && ret>0){
                    itemValue = nextItemValue;
                    actualItem = item;
                }
            }
        }

        return actualItem;
    }

    /**
     * Untyped values are cast to a numeric type when they parse as one; if the cast throws, the
     * untyped value is returned unchanged, so text is still compared. Values of any other type
     * pass through as given.
     */
    public static DamiaAtomic getValidItemValue(DamiaAtomic val){
        if(val instanceof DamiaUntypedAtomic){
            try {
                return DamiaNumeric.Cast((DamiaUntypedAtomic) val);
            } catch (DamiaException e) {
                return val;
            }
        }
        return val;
    }
}
