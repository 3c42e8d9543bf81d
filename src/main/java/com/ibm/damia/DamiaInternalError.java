/*
 * Wraps an unexpected throwable as an unchecked error with the fixed message id CDHEN0001E. It
 * logs the error once when built and reads its text from a message bundle entry.
 */
package com.ibm.damia;

import com.ibm.damia.util.Messages;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *  Superclass for all internal errors detected by the runtime
 *
 */

public class DamiaInternalError extends RuntimeException {
	
    // copyright 
	static String copyright() {
		return Copyright.IBM_COPYRIGHT;
	}
	
	private static final long serialVersionUID = 3246337999280174497L;
	
	private static final Log log = LogFactory.getLog(DamiaInternalError.class);

	public DamiaInternalError(Throwable t) {
		super(t);
        log.error("CDHEN0001E:" + t);
	}
	
	public String getMsgId() {
		return "CDHEN0001E";
	}
	
	public String getMsgType() {
		// Characters 9 to 10 hold the type letter, here E.
		return "CDHEN0001E".substring(9, 10);
	}
	
	@Override
	public String getMessage() {
		// The inherited message is the cause's toString, filled into the bundle text.
		return Messages.getString("CDHEN0001E.unexpected_internal",
				super.getMessage());			
	}

}
