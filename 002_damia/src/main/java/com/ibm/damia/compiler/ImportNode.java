package com.ibm.damia.compiler;

import com.ibm.damia.runtime.ExecutionContext;
import com.ibm.damia.runtime.operators.BaseOperator;
import com.ibm.damia.runtime.operators.Import;
import com.ibm.damia.util.FunctionUtils;

import java.util.List;

/**
 * Constructs the import operator compiler agent. This agent figures out how to
 * compile the import call into Java at runtime.
 */
public class ImportNode extends FlowNode
{
    /** Import from URL Spec */
    public static final String URL = "URL";

    /** String containing this imports input specification */
    private String path;

    /** Import type */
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
     * Creates a clean import node
     * 
     * @param alias
     *            User specified name for this Import Flow
     * @param inop
     *            operator that preceeds this one
     * @param outvar
     *            Output variable from the Import function
     * @param type
     *            Import type
     * @param path
     *            Import path
     * @param cacheFreshness
     *            Freshness of the cache for this import
     */
    public ImportNode(String alias, String inop, String outvar, String type, String path,
            String cacheFreshness)
    {
        this(alias, inop, outvar, type, path, cacheFreshness, null, null);
    }

    /**
     * Creates a clean import node
     * 
     * @param alias
     *            User specified name for this Import Flow
     * @param inop
     *            operator that preceeds this one
     * @param outvar
     *            Output variable from the Import function
     * @param type
     *            Import type
     * @param path
     *            Import path
     * @param cacheFreshness
     *            Freshness of the cache for this import
     * @param postData
     *            String containing the post data to send with a URL post operation
     * @param postContentType
     *            Content type for the data
     */
    public ImportNode(String alias, String inop, String outvar,  String type, String path,
            String cacheFreshness, String postData, String postContentType)
    {
        super(alias, inop, null, outvar);
        this.type = type;
        this.path = path;
        this.cacheFreshness = cacheFreshness;
        this.postData = postData;
        this.postContentType = postContentType;
        this.nodeType = NodeType.IMPORT;
    }

    /** Identifies positional sequence variables inside the path for the import */
    public void findVars()
    {
        searchVars(path);
    }

    /** Validate this import is properly defined */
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
    
    // Build the operator instance and the Java code for this Import operator
    public CodeFragment getCode(ExecutionContext exeContext)
    {
        return new CodeFragment( getOperator(exeContext), getJavaCode() );
    }

    
    /**
     * Generate the Java code for the import operator and return it
     * @return String The java source to invoke the import operator
     */
    private String getJavaCode()
    {
        StringBuilder sb = new StringBuilder();

        // import
        sb.append( "Import " ).append( alias ).append( "= new Import();" ).append( FlowGraph.NEWLINE );

        // inputURL
        if ( URL.equals( type ) )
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

    
    // Create this Instance of the Import operator and return it
    private BaseOperator getOperator(ExecutionContext exeContext)
    {
        Import oper = new Import();

        if ( URL.equals(type) ) {
            oper.setInputUrl( path, postData );
        }
        
        oper.setContext( exeContext );
        oper.setOutvar( getOutvar() );    
        
        // From operator
        if ( input.size() > 0 )
            oper.setInop(getGraph().getOp( FunctionUtils.anyElement(input)));
            
        if ( cacheFreshness != null )
            oper.setLifetime( cacheDuration );
       
        return oper;
    }
}
