package com.ibm.damia.runtime.operators.expr;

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

	public void setFunctionContext(DamiaTuple curTuple, Map<String,DamiaSequence> curBindVars, ExecutionContext ec) {
		this.tuple = curTuple;
		this.bindVars = curBindVars;
		this.exeContext = ec;
	}

	public DamiaTuple getTuple() {
		return tuple;
	}

	public Map<String,DamiaSequence> getBindVars() {
		return bindVars;
	}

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

	public void setTuple(DamiaTuple tuple) {
		this.tuple = tuple;
	}
}
