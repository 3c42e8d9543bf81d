package com.ibm.damia;

/**
 * DamiaPropertiesKeys: String constants for keys to Damia message
 * properties.
 * <p><i>Note to developers, note that the line comments preceding each
 * item will appear in Javadoc, so they must be maintained so that
 * they are always current (and hopefully even helpful!).</i>
 */
public class DamiaPropertiesKeys {

    /** copyright() returns the IBM copyright notice. */
    static String copyright() {
	return "\n\nLicensed Materials - Property of IBM\n" +
	    "Package: com.ibm.damia\n" +
	    "(C) Copyright IBM Corp. 2007,2008. " +
	    "All Rights Reserved.\n" +
	    "US Government Users Restricted Rights - Use, duplication or\n" +
	    "disclosure restricted by GSA ADP Schedule Contract " +
	    "with IBM Corp.\n\n";
    }

    /** Unexpected internal error. */
    public static final String UNEXPECTED_INTERNAL =
	"CDHEN0001E.unexpected_internal";
    /**
     * Same number and tag as UNEXPECTED_INTERNAL, but the letter at index 9 is "W". DamiaException
     * therefore types it as a warning and logs it only when debug is enabled. The two keys differ,
     * so each needs its own entry in the message properties.
     */
    public static final String UNEXPECTED_INTERNAL_WARN =
	"CDHEN0001W.unexpected_internal";
  /**
   * <b>CDHEN0001E</b>
   * <br>
   * The UNEXPECTED_INTERNAL_ID is an alternative for DamiaPropertiesKeys::UNEXPECTED_INTERNAL.
   * <br>
   * It does not have a specific message tag.
   *
   */
    public static final String UNEXPECTED_INTERNAL_ID = "CDHEN0001E";

    /** Generic DamiaCantAccess exception */
    public static final String GENERIC_CANT_ACCESS =
	"CDHEN0002E.generic.access.failed";

    /** Generic exception.*/
    public static final String GENERIC_NO_DETAILS =
	"CDHEN0003E.generic.noDetails";

    /** Feature not implemented. */
    public static final String NOT_IMPLEMENTED =
	"CDHEN0004E.featureNotImplemented";

