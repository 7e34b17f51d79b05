/* Stand-in for the host engine's class com.cisco.expression.WFExpressionVariable, written from the project's calls. */
package com.cisco.expression;

/** A start-up variable of a workflow task. */
public class WFExpressionVariable {
    private final String name;
    private final Object value;

    public WFExpressionVariable(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String toString() {
        return name + "=" + value;
    }
}
