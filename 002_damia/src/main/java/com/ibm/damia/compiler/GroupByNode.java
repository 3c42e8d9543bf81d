package com.ibm.damia.compiler;

import com.ibm.damia.runtime.ExecutionContext;
import com.ibm.damia.runtime.operators.BaseOperator;
import com.ibm.damia.runtime.operators.Group;
import com.ibm.damia.util.FunctionUtils;

import java.util.HashSet;
import java.util.Set;

/*******************************************************************************
 * Constructs a compilation agent for the Group operator
 */
public class GroupByNode extends FlowNode
{
    /** Sequence variables on which to group */
    private Set<String> groupVars = new HashSet<String>();
    
    private Set<String> nestVars = new HashSet<String>();

    /** Retain empty values */
    private boolean emptyOnEmpty;

    /**
     * Constructor for generating an Group node
     * @param alias The internal reference name for this group operator
     * @param inop Name of the input operator into the group operator
     * @param emptyOnEmpty Flag indicating whether to retain empty values
     */
    public GroupByNode(String alias, String inop, boolean emptyOnEmpty)
    {
        this.alias = alias;
        this.emptyOnEmpty = emptyOnEmpty;
        input.add( inop );
        nodeType = FlowNode.NodeType.GROUPBY;
    }

    public void findVars()
    {
        invars.addAll( groupVars );
        invars.addAll( nestVars );
    }

    /** Add the positional sequence variable on which to group values (from the left side of the equals sign) */
    public void addGroupVar(String var)
    {
        if (var != null) 
            groupVars.add( var );
    }
    
    /** Sequence variable to nest once values are grouped */
    public void addNestVar(String inseqName)
    {
        if (inseqName != null)
            nestVars.add( inseqName );
        outvar.add( inseqName );
    }
    
    public Set<String> getOutVars() {
        Set<String> result = new HashSet<String>();
        result.add( "alias:" + alias );
        result.addAll( nestVars );
        return result;
    }
    
    public Set<String> getGroupVars()
    {
        return groupVars;
    }

    public Set<String> getNestingVars()
    {
        return nestVars;
    }

    public CodeFragment getCode(ExecutionContext exeContext)
    {
        return new CodeFragment( getOperator(exeContext), getJavaCode() );
    }

    private String getJavaCode()
    {
        StringBuilder sb = new StringBuilder();

        sb.append( "Group " ).append( alias ).append( "= new Group();" ).append( FlowGraph.NEWLINE );
        sb.append( alias ).append( ".setContext(this);" ).append( FlowGraph.NEWLINE );
        sb.append( alias ).append( ".setInop(" ).append( FunctionUtils.anyElement(input) ).append( ");" );
        sb.append( FlowGraph.NEWLINE );
        if (emptyOnEmpty) {
            sb.append( alias ).append( ".setEmptyOnEmpty(true);" ).append( FlowGraph.NEWLINE );
        }
        String[] groupBuf = new String[groupVars.size()];
        String[] gVarArray = groupVars.toArray( groupBuf );
        sb.append( alias ).append( ".setGroupSeqs(" ).append( "new String[] { " );
        
        int groupCount = gVarArray.length;
        for (int i = 0; i < groupCount; i++) { 
            sb.append( "\"" ).append( gVarArray[i] ).append( "\"" );
            if (i != groupCount-1) {
                sb.append( ',' );
            }
        }
        sb.append( " } );" ).append( FlowGraph.NEWLINE );
        
        String[] nestBuf = new String[nestVars.size()];
        String[] nVarArray = nestVars.toArray( nestBuf );
        sb.append( alias ).append( ".setNestSeqs(" ).append( "new String[] { " );
        
        int nestCount = nVarArray.length;
        for (int i = 0; i < nestCount; i++) { 
            sb.append( "\"" ).append( nVarArray[i] ).append( "\"" );
            if (i != nestCount-1) {
                sb.append( ',' );
            }
        }
        sb.append( " } );" ).append( FlowGraph.NEWLINE );
        
        return sb.toString();
    }
    
    private BaseOperator getOperator(ExecutionContext exeContext)
    {
        Group op = new Group();
        op.setContext( exeContext );
        op.setInop(getGraph().getOp(FunctionUtils.anyElement(input)));
        
        String[] groupS = new String[groupVars.size()];
        String[] nestS = new String[nestVars.size()];
        op.setGroupSeqs( groupVars.toArray( groupS ) );
        op.setNestSeqs( nestVars.toArray( nestS ) );
        if (emptyOnEmpty) {
            op.setEmptyOnEmpty( true );
        }
        
        return op;
    }
}
