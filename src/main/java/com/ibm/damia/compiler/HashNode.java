package com.ibm.damia.compiler;

import com.ibm.damia.runtime.ExecutionContext;
import com.ibm.damia.runtime.operators.BaseOperator;
import com.ibm.damia.runtime.operators.Hash;
import com.ibm.damia.util.CodeGenUtils;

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

    /** Holds the name of the build input operator */
    protected String buildOp;
    /** Holds the name of the probe input operator */
	protected String probeOp;

    /** Maps build-side join keys */
	protected String[] buildSeqs = null;
    /** Maps probe-side join keys */
	protected String[] probeSeqs = null;

	protected boolean leftOuter;
	
    // Compile error collector
	private List<CompileError> colError = new ArrayList<CompileError>();

	/**
	 * @param alias node alias
	 * @param buildOp alias of build input node
	 * @param probeOp alias of probe input node
    */
	public HashNode(String alias, String buildOp, String probeOp,
			String[] probeSeqs, String[] buildSeqs) {
		// Inputs are registered in a fixed order, build first and then probe. validateInput
		// requires both to be present.
		super(alias, new String[] { buildOp, probeOp }, null);
		init(alias, buildOp, probeOp, probeSeqs, buildSeqs);
	}
	
	public void init(String alias, String buildOp, String probeOp,
			String[] probeSeqs, String[] buildSeqs) {
		this.nodeType = NodeType.HASH;
		this.buildOp = buildOp;
		this.probeOp = probeOp;

		// A length mismatch does not stop construction. It is kept in this node's own error list
		// and reported only when validateInput runs. Both arrays must be non-null, because their
		// lengths are read here.
		if (probeSeqs.length != buildSeqs.length) {
			colError.add(new CompileError(CompileError.ERROR, "CDHEN0660E.compile.buildprobeseqsinvalid", this.alias));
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
		// leftOuter is set after init because init does not touch it. The other constructor
		// therefore leaves it false.
		this.leftOuter = leftOuter;
	}
	
	protected void setBuildOp(String buildOp) {
		this.buildOp = buildOp;
	}
	
	protected void setProbeOp(String probeOp) {
		this.probeOp = probeOp;
	}

	public void findVars() {
		// Keys are paired by position, so buildSeqs[i] joins with probeSeqs[i]. This relies on the
		// equal lengths that init checks.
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
		// Two inputs are the minimum: one build side and one probe side.
		if (input.size() < 2)
			colError.add(new CompileError(CompileError.ERROR, "CDHEN0580E.compile.inputmissing", alias));
		// Errors found while constructing the node are handed over here, after the shared and
		// input-count checks.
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

    // Create this Hash operator instance
	private BaseOperator getOperator(ExecutionContext exeContext) {
		Hash op = new Hash();
		op.setContext(exeContext);
		// Inputs are looked up by alias in the graph when the code is generated. Both aliases must
		// name operators already present there.
		op.setBuildOp(getGraph().getOp(buildOp));
		op.setProbeOp(getGraph().getOp(probeOp));
		
		op.setBuildSeqs(buildSeqs);
		op.setProbeSeqs(probeSeqs);
		// Only a left outer join needs the probe side's output variables.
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

    // Generate the Java source for this Hash operator
    private String getJavaCode() {
        StringBuilder sb = new StringBuilder();

        // Instantiate the operator code block
        sb.append( CodeGenUtils.emitNoArgInstance(alias,"Hash") );
        
        // Set the back-reference to this FlowNode instance for this Hash operator
        sb.append( CodeGenUtils.emitMethodCall(alias,"setContext",new String[] { "Object" },new String[] { "this" }) );
        
        // Generate a setter call for each operation (flow) that is painted onto this Hash operator
        sb.append( CodeGenUtils.emitMethodCall(alias,"setBuildOp",new String[] { "Object" },new String[] { buildOp }) );
        sb.append( CodeGenUtils.emitMethodCall(alias,"setProbeOp",new String[] { "Object" },new String[] { probeOp }) );
         
        // Write out our join key values for this hash operator
        sb.append( alias ).append( ".setBuildSeqs(" ).append( "new String[] { " );
        
        int buildCount = buildSeqs.length;
        for (int i = 0; i < buildCount; i++) { 
            sb.append( "\"" ).append( buildSeqs[i] ).append( "\"" );
            // A comma separates the elements, with none after the last. For keys a and b this
            // emits "a","b".
            if (i != buildCount-1) {
                sb.append( ',' );
            }
        }
        sb.append( " } );" ).append( FlowGraph.NEWLINE );
        
        sb.append( alias ).append( ".setProbeSeqs(" ).append( "new String[] { " );
        
        int probeCount = probeSeqs.length;
        for (int i = 0; i < probeCount; i++) { 
            sb.append( "\"" ).append( probeSeqs[i] ).append( "\"" );
            if (i != probeCount-1) {
                sb.append( ',' );
            }
        }
        sb.append( " } );" ).append( FlowGraph.NEWLINE );
        return sb.toString();
    }
}
