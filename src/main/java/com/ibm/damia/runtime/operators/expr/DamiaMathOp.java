/*
 * Implements the expression runtime's numeric operators as nested DamiaFunction subclasses. Each
 * invoke checks the argument count, atomizes its argument sequences, rejects arguments holding
 * more than one item (except for sum) and returns a result sequence. Add, subtract, multiply,
 * divide and sum also implement ArithOp: invoke folds values left to right through
 * dispatchPromote, passing this object so that one of the four typed operate overloads (integer,
 * float, double, decimal) does the arithmetic. Sqrt and pow always produce doubles, while floor
 * and ceiling keep the input's numeric kind. NumericFormat turns a number or numeric text into a
 * DamiaDecimal that carries separator, grouping, fraction-digit and currency settings. The classes
 * hold no fields, so calls share no state.
 */
package com.ibm.damia.runtime.operators.expr;

import com.ibm.damia.DamiaConstants;
import com.ibm.damia.DamiaException;
import com.ibm.damia.DamiaInternalError;
import com.ibm.damia.runtime.datamodel.DamiaDecimal;
import com.ibm.damia.runtime.datamodel.DamiaDouble;
import com.ibm.damia.runtime.datamodel.DamiaFloat;
import com.ibm.damia.runtime.datamodel.DamiaInteger;
import com.ibm.damia.runtime.datamodel.DamiaItem;
import com.ibm.damia.runtime.datamodel.DamiaNumeric;
import com.ibm.damia.runtime.datamodel.DamiaSequence;
import com.ibm.damia.runtime.datamodel.DamiaString;
import com.ibm.damia.runtime.datamodel.DamiaUntypedAtomic;

import java.math.MathContext;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The DamiaMathOp contains the math operators. For the most part, these operators
 * inherit from {@link DamiaFunction}.
 * 
 */
public class DamiaMathOp {
  static final String copyright() {
    return "\n\nLicensed Materials - Property of Example Corp\nPackage: com.ibm.damia\n(C) Copyright Example Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
  }

  /**
   * This class overrides and implements the numeric unary plus function.
   */
  public static class NumericUnaryPlus extends DamiaFunction {

    /** Overrides DamiaFunction.invoke. This function
     * simply returns its input single item sequence. */
    @Override
    public DamiaSequence invoke(FunctionContext context, String seqname, DamiaSequence[] inputseq) throws DamiaException {
      // Unary operators accept exactly one argument sequence; any other count is reported with the
      // expected count "1".
      if(inputseq.length != 1) {
        throw new DamiaException("CDHEN2065E.expression.requiresArgsExact",new String[]{"NUMERIC-UNARY-PLUS","1"});
      }

      // The atomized form is used only to check cardinality; the argument is returned exactly as
      // passed, so an empty argument comes back as that same empty sequence.
      DamiaSequence atomizedSeq = inputseq[0].atomize();
      if(atomizedSeq.numItems() > 1) {
        throw new DamiaException("CDHEN2060E.expression.atomic_input", new String[]{"NUMERIC-UNARY-PLUS"});
      }else{
        return inputseq[0];
      }
    }
  }

  /**
   * This class overrides and implements the numeric unary minus function.
   */
  public static class NumericUnaryMinus extends DamiaFunction {

    /** Overrides DamiaFunction.invoke. */
    @Override
    public DamiaSequence invoke(FunctionContext context,String seqname, DamiaSequence[] inputseq) throws DamiaException {
      DamiaNumeric val1 = null;
      if(inputseq.length != 1) {
        throw new DamiaException("CDHEN2065E.expression.requiresArgsExact",new String[]{"NUMERIC-UNARY-MINUS","1"});
      }
      DamiaSequence atomizedSeq = inputseq[0].atomize();
      // An empty operand gives an empty result named seqname rather than an error.
      if(atomizedSeq.isEmpty()) {
        return DamiaSequence.createEmptySequence(seqname);
      }
      if(atomizedSeq.numItems() > 1) {
        throw new DamiaException("CDHEN2060E.expression.atomic_input", new String[]{"NUMERIC-UNARY-MINUS"});
      }else{
        DamiaItem item1 = atomizedSeq.getItem(0);
        // The trimmed text decides whether the value is already negative, so leading blanks do not
        // hide a minus sign.
        String stringValue = item1.getStringValue().trim();
        if(val1 == null) {
          val1 = getNumericItemValue(item1);
          // If the text already starts with '-', the sign is dropped and the rest is re-cast from
          // untyped text, so -5 becomes 5 with whatever kind Cast chooses. Otherwise '-' is
          // prefixed and the value is rebuilt in its original kind, so decimal 2.5 becomes decimal
          // -2.5.
          if (stringValue.startsWith("-"))
          {
            val1 = DamiaNumeric.Cast(new DamiaUntypedAtomic(stringValue.substring(1)));
          }
          else if(val1 instanceof DamiaDecimal){
            val1 = new DamiaDecimal("-"+stringValue);
          }else if(val1 instanceof DamiaFloat){
            val1 = new DamiaFloat("-" +stringValue);
          }else if(val1 instanceof DamiaDouble){
            val1 = new DamiaDouble("-"+stringValue);
          }else if(val1 instanceof DamiaInteger){
            val1 = new DamiaInteger("-"+stringValue);
          }
        }
      }

      // The result sequence is built without seqname, unlike the binary operators, which pass it.
      return DamiaSequence.createSequence(val1);
    }
  }

