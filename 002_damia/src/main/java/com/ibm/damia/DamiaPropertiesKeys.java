package com.ibm.damia;

/**
 * Unique keys that refer the CDHEN text messages and are used in the resource bundle file.
 *
 */
public class DamiaPropertiesKeys
{

  static String copyright()
  {
    return
        "\n\n"+
        "Licensed Materials - Property of Example Corp\n"+
        "Package: com.ibm.damia\n"+
        "(C) Copyright Example Corp. 2007,2008. All Rights Reserved.\n"+
        "US Government Users Restricted Rights - Use, duplication or\n"+
        "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
  }

  /**
   * <b>CDHEN0001E</b>
   * Unexpected internal error.
   *
   */
  public static final String UNEXPECTED_INTERNAL = "CDHEN0001E.unexpected_internal";

  /**
   * <b>CDHEN0001E</b>
   * <br>
   * The UNEXPECTED_INTERNAL_ID is an alternative for DamiaPropertiesKeys::UNEXPECTED_INTERNAL.
   * <br>
   * It does not have a specific message tag.
   *
   */
  public static final String UNEXPECTED_INTERNAL_ID = "CDHEN0001E";

  //
  // Mashup Hub error messages dealing with internal state issues and/or programming issues
  //
  /**
   * <b>CDHEN0010E</b>
   * The message text is <i>DOM document converted to string exceeds size limit.</i>
   */
  public static final String DOMSTRINGSIZERR = "CDHEN0010E.domstringsizeerr" ;

  /**
   * <b>CDHEN0020E</b>
   * The message text is <i>A failure occurred in Mashup Hub: internal error. </i>
   * <br>
   * string=the original message id.
   *
   */
  public static final String INTERNALERR = "CDHEN0020E.internalerr";

  /**
   * <b>CDHEN0030E</b>
   * The message text is  <i>invalid item value encountered:</i>
   */
  public static final String INVALIDITEMVALUE = "CDHEN0030E.invaliditemvalue" ;

  /**
   * <b>CDHEN0031E</b>
   * The message text is <i>internal error: Converting XML DOM document to String</i>
   */
  public static final String INVALIDDOCTOSTRING ="CDHEN0031E.invaliddoctostring";

  /**
   * <b>CDHEN0032E</b>
   * The message text is <i>internal error: Converting XML DOM node to String</i>
   */
  public static final String INVALIDNODETOSTRING ="CDHEN0032E.invalidnodetostring";

  /**
   * <b>CDHEN0040E</b>
   * The message text is <i>invalid sequence encountered during evaluation</i>
   */
  public static final String INVALIDSEQUENCE = "CDHEN0040E.invalidsequence";


  //
  //  Errors for Mashup Hub server invocation of Mashup Definitions
  //
  /**
   * <b>CDHEN0050E</b>
   * The message text is <i>invocation failure - message not found: </i>
   */
  public static final String MSGNOTFOUND ="CDHEN0050E.msgnotfound";

 /**
   * <b>CDHEN0060E</b>
   * The message text is <i>invocation failure - invalid populator invocation in Mashup definition: </i>
   */
  public static final String NOINPOP = "CDHEN0060E.noinpop";


  /**
   * <b>CDHEN0080E</b>
   * Missing input sequence in Mashup definition.
   */
  public static final String NOINPSEQ = "CDHEN0080E.noinpseq";

  /**
   * <b>CDHEN0090E</b>
   * Missing input source in Mashup definition.
   */
  public static final String  NOINPSRC = "CDHEN0090E.noinpsrc";

  /**
   * <b>CDHEN0100E</b>
   * <i>
   * For a pipeline invocation, there is one or more input sequences without a bind variable specified
   * </i>
   *
   */
  public static final String NOINVAR = "CDHEN0100E.noinvar";

  /**
   * <b>CDHEN0110E</b>
   * <i>
   * No output document.
   * </i>
   *
   */
  public static final String	NOOUTDOC = "CDHEN0110E.nooutdoc";

