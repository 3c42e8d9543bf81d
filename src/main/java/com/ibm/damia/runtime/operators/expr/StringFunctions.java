/*
 * Implements the string functions of the expression language, each as a nested static subclass of
 * DamiaFunction whose invoke takes an array of argument sequences and returns a new result
 * sequence. Most invoke methods first fetch their arguments through getStringArgument or
 * getNumericArgument. They throw a DamiaException keyed by a message id when a required argument
 * is null, and another when an argument sequence holds more than one item. They then compute the
 * value with java.lang.String or regex operations and wrap it in a DamiaSequence. The classes keep
 * no shared state, and only Contains reads the FunctionContext, to pick its case handling by
 * schema version.
 */
package com.ibm.damia.runtime.operators.expr;

import com.ibm.damia.DamiaConstants;
import com.ibm.damia.DamiaException;
import com.ibm.damia.ProductInfo;
import com.ibm.damia.runtime.datamodel.DamiaBoolean;
import com.ibm.damia.runtime.datamodel.DamiaDouble;
import com.ibm.damia.runtime.datamodel.DamiaInteger;
import com.ibm.damia.runtime.datamodel.DamiaItem;
import com.ibm.damia.runtime.datamodel.DamiaSequence;
import com.ibm.damia.runtime.datamodel.DamiaString;
import com.ibm.damia.util.DomUtils;
import com.ibm.damia.util.FunctionUtils;
import com.ibm.damia.util.RegexUtils;

import java.util.Iterator;
import java.util.regex.PatternSyntaxException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

public class StringFunctions
{

  static final String copyright()
  {
    return "\n\nLicensed Materials - Property of Example Corp\nPackage: com.ibm.damia\n(C) Copyright Example Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
  }

  /**
   * REGEXP matches the pattern against the input through RegexUtils.preg_match_all. It returns
   * either every match string or, with a third argument, the strings in one row of the returned
   * match table.
   */
  static public class Regex extends DamiaFunction
  {
    public DamiaSequence invoke(FunctionContext context,  String seqname, DamiaSequence[] parms)
    throws DamiaException
    {
      DamiaString input       = getStringArgument(parms, 0);
      DamiaString pattern     = getStringArgument(parms, 1);
      DamiaString whichGroup  = getStringArgument(parms, 2);

      if (input==null ||  pattern==null) // one could be null
        throw new DamiaException("CDHEN2066E.expression.requiresArgsMin", new String[]{"REGEXP", "2"});

      // Only the input and pattern are checked for single items here; the group argument is
      // checked further down, and only when it is present.
      if(parms[0].numItems()>1  ||  parms[1].numItems()>1)
        throw new DamiaException("CDHEN2060E.expression.atomic_input", new String[]{"REGEXP"});

      // Only the string forms of the two single-item arguments are passed, and a null table is
      // taken as no match, giving an empty sequence rather than an error.
      String[][] result = RegexUtils.preg_match_all(input.toString(), pattern.toString());

      // There was no match
      if (result==null)
        return DamiaSequence.createEmptySequence(seqname);

      // If no group is specified, return all the matches
      int i=-1;
      // The group argument is parsed as an int. When it is not numeric, the caught
      // NumberFormatException leaves i at -1, so the range check below fails and the regexindex
      // error is thrown, just as for an index of 5 when the table has 3 rows.
      if (whichGroup!=null) {
        if(parms[2].numItems()>1)
          throw new DamiaException("CDHEN2060E.expression.atomic_input", new String[]{"REGEXP"});
        // Not sure what the effect is if we don't catch NumberFormatException. It looks weird.
        try {
          i = Integer.parseInt(whichGroup.toString());
        }
        catch (NumberFormatException nfe){}

        if (i >= 0 && i < result.length) {
          return DamiaSequence.createDamiaStringSequence(seqname, FunctionUtils.stringArrayToString(result[i]));

        }
        else {
          throw new DamiaException("CDHEN2080E.mfunction.regexindex");
        }
      }

      // Without a group index, FunctionUtils.flattenArray turns the whole two-dimensional table
      // into the strings of one sequence.
      return DamiaSequence.createDamiaStringSequence(seqname, FunctionUtils.flattenArray(result));
    }
  }