  /**
   * This class overrides and implements the range MathSQRT function.
   */

  public static class NumericSqrt extends DamiaFunction {

    /** Overrides DamiaFunction.invoke. */
    @Override
    public DamiaSequence invoke(FunctionContext context,String seqname, DamiaSequence[] inputseq) throws DamiaException {
      if(inputseq.length != 1) {
        throw new DamiaException("CDHEN2065E.expression.requiresArgsExact",new String[]{"NUMERIC-SQRT","1"});
      }

      // item stays null for an empty argument, which selects the empty-result branch below.
      DamiaSequence atomizedSeq = inputseq[0].atomize();
      DamiaItem item = null;
      if(!atomizedSeq.isEmpty()) {
        if(atomizedSeq.numItems() > 1) {
          throw new DamiaException("CDHEN2060E.expression.atomic_input", new String[]{"NUMERIC-SQRT"});
        }
        item = atomizedSeq.getItem(0);
      }
      if(item != null) {

        DamiaNumeric val = getNumericItemValue(item);
        val = new DamiaDouble(Math.sqrt(val.toDouble()));

        return DamiaSequence.createSequence(val);
      }
      else{
        return DamiaSequence.createEmptySequence(seqname);
      }
    }
  }

  /**
   * This class overrides and implements the range MathFloor function.
   */

  public static class NumericFloor extends DamiaFunction {

    /** Overrides DamiaFunction.invoke. */
    @Override
    public DamiaSequence invoke(FunctionContext context,String seqname, DamiaSequence[] inputseq) throws DamiaException {
      if(inputseq.length != 1) {
        throw new DamiaException("CDHEN2065E.expression.requiresArgsExact",new String[]{"NUMERIC-FLOOR","1"});
      }

      DamiaSequence atomizedSeq = inputseq[0].atomize();
      DamiaItem item = null;
      if(!atomizedSeq.isEmpty()) {
        if(atomizedSeq.numItems() > 1) {
          throw new DamiaException("CDHEN2060E.expression.atomic_input", new String[]{"NUMERIC-FLOOR"});
        }
        item = atomizedSeq.getItem(0);
      }
      if(item != null) {
        DamiaNumeric val = null;
        // Numeric items are used as they are and untyped text is cast to a double. Any other kind,
        // such as a string, raises not_numeric with the offending text.
        if (item.isNumeric())
          val = (DamiaNumeric)item.getItemValue();
        else if (item.isUntypedAtomic())
          val = DamiaDouble.Cast((DamiaUntypedAtomic)item.getItemValue());
        else
          throw new DamiaException("CDHEN3072E.numeric.not_numeric", new String[] {"NUMERIC-FLOOR", item.getStringValue()});
        
        // The floor is computed in double arithmetic and then converted back to the input's kind.
        DamiaDouble d = new DamiaDouble(Math.floor(val.toDouble()));

        // The result keeps the input's kind: decimal 2.7 floors to decimal 2 and -2.5 floors to
        // -3, while an untyped input was cast to double above and so stays a double.
        if (val instanceof DamiaDecimal)
          val = DamiaDecimal.Cast(d);
        else if(val instanceof DamiaFloat)
          val = DamiaFloat.Cast(d);
        else if(val instanceof DamiaDouble)
          val = new DamiaDouble(d.toDouble());
        else if(val instanceof DamiaInteger)
          val = DamiaInteger.Cast(d);

        return DamiaSequence.createSequence(val);
      }
      else{
        return DamiaSequence.createEmptySequence(seqname);
      }
    }
  }

  /**
   * This class overrides and implements the range MathCeiling function.
   */

  public static class NumericCeiling extends DamiaFunction {

    /** Overrides DamiaFunction.invoke. */
    @Override
    public DamiaSequence invoke(FunctionContext context,String seqname, DamiaSequence[] inputseq) throws DamiaException {
      if(inputseq.length != 1) {
        throw new DamiaException("CDHEN2065E.expression.requiresArgsExact",new String[]{"NUMERIC-CEILING","1"});
      }

      DamiaSequence atomizedSeq = inputseq[0].atomize();
      DamiaItem item = null;
      if(!atomizedSeq.isEmpty()) {
        if(atomizedSeq.numItems() > 1) {
          throw new DamiaException("CDHEN2060E.expression.atomic_input", new String[]{"NUMERIC-CEILING"});
        }
        item = atomizedSeq.getItem(0);
      }
      if(item != null) {
        DamiaNumeric val = null;
        // Input is accepted on the same terms as in floor: a numeric item directly, untyped text
        // cast to double, anything else rejected.
        if (item.isNumeric())
          val = (DamiaNumeric)item.getItemValue();
        else if (item.isUntypedAtomic())
          val = DamiaDouble.Cast((DamiaUntypedAtomic)item.getItemValue());
        else
          throw new DamiaException("CDHEN3072E.numeric.not_numeric", new String[] {"NUMERIC-CEILING", item.getStringValue()});
        // Math.ceil rounds toward positive infinity, so 2.1 becomes 3 and -2.5 becomes -2.
        DamiaDouble d = new DamiaDouble(Math.ceil(val.toDouble()));

        // Converts back to the input's kind in the same order as floor, so a decimal input yields
        // a decimal result.
        if(val instanceof DamiaDecimal)
          val = DamiaDecimal.Cast(d);
        else if(val instanceof DamiaFloat)
          val = DamiaFloat.Cast(d);
        else if(val instanceof DamiaDouble)
          val = new DamiaDouble(d.toDouble());
        else if(val instanceof DamiaInteger)
          val = DamiaInteger.Cast(d);

        return DamiaSequence.createSequence(val);
      }
      else{
        return DamiaSequence.createEmptySequence(seqname);
      }
    }
  }

