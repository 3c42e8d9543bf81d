package com.ibm.damia.runtime;

import static org.junit.Assert.assertEquals;

import com.ibm.damia.Flows;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class PreviewTest {

	private static final String XML = "<?xml version=\"1.0\"?>";

	@Test
	public void previewWritesEachTupleOfTheOperator() throws Exception {
		assertEquals(XML + "<preview><tuple num=\"0\"><seq alias=\"$t\"><item><t>a</t></item></seq></tuple>"
				+ "<tuple num=\"1\"><seq alias=\"$t\"><item><t>b</t></item></seq></tuple></preview>",
				Flows.run("preview/iterate.xml", opts("$it", "$t")).getXMLOutput(0));
		assertEquals(XML + "<preview></preview>", Flows.run("preview/iterate.xml", opts("$empty", null)).getXMLOutput(0));
	}

	private static Map<String, String> opts(String op, String seq) {
		Map<String, String> o = new HashMap<String, String>();
		if (op != null)
			o.put("op", op);
		if (seq != null)
			o.put("seq", seq);
		return o;
	}
}
