/* Stand-in for the host engine's class com.cisco.script.NameScript, written from the project's calls. */
package com.cisco.script;

/** A script given by its workflow file name. */
public class NameScript extends Script {
    public NameScript(String name) {
        super(name, null);
    }

    public String getName() {
        return getScriptName();
    }
}