  /**
   * This class overrides and implements the Numeric-ADD function
   * according to its Arithmetic operator interface {@link ArithOp}.
   */
  public static class NumericAdd extends DamiaFunction implements ArithOp {

    /** Implements Arithop for integers. Simply performs addition on two integers
     * and returns the result as an integer.
     */
    @Override
    public DamiaInteger operate(DamiaInteger arg1, DamiaInteger arg2) throws DamiaInternalError {
      DamiaInteger t = null;
      try {
        // BigInteger addition cannot overflow, so integer sums of any size stay exact.
        t = new DamiaInteger(arg1.toBigInt().add(arg2.toBigInt()));
      } catch (Exception e) {
        throw new DamiaInternalError(e);
      }
      return t;
    }

    /** Implements Arithop for floats. Simply performs addition on two floats
     */
    @Override
    public DamiaFloat operate(DamiaFloat arg1, DamiaFloat arg2) throws DamiaInternalError {
      DamiaFloat t = null;
      try {
        // Float addition keeps single precision and follows IEEE rules for infinities and NaN.
        t = new DamiaFloat(arg1.toFloat() + arg2.toFloat());
      } catch (Exception e) {
        throw new DamiaInternalError(e);
      }
      return t;
    }

    /** Implements Arithop for doubles. Simply performs addition on two doubles
     */
    @Override
    public DamiaDouble operate(DamiaDouble arg1, DamiaDouble arg2) throws DamiaInternalError {
      DamiaDouble t = null;
      try {
        t = new DamiaDouble(arg1.toDouble() + arg2.toDouble());
      } catch (Exception e) {
        throw new DamiaInternalError(e);
      }
      return t;
    }

    /** Implements Arithop for decimals. Simply performs addition on two decimals
     */
    @Override
    public DamiaDecimal operate(DamiaDecimal arg1, DamiaDecimal arg2) throws DamiaInternalError {
      DamiaDecimal t = null;
      try {
        // BigDecimal addition is exact and keeps the larger scale: 1.5 + 2.25 gives 3.75.
        t = new DamiaDecimal(arg1.toBigDecimal().add(arg2.toBigDecimal()));
      } catch (Exception e) {
        throw new DamiaInternalError(e);
      }
      return t;
    }

    /** Overrides DamiaFunction.invoke. Performs iterative addition of the inputsequences,
     * returning a single item sequence. */
    @Override
    public DamiaSequence invoke(FunctionContext context,String seqname, DamiaSequence[] inputseq) throws DamiaException {
      DamiaNumeric val1 = null;
      DamiaNumeric val2 = null;

      // Binary operators require exactly two argument sequences, even if one of them is empty.
      if(inputseq.length != 2) {
        throw new DamiaException("CDHEN2065E.expression.requiresArgsExact",new String[]{"NUMERIC-ADD","2"});
      }

      for(DamiaSequence seq : inputseq) {
        DamiaSequence atomizedSeq = seq.atomize();
        // Each operand may hold at most one atomic item; a two-item operand is rejected before any
        // arithmetic.
        if (atomizedSeq.numItems() > 1)
          throw new DamiaException("CDHEN2060E.expression.atomic_input", new String[]{"NUMERIC-ADD"});
        for(DamiaItem item : atomizedSeq) {
          // The first item seen, from either operand, becomes the running value. So if the first
          // operand is empty, the second operand's value takes that role.
          if(val1 == null) {
            val1 = getNumericItemValue(item);
          }
          else{
            val2 = getNumericItemValue(item);
            // The running value and the new value are promoted to a common kind, and the matching
            // operate overload computes the sum, e.g. integer 2 plus decimal 1.5.
            val1 = val1.dispatchPromote(this,val2);
          }
        }
      }
      // When only one operand has a value it is returned unchanged, so () + 5 gives 5; when both
      // are empty the result is empty.
      if(val1 != null) {
        return DamiaSequence.createSequence(seqname,val1);
      }
      else{
        return DamiaSequence.createEmptySequence(seqname);
      }
    }
  }

  /**
   * This class overrides and implements the Numeric-SUBTRACT function
   * according to its Arithmetic operator interface {@link ArithOp}.
   */
  public static class NumericSubtract extends DamiaFunction implements ArithOp {

