/*
 * Calls the CodeGenUtils emitters directly and compares the Java source they produce. Each result
 * is a declaration that instantiates the collection, followed by one add call per value, quoted as
 * a Java string literal.
 */
package com.ibm.damia.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/**
 * The Java statements CodeGenUtils writes; no flow emits them, so they are checked as text.
 */
public class CodeGenUtilsTest {

	private static final String NL = CodeGenUtils.NEWLINE;

	@Test
	public void emittedCodeInstantiatesAClassAndQuotesValuesAsJavaLiterals() {
		assertEquals("java.util.HashSet<String> s =  new java.util.HashSet<String>();" + NL
				+ "s.add(\"a\");" + NL,
				CodeGenUtils.emitSet("s", Collections.singleton("a")));
		// The value holds quotes, a backslash and a newline, and each is escaped with a backslash
		// in the emitted literal.
		assertEquals("ArrayList<String> l =  new ArrayList<String>();" + NL
				+ "l.add(\"say \\\"hi\\\"\\\\\\n\");" + NL,
				CodeGenUtils.emitArrayList("l", new ArrayList<String>(Arrays.asList("say \"hi\"\\\n"))));
	}
}
