/*
 * Raised when external content cannot be fetched or converted. Constructors either pass a message
 * key and its arguments to the parent, or wrap free text as the single argument of a generic
 * retriever key. Some constructors also record a fatal flag and a separate key for the caller.
 * getMessage returns the parent's message, because each constructor sets bInternal.
 */
package com.ibm.damia.extservice;

import com.ibm.damia.DamiaException;

public class DamiaExternalServiceException extends DamiaException {

    static String copyright() {
        return "\n\nLicensed Materials - Property of Example Vendor\nPackage: com.ibm.damia\n(C) Copyright Example Vendor 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n\n";
    }
    private static final long serialVersionUID = -6454933814985851086L;
    
    private boolean isFatal;
    private String mashupMsgKey;

    private String msg;   // message given to the constructors
    private boolean bInternal;  // true if the parent's message is returned

    /**
     * msgno is the message key and args fills it in; the cause is attached afterward with
     * initCause.
     */
    DamiaExternalServiceException(String msgno, Throwable cause, String... args) {
        super(msgno, args);
        initCause(cause);
        bInternal = true;
    }

    /**
     * Leaves isFatal false and records no mashup key.
     */
    public DamiaExternalServiceException(String msg) {
        super("CDHEN4000E.extsvc.content_retriever_error", new String[] {msg});
        this.msg = msg;
        bInternal = true;
    }
    
    /**
     * The key passed here is the one getMashupMessageKey returns; the other constructors leave it
     * null.
     */
    public DamiaExternalServiceException(String mashupMsgKey, String msg, boolean fatal) {
        super("CDHEN4000E.extsvc.content_retriever_error", new String[] {msg});
        this.mashupMsgKey = mashupMsgKey;
        this.msg = msg;
        bInternal = true;
        isFatal = fatal;
    }
    
    public DamiaExternalServiceException(String msg, boolean fatal) {
        super("CDHEN4000E.extsvc.content_retriever_error", new String[] {msg});
        this.msg = msg;
        bInternal = true;
        isFatal = fatal;
    }

    
    /**
     * Hands the cause to the parent constructor instead of calling initCause.
     */
    public DamiaExternalServiceException(Throwable cause, String msg) {
        super("CDHEN4000E.extsvc.content_retriever_error", msg, cause);
        this.msg = msg;
        bInternal = true;
    }

    public String getMessage() {

        if (bInternal) {
            return super.getMessage();
        } 
        else {
          return msg;
        }
    }
    
    /**
     * False unless a constructor that takes a fatal flag was given true.
     */
    public boolean isFatal(){
        return isFatal;
    }
    
    public String getMashupMessageKey(){
        return mashupMsgKey;
    }
    
}
