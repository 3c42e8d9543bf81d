package com.ibm.damia.runtime.datamodel;

import com.ibm.damia.DamiaException;
import com.ibm.damia.util.DomUtils;
import com.ibm.damia.util.JaxenNodeList;
import com.ibm.damia.util.Messages;
import com.ibm.damia.util.SimpleUserDataHandler;
import com.ibm.damia.util.XPathUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jaxen.JaxenException;
import org.jaxen.NamespaceContext;
import org.jaxen.XPath;
import org.jaxen.dom.DOMXPath;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.UserDataHandler;

/*
 * Container may contain multiple nodes, which represent the post-substitution
 * contents of the container element.  In addition, the container itself has
 * attributes from the original container element.
 * 
 * runXPath evaluates an XPath against the container attributes, against each
 * substitution node, or, when the path cannot be handled that way, against a
 * clone of the container element holding copies of all substitution nodes.
 */
public class DamiaContainer extends DamiaItem {
	private static final Log log = LogFactory.getLog (DamiaContainer.class);
	private static final long serialVersionUID = 8139939865491501919L;
	private static final String XPATH_OBJECTS_KEY = "XPATH_OBJECTS";
	private static final String XPATH_TARGETS_KEY = "XPATH_TARGETS";
	private static final short ATT_NODES = 0;
	private static final short SUB_NODES = 1;
	private static final short CONTAINER_AS_DOM = 2;

	private static final Pattern xpPattern;
	private Matcher xpMatcher = null;
	public static final UserDataHandler UD_HANDLER;
	static {
		// Characters allowed in one name step. ':' is left out so nodeName can split an optional
		// prefix from the local name.
		final String stepChar = "[A-Z]|_|[a-z]|[\\xC0-\\xD6]|[\\xD8-\\xF6]"
				+ "|[\\xF8-\\u02FF]|[\\u0370-\\u037D]|[\\u037F-\\u1FFF]"
				+ "|[\\u200C-\\u200D]|[\\u2070-\\u218F]|[\\u2C00-\\u2FEF]"
				+ "|[\\u3001-\\uD7FF]|[\\uF900-\\uFDCF]|[\\uFDF0-\\uFFFD]"
				+ "|\\-|[0-9]|\\xB7|[\\u0300-\\u036F]|[\\u203F-\\u2040]";
		final String qName = "(" + stepChar + ")+(\\.(" + stepChar + ")*)*";
		final String nodeName = "((" + qName + "):)?(" + qName + ")";
		/*
		 * If pathStep matches "text()", even though that's not a valid QName,
		 * there's no risk because for a node actually named "text", pathStep
		 * will see it as a QName due to order of operations, whereas if the
		 * text() function is meant, it will work as well.
		 */
		final String pathStep = "(@?" + nodeName + ")|text\\(\\)";
		// "<" and ">" come before "<=" and ">=", but a quote or digit must follow, so backtracking
		// still lets the longer operators match.
		final String comparison = "=|<|>|!=|<=|>=";
		final String attValPred = "\\[\\s*@" + nodeName + "\\s*(" + comparison
				+ ")\\s*'.+'\\s*\\]";
		final String positionPred = "\\[\\s*[0-9]+\\s*\\]|\\[\\s*position\\(\\)\\s*("
				+ comparison + ")\\s*[0-9]+\\s*\\]";
		final String firstStep = "((\\./)?(" + pathStep + ")(" + attValPred
				+ ")?)";
		// Accepts relative paths only: optional "./", then "/"-separated steps, each with at most
		// one predicate. Only later steps may use a position predicate. "./a:item[@id='x']/title"
		// matches; "//item" and "item[1]" do not.
		final String pathPattern = "^\\s*((" + firstStep + ")(/(" + pathStep
				+ ")((" + attValPred + ")|(" + positionPred + "))?)*)\\s*$";
		xpPattern = Pattern.compile (pathPattern);
		UD_HANDLER = new SimpleUserDataHandler();
	}

	@Override
	public boolean isSimpleItem() { return false; }

	/**
	 * A container cannot be selected as a single node, so this
	 * always throws.
	 * @throws DamiaException 
	 */
	public Node getNodeFromItem () throws DamiaException {
		throw new DamiaException ("CDHEN5050E.container.select", new String[]{ "/mhub:entry" });
	}

	public String getSerializedValue () {
		/*
		 * Take the placeholderNode, attach the substitutionNodes
		 * to it as UserData.  Do the same thing for containerNode,
		 * for which the UserData will be the List of containerAttrs.
		 */
		placeholderNode.setUserData (placeholderNode.getNodeName(), substitutionNodes, UD_HANDLER);
		containerNode.setUserData (containerName, containerAttrs.isEmpty()? null : containerAttrs, UD_HANDLER);
		/* 
		 * Serialize the whole constructDOM, not a single node.
		 */
		return DomUtils.DomToXMLString (constructDOM, true);
	}

