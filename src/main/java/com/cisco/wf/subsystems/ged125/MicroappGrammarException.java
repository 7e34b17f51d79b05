package com.cisco.wf.subsystems.ged125;

import com.cisco.ged125.MicroappException;
import com.cisco.grammar.GrammarException;

class MicroappGrammarException extends MicroappException {
    /**
     * ParameterGrammarException maps to 1009, every other grammar error to 1014.
     */
    private static final int toErrorCode(GrammarException e) {
        return ((e instanceof ParameterGrammarException) ? 1009 : 1014);
    }

    public MicroappGrammarException(GrammarException e) {
        this(e.getMessage(), e);
    }

    public MicroappGrammarException(String msg, GrammarException e) {
        super(msg, e, toErrorCode(e));
    }
}