    /** Top-level runtime exception (e.g., using an unknown feature) */
    public static final String RUNTIME_EXCEPTION =
	"CDHEN0005E.runtime.exception";
    /** Top-level runtime exception without additional debug info */
    public static final String RUNTIME_EXCEPTION_NOINFO =
	"CDHEN0006E.runtime.exception.noinfo";
    /** DOMStringSizeErr arises when a specified range of text does not
    fit into a DomString.*/
    public static final String DOMSTRINGSIZERR = 
	"CDHEN0010E.domstringsizeerr";
    /** Internal error. */
    public static final String INTERNALERR = 
	"CDHEN0020E.internalerr";
    /** The data type is unsupported. */
    public static final String UNSUPPORTED_ITEMVALUE = 
	"CDHEN0029E.unsupporteditemvalue";
    /** Invalid itemvalue. */
    public static final String INVALIDITEMVALUE = 
	"CDHEN0030E.invaliditemvalue";
    /** Invalid argument in expression "doc-to-string". */
    public static final String INVALIDDOCTOSTRING = 
	"CDHEN0031E.invaliddoctostring";
    /** Invalid argument in expression "node-to-string". */
    public static final String INVALIDNODETOSTRING = 
	"CDHEN0032E.invalidnodetostring";
    /** Invalid sequence. */
    public static final String INVALIDSEQUENCE =
	"CDHEN0040E.invalidsequence";
    /** Message not found. */
    public static final String MSGNOTFOUND =
	"CDHEN0050E.msgnotfound";
    /** No input populate provided for template. <br>
    */
    public static final String NOINPOP =
	"CDHEN0060E.noinpop";
    /**No input sequence provided for template. */
    public static final String NOINPSEQ =
	"CDHEN0080E.noinpseq";
    /** Body of input element missing. */
    public static final String NOINPSRC =
	"CDHEN0090E.noinpsrc";
    /** No input variable provided for template. */
    public static final String NOINVAR =
	"CDHEN0100E.noinvar";
    /** Missing outdoc element. */
    public static final String NOOUTDOC =
	"CDHEN0110E.nooutdoc";
    /** Missing outseq element. */
    public static final String NOOUTSEQ =
	"CDHEN0120E.nooutseq";
    /** Missing required name attribute of outseq element. */
    public static final String NOOUTSEQNAME =
	"CDHEN0130E.nooutseqname";
    /** Missing outvar element. <br>
    */
    public static final String NOOUTVAR =
	"CDHEN0140E.nooutvar";
    /** No sequence name in sequence invocation.<br>
    */
    public static final String NOSEQUENCENAME =
	"CDHEN0150E.nosequencename";
    /** Feed preview operation missing. */
    public static final String PREVIEWOPMISSING =
	"CDHEN0160E.previewopmissing";
    /** Sequence index out of bounds.*/
    public static final String SEQINDEXOUTOFBOUNDS =
	"CDHEN0170E.seqindexoutofbounds";
    /** Type conversion to boolean failed. */
    public static final String TYPEBOOLEANFAIL =
	"CDHEN0190E.typebooleanfail";
    /** Compile failed. */
    public static final String COMPILE_FAILED =
	"CDHEN0500E.compile.failed";
    /** The template must have exactly one opt (Process or Compile) as 
     * a child. Error message something like 'xxx element must have 
     * exactly one opt'. <br>
     */
    public static final String COMPILE_XMLMISSING = 
        "CDHEN0510E.compile.xmlmissing";
    /** Invalid specification of alias in XForm expression. <br>
     */
    public static final String COMPILE_ALIASINVALID = 
        "CDHEN0530E.compile.aliasinvalid";
    /** Template is missing or has an invalid binding variable in the 
     * invoke element. 
     */
    public static final String COMPILE_BINDVARINVALID = 
        "CDHEN0540E.compile.bindvarinvalid";
    /** Expression is missing for an aexpression element (in context). */
    public static final String COMPILE_EXTRACTMISSING = 
        "CDHEN0550E.compile.extractmissing";
    /** No input source for operation in template. <br>
     */
    public static final String COMPILE_INPUTMISSING = 
        "CDHEN0580E.compile.inputmissing";
    /** XML invalid concerning operations. <br>
     */
    public static final String COMPILE_INVALIDOPNAME = 
        "CDHEN0590E.compile.invalidopname";
    /** No input sequence or input variable provided for sequence 
     * invocation in template
     */
    public static final String COMPILE_INVARMISSING = 
        "CDHEN0600E.compile.invarmissing";
    /** XForm key not found in title element. */
    public static final String COMPILE_MISSINGKEY = 
        "CDHEN0610E.compile.missingkey";
    /** Output variable assignment missing in the invoked template. <br>
     */
    public static final String COMPILE_OUTVARINVALID = 
        "CDHEN0620E.compile.outvarinvalid";
    /** Duplicate global variable name. <br>Two or more supplied global 
     * variables have the same name.
     */
    public static final String DUPLICATE_GLOBAL_VARNAME = 
        "CDHEN0625E.compile.dupglobalvar";
    /** Call of operation with too few inputs. <br>
     */
    public static final String COMPILE_INSUFFINPUTS = 
        "CDHEN0630E.compile.insuffinputs";
    /** The prefixed name of an XForm function parameter is invalid 
     * because of an undefined prefix (unless prefixed with $). <br>
     */
    public static final String COMPILE_FUNCPARAMNAMEINVALID = 
        "CDHEN0650E.compile.funcparamnameinvalid";
    /** The buildprobeseqs attribute of an hashjoin element is present 
     * but contains something other than 0 or 1. <br>
     */
    public static final String COMPILE_HASHBUILDPROBESEQSINCORRECT = 
        "CDHEN0660E.compile.buildprobeseqsinvalid";
    /** Attempt to replace the node with a fragment.  */
    public static final String COMPILE_CONSTRUCTREPLACEINV = 
        "CDHEN0690E.compile.replaceinv";
    /** No exec plan */
    public static final String COMPILE_NOEXECPLAN =
	"CDHEN0700E.compile.noexecplan";
    /** Bad exec plan */
    public static final String COMPILE_BADPLAN =
	"CDHEN0710E.compile.badplan";
    /** Node exists */
    public static final String COMPILE_NODEEXISTS =
	"CDHEN0720E.compile.nodeexists";
    /** Invalid topk. */
    public static final String COMPILE_INVALIDTOPK =
	"CDHEN0730E.compile.invalidtopk";
    /** Invalid sequence element in invoke element */
    public static final String COMPILE_INVALIDSEQ =
	"CDHEN0740E.compile.invalidseq";
    /** Invalid format specified */
    public static final String COMPILE_INVALIDFMT =
	"CDHEN0750E.compile.invalidfmt";
    /** No output variable specified in the invoke element */
    public static final String COMPILE_NOOUTVAR =
	"CDHEN0760E.compile.nooutvar";
    /** Invalid expressions appearing in an operation, e.g., filter. */
    public static final String COMPILE_INVALIDEXPR = 
        "CDHEN0770E.compile.invalidexpr";
    /** The size of an XML attribute exceeds the specified maximum or 
     * default value can't be created. <br>
     */
    public static final String CONSTRUCT_ATTRSEQTOOBIG = 
        "CDHEN1010E.construct.attrseqtoobig";
    /** Arguments to replace operation are incomplete or 
     * unavailable.*/
    public static final String CONSTRUCT_INVALIDREPLXPATH = 
        "CDHEN1020E.construct.invalidreplxpath";
    /** Fragment construction failed. <br>
     */
    public static final String CONSTRUCT_OTMPLPARSERR = 
        "CDHEN1030E.construct.otmplparserr";
    /** The replace element in an fconstruct operation is missing. <br>
     */
    public static final String CONSTRUCT_REPLACEMISSING = 
        "CDHEN1040E.construct.replacemissing";
    /** The sub element in an fconstruct operation is missing. <br>
     */
    public static final String CONSTRUCT_SUBMISSING = 
        "CDHEN1050E.construct.submissing";
    /** The tmpl element in an fconstruct operation is missing. <br>
     */
    public static final String CONSTRUCT_TMPLMISSING = 
        "CDHEN1060E.construct.tmplmissing";
    /** An nthchild-replace-node or replace-text expression returned a 
     * null. <br>
     */
    public static final String CONSTRUCT_NULL_REP_PARENT = 
        "CDHEN1070E.construct.nullrepparent";
    /** More than one item in the context sequence even though combine 
     * or combine-by is not "item", an attribute value is not an atomic 
     * value, the element name is an expression, or the document body 
     * for ftextract is an expression.  */
    public static final String GROUP_TOOMANYITEMS = 
        "CDHEN1110E.group.toomanyitems";
    /** Nesting sequence for sequence flatten operation as specified by 
     * nest element in the group element is null or unavailable. <br>
     */
    public static final String GROUP_NULLGROUPNESTSEQS = 
        "CDHEN1120E.group.groupnestseqsnull";
    /** Nesting sequence for sequence flatten operation as specified by 
     * nest element in the group element is unavailable. <br>
     */
    public static final String GROUP_EMPTYGROUPNESTSEQS = 
        "CDHEN1130E.group.emptygroupnestseqs";
    /** Build arguments not specified. <br>
     */
    public static final String HASH_NOHASHJKEYS = 
        "CDHEN1210E.hash.nohashjkeys";
    /** XPath missing in import policy nor its parent. <br>
     */
    public static final String IMPORT_BADIMPPOST = 
        "CDHEN1320E.import.badimppost";
    /** Specified attribute binding type does not satisfy requirements 
     * of contained expression type evaluation. <br>
     */
    public static final String IMPORT_BINDTYPENOTSIMPLE = 
        "CDHEN1330E.import.bindtypenotsimple";
    /** Freshness interval is invalid. <br>
     */
    public static final String IMPORT_FRESHNESSINVALID = 
        "CDHEN1340E.import.freshnessinvalid";
    /** Input to process operation is not parsed yet. <br>
     */
    public static final String IMPORT_INPUTNOTYET = 
        "CDHEN1350E.import.inputnotyet";
    /** XPath missing in import column element or its parent. <br>
     */
    public static final String IMPORT_PATHMISSING = 
        "CDHEN1360E.import.pathmissing";
    /** If atomize attribute is present in import column or import
     * attribute, then type attribute must be as well. <br>
     * If type is not specified, then the imported value will be  atomized.<br>
     */
    public static final String IMPORT_TYPEMISSING = 
        "CDHEN1370E.import.typemissing";
    /** Unable to parse data from imported data */ 
    public static final String IMPORT_INVXMLDATA =  "CDHEN1380E.import.unableToParseData";
    /** Load of JSON failed (e.g., ill-formed JSON or failed to read) */
    public static final String JSON_LOAD_FAILED = "CDHEN1400E.json.loadFailed";    
    /** Result of json toXML call is not valid XML */
    public static final String JSON_BAD_XML_RESULT = "CDHEN1401E.json.toXmlFailed";    
    /** Attempt to internally convert XML to JSON fails. */
    public static final String JSON_XML_TO_JSON_FAILED = "CDHEN1402E.json.toJsonFailed";    
    /** Attempt to run toJSON operator on input value which is an XML node */
    public static final String JSON_TO_JSON_FAIL_XML = "CDHEN1403E.json.toJsonFailedWithXml";    
   