  /**
   * CONCAT joins the string forms of all arguments in order. At least the first two must yield a
   * string, and any later argument for which getStringArgument gives null is skipped instead of
   * failing.
   */
  static public class Concat extends DamiaFunction
  {
    public DamiaSequence invoke(FunctionContext context,  String seqname, DamiaSequence[] parms)
    throws DamiaException
    {
      DamiaString arg1 = getStringArgument(parms, 0);
      DamiaString arg2 = getStringArgument(parms, 1);
      if (arg1==null ||  arg2==null) // one could be null
        throw new DamiaException("CDHEN2066E.expression.requiresArgsMin", new String[]{"CONCAT", "2"});

      if(parms[0].numItems()>1)
        throw new DamiaException("CDHEN2060E.expression.atomic_input", new String[]{"CONCAT"});

      String res = arg1.toString();

      // The loop starts at 1 because the first argument already seeds res. Every argument,
      // including one that is then skipped, must still hold at most one item. For arguments "a",
      // "b", "c", res grows to "ab" and then "abc".
      for(int i=1;i<parms.length;i++)
      {
        if(parms[i].numItems()>1)
          throw new DamiaException("CDHEN2060E.expression.atomic_input", new String[]{"CONCAT"});
        DamiaString arg = getStringArgument(parms, i);
        if (arg != null)
        {
          res += arg.toString();
        }
      }
      return DamiaSequence.createSequence(new DamiaItem(new DamiaString(res)));
    }

		public Concat()
		{
		}
  }

  /**
   * TRIM uses String.trim, which strips each leading and trailing char whose code is at or below
   * U+0020. That is a different set from the Character.isWhitespace test used by LTrim and RTrim,
   * so results can differ for some control and Unicode space chars.
   */
  static public class Trim extends DamiaFunction
  {
    public DamiaSequence invoke(FunctionContext context, String seqname, DamiaSequence[] parms)
    throws DamiaException
    {
      DamiaString arg = getStringArgument(parms, 0);
      if (arg==null)
        throw new DamiaException("CDHEN2065E.expression.requiresArgsExact", new String[]{"TRIM", "1"});

      if(parms[0].numItems()>1)
          throw new DamiaException("CDHEN2060E.expression.atomic_input", new String[]{"TRIM"});

      return DamiaSequence.createSequence(new DamiaItem(new DamiaString(arg.toString().trim())));
    }
  }

  static public class LTrim extends DamiaFunction
  {
    public DamiaSequence invoke(FunctionContext context, String seqname, DamiaSequence[] parms)
    throws DamiaException
    {
      DamiaString arg1 = getStringArgument(parms, 0);
      if (arg1==null)
        throw new DamiaException("CDHEN2065E.expression.requiresArgsExact", new String[]{"LTRIM", "1"});

      if(parms[0].numItems()>1)
          throw new DamiaException("CDHEN2060E.expression.atomic_input", new String[]{"LTRIM"});

      // FIXME - Can't this be done with a regular expression?
      char[] arr = arg1.toString().toCharArray() ;
      int i;
      // i stops at the first non-whitespace char, which is 2 for "  ab ", giving "ab ". For an
      // all-whitespace or empty string, i ends at arr.length, so the copied range has length zero
      // and the result is empty.
      for( i=0; i<arr.length; i++)
      {
        if (! Character.isWhitespace(arr[i]) )
          break;
      }
      return DamiaSequence.createSequence(new DamiaItem(new DamiaString(new String(arr, i, arr.length-i))));
    }
  }

  static public class RTrim extends DamiaFunction
  {
    public DamiaSequence invoke(FunctionContext context, String seqname, DamiaSequence[] parms)
    throws DamiaException
    {
      DamiaString arg1 = getStringArgument(parms, 0);
      if (arg1==null)
        throw new DamiaException("CDHEN2065E.expression.requiresArgsExact", new String[]{"RTRIM", "1"});

      if(parms[0].numItems()>1)
          throw new DamiaException("CDHEN2060E.expression.atomic_input", new String[]{"RTRIM"});

      // FIXME - Can't this be done with a regular expression?
      char[] arr = arg1.toString().toCharArray() ;
      int i;
      // Scanning back from the end, i lands on the last non-whitespace char, so i+1 is the length
      // kept. For "  ab ", i is 3 and "  ab" is kept; an all-whitespace string ends with i at -1
      // and yields an empty string.
      for( i=arr.length-1; i>=0; i--)
      {
        if ( ! Character.isWhitespace(arr[i]) )
          break;
      }
      return DamiaSequence.createSequence(new DamiaItem(new DamiaString(new String(arr, 0, i+1))));
    }
  }