    /** Implements Arithop for integers. Simply performs subtraction on two integers
     * and returns the result as an integer*/
    @Override
    public DamiaInteger operate(DamiaInteger arg1, DamiaInteger arg2) throws DamiaInternalError {
      DamiaInteger t = null;
      try {
        // BigInteger subtraction, exact for any magnitude.
        t = new DamiaInteger(arg1.toBigInt().subtract(arg2.toBigInt()));
      } catch (Exception e) {
        throw new DamiaInternalError(e);
      }
      return t;
    }

    /** Implements Arithop for floats. */
    @Override
    public DamiaFloat operate(DamiaFloat arg1, DamiaFloat arg2) throws DamiaInternalError {
      DamiaFloat t = null;
      try {
        // Single-precision float subtraction.
        t = new DamiaFloat(arg1.toFloat() - arg2.toFloat());
      } catch (Exception e) {
        throw new DamiaInternalError(e);
      }
      return t;
    }

    /** Implements Arithop for doubles. Simply performs subtraction on two doubles
     */
    @Override
    public DamiaDouble operate(DamiaDouble arg1, DamiaDouble arg2) throws DamiaInternalError {
      DamiaDouble t = null;
      try {
        t = new DamiaDouble(arg1.toDouble() - arg2.toDouble());
      } catch (Exception e) {
        throw new DamiaInternalError(e);
      }
      return t;
    }

    /** Implements Arithop for decimals. Simply performs subtraction on two decimals
     */
    @Override
    public DamiaDecimal operate(DamiaDecimal arg1, DamiaDecimal arg2) throws DamiaInternalError {
      DamiaDecimal t = null;
      try {
        // Exact BigDecimal subtraction: 5.00 - 1.5 gives 3.50.
        t = new DamiaDecimal(arg1.toBigDecimal().subtract(arg2.toBigDecimal()));
      } catch (Exception e) {
        throw new DamiaInternalError(e);
      }
      return t;
    }

    /** Overrides DamiaFunction.invoke. Performs iterative subtraction of the input sequences,
     * returning a single item sequence. */
    @Override
    public DamiaSequence invoke(FunctionContext context,String seqname, DamiaSequence[] inputseq) throws DamiaException {
      DamiaNumeric val1 = null;
      DamiaNumeric val2 = null;
      if(inputseq.length != 2) {
        throw new DamiaException("CDHEN2065E.expression.requiresArgsExact",new String[]{"NUMERIC-SUBTRACT","2"});
      }

      for(DamiaSequence seq : inputseq) {
        DamiaSequence atomizedSeq = seq.atomize();
        if (atomizedSeq.numItems() > 1)
          throw new DamiaException("CDHEN2060E.expression.atomic_input", new String[]{"NUMERIC-SUBTRACT"});
        for(DamiaItem item : atomizedSeq) {
          if(val1 == null) {
            val1 = getNumericItemValue(item);
          }
          else{
            val2 = getNumericItemValue(item);
            // The first operand is always the running value here, so the result is first minus
            // second, e.g. 10 - 4 gives 6.
            val1 = val1.dispatchPromote(this,val2);
          }
        }
      }
      // val2 is set only when both operands supplied a value, so an empty operand on either side
      // raises the arity error; () - 3 fails instead of yielding 3 as addition would.
      if(val2 == null) {
        throw new DamiaException("CDHEN2065E.expression.requiresArgsExact",new String[]{"NUMERIC-SUBTRACT","2"});
      }
      if(val1 != null) {
        return DamiaSequence.createSequence(seqname,val1);
      }
      else{
        return DamiaSequence.createEmptySequence(seqname);
      }
    }
  }

  /**
   * This function overrides and implements the numeric power function.
   * This function is not an ArithOp.
   */
  public static class NumericPow extends DamiaFunction {

    /** Overrides DamiaFunction.invoke. Raises the first input to the power of the second,
     * returning a single item sequence. */
    @Override
    public DamiaSequence invoke(FunctionContext context,String seqname, DamiaSequence[] inputseq) throws DamiaException {
      if(inputseq.length != 2) {
        throw new DamiaException("CDHEN2065E.expression.requiresArgsExact",new String[]{"NUMERIC-POW","2"});
      }
      // Both operands are atomized up front because pow does not use the ArithOp fold.
      DamiaSequence atomizedSeq1 = inputseq[0].atomize();
      DamiaSequence atomizedSeq2 = inputseq[1].atomize();
      // An empty base or exponent gives an empty result before the cardinality check runs.
      if(atomizedSeq1.isEmpty() || atomizedSeq2.isEmpty()) {
        return DamiaSequence.createEmptySequence(seqname);
      }
      if ((atomizedSeq1.numItems() > 1) || (atomizedSeq2.numItems() > 1))
        throw new DamiaException("CDHEN2060E.expression.atomic_input", new String[]{"NUMERIC-POW"});

      // After the checks above each sequence holds exactly one item, so index 0 is present.
      DamiaNumeric val1 = getNumericItemValue(atomizedSeq1.getItemSafe(0));
      DamiaNumeric val2 = getNumericItemValue(atomizedSeq2.getItemSafe(0));

      // Math.pow on doubles always yields a double, so 2 to the power 10 gives the double 1024.0
      // even for integer inputs.
      DamiaNumeric val = new DamiaDouble(Math.pow(val1.toDouble(), val2.toDouble()));

      return DamiaSequence.createSequence( val);
    }
  }

