/* Stand-in for the host engine's class com.cisco.script.ScriptAdapter, written from the project's calls. */
package com.cisco.script;

public class ScriptAdapter {
    public void refreshScript(ScriptEvent event) {
    }

    public void refreshAllScript(ScriptEvent event) {
    }
}
