/*
 * Implements the NODE-NAME and NODE-LOCAL-NAME expression functions, which share getNodeName and
 * differ only in a flag that picks either the full DOM node name or the local name. The argument
 * must hold at most one item, and that item must be a node. An empty argument, an unnamed node or
 * a namespace declaration yields an empty string.
 */
package com.ibm.damia.runtime.operators.expr;

import com.ibm.damia.DamiaException;
import com.ibm.damia.runtime.datamodel.DamiaItem;
import com.ibm.damia.runtime.datamodel.DamiaSequence;

public class NodeFunctions {
	 static final String copyright() {
			return "\n\nLicensed Materials - Property of Sample Vendor\nPackage: com.ibm.damia\n(C) Copyright Sample Vendor 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Sample Vendor.\n\n";
	 }

	 public static class NodeName extends DamiaFunction {
		 @Override
		 public DamiaSequence invoke(FunctionContext context, String seqName,
				 DamiaSequence[] params) throws DamiaException {
			 return getNodeName(seqName, params, false);
		 }
	 }
	
	 public static class NodeLocalName extends DamiaFunction {
		 @Override
		 public DamiaSequence invoke(FunctionContext context, String seqName,
				 DamiaSequence[] params) throws DamiaException {
			 return getNodeName(seqName, params, true);
		}
	 }
	
	 /*
	  * Returns the (local) name of the single node in the first parameter,
	  * or an empty string for unnamed nodes and namespace declarations.
	  */
	 private static DamiaSequence getNodeName(String seqName,
			 DamiaSequence[] params, boolean localNameOnly) throws DamiaException {

		 // This name is used only in the error messages below.
		 String funcName = localNameOnly ? "NODE-LOCAL-NAME" : "NODE-NAME";

		 // requires one parameter
		 if (params.length == 0) {
			 throw new DamiaException("CDHEN2065E.expression.requiresArgsExact", new String[]{funcName, "1"});
		 }

		 if (params[0].numItems() > 1) {
			 throw new DamiaException("CDHEN2060E.expression.atomic_input", new String[]{funcName});
		 }

		 // An empty argument gives a one-item sequence holding an empty string, not an empty
		 // sequence.
		 if (!params[0].hasItems()) {
			 return DamiaSequence.createDamiaStringSequence(seqName, "");
		}

		DamiaItem item = params[0].getItem(0);
		if (! item.isNode()) {
			throw new DamiaException("CDHEN2067E.expression.requiresNodeInput", new String[]{funcName});
		}

		String nodeName = null;
		org.w3c.dom.Node node = item.getNodeFromItem();

		int nodeType = node.getNodeType();

		switch ( nodeType ) {
		case org.w3c.dom.Node.ATTRIBUTE_NODE:
			nodeName = node.getNodeName();
			// For attribute "p:id", NODE-NAME gives "p:id" and NODE-LOCAL-NAME gives "id"; for
			// "xmlns:p" both give "".
			if ( nodeName.equals("xmlns") || nodeName.startsWith("xmlns:") ) {
				nodeName = "";   // namespace declaration attributes have no name
			} else if ( localNameOnly ) {
				// A DOM attribute created without namespace support reports a null local name,
				// which becomes "" here.
				nodeName = node.getLocalName();
				if ( nodeName == null ) {
					nodeName = "";
				}
			}
			break;
		case org.w3c.dom.Node.TEXT_NODE:
		case org.w3c.dom.Node.CDATA_SECTION_NODE:
		case org.w3c.dom.Node.COMMENT_NODE:
		case org.w3c.dom.Node.DOCUMENT_NODE:
			nodeName = "";
			break;
		// Elements and other named node kinds land here. For NODE-LOCAL-NAME a null local name, as
		// a processing instruction reports, becomes "".
		default:
			nodeName = localNameOnly ? node.getLocalName() : node.getNodeName();
			if ( nodeName == null ) {
				nodeName = "";
			}
			break;
		}
		// set return value.
		return DamiaSequence.createDamiaStringSequence(seqName, nodeName);
	}
}