  /**
   * <b>CDHEN0120E</b>
   * <i>
   * The compiled Mashup definition did not specify an output sequence
   *
   * </i>
   *
   */
  public static final String NOOUTSEQ = "CDHEN0120E.nooutseq";

  /**
   * <b>CDHEN0130E</b>
   * <i>
   * The output sequence name cannot be found in the compiled Mashup
   *
   * </i>
   *
   */
  public static final String NOOUTSEQNAME ="CDHEN0130E.nooutseqname";

  /**
   * <b>CDHEN0140E</b>
   * <i>
   * The compiled Mashup definition did not specify an output bind variable
   *
   * </i>
   *
   */
  public static final String NOOUTVAR ="CDHEN0140E.nooutvar";
  //
  //General sequence and expression errors
  //
  /**
   * <b>CDHEN0150E</b>
   * The message text is <i>Sequence without name or usage</i>
   */
  public static final String NOSEQUENCENAME ="CDHEN0150E.nosequencename";

  /**
   * <b>CDHEN0160E</b>
   * The message text is <i>Internal Error: No preview operation found</i>.
   */
  public static final String PREVIEWOPMISSING = "CDHEN0160E.previewopmissing";

  /**
   * <b>CDHEN0170E</b>
   * The message text is <i>invalid sequence index {index} into {count} sequences !</i>.
   * <pre>
   * string= sequence index
   * string= number of sequences
   * </pre>
   */
  public static final String SEQINDEXOUTOFBOUNDS ="CDHEN0170E.seqindexoutofbounds";

  /**
   * <b>CDHEN0190E</b>
   * The message text is <i>invalid boolean value</i>.
   * <pre>
   * string= the invalid value
   * </pre>
   */
  public static final String TYPEBOOLEANFAIL = "CDHEN0190E.typebooleanfail";

  //
  //
  // ******** Static Analyzer Error Messages ( Compiler )
  // *************************
  //
  //
  // CDHEN0500E: set of general errors
  /**
   * <b>CDHEN0500E</b>
   * The message text is <i>failure to compile Mashup definition</i>.
   */
  public static final String COMPILE_FAILED = "CDHEN0500E.compile.failed";


  /**
   * <b>CDHEN0510E</b>
   * <i>
   * The specifed input document is either missing or an empty string
   * </i>
   *
   *
   */
  public static final String COMPILE_XMLMISSING = "CDHEN0510E.compile.xmlmissing";


  /**
   * <b>CDHEN0530E</b>
   * <i>
   * The alias is a system keyword or invalid identifier, in both can not be used
   * to name an alias
   * </i>
   *
   */
  public static final String COMPILE_ALIASINVALID = "CDHEN0530E.compile.aliasinvalid";

  /**
   * <b>CDHEN0540E</b>
   * <i>
   * The bind variable is a system keyword or an invalid identifier
   * and can not be used to name a bind variable
   *
   * </i>
   *
   */
  public static final String COMPILE_BINDVARINVALID = "CDHEN0540E.compile.bindvarinvalid";

  /**
   * <b>CDHEN0550E</b>
   * <i>
   * The extract expression is missing
   * </i>
   *
   *
   */
  public static final String COMPILE_EXTRACTMISSING = "CDHEN0550E.compile.extractmissing";

  /**
   * <b>CDHEN0580E</b>
   * <i>
   * Input missing
   * </i>
   *
   */
  public static final String COMPILE_INPUTMISSING ="CDHEN0580E.compile.inputmissing";


  /**
   * <b>CDHEN0590E</b>
   * <i>
   * The operator {operator} is invalid.
   * </i>
   *
   *
   */
  public static final String COMPILE_INVALIDOPNAME = "CDHEN0590E.compile.invalidopname";

