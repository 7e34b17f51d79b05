/* Stand-in for the host engine's class com.cisco.crs.app.icm.ApplicationConfig, written from the project's calls. */
package com.cisco.crs.app.icm;

import com.cisco.config.HostConfiguration;
import com.cisco.expression.ExpressionException;
import com.cisco.expression.TextExpression;
import com.cisco.script.NameScript;
import com.cisco.script.Script;
import com.cisco.wfapi.WFNameValueTuple;

/** The ICM applications table. */
public class ApplicationConfig {
    /** The row of one application: "application.NAME.*" of the host configuration. */
    public static class Cfg {
        protected final String key;
        private final int id;
        private final int maxSessions;
        private final int idleTimeout;
        private final String defaultScript;
        private final WFNameValueTuple[] defaultVars;

        public Cfg(String name) {
            key = "application." + name + ".";
            id = HostConfiguration.getInt(key + "id", -1);
            maxSessions = HostConfiguration.getInt(key + "max.sessions", 0);
            idleTimeout = HostConfiguration.getInt(key + "idle.timeout", 5000);
            defaultScript = HostConfiguration.get(key + "default.script", "");
            defaultVars = WFNameValueTuple.list(key + "default.vars");
        }

        /** A script named by the row, or null when the row names none. */
        static Script script(String name) throws ExpressionException {
            return name.isEmpty() ? null : new NameScript(name);
        }

        public int getId() {
            return id;
        }

        public int getMaxSessions() {
            return maxSessions;
        }

        /** Milliseconds to wait for the next ICM instruction. */
        public int getIdleTimeout() {
            return idleTimeout;
        }

        public Script getDefaultScript() throws ExpressionException {
            return script(defaultScript);
        }

        public TextExpression getDefaultScriptExpression() {
            return new TextExpression(defaultScript);
        }

        /** The default script's variables ("application.NAME.default.vars"), or null. */
        public WFNameValueTuple[] getDefaultScriptConfigVars() {
            return defaultVars;
        }

        public String toString() {
            return key + "{id=" + id + ",maxSessions=" + maxSessions + "}";
        }
    }
}
