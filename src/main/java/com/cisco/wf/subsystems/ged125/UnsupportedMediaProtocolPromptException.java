package com.cisco.wf.subsystems.ged125;

import com.cisco.prompt.PromptException;
import com.cisco.wfapi.WFNonDisplayableException;

/**
 * Thrown when the media protocol is not supported.
 */
class UnsupportedMediaProtocolPromptException
   extends PromptException
   implements WFNonDisplayableException {
   /**
    * Constructs an exception with the specific detail message.
    * 
    * @param msg  the detail message
    */
   public UnsupportedMediaProtocolPromptException(String msg) {
      // Only a detail message is kept; no cause is attached to this exception.
      super(msg);
   }
}
