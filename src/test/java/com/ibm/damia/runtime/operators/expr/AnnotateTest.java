/*
 * Tests the ANNOTATE operator against an in-memory annotator store. The work unit stores rules
 * through addAnnotators, lists the annotator names, and writes one element for each match. Both
 * fatalError and the second test compile annotate/annotate.xml, set the data source and its
 * enabled flag, add the rules only when a store is present and enabled, and then run.
 */
package com.ibm.damia.runtime.operators.expr;

import static org.junit.Assert.assertEquals;

import com.ibm.damia.DamiaException;
import com.ibm.damia.Flows;
import com.ibm.damia.MashupWorkUnit;
import com.ibm.damia.compiler.MFlow;
import com.ibm.damia.extservice.systemt.AnnotatorDataSource;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * ANNOTATE through AnnotatorManager and the SystemT stand-in. The manager is a JVM-wide singleton that
 * stays initialized once initialized, so the methods run in name order: the errors before
 * initialization come first.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AnnotateTest {

	/**
	 * Two lines of rules, one per annotator. The second test expects exactly the names Company and
	 * Person from them.
	 */
	private static final byte[] RULES = "Person=Alice|Bob\nCompany=IBM".getBytes(StandardCharsets.UTF_8);

	@Test
	public void first_disabledThenNoDataSourceThenUnknownAnnotatorAreFatal() throws Exception {
		// Three cases, each giving its own fatal id: a store that is disabled, an enabled setting
		// with no store, and an annotator name the rules do not define.
		assertEquals("CDHEN4560E", fatalError(Flows.load("annotate/annotate.xml"), new Store(), false));
		assertEquals("CDHEN4540E", fatalError(Flows.load("annotate/annotate.xml"), null, true));
		assertEquals("CDHEN4500E", fatalError(Flows.load("annotate/annotate.xml").replace("Company'", "Nobody'"),
				new Store(), true));
	}

	@Test
	public void then_annotateGivesOneElementPerMatchOfTheRules() throws Exception {
		MashupWorkUnit wu = MFlow.parseMFlow(Flows.load("annotate/annotate.xml"), null, null).getRuntimeInstance();
		wu.setAnnotatorDataSource(new Store(), true);
		// The rules are added after the data source is set, the same order fatalError uses.
		wu.addAnnotators(RULES, "names", "people and companies");
		String[] names = wu.getAnnotatorNames();
		Arrays.sort(names);
		assertEquals("[Company, Person]", Arrays.toString(names));
		wu.run();

		String ns = " xmlns:mhub=\"http://mashup.example/mhub\"";
		// Each reference carries the match's position and length in the note text. A word found
		// twice, like the second person name, gets two references under one element.
		assertEquals("<?xml version=\"1.0\"?><note>"
				+ "<mhub:Person" + ns + "><mhub:match>Alice</mhub:match>"
				+ "<mhub:reference length=\"5\" position=\"0\">Alice</mhub:reference></mhub:Person>"
				+ "<mhub:Person" + ns + "><mhub:match>Bob</mhub:match>"
				+ "<mhub:reference length=\"3\" position=\"10\">Bob</mhub:reference>"
				+ "<mhub:reference length=\"3\" position=\"22\">Bob</mhub:reference></mhub:Person>"
				+ "<mhub:Company" + ns + "><mhub:match>IBM</mhub:match>"
				+ "<mhub:reference length=\"3\" position=\"17\">IBM</mhub:reference></mhub:Company></note>",
				wu.getXMLOutput(0));
	}

	/** Runs the flow with the data source (and the rules if it has one) and returns its fatal error's id. */
	private static String fatalError(String flow, AnnotatorDataSource store, boolean enabled) throws Exception {
		MashupWorkUnit wu = MFlow.parseMFlow(flow, null, null).getRuntimeInstance();
		wu.setAnnotatorDataSource(store, enabled);
		// Rules are added only for an enabled store, so the disabled case and the case with no
		// store run without any rules added.
		if (store != null && enabled)
			wu.addAnnotators(RULES, "names", "people and companies");
		wu.run();
		return ((DamiaException) wu.getFatalError()).getMsgId();
	}

	/** The host's annotator store, in memory: the rules are stored under their name. */
	private static class Store implements AnnotatorDataSource {
		/**
		 * Maps each annotator name to the id of the rule set that defines it.
		 */
		private final HashMap<String, String> annotators = new HashMap<String, String>();
		private final HashMap<String, byte[]> rules = new HashMap<String, byte[]>();

		public HashMap<String, String> getAnnotatorsInfo() {
			// Returns a copy, so callers cannot change the store's own map.
			return new HashMap<String, String>(annotators);
		}

		public byte[] getAqlRulesData(String annotatorId) {
			return rules.get(annotatorId);
		}

		public String storeAnnnotatorRuleData(byte[] aqlRules, String name, String description) {
			rules.put(name, aqlRules);
			// A rule set's id is its name, so a set stored under a name already in use replaces
			// the earlier one.
			return name;
		}

		public void storeAnnotatorInfo(String[] annotatorNames, String rulesId) {
			// Every listed annotator points at the same rule set. A name stored again is remapped
			// to the newer set.
			for (String name : annotatorNames)
				annotators.put(name, rulesId);
		}
	}
}