    /** WARNING: Preview mismatch for JSON operator.  */ 
    public static final String JSON_PREVIEW_WARNING = "CDHEN1410W.json.preview";
    
    /** The URL used to access a web resource failed because the 
     * protocol was not specified or unknown.<br>
     *<br>The user may need to supply a fully formed URL including the 
     * protocol*/
     public static final String WEB_NOPROTOCOL = 
        "CDHEN1510E.web.noprotocol";
    /** The URL used to access a web resource failed because we could 
     * not determine the host.<br>The user may need to supply a fully 
     * formed URL including a valid identifiable host.*/
     public static final String WEB_UNKHOST = 
        "CDHEN1520E.web.unkhost";
    /** An I/O Exception occurred when attempting to access a web resource.<br>Reason: {0} <br>*/
     public static final String WEB_IOERROR = 
        "CDHEN1530E.web.ioerror";
    /** A Content Retriever error occurred during an SSL handshake.<br>Reason: {0} <br> */
    public static final String WEB_SSL_HANDSHAKE =
        "CDHEN1540E.web.sslhandshake";
     /** The Content Retriever Unauthorized exception */ 
     public static final String CR_UNAUTH_ERROR_ID = "CDHEN0603E.web.unauthorize";
    /** atomize problem.Sequence is too complex. <br>
     */
    public static final String XML_ATOMICISNOT = 
        "CDHEN1610E.xml.atomicisnot";
    /** The atomization of a complex structure failed. <br>
     */
    public static final String XML_ATOMIZEFAIL = 
        "CDHEN1620E.xml.atomizefail";
    /** The only types that can be atomized are int, date, time, 
     * datetime, decimal, double, boolean, text, category, and duration. 
     * <br>
     */
    public static final String XML_ATOMIZENOTYPE = 
        "CDHEN1630E.xml.atomizenotype";

