package com.ibm.damia.util;

import com.ibm.damia.DamiaException;

import java.nio.charset.StandardCharsets;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;
import org.json.XML;

/**
 * Conversions between JSON and XML, on org.json's XML class.
 * A JSON document becomes one &lt;json&gt; element holding an element per key
 * (an element per member for arrays, named "array" at the top level).
 */
public class JsonUtils {
	static final String copyright(){ 
		return com.ibm.damia.Copyright.IBM_COPYRIGHT; 
	}

	private static final Log log = LogFactory.getLog(JsonUtils.class);

	// root element of the XML made from a JSON document
	private static final String JSON_ROOT = "json";

	/**
	 * Whether retrieved content is JSON: a json or javascript content type,
	 * or content that starts with '{' or '['.
	 * @param mimeType The content type (may be null)
	 * @param content The content (may be null)
	 */
	public static boolean isJsonFeed(String mimeType, byte[] content) {
		// A content type containing json or javascript decides at once (the match is
		// case-sensitive). Otherwise the content is checked.
		if (mimeType != null && (mimeType.contains("json") || mimeType.contains("javascript")))
			return true;
		if (content == null)
			return false;
		// The first byte that is not whitespace decides. Empty or all-whitespace content is not
		// JSON.
		for (byte b : content) {
			if (!Character.isWhitespace(b))
				return b == '{' || b == '[';
		}
		return false;
	}

	/**
	 * Convert a JSON document into an XML document with one root element.
	 * @param json UTF-8 JSON text (may be null)
	 * @return UTF-8 XML text, or null for null input
	 * @throws DamiaException CDHEN1400E when the JSON can't be read
	 */
	public static byte[] JsonToXml(byte[] json) throws DamiaException {
		if (json == null)
			return null;
		try {
			// nextValue reads only the first JSON value.
			Object value = new JSONTokener(new String(json, StandardCharsets.UTF_8)).nextValue();
			// The wrapper gives the output a single root even when the value becomes several
			// sibling elements, e.g. {"a":1,"b":2} becomes <json><a>1</a><b>2</b></json>.
			String xml = "<" + JSON_ROOT + ">" + XML.toString(value) + "</" + JSON_ROOT + ">";
			if (log.isDebugEnabled())
				log.debug("JSON converted to XML: " + xml);
			return xml.getBytes(StandardCharsets.UTF_8);
		}
		catch (JSONException e) {
			throw new DamiaException("CDHEN1400E.json.loadFailed", e);
		}
	}

	/**
	 * Convert an XML document into JSON text.
	 * @param xml The XML document
	 * @param outputFormat "array" gives the object inside a JSON array, anything else the object itself
	 * @throws DamiaException CDHEN1402E when the XML can't be converted
	 */
	public static String XmlToJson(String xml, String outputFormat) throws DamiaException {
		try {
			Object json = XML.toJSONObject(xml);
			// "array" wraps the object, so {"a":1} comes out as [{"a":1}].
			if ("array".equals(outputFormat))
				json = new JSONArray().put(json);
			return json.toString();
		}
		catch (JSONException e) {
			throw new DamiaException("CDHEN1402E.json.toJsonFailed", e);
		}
	}
}
