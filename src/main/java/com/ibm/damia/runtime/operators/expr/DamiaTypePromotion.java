/*
 * Declares how a numeric value is promoted for an arithmetic operation. dispatchPromote accepts
 * any DamiaNumeric, and each promote overload accepts one concrete kind: integer, float, double,
 * decimal or untyped atomic. Each returns the promoted DamiaNumeric or raises DamiaInternalError.
 */
package com.ibm.damia.runtime.operators.expr;

import com.ibm.damia.DamiaInternalError;
import com.ibm.damia.runtime.datamodel.DamiaDecimal;
import com.ibm.damia.runtime.datamodel.DamiaDouble;
import com.ibm.damia.runtime.datamodel.DamiaFloat;
import com.ibm.damia.runtime.datamodel.DamiaInteger;
import com.ibm.damia.runtime.datamodel.DamiaNumeric;
import com.ibm.damia.runtime.datamodel.DamiaUntypedAtomic;

public interface DamiaTypePromotion
{
    DamiaNumeric dispatchPromote(ArithOp type, DamiaNumeric aval) throws DamiaInternalError;

    DamiaNumeric promote( ArithOp type, DamiaInteger val ) throws DamiaInternalError;

    DamiaNumeric promote( ArithOp type, DamiaFloat val ) throws DamiaInternalError;

    DamiaNumeric promote( ArithOp type, DamiaDouble val ) throws DamiaInternalError;

    DamiaNumeric promote( ArithOp type, DamiaDecimal val ) throws DamiaInternalError;

    DamiaNumeric promote( ArithOp type, DamiaUntypedAtomic val ) throws DamiaInternalError;
}
