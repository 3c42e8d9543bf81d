package com.ibm.damia.compiler;

import com.ibm.damia.runtime.ExecutionContext;
import com.ibm.damia.runtime.operators.BaseOperator;
import com.ibm.damia.runtime.operators.Hash;
import com.ibm.damia.util.CodeGenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents the compilation of a TWO FLOW hash operator. 
 *      
 */

public class HashNode extends FlowNode
{
    /** Holds the name of the build input operator */
    protected String buildOp; 
    
    /** Holds the name of the probe input operator */
    protected String probeOp;
    
    /** Maps build-side join keys */
    protected String[] buildSeqs = null;
    
    /** Maps probe-side join keys */
    protected String[] probeSeqs = null;
    
    // Compile error collector
    private List<CompileError> colError = new ArrayList<CompileError>();
    
    /**
     * Creates a new Hash node compiler agent
     * @param alias The internal reference name for this Hash operator
     */
    public HashNode(String alias, String buildOp, String probeOp, String[] probeSeqs, String[] buildSeqs) {
        super( alias, new String[] { buildOp,probeOp }, null );
        this.nodeType = NodeType.HASH;
        
        // Retain the input flows for code generation
        this.buildOp = buildOp;
        this.probeOp = probeOp;
        
        // Ensure that where were provided the same number of probe and build seqs
        if ( probeSeqs.length != buildSeqs.length ) {
            colError.add( new CompileError(-1,"CDHEN0660E.compile.buildprobeseqsinvalid",this.alias) );
        }
        
        this.buildSeqs = buildSeqs;
        this.probeSeqs = probeSeqs;
    }
    
    @Override
    public void findVars() {
        // Add all of our join keys to the invar set
        int n = buildSeqs.length;
        for (int i = 0; i < n; i++) {
            invars.add( this.buildSeqs[i] );
            invars.add( this.probeSeqs[i] );
        }
    }
    
    @Override
    public void validateInput(List<CompileError> colError)
    {
        super.validateInput(colError);
        
        // We need 2 inputs at minimum
        if ( input.size() < 2 )
            colError.add( new CompileError(-1,"CDHEN0580E.compile.inputmissing",alias) );
        
        // Merge any errors from the logic of this Hashnode class
        colError.addAll( this.colError );
    }
    
    // Build the operator instance and the Java code for this Hash operator
    public CodeFragment getCode(ExecutionContext exeContext) {
        return new CodeFragment( getOperator(exeContext), getJavaCode() );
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

    // Create this Hash operator instance
    private BaseOperator getOperator(ExecutionContext exeContext)
    {
        Hash op = new Hash();
        
        // Pass in line a back-reference to this ExecutionContext instance
        op.setContext( exeContext );
        
        // Pass in each operation (flow) that is painted onto this Hash operator
        op.setBuildOp( getGraph().getOp(buildOp) );
        op.setProbeOp( getGraph().getOp(probeOp) );
         
        // Pass in our join key values for this hash operator
        op.setBuildSeqs( buildSeqs );
        op.setProbeSeqs( probeSeqs );
        return op;
    }
}
