/* Stand-in for the host engine's class com.cisco.script.ScriptEvent, written from the project's calls. */
package com.cisco.script;

public class ScriptEvent {
    private final String scriptName;

    public ScriptEvent(String scriptName) {
        this.scriptName = scriptName;
    }

    /** The changed script, or null when all changed. */
    public String getScriptName() {
        return scriptName;
    }

    public String toString() {
        return "ScriptEvent[" + (scriptName == null ? "all" : scriptName) + "]";
    }
}