  /**
   * SUBSTRING needs a string and a numeric start, with an optional numeric length. Both numbers
   * are boxed as Double and handed to DamiaString.substring, which decides how they map to
   * character positions.
   */
  static public class Substring extends DamiaFunction
  {
      public DamiaSequence invoke(FunctionContext context, String seqname, DamiaSequence[] parms)
    throws DamiaException
    {
      DamiaString sourceString = getStringArgument(parms, 0);
      DamiaDouble startingLoc = getNumericArgument(parms, 1);
      DamiaDouble length = getNumericArgument(parms, 2);
      if (sourceString==null || startingLoc==null ) {// one could be null
          throw new DamiaException("CDHEN2066E.expression.requiresArgsMin", new String[]{"SUBSTRING", "2"});
      }
      if(parms[0].numItems()>1 || parms[1].numItems()>1 )
        throw new DamiaException("CDHEN2060E.expression.atomic_input", new String[]{"SUBSTRING"});

      // The length argument is checked for a single item only when it is present, so the
      // two-argument form never reads parms[2]'s item count.
      if (length != null) {
          if(parms[2].numItems()>1 )
            throw new DamiaException("CDHEN2060E.expression.atomic_input", new String[]{"SUBSTRING"});
          return DamiaSequence.createSequence(seqname,
                  new DamiaItem(new DamiaString(sourceString.substring(Double.valueOf(startingLoc.toDouble()),
                        Double.valueOf(length.toDouble())))));
      } else {
          return DamiaSequence.createSequence(seqname,
                  new DamiaItem(new DamiaString(sourceString.substring(Double.valueOf(startingLoc.toDouble())))));

      }
    }
  }

  /**
   * STARTS-WITH returns a DamiaBoolean from DamiaString.startsWith, with the search argument
   * passed as a plain String.
   */
  static public class StartsWith extends DamiaFunction
  {
      public DamiaSequence invoke(FunctionContext context,  String seqname, DamiaSequence[] parms)
    throws DamiaException
    {
      DamiaString sourceString = getStringArgument(parms, 0);
      DamiaString searchString = getStringArgument(parms, 1);
      if (sourceString==null ||  searchString==null) // one could be null
        throw new DamiaException("CDHEN2065E.expression.requiresArgsExact", new String[]{"STARTS-WITH", "2"});

      if(parms[0].numItems()>1 || parms[1].numItems()>1)
          throw new DamiaException("CDHEN2060E.expression.atomic_input", new String[]{"STARTS-WITH"});

      return DamiaSequence.createSequence(seqname, new DamiaItem(new DamiaBoolean(sourceString.startsWith(searchString.toString()))));
    }
  }

  /**
   * ENDS-WITH mirrors StartsWith, delegating to DamiaString.endsWith.
   */
  static public class EndsWith extends DamiaFunction
  {
      public DamiaSequence invoke(FunctionContext context, String seqname, DamiaSequence[] parms)
    throws DamiaException
    {
      DamiaString sourceString = getStringArgument(parms, 0);
      DamiaString searchString = getStringArgument(parms, 1);
      if (sourceString==null || searchString==null )  // one could be null
          throw new DamiaException("CDHEN2065E.expression.requiresArgsExact", new String[]{"ENDS-WITH", "2"});

      if(parms[0].numItems()>1 || parms[1].numItems()>1)
          throw new DamiaException("CDHEN2060E.expression.atomic_input", new String[]{"ENDS-WITH"});

      return DamiaSequence.createSequence(seqname, new DamiaItem(new DamiaBoolean(sourceString.endsWith(searchString.toString()))));
    }
  }

