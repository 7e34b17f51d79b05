/*
 * Shared constants for the subsystem: trace facility names, the RMI service name, keys for
 * user-level task and call attributes, context variable names paired with the class names expected
 * for them, and the configuration file name and property keys.
 */
package com.cisco.wf.subsystems.ged125;

public abstract interface Constants {
    public static final String TRACE_FACILITY_NAME = "MIVR";
    public static final String TRACE_SUB_FACILITY_NAME = "SS_ICM";
    public static final String TRACE_LIB_SUB_FACILITY_NAME = "LIB_ICM";
    public static final String TRACE_STEP_SUB_FACILITY_NAME = "ICM_STEPS";

    public static final String RMI_SERVICE_NAME = "icm.subsystem";
    public static final int DUMMY_SERVICE_ID = -1;

    public static final String TASK_ID = "user.task.id";

    public static final String MEDIA_ID = "user.media.id";

    public static final String LAST_REDIRECTED_ADDR = "user.last.redirected.address";

    public static final String CONNECTION_TYPE = "user.connection.type";
    public static final String SESSION_HANDLED = "user.session.handled";

    public static final String CONNECT_SCRIPT_NAME = "user.connect.script.name";
    public static final String CONNECT_SCRIPT_CONFIG = "user.connect.script.config";

    public static final String AGENT_WHISPER_PROMPT = "user.whisper";

    /**
     * Each context name below repeats this prefix literally, followed by an underscore and a
     * suffix, so changing the prefix means changing all three names too.
     */
    public static final String CTX_PREFIX = "C6E09414-FE87-11d2-A3CA-00108300BD05";
    public static final String CTX_EXP_CALL_VARIABLES = "C6E09414-FE87-11d2-A3CA-00108300BD05_GED125ExpCallVariables";
    /**
     * This is the class expected for the object stored under the name above; each of the three
     * context names has such a _CLASS partner.
     */
    public static final String CTX_EXP_CALL_VARIABLES_CLASS = "java.util.Hashtable";

    public static final String CTX_CALL = "C6E09414-FE87-11d2-A3CA-00108300BD05_GED125Call";
    public static final String CTX_CALL_CLASS = "com.cisco.ged125.Call";

    public static final String CTX_SCRIPT_REQUEST = "C6E09414-FE87-11d2-A3CA-00108300BD05_GED125ScriptRequest";
    public static final String CTX_SCRIPT_REQUEST_CLASS = "com.cisco.wf.subsystems.ged125.CiscoScriptRequest";

    /**
     * The configuration properties file; DefaultProperties gives defaults for the two keys below.
     */
    public static final String CONFIG_FILENAME = "SubsystemGED125.properties";
    public static final String CONFIG_CONSULT_XFER = "consult.transfer";
    public static final String CONFIG_RNA_TIMEOUT = "rna.timeout";
}
