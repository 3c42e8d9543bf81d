package com.ibm.damia.runtime.operators.expr;

import com.ibm.damia.DamiaException;
import com.ibm.damia.runtime.ExecutionContext;
import com.ibm.damia.runtime.datamodel.DamiaSequence;
import com.ibm.damia.runtime.datamodel.DamiaTuple;

import java.util.Map;

import org.w3c.dom.Element;

/**
 * This class is used to encapsulate the parameters that are passed to each DamiaFunction object. There are
 * many kinds of information that need to be accessed in order to perform the operations supplied by the 
 * specific Damia expressions
 *
 */
public class FunctionContext {

	private DamiaTuple tuple = null;
	private Map<String,DamiaSequence> bindVars = null;
	private Element exprEle = null;
	protected ExecutionContext exeContext = null;

	public FunctionContext() {
        this.tuple = null;
	    this.bindVars = null;
	    this.exprEle = null;
	}
	
	public FunctionContext(DamiaTuple curTuple, Map<String,DamiaSequence> curBindVars) {
		this.tuple = curTuple;
	    this.bindVars = curBindVars;
	    this.exprEle = null;
	}

	/**
	 * Bind variables are searched before the tuple, so a bound name hides a tuple sequence of the
	 * same name. A name bound to null also falls through to the tuple. Null comes back when
	 * neither holds the name.
	 */
	public DamiaSequence getSeq(String seqName) {
		DamiaSequence seq = null;
		if ( bindVars!=null ) {
			seq = this.bindVars.get(seqName);
		}
		if ( seq==null && tuple!=null ) {
			seq = tuple.getSequence(seqName);
		}
		
		return seq;
	}
		
	public void setExprEle(Element ele) {
		this.exprEle = ele;
	}

	/**
	 * Leaves the expression element as it was. In the code here this is the only place exeContext
	 * is set, and the constructors leave it null. Contains reads it, so a context used there must
	 * have gone through this method.
	 */
	public void setFunctionContext(DamiaTuple curTuple, Map<String,DamiaSequence> curBindVars, ExecutionContext ec) {
		this.tuple = curTuple;
		this.bindVars = curBindVars;
		this.exeContext = ec;
	}

	/**
	 * @return the tuple
	 */
	public DamiaTuple getTuple() {
		return tuple;
	}

	/**
	 * @return the bindVars
	 */
	public Map<String,DamiaSequence> getBindVars() {
		return bindVars;
	}

	/**
	 * @return the exprEle
	 */
	public Element getExprEle() {
		return exprEle;
	}

	public void close() {
        if (tuple != null)
            tuple = null;
        if (bindVars != null) {
            bindVars = null;
        }
        if (exprEle != null)
        	exprEle = null;
	}

	/**
	 * @param tuple the tuple to set
	 */
	public void setTuple(DamiaTuple tuple) {
		this.tuple = tuple;
	}

	static final String copyright() {
		return "\n\nLicensed Materials - Property of Sample Vendor\nPackage: com.ibm.damia\n(C) Copyright Sample Vendor 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Sample Vendor.\n\n";
	}

	public FunctionContext(DamiaTuple curTuple,
			Map<String, DamiaSequence> curBindVars, Element exprEle) {
		tuple = curTuple;
		bindVars = curBindVars;
		this.exprEle = exprEle;
	}

	/**
	 * With no tuple yet, a new tuple is built around seq, so getTuple is non-null afterwards.
	 */
	public void addSeq(DamiaSequence seq) throws DamiaException {
		if (tuple != null)
			tuple.addSequence(seq);
		else
			tuple = new DamiaTuple(seq);
	}
}