  static public class Contains extends DamiaFunction
  {
    public DamiaSequence invoke(FunctionContext context,  String seqname, DamiaSequence[] parms)
    throws DamiaException
    {
        DamiaString sourceString = getStringArgument(parms, 0);
        DamiaString searchString = getStringArgument(parms, 1);
        if(sourceString==null || searchString==null)  // one could be null
            throw new DamiaException("CDHEN2065E.expression.requiresArgsExact", new String[]{"CONTAINS", "2"});

        if(parms[0].numItems()>1 || parms[1].numItems()>1)
            throw new DamiaException("CDHEN2060E.expression.atomic_input", new String[]{"CONTAINS"});

        // below schema version 2.0, the search for match is case insensitive
        DamiaString src = sourceString;
        String search = searchString.toString();
        // Under schemas older than 2.0, both strings are lower-cased with the default locale
        // before the test. So "Hello" containing "HELL" is true there and false from 2.0 on. src
        // is rebuilt as a new DamiaString for the lower-cased copy.
        if(!(context.exeContext.schemaVersionIsAtLeast(ProductInfo.SCHEMA_VERSION_2_0)))
        {
            // convert both src and search to lower case
            src = new DamiaString(sourceString.toString().toLowerCase());
            search = search.toLowerCase();
        }

      return DamiaSequence.createSequence(seqname, new DamiaItem(new DamiaBoolean(src.contains(search))));
    }
  }

  /**
   * TRANSLATE maps each char of the first string through the second string (chars to find) and the
   * third (their replacements), working one char at a time.
   */
  static public class Translate extends DamiaFunction
  {
    public DamiaSequence invoke(FunctionContext context, String seqname, DamiaSequence[] parms)
    throws DamiaException
    {
      DamiaString darg = getStringArgument(parms, 0);
      DamiaString dmapstr = getStringArgument(parms, 1);
      DamiaString dtransstr = getStringArgument(parms, 2);

      if (darg == null || dmapstr == null || dtransstr == null ) {
          throw new DamiaException("CDHEN2065E.expression.requiresArgsExact", new String[]{"TRANSLATE", "3"});
      }

      if(parms[0].numItems()>1 || parms[1].numItems()>1 || parms[2].numItems()>1)
          throw new DamiaException("CDHEN2060E.expression.atomic_input", new String[]{"TRANSLATE"});

      String arg = null;
      // An empty input returns at once, before the map string is read, so it yields "" whatever
      // the other two arguments are.
      if (darg.toString().length() == 0) {
          // an empty argument gives an empty string
          return DamiaSequence.createSequence(seqname, new DamiaItem(new DamiaString("")));
      } else {
          arg = darg.toString();
      }
      // get the mapping string

      String mapstr = null;

      mapstr = dmapstr.toString();
      // With an empty map nothing can match, so the original input item is returned as is instead
      // of a copy.
      if  (mapstr.length() == 0) {
          // an empty map returns the argument unchanged
          return DamiaSequence.createSequence(seqname, new DamiaItem(darg));
      }

      String transstr = dtransstr.toString();
      // an empty third string is allowed,
      // so no length check required

      StringBuilder sb = new StringBuilder();
      int arglen = arg.length();
      int translen = transstr.length();
      int matchIdx = 0;

      for (int i=0; i < arglen; i++) {
          char c = arg.charAt(i);
          // indexOf finds the first position of c in the map, so a char listed twice there uses
          // only its first mapping. For input "abcd", map "bd" and trans "X": b is at 0 and
          // becomes X, while d is at 1, past the end of trans, and is dropped, giving "aXc".
          matchIdx = mapstr.indexOf(c);
          if (matchIdx >= 0) {
              // a char in the input string has been found in the map string
              if (matchIdx < translen) {
                  // the char at index 'matchIdx' in the trans string is
                  // appended to the output string; otherwise the
                  // char is dropped
                  sb.append(transstr.charAt(matchIdx));
              }
          } else {
              // a char not in the map string is appended unchanged
              sb.append(c);
          }
      }

      return DamiaSequence.createSequence(seqname, new DamiaItem(new DamiaString(sb.toString())));
    }
  }

