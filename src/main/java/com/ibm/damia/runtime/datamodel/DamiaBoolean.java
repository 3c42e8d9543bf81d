/*
 * Holds a boolean atomic value, given directly or parsed from exactly "true", "1", "false" or "0".
 * Every Cast overload works through text. Untyped, string and boolean values are parsed from their
 * toString. Numeric values are first cast to an integer, and that integer's text must be "1" or
 * "0". Comparison puts false before true and accepts only boolean or untyped operands.
 */
package com.ibm.damia.runtime.datamodel;

import com.ibm.damia.DamiaException;

import java.io.Serializable;

public class DamiaBoolean extends DamiaAtomic implements Serializable {
	static String copyright () { return "\n\nLicensed Materials - Property of Example Corp.\nPackage: com.ibm.damia\n(C) Copyright Example Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n"; }

	private static final long serialVersionUID = -8751984176669281753L;
	private Boolean val = null;

	public DamiaBoolean (String val) throws DamiaException {
		boolean bval;
		// Matching is exact and case-sensitive, with no trimming, so " true" or "TRUE" throws.
		if (val.equals ("true") || val.equals ("1"))
			bval = true;
		else if (val.equals ("false") || val.equals ("0"))
			bval = false;
		else
			throw new DamiaException ("CDHEN3010E.boolean.nocast_untyped", new String[]{ val });
		this.val = bval;
	}

	public static DamiaBoolean Cast (DamiaAtomic val) throws DamiaException {
		DamiaBoolean rval = null;
		if (val instanceof DamiaUntypedAtomic)
			rval = Cast ((DamiaUntypedAtomic) val);
		else if (val instanceof DamiaString)
			rval = Cast ((DamiaString) val);
		else if (val instanceof DamiaBoolean)
			rval = Cast ((DamiaBoolean) val);
		else if (val instanceof DamiaNumeric)
			rval = Cast ((DamiaNumeric) val);
		else
			throw new DamiaException ("CDHEN3005E.double.castnonnumber");
		return rval;
	}

	public DamiaBoolean (boolean val) {
		this.val = val;
	}

	public static DamiaBoolean Cast (DamiaUntypedAtomic val) throws DamiaException {
		return new DamiaBoolean (val.toString());
	}

	public static DamiaBoolean Cast (DamiaString val) throws DamiaException {
		return new DamiaBoolean (val.toString());
	}

	public static DamiaBoolean Cast (DamiaBoolean val) throws DamiaException {
		return new DamiaBoolean (val.toString());
	}

	public static DamiaBoolean Cast (DamiaNumeric val) throws DamiaException {
		// Succeeds only for a numeric value whose integer text is "1" or "0". Any other text
		// throws from the string constructor.
		return new DamiaBoolean ( (DamiaInteger.Cast (val)).toString() );
	}

	/**
	 * Always returns one of the two spellings the string constructor accepts, so casting a boolean
	 * round-trips.
	 */
	public String toString () {
		if (val) {
			return "true";
		} else {
			return "false";
		}
	}

	public boolean toBoolean () {
		return val;
	}

	public int compareTo (DamiaBoolean dt) {
		// Uses Boolean ordering: false sorts before true, and equal values give 0.
		return val.compareTo (dt.val);
	}

	public int compareTo (DamiaAtomic dt) throws DamiaException {
		if (dt instanceof DamiaUntypedAtomic) {
			// Parses untyped text with the same rules as the string constructor before comparing.
			return compareTo (DamiaBoolean.Cast (dt));
		}
		if (dt instanceof DamiaBoolean) {
			return compareTo ((DamiaBoolean) dt);
		}
		throw new DamiaException ("CDHEN2070E.expression.types_uncomparable", new String[]{
				val.toString(), dt.toString() });
	}
}
