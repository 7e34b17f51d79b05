/* Replacement for the maker's com.cisco.log.LogDefinition class, written from the project's calls. */
package com.cisco.log;

/**
 * One catalog entry: its key, severity, summary and parameters. The action and explanation are
 * documentation only.
 */
public class LogDefinition {
    final String name;
    final int severity;
    final String message;
    final LogParameter[] params;

    public LogDefinition(String name, int severity, String message, String action, String explanation) {
        this(name, severity, message, action, explanation, new LogParameter[0]);
    }

    public LogDefinition(String name, int severity, String message, String action, String explanation,
                         LogParameter param) {
        this(name, severity, message, action, explanation, new LogParameter[] {param});
    }

    public LogDefinition(String name, int severity, String message, String action, String explanation,
                         LogParameter[] params) {
        this.name = name;
        this.severity = severity;
        this.message = message;
        this.params = (params != null) ? params : new LogParameter[0];
    }
}