  /**
   * This class overrides and implements the Numeric-MULTIPLY function
   * according to its Arithmetic operator interface {@link ArithOp}.
   */
  public static class NumericMultiply extends DamiaFunction implements ArithOp {
    /** Implements Arithop for integers. Simply performs multiplication on two integers
     * and returns the result as an integer.
     */
    @Override
    public DamiaInteger operate(DamiaInteger arg1, DamiaInteger arg2) throws DamiaInternalError {
      DamiaInteger t = null;
      try {
        // BigInteger multiplication never overflows.
        t = new DamiaInteger(arg1.toBigInt().multiply(arg2.toBigInt()));
      } catch (Exception e) {
        throw new DamiaInternalError(e);
      }
      return t;
    }

    /** Implements Arithop for floats. */
    @Override
    public DamiaFloat operate(DamiaFloat arg1, DamiaFloat arg2) throws DamiaInternalError {
      DamiaFloat t = null;
      try {
        // Single-precision float product.
        t = new DamiaFloat(arg1.toFloat() * arg2.toFloat());
      } catch (Exception e) {
        throw new DamiaInternalError(e);
      }
      return t;
    }

    /** Implements Arithop for doubles. Simply performs multiplication on two doubles
     */
    @Override
    public DamiaDouble operate(DamiaDouble arg1, DamiaDouble arg2) throws DamiaInternalError {
      DamiaDouble t = null;
      try {
        t = new DamiaDouble(arg1.toDouble() * arg2.toDouble());
      } catch (Exception e) {
        throw new DamiaInternalError(e);
      }
      return t;
    }

    /** Implements Arithop for decimals. Simply performs multiplication on two decimals
     */
    @Override
    public DamiaDecimal operate(DamiaDecimal arg1, DamiaDecimal arg2) throws DamiaInternalError {
      DamiaDecimal t = null;
      try {
        // BigDecimal multiplication is exact and adds the scales: 1.5 times 0.25 gives 0.375.
        t = new DamiaDecimal(arg1.toBigDecimal().multiply(arg2.toBigDecimal()));
      } catch (Exception e) {
        throw new DamiaInternalError(e);
      }
      return t;
    }

    /** Overrides DamiaFunction.invoke. Performs iterative multiplication of the input sequences,
     * returning a single item sequence. */
    @Override
    public DamiaSequence invoke(FunctionContext context,String seqname, DamiaSequence[] inputseq) throws DamiaException {
      DamiaNumeric val1 = null;
      DamiaNumeric val2 = null;
      if(inputseq.length != 2) {
        throw new DamiaException("CDHEN2065E.expression.requiresArgsExact",new String[]{"NUMERIC-MULTIPLY","2"});
      }

      for(DamiaSequence seq : inputseq) {
        DamiaSequence atomizedSeq = seq.atomize();
        if (atomizedSeq.numItems() > 1)
          throw new DamiaException("CDHEN2060E.expression.atomic_input", new String[]{"NUMERIC-MULTIPLY"});
        for(DamiaItem item : atomizedSeq) {
          if(val1 == null) {
            val1 = getNumericItemValue(item);
          }
          else{
            val2 = getNumericItemValue(item);
            // Multiplies the running value by the second operand after promoting both to a common
            // kind.
            val1 = val1.dispatchPromote(this,val2);
          }
        }
      }
      // A missing operand on either side raises the input-missing error, a different code from the
      // one subtraction uses.
      if(val2 == null) {
        throw new DamiaException("CDHEN0580E.compile.inputmissing");
      }
      if(val1 != null) {
        return DamiaSequence.createSequence(seqname,val1);
      }
      else{
        return DamiaSequence.createEmptySequence(seqname);
      }
    }
  }

  /**
   * This class overrides and implements the Numeric-DIVIDE function
   * according to its Arithmetic operator interface {@link ArithOp}.
   */
  public static class NumericDivide extends DamiaFunction implements ArithOp {
    /** Implements Arithop for integers. Simply performs division on two integers
     * and returns the result as an integer.
     */
    @Override
    public DamiaInteger operate(DamiaInteger arg1, DamiaInteger arg2) throws DamiaInternalError {
      DamiaInteger t = null;
      try {
          // BigInteger.divide truncates toward zero: 7 div 2 gives 3 and -7 div 2 gives -3.
          t = new DamiaInteger(arg1.toBigInt().divide(arg2.toBigInt()));
      } catch (Exception e) {
        if(e instanceof ArithmeticException)
          t= new DamiaInteger(arg1.toBigInt().divide(arg2.toBigInt()));
        else
          throw new DamiaInternalError(e);
      }
      return t;
    }

    /** Implements Arithop for floats. */
    @Override
    public DamiaFloat operate(DamiaFloat arg1, DamiaFloat arg2) throws DamiaInternalError {
      DamiaFloat t = null;
      try {
        // Float division follows IEEE rules, so dividing by zero gives infinity or NaN instead of
        // throwing.
        t = new DamiaFloat(arg1.toFloat() / arg2.toFloat());
      } catch (Exception e) {
        throw new DamiaInternalError(e);
      }
      return t;
    }

