package com.ibm.damia.compiler;

import com.ibm.damia.runtime.ExecutionContext;
import com.ibm.damia.runtime.operators.BaseOperator;
import com.ibm.damia.runtime.operators.Hash;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Hash node
 *
 * Notes: this node is for join implemented using Hash operator
 * The order of the inputs : buildSeq followed by probeSeq
 */
public class HashNode extends FlowNode {
	static String copyright() {
		return "\n\nLicensed Materials - Property of Example Corp\nPackage: com.ibm.damia\n(C) Copyright Example Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
	}

    protected String buildOp;
	protected String probeOp;

	protected String[] buildSeqs = null;
	protected String[] probeSeqs = null;

	protected boolean leftOuter;
	
	private List<CompileError> colError = new ArrayList<CompileError>();

	/**
	 * @param alias node alias
	 * @param buildOp alias of build input node
	 * @param probeOp alias of probe input node
    */
	public HashNode(String alias, String buildOp, String probeOp,
			String[] probeSeqs, String[] buildSeqs) {
		super(alias, new String[] { buildOp, probeOp }, null);
		init(alias, buildOp, probeOp, probeSeqs, buildSeqs);
	}
	
	public void init(String alias, String buildOp, String probeOp,
			String[] probeSeqs, String[] buildSeqs) {
		this.nodeType = NodeType.HASH;
		this.buildOp = buildOp;
		this.probeOp = probeOp;

		if (probeSeqs.length != buildSeqs.length) {
			colError.add(new CompileError(-1, "CDHEN0660E.compile.buildprobeseqsinvalid", this.alias));
		}
		this.buildSeqs = buildSeqs;
		this.probeSeqs = probeSeqs;
		
	}
	
	/**
	 * @param alias node alias
	 * @param buildOp alias of build input node
	 * @param probeOp alias of probe input node
	 * @param leftOuter used for left outer join
    */
	public HashNode(String alias, String buildOp, String probeOp,
			String[] probeSeqs, String[] buildSeqs, boolean leftOuter) {
		super(alias, new String[] { buildOp, probeOp }, null);
		init(alias, buildOp, probeOp, probeSeqs, buildSeqs);
		this.leftOuter = leftOuter;
	}
	
	protected void setBuildOp(String buildOp) {
		this.buildOp = buildOp;
	}
	
	protected void setProbeOp(String probeOp) {
		this.probeOp = probeOp;
	}

	public void findVars() {
		int n = this.buildSeqs.length;
		for (int i = 0; i < n; i++) {
			this.invars.add(buildSeqs[i]);
			this.invars.add(probeSeqs[i]);
		}
	}

	/*
	 * Validates inputs: there must be at least two inputs: build followed by
	 * probe input
	 */
	public void validateInput(List<CompileError> colError) {
		super.validateInput(colError);
		if (input.size() < 2)
			colError.add(new CompileError(-1, "CDHEN0580E.compile.inputmissing", alias));
		colError.addAll(this.colError);
	}

	/**
	 * Generates the code. One code fragment is returned for this node
	 * 
	 * @return a code fragment
	 */
	public CodeFragment getCode(ExecutionContext exeContext) {
		return new CodeFragment(getOperator(exeContext));
	}

	private BaseOperator getOperator(ExecutionContext exeContext) {
		Hash op = new Hash();
		op.setContext(exeContext);
		op.setBuildOp(getGraph().getOp(buildOp));
		op.setProbeOp(getGraph().getOp(probeOp));
		
		op.setBuildSeqs(buildSeqs);
		op.setProbeSeqs(probeSeqs);
		if(leftOuter){
			op.setOutputSequenceVarsForProbe(graph.getNode(probeOp).getOutputSequenceVars());
			op.setLeftOuterJoin(true);
			
		}
		return op;
	}

	public Set<String> getOutputSequenceVars() {
		// Collects the output sequence vars of both the build and the probe input
		outputSequenceVars.addAll(graph.getNode(buildOp).getOutputSequenceVars());
		outputSequenceVars.addAll(graph.getNode(probeOp).getOutputSequenceVars());
		return outputSequenceVars;
		}

}
