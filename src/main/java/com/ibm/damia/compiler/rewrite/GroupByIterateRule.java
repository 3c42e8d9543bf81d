package com.ibm.damia.compiler.rewrite;

import com.ibm.damia.compiler.FlowGraph;
import com.ibm.damia.compiler.FlowNode;
import com.ibm.damia.compiler.GroupByNode;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Rewrites P(iterate(groupBy(Q))) into P(Q) when the group by has an empty set of group vars and
 * exactly one nesting variable.
 */
public class GroupByIterateRule extends Rule {
	static String copyright() {
	    return "\n\nLicensed Materials - Property of Example Vendor\nPackage: com.ibm.damia\n(C) Copyright Example Vendor 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n\n";
	}
	
	public void execute(FlowGraph graph) {
		// Set of plan ops to explore
		Set<String> opArr = new HashSet<String>();
		
		// Earlier rewrites in this pass may remove collected nodes, so every name is looked up
		// again.
		super.getPlanOps(graph, opArr);
		
		// loop over the collected plan ops
		for (String name : opArr) {
			FlowNode iteParent = graph.getNode(name);
			if (iteParent == null) continue; // node not in graph, continue
			
				/*
				 * Work on a copy of the children, since the graph
				 * is changed inside the loop.
				 */
				Set<String> iteChild = new HashSet(iteParent.getChildren());
				
				for (String iteName : iteChild) {
					
					// Children removed by an earlier rewrite, and non-iterate children, are
					// skipped.
					FlowNode ite = graph.getNode(iteName);
					
					if (ite == null || !FlowNode.NodeType.ITERATE.equals(ite.getNodeType()))
						continue;
					
					/* Rule: 
					 * 
					 * Look for: iteNode( groupBy(Q) ) where groupby does not have group 
					 * by expressions. 
					 * 
					 * Then rewrite the expression so that Q takes the place of the
					 * iterate node, removing the iterate and group by nodes. 
					 * 
					 */
					Set<String> inputs = ite.getChildren();
					
					// process iterate nodes with a single input
					if (inputs == null || inputs.size() != 1) continue; 
					
					Iterator<String> iterator = inputs.iterator();
					FlowNode groupNode = graph.getNode(iterator.next());
					
					// Look for iterate( groupby ) expression
					if (!FlowNode.NodeType.GROUPBY.equals(groupNode.getNodeType()))
						continue;
					
					GroupByNode groupBy = (GroupByNode)groupNode;
					
					// Only group by nodes without group expressions qualify.
					Set<String> groupVars = groupBy.getGroupVars();
					// Both a null set and a non-empty set are skipped; only an empty set
					// qualifies.
					if (groupVars == null || !groupVars.isEmpty())
						continue;
					
					Set<String> nestingVars = groupBy.getNestingVars();
					// A single nesting variable lets Q's output be renamed without ambiguity.
					if (nestingVars == null || nestingVars.size() != 1) 
						continue;
					
					// Now get the inputs for group node
					inputs = groupBy.getChildren();
					
					// process groupBy nodes with a single input
					if (inputs == null || inputs.size() != 1) continue;
					
					// Finally! Q is the single input of the group by node; Q arbitrary node in the graph
					iterator = inputs.iterator();
					FlowNode groupChild = graph.getNode(iterator.next());
					
					/*
					 * There is exactly one nesting variable
					 */
					iterator = nestingVars.iterator();
					// Q's output under this name is renamed to the iterate's outvar, so P keeps
					// reading the same variable it read from the iterate. If setOutvar returns
					// false, nothing is changed and the candidate is skipped.
					String nestingVar = iterator.next();
					
					// At this point we have P(iterate( groupBy(Q) )). Now let's remove the
					// iterate and the group by nodes. 
					// 
					// The loop to convert P(i( gb(Q) )) has to update the graph consistently.
					
					// Change the output var for Q to the outvar for the iterate. This will
					// allow the removal of the iterate node.
					if (!groupChild.setOutvar(nestingVar, ite.getOutvar())) continue;

					
					// change reference to iterate node in P to q node
					iteParent.replaceInput(ite, groupChild);				
					
					// And now remove iterate and groupBy nodes from graph
					graph.removeNode(ite);
					// P is rewired to Q before the iterate and group by nodes leave the graph.
					graph.removeNode(groupBy);
						
				}
			
			
		}
	}
}
