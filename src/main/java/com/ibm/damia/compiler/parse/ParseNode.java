package com.ibm.damia.compiler.parse;

import com.ibm.damia.DamiaException;
import com.ibm.damia.compiler.FlowGraph;

import org.w3c.dom.Element;

/**
 * Interface implemented by all XML parsers. Simply makes sure all parsers have
 * the parseXML method.
 */
public interface ParseNode
{

	/**
	 * Receives the graph and one DOM element; failures throw DamiaException.
	 */
	public abstract void parseXML(FlowGraph graph, Element node)
			throws DamiaException;

}
