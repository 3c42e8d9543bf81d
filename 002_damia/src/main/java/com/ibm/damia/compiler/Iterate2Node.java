package com.ibm.damia.compiler;

import com.ibm.damia.runtime.ExecutionContext;
import com.ibm.damia.runtime.operators.BaseOperator;
import com.ibm.damia.runtime.operators.Iterate2;
import com.ibm.damia.util.FunctionUtils;

import java.util.List;

/**
 * Constructs the iterate2 operator compiler agent. This agent figures out how to
 * compile the iterate2 call into Java at runtime.
 */
public class Iterate2Node extends FlowNode
{
    /** iterate2 from Variable Spec */
    public static final String VAR = "VAR";

    /** String containing this iterate2's input specification */
    private String path;

    /** Iterate type */
    private String type;

    /** Freshness spec */
    private String cacheFreshness;
    
    /** Parsed Duration for cache freshness */
    private int cacheDuration;

    /** Post data */
    private String postData;
    
    /** Post content type */
    private String postContentType;

    /**
     * Creates a clean iterate node
     * 
     * @param alias
     *            User specified name for this Iterate Flow
     * @param inop
     *            operator that preceeds this one
     * @param outvar
     *            Output variable from the Iterate function
     * @param type
     *            Iterate type
     * @param path
     *            Iterate path
     * @param cacheFreshness
     *            Freshness of the cache for this iterate
     */
    public Iterate2Node(String alias, String inop, String outvar, String type, String path,
            String cacheFreshness)
    {
        this(alias, inop, outvar, type, path, cacheFreshness, null, null);
    }

    /**
     * Creates a clean iterate2 node
     * 
     * @param alias
     *            User specified name for this Iterate Flow
     * @param inop
     *            operator that preceeds this one
     * @param outvar
     *            Output variable from the Iterate function
     * @param type
     *            Iterate type
     * @param path
     *            Iterate path
     * @param cacheFreshness
     *            Freshness of the cache for this iterate
     * @param postData
     *            String containing the post data to send with a URL post operation
     * @param postContentType
     *            Content type for the data
     */
    public Iterate2Node(String alias, String inop, String outvar,  String type, String path,
            String cacheFreshness, String postData, String postContentType)
    {
        super(alias, inop, null, outvar);
        this.type = type;
        this.path = path;
        this.cacheFreshness = cacheFreshness;
        this.postData = postData;
        this.postContentType = postContentType;
        this.nodeType = NodeType.ITERATE2;
    }

    /** Identifies positional sequence variables inside the path for the iterate2 */
    public void findVars()
    {
        searchVars(path);
    }

    /** Validate this iterate2 is properly defined */
    public void validateInput(List<CompileError> colError)
    {
        super.validateInput(colError);

        // Type Check
        if (type == null || type.length() <= 0)
            colError.add(new CompileError(-1,"CDHEN1370E.import.typemissing",alias ));

        // Path Check
        if (path == null || path.length() <= 0)
            colError.add(new CompileError(-1,"CDHEN1360E.import.pathmissing",alias ));

        // Freshness Check
        if (cacheFreshness != null)
        {
            try
            {
                if (cacheFreshness.equals(""))
                    cacheFreshness = "0";
                cacheDuration = Integer.parseInt(cacheFreshness);
            }
            catch (NumberFormatException nfe)
            {
                colError.add(new CompileError(
                        -1,
                        "CDHEN1340E.import.freshnessinvalid",
                        alias,
                        cacheFreshness));
            }
        }
    }
    
    // Build the operator instance and the Java code for this Iterate operator
    public CodeFragment getCode(ExecutionContext exeContext)
    {
        return new CodeFragment( getOperator(exeContext), getJavaCode() );
    }

    
    /**
     * Generate the Java code for the iterate2 operator and return it
     * @return String The java source to invoke the iterate2 operator
     */
    private String getJavaCode()
    {
        StringBuilder sb = new StringBuilder();

        // iterate2
        sb.append( "Iterate2 " ).append( alias ).append( "= new Iterate2();" ).append( FlowGraph.NEWLINE );

        // inputURL
        if ( VAR.equals( type ) )
        {
            sb.append( alias );
            sb.append( ".setInputUrl(\"" );
            sb.append( FunctionUtils.addslashes( path ) );
            sb.append( "\");" ).append( FlowGraph.NEWLINE );
        }
        
        // Handle possible URL post data
        if (postData != null) {
            sb.append( alias );
            sb.append( ".setPostContent(\"" );
            sb.append( FunctionUtils.addslashes( postData ) );
            sb.append( "\", \"" );
            sb.append( FunctionUtils.addslashes( postContentType ) );
            sb.append( "\");\n" );
        }   
        
        // bucket to store results
        sb.append( alias ).append( ".setOutvar(\"" ).append( getOutvar() ).append( "\");" ).append( FlowGraph.NEWLINE );
        
        // From operator
        if ( input.size() > 0 )
            sb.append( alias ).append( ".setInop(" ).append( FunctionUtils.anyElement(input) ).append( ");" ).append( FlowGraph.NEWLINE );
            
        if ( cacheFreshness != null )
            sb.append( alias ).append( ".setLifetime(" ).append( cacheFreshness ).append( ");" ).append( FlowGraph.NEWLINE );
        
        
        sb.append( alias ).append( ".setContext( this );" ).append( FlowGraph.NEWLINE );
        return sb.toString();
    }

    
    // Create this Instance of the Iterate operator and return it
    private BaseOperator getOperator(ExecutionContext exeContext)
    {
        Iterate2 oper = new Iterate2();

        if ( VAR.equals(type) ) {
            oper.setInvar( path );
        }
        
        oper.setContext( exeContext );
        oper.setOutvar( getOutvar() );    
       
        return oper;
    }
}
