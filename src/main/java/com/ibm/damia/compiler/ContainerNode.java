package com.ibm.damia.compiler;

import com.ibm.damia.DamiaConstants;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Represents a "container" node in the flow graph which will be compiled into a Construct operator in the code
 * generation phase of compiling a DaMIA script.
 * <p>
 * A ContainerNode is created with a list of input variables to include in the mhub:entry container; each variable
 * with a "$" prefix is mapped from the placeholder path followed by the variable name.
 */
public class ContainerNode extends ConstructNode {

    /**
     * A fixed wrapper whose placeholder element is the target for every substitution path.
     */
    private static final String CONTAINER_TEMPLATE = "<mhub:entry " + DamiaConstants.CONSTRUCT_XMLNSDECL + "><placeholder/></mhub:entry>";
    private static final String CONTAINER_SUB_EXPR = "./placeholder";

    /**
     * Creates a flow graph node to represent a construct operator that wraps all the specified input variables in a
     * wrapper element.
     * 
     * @param baseAlias
     * @param inop
     * @param outvar
     * @param invars
     */
    public ContainerNode(String baseAlias, String inop, String outvar, String[] invars) {
        // asContainer is true so the constructed document is wrapped in mhub:entry
        super(baseAlias, inop, outvar, CONTAINER_TEMPLATE, (Map<String, String>) null, true);

        // Insertion order is kept so that substitutions follow the order of invars. Example:
        // {"$a", "b", "$c"} gives ./placeholder$a -> $a, then ./placeholder$c -> $c.
        replace = new LinkedHashMap<String, String>(); // needs to be ordered
        // Entries without "$" are dropped without any error.
        for (int i = 0; i < invars.length; i++) {
            // only variables with the "$" prefix are mapped
            if (invars[i].startsWith("$"))
                replace.put(CONTAINER_SUB_EXPR + invars[i], invars[i]);
        }

    }

}
