/* Stand-in for the host engine's class com.cisco.crs.icm.VRUScriptConfig, written from the project's calls. */
package com.cisco.crs.icm;

import com.cisco.config.Config;
import com.cisco.config.ConfigAdapter;
import com.cisco.config.ConfigEvent;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigNotFoundException;
import com.cisco.config.HostConfiguration;
import com.cisco.expression.TextExpression;
import com.cisco.script.Script;
import com.cisco.script.UserScript;
import com.cisco.wfapi.WFNameValueTuple;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A row of the VRU scripts table: the names in "vru.scripts", each with "vru.script.NAME.script"
 * (its workflow), "vru.script.NAME.ecc" (the ECC names that workflow declares) and
 * "vru.script.NAME.vars" (its script variables, NAME=VALUE,...).
 */
public class VRUScriptConfig extends Config {
    private static final List<ConfigAdapter> LISTENERS = new CopyOnWriteArrayList<>();

    private final String name;
    private final String script;
    private final List<String> ecc;
    private final WFNameValueTuple[] vars;

    private VRUScriptConfig(String name) {
        this.name = name;
        script = HostConfiguration.get("vru.script." + name + ".script", "");
        ecc = HostConfiguration.list("vru.script." + name + ".ecc");
        vars = WFNameValueTuple.list("vru.script." + name + ".vars");
    }

    /** The rows; ConfigNotFoundException when the host configuration has no VRU scripts table. */
    public static Config[] getAllVRUScripts() throws ConfigNotFoundException {
        if (HostConfiguration.get("vru.scripts", null) == null) {
            throw new ConfigNotFoundException("no VRU scripts table");
        }
        List<String> names = HostConfiguration.list("vru.scripts");
        Config[] rows = new Config[names.size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new VRUScriptConfig(names.get(i));
        }
        return rows;
    }

    public static void addConfigListener(ConfigAdapter listener) throws ConfigException {
        LISTENERS.add(listener);
    }

    /** Launcher's hook: the table changed (configRefreshAll). */
    public static void reloadAll() {
        ConfigEvent event = new ConfigEvent("VRU scripts");
        for (ConfigAdapter l : LISTENERS) {
            l.configRefreshAll(event);
        }
    }

    public String getName() {
        return name;
    }

    public Script getScript() {
        return new UserScript(script, ecc);
    }

    public TextExpression getScriptExpression() {
        return new TextExpression(script);
    }

    /** The script variables of the row ("vru.script.NAME.vars"), or null. */
    public WFNameValueTuple[] getScriptConfigVars() {
        return vars;
    }
}
