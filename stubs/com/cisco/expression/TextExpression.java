/* Stand-in for the host engine's class com.cisco.expression.TextExpression, written from the project's calls. */
package com.cisco.expression;

/** A constant text expression. */
public class TextExpression {
    private final String text;

    public TextExpression(String text) {
        this.text = text;
    }

    public Object getResult() {
        return text;
    }

    public String getDisplayableText() {
        return '"' + text + '"';
    }

    public String toString() {
        return getDisplayableText();
    }
}
