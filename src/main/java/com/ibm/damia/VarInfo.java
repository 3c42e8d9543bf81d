package com.ibm.damia;

import java.io.Serializable;

/**
 * VarInfo is struct-like class to hold the values associated with one of the
 * input variable values within DamiaToo.  This is mostly for Mashup
 * templates to expose their required inputs to something that
 * can run them.
 * <p>
 * @see MashupWorkUnit
 * <p>
 * This structure is not thread-safe.
 */

public class VarInfo implements Serializable {

    /** serialVersionUID is the serial version id needed for
     * java.io.Serializable.  This value must be hand-updated
     * when the serialized form of this class changes.
     */
    private static final long serialVersionUID = 5415484321503231379L;
    
    /**
     * Plain mutable fields with no synchronization; see the class note on thread safety.
     */
    private String         type;
    private String         bindvar;
    private String         value;
    private String         prompt;
    private String         name;
    /**
     * False unless the six-argument constructor sets it.
     */
    private boolean        urlEscapeIt;

    static String copyright() {
        return "\n\nLicensed Materials - Property of IBM\n"+
            "Package: com.ibm.damia\n"+
            "(C) Copyright IBM Corp. 2007,2008. "+
            "All Rights Reserved.\n"+
            "US Government Users Restricted Rights - Use, duplication or\n"+
            "disclosure restricted by GSA ADP Schedule Contract "+
            "with IBM Corp.\n\n" ;}   


    
    /**
     * The name comes first here, although the fields are declared with type first; callers must
     * follow this parameter order.
     */
    public VarInfo (
        String name,
        String type,
        String bindvar,
        String value,
        String prompt,
        boolean urlEscapeIt
    ) {
        this.type = type;
        this.bindvar = bindvar;
        this.value = value;
        this.prompt = prompt;
        this.name = name;
        this.urlEscapeIt = urlEscapeIt;
    }

    /** getType gets the variable's type (qname if in a template, or some label
     * for DamiaToo's use)
     * @return the type
     */
    public String getType () {
        return type;
    }

    /**
     * getBindVarName returns the bound variable name, if targetted.
     * If the inputs are sequence value, they are bound to a variable or to
     * a sequence, as specified in the template.
     *
     *@return the variable name.
     */
    public String getBindVarName () {
        return bindvar;
    }

    /** getValue gets the variable's current/default value
     * @return the value
     */
    public String getValue () {
        return value;
    }

    /** getPrompt gets the variable's prompt.
     * @return the prompt
     */
    public String getPrompt () {
        return prompt;
    }

    /** getName gets the variable's name
     * @return the name
     */
    public String getName () {
        return  name;
    }
    
    /** okToEscapeInUrl returns true if the value may be escaped in a URL. */
    public boolean okToEscapeInUrl() {
        return urlEscapeIt;
    }


    /**
     * Same as the six-argument form, except that urlEscapeIt keeps its default of false, so
     * okToEscapeInUrl reports false.
     */
    public VarInfo(String name, String type, String bindvar, String value,
            String prompt)
    {
        this.type = type;
        this.bindvar = bindvar;
        this.value = value;
        this.prompt = prompt;
        this.name = name;
    }
}
