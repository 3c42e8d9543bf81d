package com.ibm.damia.runtime.operators.expr;

import com.ibm.damia.DamiaException;
import com.ibm.damia.runtime.datamodel.DamiaDateTime;
import com.ibm.damia.runtime.datamodel.DamiaItem;
import com.ibm.damia.runtime.datamodel.DamiaSequence;
import com.ibm.damia.runtime.datamodel.DamiaString;

/**
 * This class implements simple date functions.
 * 
 */
public class DateFunctions {
	static final String copyright() {
		return "\n\nLicensed Materials - Property of Sample Vendor\nPackage: com.ibm.damia\n(C) Copyright Sample Vendor 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Sample Vendor.\n\n";
	}
	
	/** 
	 * Return the month field
	 */
	public static class MonthFromDateTime extends DamiaFunction {
		public DamiaSequence invoke(FunctionContext context, String seqname, DamiaSequence parms[]) throws DamiaException {
			
			DamiaDateTime dt = getDateTimeArg(parms, 0);
			
			// only allow a single item on in the seq.
			if (parms[0].numItems() > 1) {
				throw new DamiaException("CDHEN2060E.expression.atomic_input",
						new String[] { "MONTH-FROM-DATETIME" });
			}
			
			DamiaSequence result = new DamiaSequence(seqname);
			if (dt != null)
			result.addItem(new DamiaItem(dt.getMonth()));
			return result;
		}

	}
	
	public static class DayFromDateTime extends DamiaFunction {
		public DamiaSequence invoke(FunctionContext context, String seqname, DamiaSequence parms[]) throws DamiaException {
			DamiaDateTime dt = getDateTimeArg(parms, 0);
			
			// only allow a single item on in the seq.
			if (parms[0].numItems() > 1) {
				throw new DamiaException("CDHEN2060E.expression.atomic_input",
						new String[] { "DAY-FROM-DATETIME" });
			}
			
			DamiaSequence result = new DamiaSequence(seqname);
			if (dt != null)
			result.addItem(new DamiaItem(dt.getDayOfMonth()));
			return result;
		}

	}
	
	public static class YearFromDateTime extends DamiaFunction {
		public DamiaSequence invoke(FunctionContext context, String seqname, DamiaSequence parms[]) throws DamiaException {
			DamiaDateTime dt = getDateTimeArg(parms, 0);
			
			// only allow a single item on in the seq.
			if (parms[0].numItems() > 1) {
				throw new DamiaException("CDHEN2060E.expression.atomic_input",
						new String[] { "YEAR-FROM-DATETIME" });
			}
			
			DamiaSequence result = new DamiaSequence(seqname);
			if (dt != null)
			result.addItem(new DamiaItem(dt.getYear()));
			return result;
		}

	}
	public static class HoursFromDateTime extends DamiaFunction {
		public DamiaSequence invoke(FunctionContext context, String seqname, DamiaSequence parms[]) throws DamiaException {
			DamiaDateTime dt = getDateTimeArg(parms, 0);
			
			// only allow a single item on in the seq.
			if (parms[0].numItems() > 1) {
				throw new DamiaException("CDHEN2060E.expression.atomic_input",
						new String[] { "HOURS-FROM-DATETIME" });
			}
			
			DamiaSequence result = new DamiaSequence(seqname);
			if (dt != null)
			result.addItem(new DamiaItem(dt.getHourOfDay()));
			return result;
		}

	}
	public static class MinutesFromDateTime extends DamiaFunction {
		public DamiaSequence invoke(FunctionContext context, String seqname, DamiaSequence parms[]) throws DamiaException {
			DamiaDateTime dt = getDateTimeArg(parms, 0);
			
			// only allow a single item on in the seq.
			if (parms[0].numItems() > 1) {
				throw new DamiaException("CDHEN2060E.expression.atomic_input",
						new String[] { "MINUTES-FROM-DATETIME" });
			}
			
			DamiaSequence result = new DamiaSequence(seqname);
			if (dt != null)
			result.addItem(new DamiaItem(dt.getMinutes()));
			return result;
		}

	}
	public static class SecondsFromDateTime extends DamiaFunction {
		public DamiaSequence invoke(FunctionContext context, String seqname, DamiaSequence parms[]) throws DamiaException {
			DamiaDateTime dt = getDateTimeArg(parms, 0);
			
			// only allow a single item on in the seq.
			if (parms[0].numItems() > 1) {
				throw new DamiaException("CDHEN2060E.expression.atomic_input",
						new String[] { "SECONDS-FROM-DATETIME" });
			}
			
			DamiaSequence result = new DamiaSequence(seqname);
			if (dt != null)
			result.addItem(new DamiaItem(dt.getSeconds()));
			return result;
		}

	}
	public static class FormatDateTime extends DamiaFunction {
		public DamiaSequence invoke(FunctionContext context, String seqname, DamiaSequence parms[]) throws DamiaException {
			DamiaString s = getStringArgument(parms, 0);
		// only allow a single item on in the seq.
			if (parms[0].numItems() > 1) {
				throw new DamiaException("CDHEN2060E.expression.atomic_input",
						new String[] { "FORMAT-DATETIME" });
			}
			DamiaDateTime dt = getDateTimeArg(parms, 1);
			if (parms[1].numItems() > 1) {
				throw new DamiaException("CDHEN2060E.expression.atomic_input",
						new String[] { "FORMAT-DATETIME" });
			}

			DamiaString fmt_str;
			if ( s.toString().equalsIgnoreCase("ATOM"))
				fmt_str = new DamiaString(dt.toString());
			else if (s.toString().equalsIgnoreCase("RSS"))
				fmt_str = new DamiaString(dt.to2822String());
			else
				throw new DamiaException("CDHEN3001E.datetime.unsupported_format", new String[] { s.toString() });
			
			
			DamiaSequence result = new DamiaSequence(seqname);
			result.addItem(new DamiaItem(fmt_str));
			return result;
		}

	}
	public static class CurrentDateTime extends DamiaFunction {
		public DamiaSequence invoke(FunctionContext context, String seqname, DamiaSequence parms[]) throws DamiaException {
			DamiaSequence seq = new DamiaSequence(seqname);
			seq.addItem(new DamiaItem(new DamiaDateTime()));
			return seq;
			
		}
	}
}