  /**
   * REPLACE rewrites every match of a regex in the input with String.replaceAll. The replacement
   * text therefore follows Matcher rules, where $n refers to a group and a backslash escapes the
   * next char.
   */
  static public class Func_Replace extends DamiaFunction
  {
    public DamiaSequence invoke(FunctionContext context, String seqname, DamiaSequence[] parms)
    throws DamiaException
    {
      DamiaString dinput   = getStringArgument(parms, 0);
      DamiaString dpattern = getStringArgument(parms, 1);
      DamiaString dreplace = getStringArgument(parms, 2);

      if (dinput == null ||  dpattern== null || dreplace== null ) {
          throw new DamiaException("CDHEN2065E.expression.requiresArgsExact", new String[]{"FUNC_REPLACE", "3"});
      }

      if(parms[0].numItems()>1 || parms[1].numItems()>1 || parms[2].numItems()>1)
          throw new DamiaException("CDHEN2060E.expression.atomic_input", new String[]{"FUNC_REPLACE"});

      // get the input string
      String input = null;
      if (dinput.toString().length() == 0) {
          // an empty argument gives an empty string
          return DamiaSequence.createSequence(seqname, new DamiaItem(new DamiaString("")));
      } else {
          input = dinput.toString();
      }
      String pattern = dpattern.toString();
      try {
          // A pattern that matches the empty string, such as "a*", is refused, because replaceAll
          // would otherwise insert the replacement at every position. Compiling the pattern here
          // also turns a syntax error into the pattern_invalid message before any replacing
          // starts.
          if ("".matches(pattern)) {
              throw new DamiaException("CDHEN2081E.expression.matches_zero", new String[]{"REPLACE"});
          }
      } catch(PatternSyntaxException pse) {
          throw new DamiaException("CDHEN2082E.expression.pattern_invalid", 
              new String[] { "REPLACE", pattern, pse.getLocalizedMessage()});
      }      

      String replacestr = dreplace.toString();
      // an empty third string is allowed,
      // so no length check required

      String value = null;
      // replaceAll can still fail on the replacement text, for example "$2" when the pattern has
      // only one group. Any such exception is reported with the same pattern_invalid message.
      try {
          value = input.replaceAll(pattern,replacestr);
      } catch (Exception e) {
          throw new DamiaException("CDHEN2082E.expression.pattern_invalid", new String[] { "REPLACE", pattern, e.getLocalizedMessage() });
      }
      if (value != null)
          return DamiaSequence.createSequence(seqname, new DamiaItem(new DamiaString(value)));
      else // return an empty sequence
          return DamiaSequence.createEmptySequence(seqname);
    }
  }


  /**
   * STRING-JOIN atomizes the first argument and joins the string value of each resulting item,
   * with the optional separator placed only between items.
   */
  static public class StringJoin extends DamiaFunction
  {
      public DamiaSequence invoke(FunctionContext context, String seqname, DamiaSequence[] parms)
    throws DamiaException
    {
      StringBuilder result = new StringBuilder();
      DamiaSequence atomizedSeq;
      DamiaItem item;

      // seq will be null only if the arg is an empty sequence
      // in which case no change will be present
      DamiaSequence seq = getAtomicSeq(parms, 0);
      if (seq==null)
          return DamiaSequence.createSequence(seqname, new DamiaItem(new DamiaString("")));

      // the separator is optional
      DamiaString separator = getStringArgument(parms, 1);
      // Leaving the separator out is allowed; when present, it must be a single item.
      if(separator!=null && parms[1].numItems()>1)
              throw new DamiaException("CDHEN2060E.expression.atomic_input", new String[]{"STRING-JOIN"});

      // atomize every non atomic entry in seq
      atomizedSeq = seq.atomize();

      // gen the result
      Iterator<DamiaItem> iter = atomizedSeq.iterator();
      // first keeps the separator out of the front. Items "a", "b", "c" with "-" give "a-b-c", a
      // single item gives just "a", and without a separator the values run together as "abc".
      boolean first = true;
      while (iter.hasNext()) {
          item = iter.next();
          if (!first && separator != null) {
              result.append(separator);
          }
          first = false;
          result.append(item.getStringValue());
      }

      return DamiaSequence.createSequence(new DamiaItem(
                                          new DamiaString(result.toString())
                                              ));
    }
  }

