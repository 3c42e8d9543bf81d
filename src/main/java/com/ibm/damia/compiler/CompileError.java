/*
 * Holds one compiler diagnostic (a severity code, a message key and optional arguments) and turns
 * it into text by looking the key up through Messages.
 */
package com.ibm.damia.compiler;

import com.ibm.damia.util.Messages;

/**
 * Represents an error encountered by the compiler.
 */
public class CompileError {
    public static final int NOERROR = 0, WARNING = 4, ERROR = -1;
    private int errCode;
    private String errKey;
    private String[] errInfo;

    static String copyright(){
        return "\n\nLicensed Materials - Property of Example Corp\nPackage: com.ibm.damia\n(C) Copyright Example Corp. 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
    }
    
    public CompileError(int errCode, String error, String... errInfo) {
        this.errCode = errCode;
        errKey = error;
        this.errInfo = errInfo;
    }

    public String getErrorKey() {
        return errKey;
    }

    public String[] getErrorInfo() {
        return errInfo;
    }

    @Override
    public String toString() {
        String s = null;
        // With arguments, the formatting lookup is used; for example CompileError(ERROR,
        // "CDHEN0580E.compile.inputmissing", alias) carries one argument and takes this branch.
        if (errInfo != null && errInfo.length > 0)
            s = Messages.getString(errKey, errInfo);
        else
            s = Messages.getString(errKey);

        // When no message text is found for the key, the key itself is shown.
        if (s == null)
            s = errKey;
        return s;

    }

}