  /**
   * <b>CDHEN0600E</b>
   * <i>
   * The populator expression specifies no input bind variable
   * </i>
   *
   *
   */
  public static final String COMPILE_INVARMISSING = "CDHEN0600E.compile.invarmissing";


  /**
   * <b>CDHEN0610E</b>
   * <i>
   * Join specifies no key attribute.
   * </i>
   *
   */
  public static final String COMPILE_MISSINGKEY = "CDHEN0610E.compile.missingkey" ;

  /**
   * <b>CDHEN0620E</b>
   * <i>
   * The output bind variable is invalid
   * </i>
   *
   *
   */
  public static final String COMPILE_OUTVARINVALID = "CDHEN0620E.compile.outvarinvalid";

  /**
   * <b>CDHEN0630E</b>
   * <i>
   * Operator {operator} requires two inputs, only one is specified
   * </i>
   *
   */
  public static final String COMPILE_INSUFFINPUTS = "CDHEN0630E.compile.insuffinputs";

  /**
   * <b>CDHEN0650E</b>
   * <i>
   * Invalid format for the first parameter of a function.
   * </i>
   *
   */
  public static final String COMPILE_FUNCPARAMNAMEINVALID = "CDHEN0650E.compile.funcparamnameinvalid";

  /**
   * <b>CDHEN0660E</b>
   * <i>
   * Invalid number of sequences pulled into the hash build phase.
   * </i>
   *
   */
  public static final String COMPILE_HASHBUILDPROBESEQSINCORRECT = "CDHEN0660E.compile.buildprobeseqsinvalid";


  /**
   * <b>CDHEN0690E</b>
   * <i>
   * Invalid replace expression in construct.
   * </i>
   *
   */
  public static final String COMPILE_CONSTRUCTREPLACEINV = "CDHEN0690E.compile.replaceinv";

  /**
   * <b>CDHEN0700E</b>
   * <i>
   * No execution plan generated
   * </i>
   */
  public static final String COMPILE_NOEXECPLAN ="CDHEN0700E.compile.noexecplan";

  /**
   * <b>CDHEN0710E</b>
   * <i>
   * Bad execution plan type
   * </i>
   */
  public static final String COMPILE_BADPLAN ="CDHEN0710E.compile.badplan";
  
  
  /**
   * <b>CDHEN0720E</b>
   * <i>
   * An expression encountered a node that should exist by this point.
   * </i>
   */
  public static final String COMPILE_NODEEXISTS ="CDHEN0720E.compile.nodeexists";
  
  /**
   * <b>CDHEN0730E</b>
   * <i>
   * Invalid TOPK operation.
   * </i>
   */
  public static final String COMPILE_INVALIDTOPK = "CDHEN0730E.compile.invalidtopk";
  
  /**
   * <b>CDHEN0740E</b>
   * <i>
   * Invalid sequence
   * </i>
   */
  public static final String COMPILE_INVALIDSEQ= "CDHEN0740E.compile.invalidseq";
  /** 
   * <b>CDHEN0750E</b>
   * <i>
   * Invalid format
   * </i>
   */
  public static final String COMPILE_INVALIDFMT= "CDHEN0750E.compile.invalidfmt";

  /** 
   * <b>CDHEN0760E</b>
   * <i>
   * No output variable
   * </i>
   */
  public static final String COMPILE_NOOUTVAR="CDHEN0760E.compile.nooutvar";

  /** 
   * <b>CDHEN0770E</b>
   * <i>
   * Invalid expression
   * </i>
   */
  public static final String COMPILE_INVALIDEXPR="CDHEN0770E.compile.invalidexpr";
  
  
  //
  //
  // Construct errors
  //
  /**
   * <b>CDHEN1010E</b>
   * The message text is <i>Template attribute converts to a string that is too big</i>
   */
  public static final String CONSTRUCT_ATTRSEQTOOBIG = "CDHEN1010E.construct.attrseqtoobig" ;