  static public class UpperCase extends DamiaFunction {
	  public DamiaSequence invoke(FunctionContext context, String seqname, DamiaSequence[] parms)
	  throws DamiaException
	  {
	    DamiaString input = getStringArgument(parms,0);
	    if (input==null)
	    	throw new DamiaException("CDHEN2065E.expression.requiresArgsExact", new String[]{"UPPER-CASE", "1"});
	    
        if(parms[0].numItems()>1)
        	throw new DamiaException("CDHEN2060E.expression.atomic_input", new String[]{"UPPER-CASE"});
	    	

 	    // The no-argument toUpperCase follows the JVM default locale, so the same input can give
 	    // different results on differently configured machines; for example, a Turkish locale maps
 	    // "i" to a dotted capital I.
 	    String upperCaseStr = input.toString().toUpperCase();
	    return DamiaSequence.createSequence( new DamiaItem(new DamiaString(upperCaseStr)));
	  }
  }

  static public class LowerCase extends DamiaFunction {
	  public DamiaSequence invoke(FunctionContext context, String seqname, DamiaSequence[] parms)
	  throws DamiaException
	  {
	    DamiaString input = getStringArgument(parms,0);
	    if (input==null)
	    	throw new DamiaException("CDHEN2065E.expression.requiresArgsExact", new String[]{"LOWER-CASE", "1"});
	    
        if(parms[0].numItems()>1)
        	throw new DamiaException("CDHEN2060E.expression.atomic_input", new String[]{"LOWER-CASE"});
	    	

 	    // As in UpperCase, toLowerCase here depends on the JVM default locale.
 	    String lowerCaseStr = input.toString().toLowerCase();
	    return DamiaSequence.createSequence( new DamiaItem(new DamiaString(lowerCaseStr)));
	  }
  }

  static public class StringLength extends DamiaFunction {
	  public DamiaSequence invoke(FunctionContext context, String seqname, DamiaSequence[] parms)
	  throws DamiaException
	  {
	    DamiaString input = getStringArgument(parms,0);
	    if (input==null)
	    	throw new DamiaException("CDHEN2065E.expression.requiresArgsExact", new String[]{"STRING-LENGTH", "1"});

        if(parms[0].numItems()>1)
        	throw new DamiaException("CDHEN2060E.expression.atomic_input", new String[]{"STRING-LENGTH"});
	    	
	    // length counts UTF-16 code units, so a char outside the Basic Multilingual Plane, such as
	    // an emoji, adds 2.
	    return DamiaSequence.createSequence( new DamiaItem(new DamiaInteger(input.toString().length())));
	  }
  }

  static public class SubstringBefore extends DamiaFunction {
	  public DamiaSequence invoke(FunctionContext context, String seqname, DamiaSequence[] parms)
	  throws DamiaException
	  {
	      DamiaString sourceString = getStringArgument(parms,0);
	      DamiaString searchString= getStringArgument(parms,1);

	      if (sourceString==null ||  searchString==null) // one could be null
	    	throw new DamiaException("CDHEN2065E.expression.requiresArgsExact", new String[]{"SUBSTRING-BEFORE", "2"});
	    
          if(parms[0].numItems()>1  ||  parms[1].numItems()>1)
          	throw new DamiaException("CDHEN2060E.expression.atomic_input", new String[]{"SUBSTRING-BEFORE"});
		    	

          // if either the source or the search is empty, we can return empty
          if (sourceString.toString().length()==0 ||
              searchString.toString().length()==0) {
              return DamiaSequence.createSequence(seqname, new DamiaItem(new DamiaString("")));
          }
          
          // FIXME - use StringUtils instead.
          int loc = sourceString.toString().indexOf(searchString.toString());
          // indexOf gives -1 when the search is absent and 0 when the source starts with it; both
          // mean nothing precedes a match, so the result is "". For "abc" and "b", loc is 1 and
          // the result is "a".
          if(loc <=0)
              return DamiaSequence.createSequence(seqname, new DamiaItem(new DamiaString("")));

          else   {
              return DamiaSequence.createSequence(seqname, new DamiaItem(new DamiaString(sourceString.toString().substring(0, loc))));
          }
      }
  }
  
  public static class Tokenize extends DamiaFunction {
      /**
       * Qualified name of the element that wraps each token. The element is created in
       * DamiaConstants.CONSTRUCT_NS_URI, so this prefix is bound to that namespace.
       */
      static private final String TOKEN_ELEMENT_NAME = "mhub:token";

