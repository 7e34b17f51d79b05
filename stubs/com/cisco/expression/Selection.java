/* Stand-in for the host engine's class com.cisco.expression.Selection, written from the project's calls. */
package com.cisco.expression;

public class Selection {
}