  /**
   * <b>CDHEN1020E</b>
   * The message text is <i>Construct error: search type value is invalid: {type}</i>.
   */
  public static final String CONSTRUCT_INVALIDREPLXPATH ="CDHEN1020E.construct.invalidreplxpath";

  /**
   * <b>CDHEN1030E</b>
   * The message text is <i>Template parse error</i>
   */
  public static final String CONSTRUCT_OTMPLPARSERR ="CDHEN1030E.construct.otmplparserr";


  /**
   * <b>CDHEN1040E</b>
   * The message text is <i>INTERNAL ERROR : missing DOM local name in construct commands</i>
   */
  public static final String CONSTRUCT_REPLACEMISSING ="CDHEN1040E.construct.replacemissing";

  /**
   * <b>CDHEN1050E</b>
   * The message text is <i>Internal error:  Document has no substitution attribute!</i>
   */
  public static final String CONSTRUCT_SUBMISSING ="CDHEN1050E.construct.submissing";

  /**
   * <b>CDHEN1060E</b>
   * The message text is <i>Internal error: No template found for use in construct operation </i>
   */
  public static final String CONSTRUCT_TMPLMISSING = "CDHEN1060E.construct.tmplmissing";

  //
  //  Group-by classes Errors and Warnings
  //
  /**
   * <b>CDHEN1110E</b>
   * The message text is <i>Items involved in the given group sequences are to large to fit
   * in a single group sequence entry.</i>
   */
  public static final String GROUP_TOOMANYITEMS = "CDHEN1110E.group.toomanyitems" ;

  /**
   * <b>CDHEN1120E</b>
   * The message text is <i>null pointer: No group nest sequences specified</i>
   */
  public static final String GROUP_NULLGROUPNESTSEQS = "CDHEN1120E.group.groupnestseqsnull";

  /**
   * <b>CDHEN1130E</b>
   * The message text is <i>No group nest sequences specified</i>
   */
  public static final String GROUP_EMPTYGROUPNESTSEQS = "CDHEN1130E.group.emptygroupnestseqs";

  //
  // Hash Error and Warnings
  //
  /**
   * <b>CDHEN1210E</b>
   * The message text is  <i>Internal error: hash table has no join keys</i>
   */
  public static final String HASH_NOHASHJKEYS = "CDHEN1210E.hash.nohashjkeys";


  //
  //
  // Import errors
  //
  //

  /**
   * <b>CDHEN1320E</b>
   * The message text is  Internal error: Invalid import sequence definition
   */
  public static final String IMPORT_BADIMPPOST = "CDHEN1320E.import.badimppost";

  /**
   * <b>CDHEN1330E</b>
   * The message text is  Invalid import operation using complex type variable
   */
  public static final String IMPORT_BINDTYPENOTSIMPLE = "CDHEN1330E.import.bindtypenotsimple";

  /**
   * <b>CDHEN1340E</b>
   * The message text is Invalid specification of freshness: {value}
   */
  public static final String IMPORT_FRESHNESSINVALID = "CDHEN1340E.import.freshnessinvalid";

  /**
   * <b>CDHEN1350E</b>
   * The message text is  Internal error: Import operation expected to consume input but it produced no XML data.
   */
  public static final String IMPORT_INPUTNOTYET = "CDHEN1350E.import.inputnotyet";

  /**
   * <b>CDHEN1360E</b>
   * The message text is  Data error: Specified path not found in imported XML data: {path}
   */
  public static final String IMPORT_PATHMISSING = "CDHEN1360E.import.pathmissing";

  /**
   * <b>CDHEN1370E</b>
   * The message text is  Internal error: Item type information not present in import sequence definition.
   */
  public static final String IMPORT_TYPEMISSING = "CDHEN1370E.import.typemissing";
  
  /**
   * <b>CDHEN1380E</b>
   * The message text is Unable to parse input data as XML
   */
  public static final String IMPORT_INVXMLDATA = "CDHEN1380E.import.unableToParseData";