	private Node placeholderNode;
	private NamespaceContext nsContext;
	private Node containerNode;
	private String containerName;
	private List<Node> substitutionNodes;
	private List<Attr> containerAttrs;
	private Document constructDOM;
	private Node domifiedContainer;

	public DamiaContainer (List<Node> cList, List<Attr> aList, Document constructDOM, NamespaceContext nsContext) throws DamiaException {
		super (cList);
		this.substitutionNodes = cList;
		this.containerAttrs = aList;
		this.constructDOM = constructDOM;
		this.containerNode = this.constructDOM.getDocumentElement();
		this.containerName = containerNode.getNodeName();
		this.nsContext = nsContext;
		this.placeholderNode = containerNode.getFirstChild();
	}

	public void destroy () {
		super.destroy();
		// A second destroy returns here because constructDOM is already null.
		if (constructDOM == null)
			return;
		constructDOM.setUserData (XPATH_OBJECTS_KEY, null, UD_HANDLER);
		constructDOM.setUserData (placeholderNode.getNodeName(), null, UD_HANDLER);
		constructDOM = null;
		substitutionNodes.clear();
		substitutionNodes = null;
		containerAttrs.clear();
		containerAttrs = null;
		containerNode = placeholderNode = domifiedContainer = null;
		xpMatcher = null;
	}

	public NodeList runXPath (XPath xp, String stmt) throws DamiaException, JaxenException {
		// Exact text match only; any spacing difference takes the general path below.
		if (stmt.equals ("./child::node() | ./attribute::node()")) {
			/*
			 * Shortcut: all attributes followed by all substitution nodes.
			 */
			List<Node> nodes = new ArrayList<Node>();
			nodes.addAll (containerAttrs);
			nodes.addAll (substitutionNodes);
			return new JaxenNodeList ((List) nodes);
		}
		Map <String, XPath> cfXPMap = null;
		Map <String, boolean[]> xpTargetsMap = null;
		// Compiled paths and their targets are cached per statement on the construct document.
		// Both maps are created together, so xpTargetsMap is non-null whenever cfXPMap is.
		cfXPMap = (Map <String, XPath>) constructDOM.getUserData (XPATH_OBJECTS_KEY);
		xpTargetsMap = (Map <String, boolean[]>) constructDOM.getUserData (XPATH_TARGETS_KEY);
		if (cfXPMap == null) {
			cfXPMap = new HashMap<String, XPath>();
			constructDOM.setUserData (XPATH_OBJECTS_KEY, cfXPMap, UD_HANDLER);
			xpTargetsMap = new HashMap<String, boolean[]>();
			constructDOM.setUserData (XPATH_TARGETS_KEY, xpTargetsMap, UD_HANDLER);
		}
		XPath cfXP = cfXPMap.get (stmt);
		boolean[] runAgainst = xpTargetsMap.get (stmt);
		if (cfXP == null) {
			// When convertXPath returns a path, exactly one of the three flags is set.
			runAgainst = new boolean [3];
			cfXP = convertXPath (stmt, runAgainst);
			if (cfXP == null)
				throw new DamiaException ("CDHEN1840E.xpath.failed", new
						String[]{ stmt });
			cfXPMap.put (stmt, cfXP);
			xpTargetsMap.put (stmt, runAgainst);
			// Logged once per statement, since later calls find it cached.
			if (runAgainst[CONTAINER_AS_DOM]) {
				String key = "CDHEN1860W.xpath.unfriendly";
				log.warn (Messages.getString (key, stmt, key.substring (0, key.indexOf (".")) ));
			}
		}
		List<Node> nodes = new ArrayList<Node>();
		JaxenNodeList jnl = new JaxenNodeList ((List) null);
		if (runAgainst[CONTAINER_AS_DOM]) {
			domify();
			jnl.setContent (cfXP.selectNodes (domifiedContainer));
			int sz = jnl.getLength();
			for (int i = 0; i < sz; i++)
				nodes.add (jnl.item(i));
			jnl.setContent ((List) nodes);
			return jnl;
		}
		/*
		 * else ... do the two cases separately
		 */
		if (runAgainst[ATT_NODES]) {
			// Attributes sit on the container element only while the path runs. Attribute matches
			// come first, then matches from each substitution node in list order.
			loadAttsIntoContainerNode();
			jnl.setContent (cfXP.selectNodes (containerNode));
			int sz = jnl.getLength();
			for (int i = 0; i < sz; i++) {
				nodes.add (jnl.item(i));
			}
			clearAttsFromContainerNode();
		}
		if (runAgainst[SUB_NODES]) {
			for (Node n: substitutionNodes) {
				jnl.setContent (cfXP.selectNodes (n));
				int sz = jnl.getLength();
				for (int i = 0; i < sz; i++) {
					nodes.add (jnl.item(i));
				}
			}
		}
		jnl.setContent ((List) nodes);
		return jnl;
	}

