/* Stand-in for the host engine's class com.cisco.call.ECCStep, written from the project's calls. */
package com.cisco.call;

import com.cisco.expression.TextExpression;
import com.cisco.wfapi.step.WFStep;

/** A workflow step that names expanded call variables. */
public class ECCStep extends WFStep {
    private final TextExpression[] names;

    public ECCStep(TextExpression[] names) {
        this.names = names;
    }

    public TextExpression[] getECCExpr() {
        return names;
    }
}
