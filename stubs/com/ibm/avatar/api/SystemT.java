/*
 * Stand-in for IBM SystemT (com.ibm.avatar), which no registry serves.
 * It holds only what Damia calls; see stubs/ in the README.
 */
package com.ibm.avatar.api;

import com.ibm.avatar.algebra.datamodel.FieldType;
import com.ibm.avatar.algebra.datamodel.Span;
import com.ibm.avatar.algebra.datamodel.Tuple;
import com.ibm.avatar.algebra.datamodel.TupleList;
import com.ibm.avatar.algebra.datamodel.TupleSchema;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The annotation engine. The rules of an id, fetched through idToGraphSpec, are
 * lines "TypeName=regular expression"; each match of a type's expression in a
 * document is one tuple of that type, whose fields "match" and "reference" both
 * hold the match as a span.
 */
public abstract class SystemT {

	private static final String[] OUTPUT_FIELDS = { "match", "reference" };

	/** The rules (annotator graph) stored under an id. */
	protected abstract byte[] idToGraphSpec(String rulesId) throws Exception;

	public Map<String, TupleList> annotateDoc(String rulesId, Tuple doc, TupleSchema docSchema,
			String[] outputTypeNames) throws Exception {
		String text = (String) docSchema.getCol(doc, 0);
		Map<String, Pattern> rules = loadRules(rulesId);
		Map<String, TupleList> result = new HashMap<String, TupleList>();
		for (String typeName : outputTypeNames) {
			Pattern pattern = rules.get(typeName);
			if (pattern == null)
				throw new IllegalArgumentException("No output type " + typeName + " in rules " + rulesId);
			TupleSchema schema = getSchema(rulesId, docSchema, typeName);
			TupleList tuples = new TupleList();
			Matcher m = pattern.matcher(text);
			while (m.find()) {
				Tuple t = schema.createTup();
				for (int i = 0; i < schema.size(); i++)
					schema.setCol(t, i, new Span(text, m.start(), m.end()));
				tuples.add(t);
			}
			result.put(typeName, tuples);
		}
		return result;
	}

	public TupleSchema getSchema(String rulesId, TupleSchema docSchema, String outputTypeName) {
		return new TupleSchema(outputTypeName, OUTPUT_FIELDS,
				new FieldType[] { FieldType.SPAN_TYPE, FieldType.SPAN_TYPE });
	}

	public ArrayList<String> getOutputTypeNames(String rulesId, TupleSchema docSchema) throws Exception {
		return new ArrayList<String>(loadRules(rulesId).keySet());
	}

	private Map<String, Pattern> loadRules(String rulesId) throws Exception {
		Map<String, Pattern> rules = new LinkedHashMap<String, Pattern>();
		String spec = new String(idToGraphSpec(rulesId), StandardCharsets.UTF_8);
		for (String line : spec.split("\\r?\\n")) {
			if (line.trim().length() == 0)
				continue;
			int eq = line.indexOf('=');
			if (eq <= 0)
				throw new IllegalArgumentException("Not a rule (TypeName=regular expression): " + line);
			rules.put(line.substring(0, eq).trim(), Pattern.compile(line.substring(eq + 1)));
		}
		return rules;
	}
}
