package com.ibm.damia.runtime.operators.expr;

import com.ibm.damia.DamiaException;
import com.ibm.damia.extservice.systemt.Annotations;
import com.ibm.damia.extservice.systemt.AnnotatorManager;
import com.ibm.damia.runtime.datamodel.DamiaItem;
import com.ibm.damia.runtime.datamodel.DamiaSequence;
import com.ibm.damia.runtime.datamodel.DamiaString;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Element;

/**
 * This class extends a {@link DamiaFunction}
 * This function provides a place to invoke a SystemT or 
 * similar Natural language processing annotator. 
 * 
 */
public class Annotate extends DamiaFunction {
	
	/**
	 * The string that separates multiple names in
	 * a listed string.
	 */
	 private static final String ANNOTATOR_NAMES_SEPARATOR = ",";
	 
     /**
      * 
      * Invokes the function ANNOTATE. Invokes the
      * annotate method of the {@link AnnotatorManager} class
      * for the input text and names of the annotators provided. 
      * 
      * @param context provides runtime execution context
      * @param seqname name of the output sequence variable
      * @param parms input dama dequence parameters
      * @return a <code>DamiaSequence</code> with annotations.
      * 
      * @throws DamiaException
      */ 
	 @Override
	 public DamiaSequence invoke(FunctionContext context, 
			 String seqname,
			 DamiaSequence[] parms) throws DamiaException {
		// A missing or null first argument, or a missing second one, is reported as too few
		// arguments. An empty first sequence is allowed and yields an empty string.
		String inputText = getAnnotateInputValue(parms, 0);
        DamiaString annotatorNamesDstr = getStringArgument(parms, 1);             
        if (inputText == null || annotatorNamesDstr==null) {
            throw new DamiaException("CDHEN2066E.expression.requiresArgsMin",
                                     new String[] {"ANNOTATE", "2"});
        }
 		
		// Input sequences should not be greater then 1 item in size
		for (int i = 0; i < parms.length; i++) {
			// Each argument must hold at most one item.
			if (parms[i].numItems() > 1 )
				throw new DamiaException("CDHEN2060E.expression.atomic_input",
                                         new String[] {"ANNOTATE"});
		}
		
		//Checking if the annotators are specified
		String annotatorNamesStr = annotatorNamesDstr.toString();
        annotatorNamesStr = annotatorNamesStr.trim();
		String[] annotatorNames = null;
        if (annotatorNamesStr.equals("")) {
            throw new DamiaException("CDHEN0020E.internalerr", new String[] { "Annotator Name is Not Specified" });
        }
        
		// For example, " a, b " gives the names "a" and "b". Empty entries such as the middle of
		// "a,,b" are passed on as empty strings.
		annotatorNames = annotatorNamesStr.split(ANNOTATOR_NAMES_SEPARATOR);
		for (int i = 0; i < annotatorNames.length; i++) {
			annotatorNames[i] = annotatorNames[i].trim();
		}
		
			
		DamiaSequence resultSeq = DamiaSequence.createEmptySequence(seqname);
	
		// Empty input text returns an empty result without calling the annotator manager, but only
		// after the names have been checked.
		if("".equals(inputText)){
			return resultSeq;
		}
		
		// Invoking the AnnotatorManager		
		AnnotatorManager annotatorMgr = context.exeContext.getAnnotatorManager();
		ArrayList<Annotations> annotationsList = new ArrayList<Annotations>(); 
		annotationsList = annotatorMgr.annotate(inputText, annotatorNames);
		
		for (Annotations antList: annotationsList)	{
			for (Iterator<Element> antlIter = antList.iterator();antlIter.hasNext();) {
				Element antElm =antlIter.next();
				resultSeq.addItem(new DamiaItem(antElm));
			}
		}
		
		return resultSeq;
	 }
	 
     /**
      * Returns null when the index is out of range or the sequence is null, an empty string for an
      * empty sequence, and otherwise the string value of the first item, which must be a simple
      * item.
      */
     private String getAnnotateInputValue(DamiaSequence[] inputseq, int index) throws DamiaException 
     {
         String result = null;
         
         if (inputseq!=null&&inputseq.length>index) {
             DamiaSequence seq=inputseq[index];
             if (seq==null) {
                 return null;
             }
             
             if (seq.isEmpty()) {
            	 // If the sequence is empty, will return an empty string
            	 result = "";
             }
             else {
                 DamiaItem item = seq.getItem(0);
                 if (!item.isSimpleItem()) {
                     throw new DamiaException("CDHEN4530E.annotate.input_invalid");
                 }
                 result = item.getStringValue();
             }

             return result;
         }
         
         return null;
     }
}