   /* Atomization errors of various sorts.  The BADLITERAL differs from
       * ATOMIZEFAIL in pointing to an input problem, where ATOMIZEFAIL is an
       * internal problem.
       */
    /** Bad literal given in assign operation */
    public static final String XML_BADLITERAL =
	"CDHEN1631E.xml.badliteral";
    /** CDATA section needed for expression or html */
    public static final String XML_MISSING_CDATA = 
        "CDHEN1632E.xml.missing_CDATA";
    /** Invalid XML operation. <br>
     */
    public static final String XML_INVXML = 
        "CDHEN1640E.xml.invxml";
    /** The attempt to parse XML data failed due to missing XML data in
     * the itemvalue datatype. <br>
     */
    public static final String XML_NOXML = 
        "CDHEN1645E.xml.noxml";
    /** XML parser problem. <br>
     */
    public static final String XML_PARSEFAIL = 
        "CDHEN1650E.xml.parsefail";
    /** The Transformation for XForm template could not be done since 
     * the template was ill-formed. <br>
     */
    public static final String XFORM_TEMPLATE_PARSEFAIL = 
        "CDHEN1655E.xml.xtparsefail";
    /** Failed to find XML schema. <br>
     */
    public static final String XML_NOSCHEMAFILE = 
        "CDHEN1660E.xml.noschemafile";
    /** XML handling problems related to the schema. <br>
     */
    public static final String XML_BADSCHEMAFILE = 
        "CDHEN1670E.xml.badschemafile";
    /** XML document missing. <br>
     */
    public static final String XML_NODOC = 
        "CDHEN1680E.xml.nodoc";
    /** Can't transform XForm. <br>
     */
    public static final String XML_UNKXFORM = 
        "CDHEN1690E.xml.unkxform";
    /** XForm transformation problem. <br>
     */
    public static final String XML_XFORMFAIL = 
        "CDHEN1699E.xml.xformfail";
    /** Single- or double-quote character in xpath. <br>
     */
    public static final String XPATH_BADQUOTES = 
        "CDHEN1810E.xpath.badquotes";
    /** The evaluation of the XPath expression can't be 
     * implemented since access is more complex than XPath. <br>
     */
    public static final String XPATH_COMPLEXBIND = 
        "CDHEN1820E.xpath.complexbind";
    /** No XPath expression in input element for Sequence element.<br>
     */
    public static final String XPATH_NOINPXPATH = 
        "CDHEN1830E.xpath.noinpxpath";
    /** The evaluation of the XPath expression failed. <br>
     */
    public static final String XPATH_FAILED = 
        "CDHEN1840E.xpath.failed";
    /** The evaluation of the XPath expression can't be 
    * implemented since the expression is unsupported. <br>
    */
    public static final String XPATH_UNSUPPORTED_EXPR = 
	"CDHEN1850E.xpath.unsupported";
    /** XPATH information (e.g., named context variable) needed to 
     * support subsequence processing */
    public static final String XPATH_NOT_CONTAINER_FRIENDLY = 
	"CDHEN1860W.xpath.unfriendly";
    /** Unhandled expression type. */
    public static final String EXPRESSION_UNHANDLED = 
	"CDHEN2010E.expression.unhandled";
    /** The expression or the data type can't be parsed. */
    public static final String EXPRESSION_PARSEERROR = 
	"CDHEN2020E.expression.parseerror";
    /** No Damia expres. identified in process operation. */
    public static final String EXPRESSION_NODAMIAEXPR =
	"CDHEN2030E.expression.nodamiaexpr";
    /** Unsupported functions in expressions. <br> Unsupported: {0}<br>
     */
    public static final String EXPRESSION_UNSUPPORTED_FUNCTION = 
        "CDHEN2040E.expression.unsupported_function";
    /** No sequence found in expression evaluation. <br>Maybe the name 
     * of the sequence to evaluate the expression against has not been 
     * supplied or may not be valid.<br>
     */
    public static final String EXPRESSION_NOSEQUENCEFOUND = 
        "CDHEN2050E.expression.nosequencefound";
    /** Atomic values have been passed into an expression that expects
     * a context node as input. <br>
     */
    public static final String EXPRESSION_ATOMIC_INPUT = 
        "CDHEN2060E.expression.atomic_input";
    /** Argument for function is too long. <br>
     */
    public static final String EXPRESSION_ARG_TOO_LONG = 
        "CDHEN2061E.expression.argTooLong";
    /** A function requires a specified number of arguments. <br> 
     */
    public static final String EXPRESSION_EXACT_NUM_ARGS = 
        "CDHEN2065E.expression.requiresArgsExact";
    /** A function requires a minimum number of arguments. <br>   
     */
    public static final String EXPRESSION_MIN_NUM_ARGS = 
        "CDHEN2066E.expression.requiresArgsMin";
    /** A function requires a context node as input.  
     */
    public static final String EXPRESSION_NODE_INPUT = 
        "CDHEN2067E.expression.requiresNodeInput";
    /** Operands of a comparison operator are of uncomparable types. <br>
     */
    public static final String EXPRESSION_UNCOMPARABLE_TYPES = 
        "CDHEN2070E.expression.types_uncomparable";
    /** Index value produced by a mfunction operation is not valid. <br>
     */
    public static final String MFUNCTION_REGEXINDEX = 
        "CDHEN2080E.mfunction.regexindex";
    /** An expression to be matched matches the empty string. Use matches-full.
     */
    public static final String EXPRESSION_MATCHES_ZERO = 
	"CDHEN2081E.expression.matches_zero";
    /** The regular expression specified in an expression is not a 
     * valid pattern for java.util.regex package. <br>
     */
    public static final String EXPRESSION_PATTERN_INVALID = 
        "CDHEN2082E.expression.pattern_invalid";
    /** Arithmetic operation requires an atomic type. <br>
     */
    public static final String FUNCTION_INVALID_ARGUMEENT_TYPE = 
        "CDHEN2090E.function.invalid_argument_type";
    /** The format string specified is not in Java SimpleDateFormat.<br>
     */
    public static final String DATETIME_UNSUPPORTED_FORMAT = 
        "CDHEN3001E.datetime.unsupported_format";
    /** Failed to cast an object to a DamiaDateTime type. <br>
     */
    public static final String DATETIME_CAST_BADTYPE = 
        "CDHEN3002E.datetime.castbadtype";
    /** Failed to cast an object to a DamiaDuration type. <br>
     */
    public static final String DURATION_CAST_BADTYPE = 
        "CDHEN3003E.duration.castbadtype";
    /** Value passed in to double() constructor is invalid. <br>
     */
    public static final String DOUBLE_CAST_NONNUM = 
        "CDHEN3005E.double.castnonnumber";
    /** Value passed in to integer() constructor is invalid.<br>
     */
    public static final String INTEGER_CAST_NONNUM = 
        "CDHEN3006E.integer.castnonnumber";
    /** Boolean argument to comparison is untyped. <br>
     */
    public static final String BOOLEAN_NOCAST_UNTYPED = 
        "CDHEN3010E.boolean.nocast_untyped";
    /** The decimal() constructor on a string can't convert the string 
     * to a decimal.
     */
    public static final String DECIMAL_BAD_NUMBER_FORMAT = "CDHEN3050E.decimal.bad_number_format";
    /** The double() constructor on a string can't convert the string to a double */
    public static final String DOUBLE_BAD_NUMBER_FORMAT = "CDHEN3055E.double.bad_number_format";
    /** The float() constructor on a string can't convert the string to a float */
    public static final String FLOAT_BAD_NUMBER_FORMAT = "CDHEN3060E.float.bad_number_format";
    /** The integer() constructor on a string can't convert the string to an int */
    public static final String INTEGER_BAD_NUMBER_FORMAT = "CDHEN3065E.integer.bad_number_format";
    /** A string can't be converted to a number */
    public static final String NUMERIC_BAD_NUMBER_FORMAT = "CDHEN3070E.numeric.bad_number_format";
    /** An untyped value can't be converted to a number */
    public static final String NUMERIC_CANT_CONVERT = "CDHEN3071E.numeric.not_numeric";
    /**
     * The function is only applicable if the type of the input is either
     * a DoubleArray or a NumericArray subtype.
     */
    public static final String NUMERIC_FUNC_CANT_CONVERT = "CDHEN3072E.numeric.not_numeric";