	  public DamiaSequence invoke(FunctionContext context,String seqname,DamiaSequence[] parms)
	  throws DamiaException {
	      DamiaString input = getStringArgument(parms,0);
	      DamiaString pattern = getStringArgument(parms,1);

	      if (input==null || pattern==null) // one could be null
	    	  throw new DamiaException("CDHEN2065E.expression.requiresArgsExact", new String[]{"TOKENIZE", "2"});
	    
          if(parms[0].numItems()>1  ||  parms[1].numItems()>1)
          	throw new DamiaException("CDHEN2060E.expression.atomic_input", new String[]{"TOKENIZE"});
		    	
	      String inputStr = input.toString();
	      String patternStr = pattern.toString();
	      // resultSeq is created empty up front: it is both the early return for an empty input
	      // and the container the loop fills.
	      DamiaSequence resultSeq = DamiaSequence.createEmptySequence(seqname);

	      // An empty input gives an empty sequence rather than one empty token, and it returns
	      // before the pattern is validated.
	      if ("".equals(inputStr)) {
              return resultSeq;
          }
	      
	      try {
            // A pattern that matches the empty string would split between every char, so it is
            // refused. Compiling it here also reports syntax errors as pattern_invalid before
            // split runs.
            if ("".matches(patternStr)) {
                throw new DamiaException("CDHEN2081E.expression.matches_zero", new String[]{"TOKENIZE"});
            }
          } catch(PatternSyntaxException pse) {
              throw new DamiaException("CDHEN2082E.expression.pattern_invalid", 
                  new String[] { "TOKENIZE", pattern.toString(), pse.getLocalizedMessage() }); 
          }
	      
	      // The limit of -1 keeps any trailing empty strings
	      String tokens[] = inputStr.split(patternStr, -1);

          // populate result sequence with wrapped tokens
	      Element tokenElmNode = DomUtils.makeElementNSDomNode(
	              DamiaConstants.CONSTRUCT_NS_URI, TOKEN_ELEMENT_NAME);

	      // Because of the -1 limit, "a,b," split on "," gives "a", "b" and "", so three token
	      // elements are added, the last one empty.
	      for (String token : tokens) {
    	     // cloneNode(false) copies only the element itself. Each token therefore gets a fresh,
    	     // childless element with the same name and namespace, and setTextContent fills in
    	     // just its text.
    	     Element atomicValueWrapper = (Element)tokenElmNode.cloneNode(false);
    	     try {
    	         atomicValueWrapper.setTextContent(token);
    	     } catch (DOMException de) {
    	         throw new DamiaException("CDHEN0020E.internalerr",de);
    	     }
    	     resultSeq.addItem(new DamiaItem(atomicValueWrapper));
	      }
	      
	      return resultSeq;	      
	  }	   
  }  
  
  
  static public class SubstringAfter extends DamiaFunction {
	  
	  public DamiaSequence invoke(FunctionContext context, String seqname, DamiaSequence[] parms)
	  throws DamiaException {
	      DamiaString sourceString = getStringArgument(parms,0);
	      DamiaString searchString= getStringArgument(parms,1);
	      if (sourceString==null ||  searchString==null) {// one could be null
	    	  throw new DamiaException("CDHEN2065E.expression.requiresArgsExact", new String[]{"SUBSTRING-AFTER", "2"});
	      }
	    
          if(parms[0].numItems()>1  ||  parms[1].numItems()>1)
              throw new DamiaException("CDHEN2060E.expression.atomic_input", new String[]{"SUBSTRING-AFTER"});
		    	
          // if either the source or the search is empty, we can return empty
          if (sourceString.toString().length()==0 ||
                  searchString.toString().length()==0) {
                  return DamiaSequence.createSequence(seqname, new DamiaItem(new DamiaString("")));
          }
          
          // FIXME - use StringUtils instead.
	      int loc = sourceString.toString().indexOf(searchString.toString());
          // An absent search gives -1, and a match ending at the very end of the source leaves
          // nothing after it; both return "". For "abc" and "b", loc is 1 and 1+1 < 3, so the
          // result is "c". For "abc" and "c", 2+1 >= 3, so the result is "".
          if(loc == -1 || loc+searchString.toString().length() >= sourceString.toString().length() )
          {
              return DamiaSequence.createSequence(seqname, new DamiaItem(new DamiaString("")));
          }
          else
          {
              return DamiaSequence.createSequence(seqname, new DamiaItem(new DamiaString(sourceString.toString().substring(loc+searchString.toString().length()))));
          }
	      
	  }
  }

}