    /** Implements Arithop for doubles. Simply performs division on two doubles
     */
    @Override
    public DamiaDouble operate(DamiaDouble arg1, DamiaDouble arg2) throws DamiaInternalError {
      DamiaDouble t = null;
      try {
        // Double division by zero likewise gives infinity or NaN.
        t = new DamiaDouble(arg1.toDouble() / arg2.toDouble());
      } catch (Exception e) {
        throw new DamiaInternalError(e);
      }
      return t;
    }

    /** Implements Arithop for decimals. Simply performs division on two decimals
     */
    @Override
    public DamiaDecimal operate(DamiaDecimal arg1, DamiaDecimal arg2) throws DamiaInternalError {
      DamiaDecimal t = null;
      try {
        // DECIMAL128 limits the quotient to 34 significant digits with half-even rounding. Without
        // a context, non-terminating quotients such as 1/3 would throw ArithmeticException.
        t = new DamiaDecimal(arg1.toBigDecimal().divide(arg2.toBigDecimal(),MathContext.DECIMAL128));
      } catch (Exception e) {
        throw new DamiaInternalError(e);
      }
      return t;

    }

    /** Overrides DamiaFunction.invoke. Performs iterative division of the input sequences,
     * returning a single item sequence. */
    @Override
    public DamiaSequence invoke(FunctionContext context,String seqname, DamiaSequence[] inputseq) throws DamiaException {
      DamiaNumeric val1 = null;
      DamiaNumeric val2 = null;
      if(inputseq.length != 2) {
        throw new DamiaException("CDHEN2065E.expression.requiresArgsExact",new String[]{"NUMERIC-DIVIDE","2"});
      }

      for(DamiaSequence seq : inputseq) {
        DamiaSequence atomizedSeq = seq.atomize();
        if (atomizedSeq.numItems() > 1)
          throw new DamiaException("CDHEN2060E.expression.atomic_input", new String[]{"NUMERIC-DIVIDE"});
        for(DamiaItem item : atomizedSeq) {
          if(val1 == null) {
            val1 = getNumericItemValue(item);
          }
          else{
            val2 = getNumericItemValue(item);
            // The dividend is the first operand and the divisor the second, after promotion to a
            // common kind.
            val1 = val1.dispatchPromote(this,val2);
          }
        }
      }

      // Division also needs a value on both sides; an empty operand raises input-missing.
      if(val2 == null) {
        throw new DamiaException("CDHEN0580E.compile.inputmissing");
      }
      if(val1 != null) {
        return DamiaSequence.createSequence(seqname,val1);
      }
      else{
        return DamiaSequence.createEmptySequence(seqname);
      }
    }
  }

  /**
   * This class overrides and implements the Numeric-SUM function
   * according to its Arithmetic operator interface {@link ArithOp}.
   */

  public static class NumericSum extends DamiaFunction implements ArithOp {

    /** Implements arithop for ints. Simply returns the addition of the two integers as
     * an integer.*/
    @Override
    public DamiaInteger operate(DamiaInteger arg1, DamiaInteger arg2) throws DamiaInternalError {
      DamiaInteger t = null;
      try {
        // Exact BigInteger addition used by the sum fold.
        t = new DamiaInteger(arg1.toBigInt().add(arg2.toBigInt()));
      } catch (Exception e) {
        throw new DamiaInternalError(e);
      }
      return t;
    }

    /**
     * Single-precision float addition for the sum fold.
     */
    @Override
    public DamiaFloat operate(DamiaFloat arg1, DamiaFloat arg2) throws DamiaInternalError {
      DamiaFloat t = null;
      try {
        t = new DamiaFloat(arg1.toFloat() + arg2.toFloat());
      } catch (Exception e) {
        throw new DamiaInternalError(e);
      }
      return t;
    }

    /**
     * Double addition for the sum fold.
     */
    @Override
    public DamiaDouble operate(DamiaDouble arg1, DamiaDouble arg2) throws DamiaInternalError {
      DamiaDouble t = null;
      try {
        t = new DamiaDouble(arg1.toDouble() + arg2.toDouble());
      } catch (Exception e) {
        throw new DamiaInternalError(e);
      }
      return t;
    }

    /**
     * Exact BigDecimal addition for the sum fold.
     */
    @Override
    public DamiaDecimal operate(DamiaDecimal arg1, DamiaDecimal arg2) throws DamiaInternalError {
      DamiaDecimal t = null;
      try {
        t = new DamiaDecimal(arg1.toBigDecimal().add(arg2.toBigDecimal()));
      } catch (Exception e) {
        throw new DamiaInternalError(e);
      }
      return t;
    }

