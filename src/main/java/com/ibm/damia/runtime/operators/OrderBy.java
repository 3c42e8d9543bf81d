package com.ibm.damia.runtime.operators;

import com.ibm.damia.DamiaConstants;
import com.ibm.damia.DamiaException;
import com.ibm.damia.runtime.datamodel.DamiaTuple;
import com.ibm.damia.util.DamiaTupleSortItem;
import com.ibm.damia.util.MultiItemComparator;
import com.ibm.damia.util.SortItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Sorts tuples based on key sequences.
 * 
 */
public class OrderBy extends BaseOperator {
    static final String copyright(){return"\n\nLicensed Materials - Property of Acme\nPackage: com.ibm.damia\n"+ "(C) Copyright Acme Corp. 2007,2008. All Rights Reserved.\n"+ "US Government Users Restricted Rights - Use, duplication or\n" +"disclosure restricted by GSA ADP Schedule Contract with Acme Corp.\n\n"; }

	private static final long serialVersionUID = 1411405560368956018L;

	/** One operator input **/
	private BaseOperator inop = null;

	/** Name of the input arguments (a string for each sort parameter) */
	private List<String> seqNames = null;

	/** list of sort direction for each input argument **/
	private List<String> sort_direction = null;

	// contains sorted tuples
	private transient DamiaTupleSortItem[] sortTupleArray = null;

	// This keeps track of the next tuple to return
	private transient int currTuple = 0;

	private static final String[] STRINGARRAY = new String[0];

	public OrderBy() {

	}

	public void setInop(BaseOperator inop) {
		this.inop = inop;
	}

	/**
	 * Sets details about which expressions to sort by
	 * 
	 * @param sortExpr
	 *            names for output
	 * @param direction
	 *            asc or desc
	 */
	public void setOrderByKeys(List<String> sortExpr, List<String> direction) {
		seqNames = sortExpr;
		sort_direction = direction;
	}

	/**
	 * Opens the sort operator
	 */
	public void open() throws DamiaException {
		if (inop == null) {
			throw new DamiaException("CDHEN0060E.noinpop");
		}

		// open the operator
		inop.bindIn(bindxprs);
		inop.open();

		/*@ nullable @*/ DamiaTuple intup = null;
		ArrayList<DamiaTupleSortItem> copy = new ArrayList<DamiaTupleSortItem>();
		// The whole input is drained and buffered here in open(), so next() only walks the sorted
		// array and never calls inop.
		while ((intup = inop.next()) != DamiaConstants.DAMIA_EOS) {
			copy.add(new DamiaTupleSortItem(seqNames, intup));
		}

		// close input
		inop.close();

		sortTupleArray = copy.toArray(new DamiaTupleSortItem[copy.size()]);
		// setOrderByKeys must be called before open(), because both seqNames and sort_direction
		// are used here. Directions are passed by position, one per sort key.
		MultiItemComparator comp = new MultiItemComparator(sort_direction.toArray(STRINGARRAY));
		try {
			// Arrays.sort on objects is stable, so tuples with equal keys keep their input order.
			Arrays.sort(sortTupleArray, comp);
		} catch (SortItem.InvalidSortValueException e) {
			throw new DamiaException("CDHEN5020E.sort.fail", e.getMessage(), e.getCause());
		}
	}

	/**
	 * Returns the next tuple in sorted order
	 */
	public DamiaTuple next() throws DamiaException {

		DamiaTuple intup = null;

		// next() works only between open() and close(). Before open, or after close nulls the
		// array, sortTupleArray is null.
		if (currTuple < sortTupleArray.length) {
			// Retrieve sort item (contain the DamiaTuple)
			// at its position in the sorted array
			DamiaTupleSortItem item = sortTupleArray[currTuple];
			// Extract the original DamiaTuple and return it
			intup = item.getDamiaTuple();
			currTuple++;
		} else {
			intup = DamiaConstants.DAMIA_EOS;
		}
		return intup;

	}

	/**
	 * Close the sort operator
	 */
	public void close() {
		// inop was already closed at the end of open(); this closes it a second time.
		this.currTuple = 0;
		if (inop != null)
			inop.close();
		this.sortTupleArray = null;
	}

	/**
	 * Destroy the operator
	 */
	public void destroy() {
		if (inop != null)
			inop.destroy();
	}

    private transient DamiaTuple[] tupleArray = null;
}
