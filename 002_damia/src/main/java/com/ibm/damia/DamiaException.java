package com.ibm.damia;

import com.ibm.damia.compiler.CompileError;
import com.ibm.damia.util.Messages;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Exception carrying a localized CDHEN text message, optionally with a list
 * of nested compile errors.
 */
public class DamiaException extends Exception
{

  static String copyright()
  {
    return
        "\n\n"+
        "Licensed Materials - Property of Example Corp\n"+
        "Package: com.ibm.damia\n"+
        "(C) Copyright Example Corp. 2007,2008. All Rights Reserved.\n"+
        "US Government Users Restricted Rights - Use, duplication or\n"+
        "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
  }

  private static final long serialVersionUID = -8029389406603726994L;

  private String nlsKey;
  private String errMsg;
  private String[] msgArgs;
  private boolean isInternal;
  private int numErrors;
  
  private List<DamiaException> errMessages = null;
  
  private static final Log log = LogFactory.getLog(DamiaException.class);
  
  /**
   * @param msgno
   *          Text message identifier (eg "CDHEN1207E" or "CDHEN1207E.messagetag")
   * @param throwable
   *          Nested exception
   */
  public DamiaException(String msgno, Throwable throwable)
  {
    super(throwable);
    nlsKey = msgno;
    createMessage();
    numErrors = 1;
  }

  /**
   * @param msgno
   *          Text message identifier (eg "CDHEN1207E" or "CDHEN1207E.messagetag")
   * @param msg
   * 			    Exception message (not used)
   * @param throwable
   *          Nested exception
   */
 public DamiaException(String msgno, String msg, Throwable throwable)
  {
    super(throwable);
    nlsKey = msgno;
    createMessage();
    numErrors = 1;
  }
  
 public DamiaException(String msgno, String ...args)
 {
   isInternal = false;
   nlsKey= msgno;
   msgArgs = args;
   createMessage();
   numErrors = 1;
 }
 
  /** Construct a Damia exception.
   *
   * @param msgno
   *    Text message identifier (eg "CDHEN1207E" or "CDHEN1207E.messagetag")
   */
  public DamiaException(boolean internal_flag, String msgno, String... args)
  {
   isInternal = internal_flag;
   nlsKey = msgno;
   msgArgs = args;
   createMessage();
   numErrors = 1;
  }
 
  /**
   * @param msgno
   *          Text message identifier (eg "CDHEN1207E" or "CDHEN1207E.messagetag")
   * @param errList
   * 		List of compile error messages
   * @param args
   */
  public DamiaException(String msgno, List<CompileError> errList, String... args)
  {
    isInternal = false;
    nlsKey = msgno;
    numErrors = errList.size();
    msgArgs = args;
    createMessage();
    
    if (numErrors > 0) {
      errMessages = new ArrayList<DamiaException>();
      for (int i = 0; i < errList.size(); i++) {
        errMessages.add(new DamiaException(errList.get(i).getErrorKey(), errList.get(i).getErrorInfo()));
      }
    }
  }


  public String getMsgKey()
  {
    return nlsKey;
  }
  
  
  public String getMsgId()
  {
    return nlsKey.substring(0, 10);
  }

  /**
   *
   * @return	string indicating message type (E = error, W = warning)
   */
  public String getMsgType() 
  {
    return nlsKey.substring(9, 10);
  }
  
  public int getNumErrors()
  {
    return numErrors;
  }
  
  public boolean hasErrorList()
  {
    return (errMessages != null) && (errMessages.size() > 0);
  }

  
  /**
   * Returns the exception text message created on construction.
   *
   * @see java.lang.Throwable#getMessage()
   */
  @Override
  public String getMessage()
  {
    return this.errMsg;
  }

  public List<DamiaException> getMessages()
  {
    return errMessages;
  }
  
  /**
   * Create the exception text message.
   * <p>
   * For internal messages the NLS key is replaced by
   * "CDHEN0020E.internalerr" and the original message id becomes
   * the argument of the new message.
   */
  private void createMessage() {
    String s = null;
    
    // Get the localized message text from the message properties file
    if ((msgArgs != null) && (msgArgs.length > 0)) {
      s = Messages.getString(nlsKey,msgArgs);
    }
    else {
      s = Messages.getString(nlsKey);
    }
    
    // Append message from the cause
    Throwable t = this.getCause();
    if (t != null) {
      s += " - "+t.getMessage();
    }
      
    log.error(getMsgId() + ": " +  s);
    
    // Note: A localized Internal MHub message will only be sent to
    // the user in case isInternal == true whereas the initial
    // message stored in the message property file is only logged.
    if (isInternal == true)
    {
      s = Messages.getString("CDHEN0020E.internalerr",nlsKey.substring(0, 10));

      // identifier for internal mhub messages in order to persist
      // and parse modified error message id as original one
      nlsKey= "CDHEN0020E.internalerr";
      
      // Print the formated message into the log file
      log.error(getMsgId() + ": " +  s);  
}
    errMsg = s;
  }

}
