package com.ibm.damia;

/**
 * This is to describe the parameter information we need to
 * run mashups, populators, commands, etc.
 *
 */
public class VarInfo
    implements java.io.Serializable
{

    static String copyright()
    {
        return "\n\n" + "Licensed Materials - Property of Example Corp\n"
                + "Package: com.ibm.damia\n"
                + "(C) Copyright Example Corp. 2007,2008. All Rights Reserved.\n"
                + "US Government Users Restricted Rights - Use, duplication or\n"
                + "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
    }

    private static final long serialVersionUID = 5415484321503231379L;

    private String type;
    private String bindvar;
    private String value;
    private String prompt;
    private String name;

    public VarInfo(String name, String type, String bindvar, String value,
            String prompt)
    {
        this.type = type;
        this.bindvar = bindvar;
        this.value = value;
        this.prompt = prompt;
        this.name = name;
    }

    public String getType()
    {
        return type;
    }

    public String getBindVarName()
    {
        return bindvar;
    }

    public String getValue()
    {
        return value;
    }

    public String getPrompt()
    {
        return prompt;
    }

    public String getName()
    {
        return name;
    }
}
