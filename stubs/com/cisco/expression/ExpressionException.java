/* Stand-in for the host engine's class com.cisco.expression.ExpressionException, written from the project's calls. */
package com.cisco.expression;

import com.cisco.wfapi.WFException;

public class ExpressionException extends WFException {
    public ExpressionException(String message) {
        super(message);
    }
}