    /** Performs the addition of all values in the sequences then
     * returns the result as a single item sequence.
     */
    @Override
    public DamiaSequence invoke(FunctionContext context,String seqname, DamiaSequence[] inputseq) throws DamiaException {
      DamiaNumeric val1 = null;
      DamiaNumeric val2 = null;
      DamiaSequence atomizedSeq;

      // Sum takes one or more argument sequences and, unlike the binary operators, has no
      // per-sequence item limit.
      if(inputseq.length == 0) {
        throw new DamiaException("CDHEN2066E.expression.requiresArgsMin",new String[]{"NUMERIC-SUM","1"});
      }

      for(DamiaSequence seq : inputseq) {
        atomizedSeq = seq.atomize();
        // Every item of every sequence is folded into the total in order: (1, 2) and (0.5) give 1
        // + 2 = 3, then 3 + 0.5 after promotion.
        for(DamiaItem item : atomizedSeq) {
          if(val1 == null) {
            val1 = getNumericItemValue(item);
          }
          else{
            val2 = getNumericItemValue(item);
            val1 = val1.dispatchPromote(this,val2);
          }
        }
      }
      // If all inputs are empty the result is an empty sequence, not zero.
      if(val1 != null) {
        return DamiaSequence.createSequence(seqname,val1);
      }else{
        return DamiaSequence.createEmptySequence(seqname);
      }
    }
  }

  /**
   * This class overrides and implements the Numeric-FORMAT function.
   * 
   * It does not do any escaping of its string inputs.
   */
  public static class NumericFormat extends DamiaFunction{

    /** Overrides DamiaFunction.invoke. Formats the decimal value of the first argument
     * using the separators, digit counts and currency settings of the remaining arguments.
     */
    @Override
    public DamiaSequence invoke(FunctionContext context, String seqname, DamiaSequence[] inputseq) throws DamiaException {
      int i;

      // The eight arguments are, in order: value, source decimal separator, target thousands
      // separator, grouping digit count, target decimal separator, fraction digits, currency
      // symbol and currency placement.
      if(inputseq.length != 8)
        throw new DamiaException("CDHEN2065E.expression.requiresArgsExact",new String[]{"NUMERIC-FORMAT","8"});

      // Cardinality is checked on the raw sequences before any atomization.
      for(i=0; i<inputseq.length; ++i)
        if (inputseq[i].numItems() > 1)
          throw new DamiaException("CDHEN2060E.expression.atomic_input", new String[]{"NUMERIC-FORMAT"});

      DamiaDecimal dec = null;
      DamiaString dec_txt = null;
      DamiaString src_decimalSep = null;
      
      DamiaSequence seq = getAtomicSeq(inputseq, 0);
      // A value typed as decimal or integer is taken as a number directly. Any other item is read
      // as text and parsed using the separator named by argument 1.
      if (seq.hasItems() && (seq.getItem(0).getDataType() == DamiaConstants.DamiaDataTypes.DAMIA_DECIMAL_TYPE || seq.getItem(0).getDataType() == DamiaConstants.DamiaDataTypes.DAMIA_INTEGER_TYPE))
        dec = getDecimalArgument(inputseq, 0);
      else {
        dec_txt = getStringArgument(inputseq, 0);
        // Empty or missing text leaves dec null, which yields an empty result instead of an error.
        if (dec_txt != null && dec_txt.toString().length() > 0) {
          src_decimalSep = getStringArgument(inputseq, 1);
          String src_decimal = getSeparator(src_decimalSep);
          dec = new DamiaDecimal(dec_txt.toString(), src_decimal);
        }
      }
      if (dec == null)
        return DamiaSequence.createEmptySequence(seqname);

      DamiaString target_thousandsSep = getStringArgument(inputseq, 2);
      DamiaInteger target_grpDigits = getIntegerArgument(inputseq, 3);
      DamiaString target_decimalSep = getStringArgument(inputseq, 4);
      DamiaString target_fracDigits = getStringArgument(inputseq, 5);
      DamiaString target_currency = getStringArgument(inputseq, 6);
      DamiaString target_place = getStringArgument(inputseq, 7);

      // Computed again here because the typed-number path never set src_decimalSep, in which case
      // this is null.
      String src_decimal = getSeparator(src_decimalSep);

      // Done before the target separators are applied, so the currency match below compares the
      // parsed value with the original text.
      boolean placeBefore = setCurrencySymbol(dec, dec_txt, src_decimal, target_currency);
      // "default" uses the placement worked out from the text, "after" puts the symbol after the
      // number, and any other value puts it before. A null placement argument leaves the decimal's
      // setting untouched.
      if (target_place != null) {
        if (target_place.toString().compareToIgnoreCase("default") == 0)
          dec.setCurrencySymbolBefore(placeBefore);
        else
          dec.setCurrencySymbolBefore( (target_place.toString().compareToIgnoreCase("after") == 0) ? false : true);
      }
      // getSeparator gives null for an empty, "none" or "default" argument, and that null is what
      // gets set.
      dec.setGroupingSeparator(getSeparator(target_thousandsSep));

      dec.setDecimalSeparator(getSeparator(target_decimalSep));
      // An empty or "default" fraction-digit argument keeps the decimal's own digits. Otherwise
      // the text must parse as an int, e.g. "2"; "two" raises bad_number_format.
      if (target_fracDigits != null && target_fracDigits.toString().length() != 0 && !target_fracDigits.toString().
          equalsIgnoreCase("default")) {
        try {
          int digits = Integer.parseInt(target_fracDigits.toString());
          dec.setFracDigits(digits);
        }
        catch (NumberFormatException nfe) {
          throw new DamiaException("CDHEN3065E.integer.bad_number_format",
                                   new String[] {target_fracDigits.toString()});
        }
      }
      // The grouping count arrives as an integer item and is narrowed with intValue.
      dec.setGroupingDigits(target_grpDigits.toBigInt().intValue());
      return DamiaSequence.createSequence(dec);
    }
    
