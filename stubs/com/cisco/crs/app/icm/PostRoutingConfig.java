/* Stand-in for the host engine's class com.cisco.crs.app.icm.PostRoutingConfig, written from the project's calls. */
package com.cisco.crs.app.icm;

import com.cisco.config.HostConfiguration;
import com.cisco.expression.ExpressionException;
import com.cisco.expression.TextExpression;
import com.cisco.script.Script;
import com.cisco.wfapi.WFNameValueTuple;

/** The post-routing applications table: an application row with an initial script. */
public class PostRoutingConfig {
    public static class Cfg extends ApplicationConfig.Cfg {
        private final String initialScript;
        private final WFNameValueTuple[] initialVars;

        public Cfg(String name) {
            super(name);
            initialScript = HostConfiguration.get(key + "initial.script", "");
            initialVars = WFNameValueTuple.list(key + "initial.vars");
        }

        public Script getInitialScript() throws ExpressionException {
            return script(initialScript);
        }

        public TextExpression getInitialScriptExpression() {
            return new TextExpression(initialScript);
        }

        /** The initial script's variables ("application.NAME.initial.vars"), or null. */
        public WFNameValueTuple[] getInitialScriptConfigVars() {
            return initialVars;
        }
    }
}
