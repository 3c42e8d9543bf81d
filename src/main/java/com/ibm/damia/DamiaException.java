package com.ibm.damia;

import com.ibm.damia.compiler.CompileError;
import com.ibm.damia.util.Messages;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Common exception used throughout Damia.
 */

public class DamiaException extends Exception {
	
	/**
	 * Keep this value unchanged so instances serialized earlier still deserialize.
	 */
	private static final long serialVersionUID = -9077046314426742915L;

	private String nlsKey;
	private String errType;
	private String errMsg;
	private String msgArgs[];
	private int numErrors;
	
    // copyright 
	static String copyright() {
		return Copyright.IBM_COPYRIGHT;
	}
	
	// optional list of CompileError messages
	private List<DamiaException> errMessages = null;

	private static final Log log = LogFactory.getLog(DamiaException.class);

	
  /**
   * @param msgno
   *          Text message identifier (eg "CDHEN1207E" or "CDHEN1207E.messagetag")
   * @param throwable
   *          Nested exception
   */
	public DamiaException(String msgno, Throwable cause) {
		// A null msg leaves msgArgs null, so the message is looked up by key without arguments.
		this(msgno, null, cause);
	}

	/**
	 * Constructor for errors initiated outside the compiler
	 * @param msgno
	 * @param msg
	 * @param cause
	 */
	public DamiaException(String msgno, String msg, Throwable cause) {
		// The cause must be set before createMessage, which appends the cause's localized text.
		// The other constructors never pass a cause, so their message never includes one.
		super(cause);
		this.nlsKey = msgno;
		// Character 9 of the key is the type letter: "CDHEN1207E.tag" gives "E". A key shorter
		// than 10 characters throws StringIndexOutOfBoundsException, and a null key throws
		// NullPointerException.
		this.errType = nlsKey.substring(9, 10);
		if (msg != null) {
			this.msgArgs = new String[] { msg };
		}
        createMessage(true);
        numErrors = 1;
	}

	public DamiaException(String msgno, String... args) {
		initFlags(msgno, args);
        createMessage(true);
	}
	
  /** Construct a Damia exception.
   *
   * @param msgno
   *    Text message identifier (eg "CDHEN1207E" or "CDHEN1207E.messagetag")
   */
	public DamiaException(boolean logMsg, String msgno, String... args) {
		initFlags(msgno, args);
        createMessage(logMsg);
	}

	/**
	 * Constructor for exceptions with a list of compile error messages
	 * 
	 * @param msgno
	 * @param errList
	 * @param args
	 */
	public DamiaException(String msgno, List<CompileError> errList,
				String... args) {
		this.nlsKey = msgno;
		this.errType = nlsKey.substring(9, 10);
		// errList must not be null. An empty list gives numErrors 0 and leaves errMessages null.
		numErrors = errList.size();
		msgArgs = args;
        createMessage(true);
        if (numErrors > 0) {
			errMessages = new ArrayList<DamiaException>();
			for (int i = 0; i < errList.size(); i++) {
				// Each nested exception goes through a two-argument constructor, which logs it. A
				// list of n errors therefore logs n+1 messages.
				errMessages.add(new DamiaException(
						errList.get(i).getErrorKey(), errList.get(i)
						        .getErrorInfo()));
			}
		}
		
	}
	
	public String getMsgKey() {
		return nlsKey;
	}
	
	/**
	 * Method to retrieve the product level prefix portion of a message 
	 * @return message prefix
	 */
	public String getMsgId() {
		// Returns the first ten characters: "CDHEN1207E.messagetag" gives "CDHEN1207E".
		return nlsKey.substring(0, 10);
	}
	
  /**
   *
   * @return	string indicating message type (E = error, W = warning)
   */
	public String getMsgType() {
		
		return errType;
	}
	
	public String[] getMsgArgs()  {
		return msgArgs;
	}
	
	public int getNumErrors() {
		return numErrors;
	}
	
	public boolean hasErrorList() {
		// Returns false both when no list was built and when the list is empty.
		return (errMessages != null) && errMessages.size() > 0;
	}

  /**
   * Returns the exception text message created on construction.
   *
   * @see java.lang.Throwable#getMessage()
   */
	@Override
	public String getMessage() {
		// Returns the text formatted in the default locale when the exception was constructed.
		return errMsg;
	}
	
	/**
	 * This overloads Throwable.getLocalizedMessage() rather than overriding it. The no-argument
	 * form still returns the construction-time text through getMessage().
	 */
	public String getLocalizedMessage(Locale loc) {
		if (loc == null) {
			loc = Locale.getDefault();
		}
		
		// find the right message
		String s = null;
		if (msgArgs != null && msgArgs.length > 0) {
			s = Messages.getString(loc, nlsKey, msgArgs);
		} else {
			s = Messages.getString(loc, nlsKey);	
		}
        
		// retrieve any cause and append that to the main message
		Throwable t = getCause();
		// The cause text is appended after " - ", for example "main text - cause text".
		if (t != null) {
			s = s + " - " + t.getLocalizedMessage();
		}

		return s;
}	
	
	/**
	 * Method to allow end user to get a list of messages for multiple error situations.
	 * @return - List of multiple DamiaExceptions
	 */
	public List<DamiaException> getMessages() {
		// Returns null when the exception was not built from a non-empty compile error list.
		return errMessages;
	}
	
	private void initFlags(String msgno, String...args) {
		nlsKey = msgno;
        errType = nlsKey.substring(9, 10);
        msgArgs = args;
        numErrors = 1;
	}
	
	private void createMessage(boolean logIt) {
		String s = null;
		if (msgArgs != null && msgArgs.length > 0) {
			s = Messages.getString(nlsKey, msgArgs);
		} else {
			s = Messages.getString(nlsKey);	
		}
        
		// retrieve any cause and append that to the main message
		Throwable t = getCause();
		if (t != null) {
			s = s + " - " + t.getLocalizedMessage();
		}
        errMsg = s;

        // With logIt false the text is still built for getMessage(); only the logging is skipped.
        if (!logIt) return;

        // log the error
        boolean isWarning = errType.contentEquals("W");
        
        // Warnings reach the log only when debug is enabled. Any type letter other than "W", not
        // just "E", is logged as an error.
        if (isWarning) {
        	if (log.isDebugEnabled()) {
        		log.warn(getMsgId() + ": " + s);
        	}
        } else {
        	log.error(getMsgId() + ": " + s);
        }
 	}

}
