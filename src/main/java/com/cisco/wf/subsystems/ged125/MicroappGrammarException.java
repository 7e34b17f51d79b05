/*
 * Turns a grammar failure into a microapp exception and passes the original along.
 * ParameterGrammarException gets MICROAPP_E_PARAMETER, and every other grammar failure gets
 * MICROAPP_E_RECOGNITION.
 */
package com.cisco.wf.subsystems.ged125;

import com.cisco.ged125.MicroappException;
import com.cisco.ged125.io.Ged125MessageConstants;
import com.cisco.grammar.GrammarException;

class MicroappGrammarException extends MicroappException {
    private static final int toErrorCode(GrammarException e) {
        return ((e instanceof ParameterGrammarException) ? Ged125MessageConstants.MICROAPP_E_PARAMETER : Ged125MessageConstants.MICROAPP_E_RECOGNITION);
    }

    public MicroappGrammarException(GrammarException e) {
        // Reuses the grammar exception's own message.
        this(e.getMessage(), e);
    }

    public MicroappGrammarException(String msg, GrammarException e) {
        super(msg, e, toErrorCode(e));
    }
}
