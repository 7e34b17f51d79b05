package com.cisco.wf.subsystems.ged125;

import com.cisco.grammar.GrammarException;
import com.cisco.wfapi.WFNonDisplayableException;

/**
 * Indicates an exception occurred while processing a parameter grammar.
 */
class ParameterGrammarException
   extends GrammarException
   implements WFNonDisplayableException {
   /**
    * Constructs an ParameterGrammarException with the cause.
    * 
    * @param e  exception just caught
    */
   public ParameterGrammarException(Throwable e) {
      // The cause's message becomes this exception's message, so e must not be null.
      super(e.getMessage(), e);
   }

   /**
    * Constructs an ParameterGrammarException with specified detailed message and cause.
    *
    * @param msg  the detailed message.
    * @param e  the cause
    * 
    */
   public ParameterGrammarException(String msg, Throwable e) {
      super(msg, e);
   }
}
