/*
 * Wraps a byte array as a binary atomic value. The value is built either from raw bytes or from a
 * hexadecimal string, and it is shown again as lowercase hex. The Cast overloads accept untyped,
 * string or binary values and make a new instance by parsing their text as hex. toString caches
 * the text it builds.
 */
package com.ibm.damia.runtime.datamodel;

import com.ibm.damia.DamiaException;

import java.io.Serializable;
import java.math.BigInteger;

public class DamiaBinary extends DamiaAtomic implements Serializable {
	static String copyright () { return "\n\nLicensed Materials - Property of Example Corp.\nPackage: com.ibm.damia\n(C) Copyright Example Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n"; }

	private static final long serialVersionUID = -98956512507414365L;
	private String sval = null;
	private byte[] val = null;

	public DamiaBinary (String val) throws DamiaException {
		try {
			byte[] b = new BigInteger (val, 16).toByteArray();
			// Makes one byte for every two hex digits, rounding up, so leading zeros in the text
			// are kept: "00ff" gives the two bytes 00 ff, although BigInteger reduces the text to
			// 255.
			this.val = new byte[(val.length() + 1) / 2];
			// Copies from the low-order end, so an extra leading sign byte from toByteArray is
			// dropped: "ff" yields [00, ff], but only ff fits the one-byte array.
			for (int i = 1; i <= Math.min (b.length, this.val.length); i++)
				this.val[this.val.length - i] = b[b.length - i];
		} catch (NumberFormatException e) {
			// Text that is not hex, or is empty, ends up here.
			throw new DamiaException ("CDHEN3065E.integer.bad_number_format", new String[]{ val });
		}
	}

	public DamiaBinary (byte[] val) throws DamiaException {
		// Keeps the given array as it is, without copying it.
		this.val = val;
	}

	public static DamiaBinary Cast (DamiaAtomic val) throws DamiaException {
		DamiaBinary rval = null;
		if (val instanceof DamiaUntypedAtomic)
			rval = Cast ((DamiaUntypedAtomic) val);
		else if (val instanceof DamiaString)
			rval = Cast ((DamiaString) val);
		else if (val instanceof DamiaBinary)
			rval = Cast ((DamiaBinary) val);
		else
			throw new DamiaException ("CDHEN3005E.double.castnonnumber");
		return rval;
	}

	public static DamiaBinary Cast (DamiaUntypedAtomic val) throws DamiaException {
		return new DamiaBinary (val.toString());
	}

	public static DamiaBinary Cast (DamiaString val) throws DamiaException {
		return new DamiaBinary (val.toString());
	}

	public static DamiaBinary Cast (DamiaBinary val) throws DamiaException {
		return new DamiaBinary (val.toString());
	}

	private String toHexString() {
		StringBuilder sb = new StringBuilder (val.length * 2);
		for (int i = 0; i < val.length; i++) {
			// Masking before the shift stops a negative byte from sign-extending: the byte ff
			// gives index 15 for both digits, which prints "ff".
			sb.append ( hexChar[ (val[i] & 0x00F0) >>> 4 ] );
			sb.append ( hexChar[ (val[i] & 0x000F) ] );
		}
		return sb.toString();
	}
	
    static char[] hexChar = {
        '0', '1', '2', '3',
        '4', '5', '6', '7',
        '8', '9', 'a', 'b',
        'c', 'd', 'e', 'f'};
	
	public String toString () {
		// Builds the hex text once, on first use, and reuses it after that.
		if (sval == null) {
			sval = toHexString();
		}
		return sval;
	}

	public int compareTo (DamiaBinary dt) throws DamiaException {
		throw new DamiaException ("CDHEN2010E.expression.unhandled");
	}

	/**
	 * Casts an untyped operand to binary first, and a binary operand then goes to the overload
	 * above. Any other type is reported as uncomparable.
	 */
	public int compareTo (DamiaAtomic dt) throws DamiaException {
		if (dt instanceof DamiaUntypedAtomic)
			return compareTo (Cast (dt));
		if (dt instanceof DamiaBinary)
			return compareTo ((DamiaBinary) dt);
		throw new DamiaException ("CDHEN2070E.expression.types_uncomparable", new String[]{
				toString(), dt.toString() });
	}
}