  //
  //
  // Web errors
  //
  //
  /**
   * <b>CDHEN1510E</b>
   * The message text is <i>Protocol missing</i>
   */
  public static final String WEB_NOPROTOCOL = "CDHEN1510E.web.noprotocol";

  /**
   * <b>CDHEN1520E</b>
   * The message text is <i>Attempt to connect to unknown host: {Host}</i>.
   */
  public static final String  WEB_UNKHOST = "CDHEN1520E.web.unkhost";

  /**
   * <b>CDHEN1530E</b>
   * The message text is <i>Error occurs when establishing a link from Mashup Hub to a content publisher</i>.
   */
  public static final String WEB_IOERROR = "CDHEN1530E.web.ioerror";

  /**
   * <b>CDHEN1540E</b>
   * The message text is  <i>Fail to establish a link with a content publisher via Secure Sockets Layer(SSL) protocol</i>
   */
  public static final String WEB_SSL_HANDSHAKE = "CDHEN1540E.web.sslhandshake";


  //
  //
  // XML errors
  //
  //

  /**
   * <b>CDHEN1610E</b>
   * The message text is <i>Internal error: Populator atomic flag is invalid</i>.
   */
  public static final String XML_ATOMICISNOT = "CDHEN1610E.xml.atomicisnot";

  /**
   * <b>CDHEN1620E</b>
   * The message text is  <i>Internal error: Unable to atomize XML Doc</i>.
   */
  public static final String XML_ATOMIZEFAIL = "CDHEN1620E.xml.atomizefail";

  /**
   * <b>CDHEN1630E</b>
   * The message text is <i>Internal error: No input type</i>.
   */
  public static final String XML_ATOMIZENOTYPE = "CDHEN1630E.xml.atomizenotype";

  /**
   * <b>CDHEN1631E</b>
   * The message text is <i>Internal error: Bad literal in type: {literal value}</i>.
   */
  public static final String XML_BADLITERAL = "CDHEN1631E.xml.badliteral";

  /**
   * <b>CDHEN1632E</b>
   * The message text is <i>Internal error: Missing CDATA for array type element.</i>
   */
  public static final String XML_MISSING_CDATA = "CDHEN1632E.xml.missing_CDATA";

  /**
   * <b>CDHEN1640E</b>
   * The message text is  Data error:  Unable to parse response as XML.
   */
  public static final String XML_INVXML = "CDHEN1640E.xml.invxml";

  /**
   * <b>CDHEN1645E</b>
   * The message text is  <i>The data set returned by the remote web service is empty</i>.
   */
  public static final String XML_NOXML = "CDHEN1645E.xml.noxml";

  /**
   * <b>CDHEN1650E</b>
   * The message text is  Data error:  XML parsing error in source document. {XML error}
   */
  public static final String XML_PARSEFAIL = "CDHEN1650E.xml.parsefail";

  /**
   * <b>CDHEN1660E</b>
   * The message text is <i>No schema has been associated with the doc</i>.
   */
  public static final String XML_NOSCHEMAFILE = "CDHEN1660E.xml.noschemafile";

  /**
   * <b>CDHEN1670E</b>
   * The message text is <i>Error occurs while accessing the local schema file</i>
   */
  public static final String XML_BADSCHEMAFILE = "CDHEN1670E.xml.badschemafile";

  /**
   * <b>CDHEN1680E</b>
   * The message text is  Internal error: No current document.
   */
  public static final String XML_NODOC = "CDHEN1680E.xml.nodoc";

  /**
   * <b>CDHEN1690E</b>
   * The message text is <i>Internal error: No transformer defined in SequenceInfo</i>.
   */
  public static final String XML_UNKXFORM = "CDHEN1690E.xml.unkxform ";

  /**
   * <b>CDHEN1699E</b>
   * The message text is Internal error: Sequence transformation failed.
   */
  public static final String XML_XFORMFAIL = "CDHEN1699E.xml.xformfail";

