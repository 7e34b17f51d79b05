/* Stand-in for the host engine's class com.cisco.script.UserScript, written from the project's calls. */
package com.cisco.script;

import java.util.List;

/** A script of the script repository, with the ECC names its workflow declares. */
public class UserScript extends Script {
    public UserScript(String name, List<String> eccNames) {
        super(name, eccNames);
    }

    public String getName() {
        return getScriptName();
    }
}
