/*
 * Singleton SystemT subclass that annotates plain text with a one-field "Document" schema.
 * getAnnotations wraps the text in a document tuple, runs the rules for one id, and pairs each
 * requested annotator name with its output schema in an AnnotationIterator. Rule bytes are loaded
 * by id through AnnotatorManager's data source.
 */
package com.ibm.damia.extservice.systemt;

import com.ibm.avatar.algebra.datamodel.TextSetter;
import com.ibm.avatar.algebra.datamodel.Tuple;
import com.ibm.avatar.algebra.datamodel.TupleList;
import com.ibm.avatar.algebra.datamodel.TupleSchema;
import com.ibm.avatar.api.SystemT;

import java.util.ArrayList;
import java.util.Map;

public class SystemTAdapter extends SystemT {

	private TupleSchema docschema = null;
	private TextSetter doctextsetter = null;

	/**
	 * Instance that is held by the entire annotation engine
	 */
	private static SystemTAdapter adapterInstance = new SystemTAdapter();

	private SystemTAdapter() {

		docschema = TupleSchema.makeDocSchema("Document", "text");
		doctextsetter = docschema.textSetter("text");
	}

	/**
	 * Returns the only SystemT adapter class instance
	 * 
	 * @return static SystemT adapter instance
	 */
	public static SystemTAdapter instance() {
		return adapterInstance;
	}

	/**
	 * Resolves a rules id to its stored rule bytes through AnnotatorManager.
	 */
	protected byte[] idToGraphSpec(String annotatorsRulesId) throws Exception {

		return AnnotatorManager.getAnnotatorData(annotatorsRulesId);
	}

	AnnotationIterator getAnnotations(String annotatorRulesId, String docText,
			String[] annotatorNames) throws Exception {

		Map<String, TupleList> annotationMap = null;
		// A new tuple is made per call, while the schema and text setter are shared across calls.
		Tuple docTuple = docschema.createTup();
		doctextsetter.setVal(docTuple, docText);

		annotationMap = annotateDoc(annotatorRulesId, docTuple, docschema,
				annotatorNames);
		// tupleSchemas[i] must match annotatorNames[i], since AnnotationIterator reads both arrays
		// by the same index.
		int noAnts = annotatorNames.length;
		TupleSchema[] tupleSchemas = new TupleSchema[annotatorNames.length];
		for (int i = 0; i < noAnts; i++) {
			tupleSchemas[i] = getSchema(annotatorRulesId, docschema,
					annotatorNames[i]);
		}

		return new AnnotationIterator(annotationMap, annotatorNames,
				tupleSchemas);
	}

	/**
	 * Lists the output type names the rules define for the document schema, as an array.
	 */
	String[] getAnnotatorsNames(String annotatorRulesId) throws Exception {
		ArrayList<String> annotatorNamesList = super.getOutputTypeNames(
				annotatorRulesId, docschema);
		String[] annotatorNames = new String[annotatorNamesList.size()];
		annotatorNames = annotatorNamesList
				.<String> toArray(annotatorNames);
		return annotatorNames;
	}

}