  //
  //
  // XPath errors
  //
  //

  /**
   * <b>CDHEN1810E</b>
   * The message text is <i>XPath binding variable invalid</i>.
   */
  public static final String XPATH_BADQUOTES = "CDHEN1810E.xpath.badquotes";

  /**
   * <b>CDHEN1820E</b>
   * The message text is <i>Malformed populator XPath with complex bind variable </i>.
   */
  public static final String XPATH_COMPLEXBIND = "CDHEN1820E.xpath.complexbind";

  /**
   * <b>CDHEN1830E</b>
   * The message text is <i>Internal error:  Mashup Hub cannot determine the input {inputName}</i>.
   */
  public static final String XPATH_NOINPXPATH = "CDHEN1830E.xpath.noinpxpath";

  public static final String XPATH_FAILED = "CDHEN1840E.xpath.failed";



  //  Expression errors from Runtime
  public static final String EXPRESSION_UNHANDLED = "CDHEN2010E.expression.unhandled" ;
  public static final String EXPRESSION_PARSEERROR = "CDHEN2020E.expression.parseerror" ;
  public static final String EXPRESSION_NODAMIAEXPR = "CDHEN2030E.expression.nodamiaexpr" ;
  public static final String EXPRESSION_UNSUPPORTED_FUNCTION = "CDHEN2040E.expression.unsupported_function" ;
  public static final String EXPRESSION_NOSEQUENCEFOUND = "CDHEN2050E.expression.nosequencefound" ;
  public static final String EXPRESSION_ATOMIC_INPUT = "CDHEN2060E.expression.atomic_input" ;
  public static final String EXPRESSION_UNCOMPARABLE_TYPES = "CDHEN2070E.expression.types_uncomparable" ;

  public static final String  MFUNCTION_REGEXINDEX = "CDHEN2080E.mfunction.regexindex" ;

  public static final String FUNCTION_INVALID_ARGUMEENT_TYPE = "CDHEN2090E.function.invalid_argument_type" ;

  //
  // errors in runtime data types
  //
  public static final String DATETIME_UNSUPPORTED_FORMAT = "CDHEN3001E.datetime.unsupported_format" ;
  
  public static final String DOUBLE_CAST_NONNUM = "CDHEN3005E.double.castnonnumber";
  public static final String INTEGER_CAST_NONNUM = "CDHEN3006E.integer.castnonnumber";
  public static final String BOOLEAN_NOCAST_UNTYPED = "CDHEN3010E.boolean.nocast_untyped";

  public static final String DECIMAL_BAD_NUMBER_FORMAT  = "CDHEN3050E.decimal.bad_number_format";
  public static final String DOUBLE_BAD_NUMBER_FORMAT  = "CDHEN3055E.double.bad_number_format";
  public static final String FLOAT_BAD_NUMBER_FORMAT  = "CDHEN3060E.float.bad_number_format";
  public static final String INTEGER_BAD_NUMBER_FORMAT  = "CDHEN3065E.integer.bad_number_format";
  public static final String NUMERIC_BAD_NUMBER_FORMAT  = "CDHEN3070E.numeric.bad_number_format";

  public static final String DATETIME_STRING_FORMAT = "CDHEN3075E.datetime.bad_string_format" ;

  /*
   * extsvc
   */
  public static final String EXTSVC_CONTENTRETRIEVERERR = "CDHEN4000E.extsvc.content_retriever_error" ;

  // Message tag for OrderBy
  public final static String ORDERBYDIRINV  = "CDHEN5000E.orderby.invordbydir";

  public static final String DAMIASEQUENCE_ADDITEMFAIL ="CDHEN5010E.damiasequence.additemfail";

  public final static String SORT_FAIL = "CDHEN5020E.sort.fail";
  
  public final static String MERGE_MISSING_CONDITION = "CDHEN5030E.merge.nocond";

}
