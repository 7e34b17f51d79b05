package com.cisco.wf.subsystems.ged125;

import com.cisco.prompt.PromptException;
import com.cisco.wfapi.WFNonDisplayableException;

/**
 * Thrown when the media stream type is not supported.
 */
class UnsupportedMediaTypePromptException
   extends PromptException
   implements WFNonDisplayableException {
   /**
    * Constructs an exception with the specific detail message.
    * 
    * @param msg  the detail message
    */
   public UnsupportedMediaTypePromptException(String msg) {
      // Only a detail message is kept; no cause is attached to this exception.
      super(msg);
   }
}
