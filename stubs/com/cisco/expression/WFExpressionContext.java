/* Stand-in for the host engine's class com.cisco.expression.WFExpressionContext, written from the project's calls. */
package com.cisco.expression;

import com.cisco.wfapi.WFContextDefinition;

public class WFExpressionContext {
    public WFExpressionContext(WFContextDefinition definition) {
    }
}