    /** The argument to epochToDateTime is not a valid epoch time. */
    public static final String DATETIME_BAD_EPOCH = "CDHEN3074E.datetime.bad_epoch_time";
    /** The expression stringToTime did not convert the string to a formatted DateTime value. <br>
     *  <br>Probable reason:The string or format of the string is incorrect.
     */
    public static final String DATETIME_STRING_FORMAT = "CDHEN3075E.datetime.bad_string_format";
    /** The dateTime format is not supported. <br>
     * <br>The currently supported datetime formats are:<br>
     * <li>XMLSchema datatypes dateTime, date, gYear, gYearMonth, gMonth, and gMonthDay
     * <li>iCalendar formats for UTC, floating, and timezone-based dates. <br>
     * On the basis of the above you need to convert the date.<br>
    */
     public static final String DATETIME_BAD_FORMAT = "CDHEN3076E.datetime.bad_format";
     /** Desired dateTime format is not found in available table. */
     public static final String DATETIME_FORMAT_NOT_FOUND = "CDHEN3077E.datetime.format_not_found";
   
     /**
      * Each key is a ten-character id, then "." and a tag, for example "CDHEN3079E" plus
      * ".duration.bad_args". DamiaException reads the type letter from index 9 and the id from the
      * first ten characters. The full string is the lookup key for Messages.getString, so it must
      * match the properties entry exactly.
      */
     public static final String DURATION_BAD_ARGS = "CDHEN3079E.duration.bad_args";
     /**
      * Type letter "E", so this is always logged as an error when raised through a logging
      * constructor.
      */
     public static final String DURATION_BAD_FORMAT = "CDHEN3080E.duration.bad_format";
     /**
      * Its number follows DURATION_BAD_FORMAT. The full key, not the number alone, is what the
      * message lookup uses.
      */
     public static final String DURATION_BAD_CALENDAR = "CDHEN3081E.duration.bad_cal";
     /**
      * This and the following keys up to seconds each name one duration component, so each failing
      * field can report its own message.
      */
     public static final String DURATION_BAD_YEAR = "CDHEN3082E.duration.bad_year";
     public static final String DURATION_BAD_MONTH = "CDHEN3083E.duration.bad_month";
     public static final String DURATION_BAD_DAY = "CDHEN3084E.duration.bad_day";
     public static final String DURATION_BAD_HOURS = "CDHEN3085E.duration.bad_hours";
     public static final String DURATION_BAD_MINUTES = "CDHEN3086E.duration.bad_minutes";
     /**
      * Last of the duration component keys. A new key here needs a matching message entry under
      * exactly the same string.
      */
     public static final String DURATION_BAD_SECONDS = "CDHEN3087E.duration.bad_seconds";

