package com.ibm.damia.compiler;

import com.ibm.damia.runtime.ExecutionContext;
import com.ibm.damia.runtime.operators.BaseOperator;
import com.ibm.damia.runtime.operators.Fuse;
import com.ibm.damia.util.CodeGenUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Represents the compilation of a TWO FLOW fusion operator. 
 *      
 */

public class FuseNode extends FlowNode
{
   
    /** Holds the name of the outer input operator */
    protected String outerOp; 
    
    /** Holds the name of the inner input operator */
    protected String innerOp;
    
    /** Maps output bind variable names to input variable names */
    private HashMap<String,String> bindvars = new HashMap<String,String>(); 
    
    /**
     * Creates a new Fuse node compiler agent
     * @param alias The internal reference name for this fusion operator
     * @param outer The outer input flow to the fusion operator
     * @param inner The inner input flow to the fusion operator
     * @param bindvars The bind variables for this fusion operator
     */
    public FuseNode(String alias, String outer, String inner, HashMap<String,String> bindvars) {
        super( alias, new String[] { outer,inner }, null );
        this.nodeType = NodeType.FUSE;
        
        if (bindvars != null) {
            this.bindvars = bindvars;
        }
        
        // Retain the input flows for code generation
        this.outerOp = outer;
        this.innerOp = inner;
    }
    
    // Add a new input bind variable (invalid values will get cataloged at validation time)
    public void addBindVar(String invar,String outvar) {
        bindvars.put(outvar,invar);
    }
    
    public Set<String> getBindVars() {
        return new HashSet<String>( bindvars.keySet() );
    }
    
    // No local expressions to search for variable names outside of the fuse keyword definition
    public void findVars(){}

    // Validate this fusion operator is properly defined
    public void validateInput(List<CompileError> colError)
    {
        super.validateInput(colError);
        
        // Need more than one flow to join
        if ( input.size() <= 1 )
            colError.add( new CompileError(-1,"CDHEN0580E.compile.inputmissing",alias) );
          
        // Ensure that all variables used for binding are valid names
        Iterator<Map.Entry<String,String>> itr = bindvars.entrySet().iterator(); 
        while (itr.hasNext())
        {
            Map.Entry<String,String> bindEntry = itr.next();
            String varName = bindEntry.getKey();
            if (!FlowNode.isVarNameValid(varName,false))
                colError.add( new CompileError(-1,"CDHEN0540E.compile.bindvarinvalid",alias,varName) );
        }

    }
    
    // Build the operator instance and the Java code for this fusion operator
    public CodeFragment getCode(ExecutionContext exeContext)
    {
        return new CodeFragment( getOperator(exeContext), getJavaCode() );
    }

    // Generate the Java source for this fusion operator
    private String getJavaCode()
    {
        StringBuilder sb = new StringBuilder();

        // Instantiate the operator code block
        sb.append( CodeGenUtils.emitNoArgInstance(alias,"Fuse") );
        
        // Set the back-reference to this FlowNode instance for this Fuse operator
        sb.append( CodeGenUtils.emitMethodCall(alias,"setContext",new String[] { "Object" },new String[] { "this" }) );
        
        // Generate a setter call for each operation (flow) that is painted onto this Fuse operator
        sb.append( CodeGenUtils.emitMethodCall(alias,"setInOps",new String[] { "Object","Object" },new String[] { outerOp,innerOp }) );
        
        // Emit the HashMap that contains our bind variables
        if (bindvars != null) {
            String tmpVar = genVarName();
            sb.append( CodeGenUtils.emitHashMap(tmpVar,bindvars) );
            sb.append( CodeGenUtils.emitMethodCall(alias,"setBindVars",new String[] { "Object" },new String[] { tmpVar }) );
        }
        return sb.toString();
    }

    // Create this fusion operator instance
    private BaseOperator getOperator(ExecutionContext exeContext)
    {
        Fuse op = new Fuse();
        
        // Pass in line a back-reference to this ExecutionContext instance
        op.setContext( exeContext );
        
        // Get the two operators that need to be passed in to the fusion operator
        op.setInOps( getGraph().getOp(outerOp), getGraph().getOp(innerOp) );
        
        // Pass in the HashMap of our input bind variables
        op.setBindVars( bindvars );
        
        return op;
    }
}
