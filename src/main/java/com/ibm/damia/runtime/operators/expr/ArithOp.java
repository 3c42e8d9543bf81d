package com.ibm.damia.runtime.operators.expr;

import com.ibm.damia.DamiaInternalError;
import com.ibm.damia.runtime.datamodel.DamiaDecimal;
import com.ibm.damia.runtime.datamodel.DamiaDouble;
import com.ibm.damia.runtime.datamodel.DamiaFloat;
import com.ibm.damia.runtime.datamodel.DamiaInteger;

/**
 * Interface specifying arithmetic operations. These
 * operations include overloaded operate methods for all datatypes:  
 * {@link DamiaFloat}, {@link DamiaInteger}, {@link DamiaDecimal}, {@link DamiaDouble}
 * 
 */
public interface ArithOp {

    /**
     * Interface method to perform the arithmetic operation. 
     *
     * @param left DamiaFloat value representing the left operand.
     * @param right DamiaFloat value representing the right operand.
     * @return DamiaFloat of the arithmetic operation.
     * @throws DamiaInternalError if the function can not determine type
     */
    public DamiaFloat operate(DamiaFloat left, DamiaFloat right)
        throws DamiaInternalError;

    /**
     * Interface method to perform the arithmetic operation. 
     *
     * @param left DamiaInteger value representing the left operand.
     * @param right DamiaInteger value representing the right operand.
     * @return DamiaInteger of the arithmetic operation.
     * @throws DamiaInternalError if the function can not determine type
     */
    public DamiaInteger operate(DamiaInteger left, DamiaInteger right)
        throws DamiaInternalError;

    /**
     * Interface method to perform the arithmetic operation. 
     *
     * @param left DamiaDouble value representing the left operand.
     * @param right DamiaDouble value representing the right operand.
     * @return DamiaDouble of the arithmetic operation.
     * @throws DamiaInternalError if the function can not determine type
     */
    public DamiaDouble operate(DamiaDouble left, DamiaDouble right)
        throws DamiaInternalError;

    /**
     * Interface method to perform the arithmetic operation. 
     *
     * @param left DamiaDecimal value representing the left operand.
     * @param right DamiaDecimal value representing the right operand.
     * @return DamiaDecimal of the arithmetic operation.
     * @throws DamiaInternalError if the function can not determine type
     */
    public DamiaDecimal operate(DamiaDecimal left, DamiaDecimal right)
        throws DamiaInternalError;

}