    /**
     * Maps a separator argument to one character. Null, empty, "none" and "default" (any case)
     * give null; the words apostrophe, space, period and comma give their symbols; any other text
     * is used literally.
     */
    private String getSeparator(DamiaString s) throws DamiaException {
      String ret = null;
      if(s!=null && s.toString().length()!=0 && s.toString().compareToIgnoreCase("none")!=0 && s.toString().compareToIgnoreCase("default")!=0) {
        
        if(s.toString().compareToIgnoreCase("apostrophe")==0)
          ret = "'";
        else if(s.toString().compareToIgnoreCase("space")==0)
          ret = " ";
        else if(s.toString().compareToIgnoreCase("period")==0)
          ret = ".";
        else if(s.toString().compareToIgnoreCase("comma")==0)
          ret = ",";
        else
          ret = s.toString();
        // Every result must be a single character: "comma" yields "," but a literal "ab" raises
        // argTooLong with the limit 1.
        if (ret.length() > 1) {
          throw new DamiaException("CDHEN2061E.expression.argTooLong", new String[]{"NUMERIC-FORMAT", Integer.toString(1), s.toString()});
        }
        return ret;
      }
      return null;
    }

    /** Sets the currency symbol on the decimal, either explicitly or, for "default", by
     * locating the number inside the original text and taking the surrounding text.
     * Returns whether the currency symbol is placed before the number.
     */
    private boolean setCurrencySymbol(DamiaDecimal dec, DamiaString dec_txt, String dec_sep, DamiaString currency) {
      // The decimal's existing placement flag is returned unless a trailing symbol is detected
      // below.
      boolean currency_place = dec.getCurrencySymbolBefore();
      // A null, empty or "none" currency leaves the decimal without a new symbol.
      if (currency != null && currency.toString().length() != 0 && !currency.toString().equalsIgnoreCase("none")) {
        if (!currency.toString().equalsIgnoreCase("default"))
          dec.setCurrencySymbol(currency.toString()); //set explicit currency
        else if (dec_txt == null)
          return currency_place;
        else {
          // With no source separator given, '.' is assumed when matching the text.
          if (dec_sep == null)
            dec_sep = ".";
          String val_str = dec_txt.toString();
          String dec_str = dec.toString();
          // If the source text is identical to the decimal's string form, there is no surrounding
          // symbol to extract.
          if (val_str.compareTo(dec_str) == 0)
            return currency_place;
          int scale = dec.toBigDecimal().scale();
          // int_part counts the characters before the decimal separator, including a leading
          // minus. For the string form "1234.50" the scale is 2, so int_part is 7 - 2 - 1 = 4.
          int int_part = (scale > 0) ? (dec_str.length() - scale - 1) : dec_str.length();
          // Between integer digits the text may hold one optional character that is neither a
          // digit nor the decimal separator, which lets grouping marks such as ',' or ' ' match.
          String grp_sep = "[^\\d" + dec_sep + "]?";
          StringBuilder expr = new StringBuilder();
          int i = 0;
          // Optional separators follow every integer digit except a leading '-' and the last three
          // digits. For "1234" this builds 1[^\d.]?234, which matches both "1,234" and "1234".
          for (i = 0; i < int_part; i++) {
            if ( (i == 0 && dec_str.charAt(i) == '-') || i > (int_part - 4))
              expr.append(dec_str.charAt(i));
            else
              expr.append(dec_str.charAt(i)).append(grp_sep);
          }
          // The decimal separator is escaped only when it is '.', since an unescaped dot would
          // match any character. i is then moved past that separator so the fraction digits that
          // follow are copied literally, giving 1[^\d.]?234\.50 for "1234.50".
          if (scale > 0) {
            if (dec_sep.contentEquals("."))
              expr.append("\\");
            expr.append(dec_sep);
            i = i + 1;
            for (int j = 0; j < scale; j++) {
              expr.append(dec_str.charAt(i));
              i++;
            }
          }
          Pattern pattern = Pattern.compile(expr.toString());
          Matcher matcher = pattern.matcher(val_str);          
          // find locates the number anywhere in the text, so any symbol around it is whatever the
          // match does not cover.
          if (matcher.find()) {
            if (matcher.group().length() != val_str.length()) {
              // Text before the match becomes a leading symbol: "$1,234.50" matches from index 1,
              // giving "$" and keeping the existing placement.
              if (matcher.start() > 0)
                dec.setCurrencySymbol(val_str.substring(0,matcher.start()));
              else {
                // A match at index 0 means the symbol follows the number, as in "1,234.50 EUR",
                // which yields " EUR" and marks the placement as after.
                dec.setCurrencySymbol(val_str.substring(matcher.end(),val_str.length()));
                currency_place = false;
              }
            }
          }      
          return currency_place;
        }
      }
      return currency_place;
    }
  }
}