     /** An exception occurred while retrieving content. */
     public static final String EXTSVC_CONTENTRETRIEVERERR = "CDHEN4000E.extsvc.content_retriever_error";
     
     /** The order by direction is invalid. */
     public static final String ORDERBYDIRINV = "CDHEN5000E.orderby.invordbydir";
     /** An error occurred while adding an item to a Sequence. */
     public static final String DAMIASEQUENCE_ADDITEMFAIL = "CDHEN5010E.damiasequence.additemfail";
     /** An error occurred while sorting a Sequence. */
     public static final String SORT_FAIL = "CDHEN5020E.sort.fail";     
     /** The condition in a merge operation is missing. */
     public static final String MERGE_MISSING_CONDITION = "CDHEN5030E.merge.nocond";
     /** An error occurred while creating a template for the server. */
     public static final String SERVER_TEMPLATE_ERROR = "CDHEN5040E.ss.inv.template";
     /** Container selection is invalid. */
     public static final String INVALID_CONTAINER_SELECTION = "CDHEN5050E.container.select";
     
     /** Annotators not found. */
     public static final String ANNOTATOR_NOT_FOUND = "CDHEN4500E.annotate.annotator_not_found";

     /** Error adding annotators. */
     public static final String ADDING_ANNOTATORS_FAILED = "CDHEN4510E.annotate.annotators_addfail";
     
     /** Annotate error. */
     public static final String ANNOTATE_ERROR = "CDHEN4520E.annotate.annotate_error";

     /** Certain inputs to annotate were wrong. */
     public static final String ANNOTATE_INPUT_INVALID = "CDHEN4530E.annotate.input_invalid";
     
     /** No annotator data source available. */
     public static final String ANNOTATORS_NODATASOURCE = "CDHEN4540E.annotate.annotators_nodatasource";
     
     /** Something was wrong reading AnnotatorsInfo */
     public static final String ANNOTATORS_INFO_READFAIL = "CDHEN4550E.annotate.annotatorsinfo_readfail";

     /** Annotation functionality disabled. */
     public static final String ANNOTATE_FUNCTIONALITY_DISABLED = "CDHEN4560E.annotate.disabled";
     
     /** SystemT classes not found on classpath. */
     public static final String SYSTEMT_CLASSES_NOTFOUND = "CDHEN4570E.annotate.systemt_classes_notfound";
}