	private XPath convertXPath (String xp, boolean[] targetNodes) {
		if (xp == null || xp.length() == 0)
			return null;
		/*
		 * If this XPath returns the container node,
		 * then we have to consolidate the substitution
		 * nodes temporarily into a new Document.
		 */
		XPath cfXP = null;
		List nl;
		try {
			cfXP = new DOMXPath (xp);
			cfXP.setNamespaceContext (nsContext);
			nl = null;
		} catch (JaxenException je) {
			return null;
		}
		try {
			// Probe against the bare container element to catch paths that select the container
			// itself, such as "." or "self::node()".
			nl =  cfXP.selectNodes (containerNode);
		} catch (JaxenException je) {
			return null;
		}
		for (Object node : nl ) {
			if (node == containerNode) {
				targetNodes[ATT_NODES] = false;
				targetNodes[SUB_NODES] = false;
				targetNodes[CONTAINER_AS_DOM] = true;
				return cfXP;
			}
		}
		// Friendliness is judged on the rewritten, trimmed text; the first compiled path stays as
		// the fallback.
		xp = XPathUtils.rewriteBindexpXPath (xp).trim();
		/*
		 * Only simple paths can run against the
		 * attributes and substitution nodes directly.
		 */
		if ( ! xpIsContainerFriendly (xp)) {
			targetNodes[ATT_NODES] = false;
			targetNodes[SUB_NODES] = false;
			targetNodes[CONTAINER_AS_DOM] = true;
			return cfXP;
		}
		xp = alterPathContext (xp, targetNodes);
		try {
			XPath cfXP2 = new DOMXPath (xp);
			cfXP2.setNamespaceContext (nsContext);
			cfXP = cfXP2;
		} catch (JaxenException je) {
			targetNodes[ATT_NODES] = false;
			targetNodes[SUB_NODES] = false;
			targetNodes[CONTAINER_AS_DOM] = true;
		}
		return cfXP;
	}

	private String alterPathContext (String xp, boolean[] targetNodes) {
		/*
		 * Drop a leading "./".  Attribute paths run against the
		 * container node; all others run against each substitution
		 * node and so start from self::.
		 */
		if (xp.startsWith ("./"))
			xp = xp.substring (2);
		targetNodes[ATT_NODES] = false;
		targetNodes[SUB_NODES] = false;
		targetNodes[CONTAINER_AS_DOM] = false;
		if (xp.startsWith ("@"))
			targetNodes[ATT_NODES] = true;
		else {
			// "./title" becomes "self::title", selecting each substitution node named title rather
			// than its children; "@id" runs against the container element.
			xp = "self::" + xp;
			targetNodes[SUB_NODES] = true;
		}
		return xp;
	}

	private void domify () {
		// Built once per container and reused by later calls.
		if (domifiedContainer == null) {
			loadAttsIntoContainerNode();
			// Shallow clone keeps the loaded attributes but not the placeholder child;
			// substitution nodes go in as deep copies.
			domifiedContainer = containerNode.cloneNode (false);
			clearAttsFromContainerNode();
			for (Node n: substitutionNodes) {
				domifiedContainer.appendChild (constructDOM.importNode (n, true));
			}
			Document newDoc = DomUtils.getNewDocBuilder().newDocument();
			// Adopted into its own Document so the clone is a document element and root-relative
			// steps resolve against it.
			newDoc.appendChild (newDoc.adoptNode (domifiedContainer));
		}
	}

	private void loadAttsIntoContainerNode() {
		// Same element as the containerNode field, set in the constructor.
		Element containerNode = constructDOM.getDocumentElement();
		for (Attr att: containerAttrs) {
			containerNode.setAttributeNode (att);
		}
	}

	private void clearAttsFromContainerNode() {
		Element containerNode = constructDOM.getDocumentElement();
		for (Attr att: containerAttrs) {
			containerNode.removeAttributeNode (att);
		}
	}

	private boolean xpIsContainerFriendly (String xp) {
		// The matcher is reused per instance and reset on each use, so calls must not overlap.
		if (xpMatcher == null)
			xpMatcher = xpPattern.matcher (xp);
		return matchesCompletely (xp, xpMatcher);
	}

	/**
	 * True only when the first match spans the whole string and no further match follows; a null
	 * matcher gets a fresh one.
	 */
	protected static boolean matchesCompletely (String xp, Matcher xpMatcher) {
		if (xpMatcher == null)
			xpMatcher = xpPattern.matcher (xp);
		else
			xpMatcher.reset (xp);
		if (xpMatcher.find()) {
			if (xpMatcher.start() == 0 && xpMatcher.end() == xp.length()) {
				if (xpMatcher.find()) {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}
}
