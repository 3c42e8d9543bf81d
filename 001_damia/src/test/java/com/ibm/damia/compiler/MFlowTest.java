package com.ibm.damia.compiler;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.damia.Flows;
import com.ibm.damia.MashupWorkUnit;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class MFlowTest {

	@Test
	public void importedDocumentIsExtracted() throws Exception {
		Map<String, String> outopts = new HashMap<String, String>();
		outopts.put(FlowGraph.COMPILE_OPTION_OP, "$ext");
		outopts.put(FlowGraph.COMPILE_OPTION_SEQ, "$titles");
		MashupWorkUnit wu = Flows.run("import-extract.xml", outopts);

		assertFalse(String.valueOf(wu.getFatalError()), wu.hasFatalError());
		String out = wu.getXMLOutput(0);
		assertTrue(out, out.contains("<seq alias=\"$titles\"><item><title>Java 21 released</title></item>"
				+ "<item><title>Local team wins</title></item><item><title>Cloud prices drop</title></item></seq>"));
	}
}
