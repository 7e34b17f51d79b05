/*
 * Supplies the log catalog for the ICM subsystem: the parameters its messages can carry and the
 * message definitions themselves. The constructor registers the catalog with ListLogCatalog under
 * the identifiers MIVR and SS_ICM with Locale.US, and getContents hands back the definitions as an
 * array. The parameter constants come from two sources: seven are the very objects declared in
 * MIVR_LIB_ICM, and the rest are built here from a key, a display name, a type name and a
 * description. The definitions use these constants alongside shared ones from LogParameter.
 * Severity names such as INFO, FATAL and XDEBUG are not declared here; they are used unqualified
 * and reach the class through its supertypes.
 */
import com.cisco.log.ListLogCatalog;
import com.cisco.log.LogDefinition;
import com.cisco.log.LogParameter;
import com.cisco.wf.subsystems.ged125.Constants;
import com.cisco.wf.subsystems.ged125.Mnemonics;

import java.util.Locale;

/**
 *  This catalog contain the ICM subsystem log definition.
 */
public class MIVR_SS_ICM extends ListLogCatalog implements Constants, Mnemonics {
    //  Parameter definitions
    public static final LogParameter ICM_PROVIDER_NAME =
            MIVR_LIB_ICM.ICM_PROVIDER_NAME;
    /**
     * Like ICM_PROVIDER_NAME above it, this field holds the same LogParameter object as the
     * matching field in MIVR_LIB_ICM rather than a new one, so both catalogs share one key, label
     * and description for the value. It appears in INVALID_TRUNK_GROUP as the first parameter and
     * in INVALID_TRUNK as the second, after TRUNK_NUM. That pairing lets a trunk failure report
     * both the trunk and the group it belongs to.
     */
    public static final LogParameter TRUNK_GROUP_ID =
            MIVR_LIB_ICM.TRUNK_GROUP_ID;
    /**
     * Holds the object from MIVR_LIB_ICM, not a copy of its settings. Only INVALID_TRUNK uses it,
     * and there it comes first, ahead of TRUNK_GROUP_ID and the contact, media and task
     * identifiers.
     */
    public static final LogParameter TRUNK_NUM =
            MIVR_LIB_ICM.TRUNK_NUM;
    /**
     * Holds the object from MIVR_LIB_ICM. Only INVALID_SERVICE uses it, where it leads the list
     * and is followed by the contact, media and task identifiers and the exception reason.
     */
    public static final LogParameter SERVICE_ID =
            MIVR_LIB_ICM.SERVICE_ID;
    /**
     * Holds the object from MIVR_LIB_ICM. Only INVALID_ECC_NAME, a WARNING, uses it. It is paired
     * with LogParameter.SCRIPT_NAME, so the message names both the variable and the script that
     * refers to it. Unlike the trunk and service failures, that definition carries no contact,
     * media or task identifiers.
     */
    public static final LogParameter ECC_NAME =
            MIVR_LIB_ICM.ECC_NAME;
    /**
     * Holds the object from MIVR_LIB_ICM and is the most reused of the borrowed parameters. Five
     * definitions use it. In UNDEFINED_VRU_SCRIPT and VRU_SCRIPT_LOAD_ERROR it sits inside an
     * array. VRU_SCRIPT_LOADED, VRU_SCRIPT_RELOADED and VRU_SCRIPT_UNLOADED pass it directly as
     * their only parameter, without wrapping it in an array.
     */
    public static final LogParameter VRU_SCRIPT =
            MIVR_LIB_ICM.VRU_SCRIPT;
    /**
     * Holds the object from MIVR_LIB_ICM. Four definitions use it: ICM_REQ_FAILED and
     * ICM_REQ_CANCELLED list it first, before the call identifiers and the exception reason. The
     * two IGNORING_ definitions list it second, after a parameter built inline for the ignored
     * keys or grammar.
     */
    public static final LogParameter ICM_MSG =
            MIVR_LIB_ICM.ICM_MSG;
    /**
     * Built here, not borrowed, with the dotted lowercase key style the other local parameters
     * follow. Five definitions use it: CFG_READ_ERROR, CFG_OBJECT_READ_ERROR, CFG_EMPTY_TABLE,
     * CFG_DUP_OBJECT and CFG_UNDEFINED_OBJECT. CFG_EMPTY_TABLE passes it as its sole parameter
     * instead of as an array element, and at NOTIFY rather than ERROR severity.
     */
    public static final LogParameter CFG_TABLE =
            new LogParameter("cfg.table","CFG Table","String",
                    "The CFG Table name");
    /**
     * Built here. It is used by CFG_OBJECT_READ_ERROR, CFG_DUP_OBJECT and CFG_UNDEFINED_OBJECT,
     * and in each of them it sits directly before CFG_TABLE. Each of those messages therefore
     * names the object together with the table it was looked for in. Keep that pairing when adding
     * another object-level table message.
     */
    public static final LogParameter CFG_OBJECT =
            new LogParameter("cfg.object","CFG Object","String",
                    "The CFG Object name");
    /**
     * Built here for the two initial-script definitions, INITIAL_SCRIPT_LOADED and
     * INITIAL_SCRIPT_LOAD_ERROR. In both it is followed by LogParameter.SCRIPT_NAME, so each
     * message carries two script values side by side. The load error adds the exception reason
     * after them.
     */
    public static final LogParameter INITIAL_SCRIPT =
      new LogParameter("initial.script","Initial Script","String",
                       "The Initial script name");
    /**
     * This constant and the next one are used together, and only by INVALID_TRIGGER_TYPE. There
     * they sit between LogParameter.APP_NAME and the exception reason. The message thus shows the
     * class of the trigger that was received next to the class that was expected, for the named
     * application.
     */
    public static final LogParameter INCORRECT_TRIGGER_CLASS =
      new LogParameter("incorrect.trigger.class","Incorrect Application Trigger Class","String",
                       "Incorrect classname of the Application trigger");
    /**
     * Declared with the same String type as its partner. Its description calls it the correct
     * classname, which in INVALID_TRIGGER_TYPE sits right after the incorrect one.
     */
    public static final LogParameter CORRECT_TRIGGER_CLASS =
      new LogParameter("correct.trigger.class","Correct Application Trigger Class","String",
                       "Correct classname of the Application trigger");    
    
    /**
     * A public constructor with no arguments, the only one declared. The catalog's identity is
     * therefore fixed by this class alone and cannot be chosen by a caller.
     */
    public MIVR_SS_ICM() {
        // Passes the identifiers MIVR and SS_ICM to ListLogCatalog, matching the two halves of the
        // class name, along with Locale.US. All the summary, action and explanation texts in
        // getContents are English string literals, and no other locale is offered here.
        super("MIVR","SS_ICM",Locale.US);
    }
    
    /**
     * Gets the contents attribute of the LogCatalog object
     *
     * @return   The contents value
     */
    protected LogDefinition[] getContents() {
        // Builds and returns a new array on each call; no field holds it. Each entry gives a
        // mnemonic, a severity, a summary, a recommended action and an explanation, then either
        // nothing, one LogParameter, or an array of them. Seven entries carry no parameter: the
        // six SS_ state notices and UNABLE_GET_ICM_PEER. Each mnemonic appears once. The seven
        // event entries use XDEBUG, and only ICM_REQ_CANCELLED uses DEBUG. The inline parameters
        // info, terminating.keys, grammar and timeout are built fresh on each call rather than
        // kept as fields; timeout alone is typed Long and is described as milliseconds.
        return new LogDefinition[] {
        
            //  Log definitions
            new LogDefinition("SS_INITIALIZING", INFO,
            "ICM subsystem initializing",
            "No actions needed",
            "The ICM subsystem is initializing")
            ,
            new LogDefinition("SS_IN_SERVICE", INFO,
            "ICM subsystem in service",
            "No actions needed",
            "The ICM subsystem is in service")
            ,
            new LogDefinition("SS_PARTIAL_SERVICE", ALERT,
            "ICM subsystem in partial service",
            "Verify and update the configuration",
            "Some VRU scripts could not be properly loaded from the repository")
            ,
            new LogDefinition("SS_OUT_OF_SERVICE", FATAL,
            "ICM subsystem in out of service",
            "Verify and update the configuration",
            "The VRU interface is disabled or there is no session active with the ICM")
            ,
            new LogDefinition("SS_SHUTTING_DOWN", NOTIFY,
            "ICM subsystem in shutting down",
            "No actions needed",
            "The ICM subsystem is in the process of shutting down")
            ,
            new LogDefinition("SS_SHUTDOWN", NOTIFY,
            "ICM subsystem in shutdown",
            "No actions needed",
            "The ICM subsystem has complete its shutdown")
            ,
            new LogDefinition("ICM_CFG_MONITOR_FAIL", WARNING,
            "ICM configuration monitoring failure",
            "No actions needed",
            "The ICM subsystem can no longer monitor dynamic update to some"+
      " of its configuration",
            LogParameter.EXCEPTION_REASON)
            ,
            new LogDefinition("ICM_CFG_ERROR", ERROR,
            "ICM configuration error",
            "Verify and update the configuration, "+
      "restart server and if problem persist contact Cisco "+
      "technical assistance center",
            "An error was detected in the ICM configuration",
            new LogParameter[] {LogParameter.CFG_FILE,LogParameter.CFG_KEY,
                    new LogParameter("info","Info","String",
                    "Additonal information on the failure"),
                    LogParameter.EXCEPTION_REASON})
            ,
            new LogDefinition("RMI_REBIND_FAILED", ERROR,
            "Unable to register remote interface",
            "Verify the RMI configuration and restart server",
            "A remote interface could not be binded to the RMI registry; "+
      "remote access for dynamic update or other functions will not be available",
            LogParameter.EXCEPTION_REASON)
            ,
            new LogDefinition("UNABLE_ACCESS_CHANNEL", ERROR,
            "The channel associated with a call cannot be determined",
            "If problem persist contact Cisco "+
      "Technical Assistance Center",
            "The ICM subsystem can not access the channel associated "+
      "with the specified call",
            new LogParameter[] {LogParameter.CONTACT_ID,LogParameter.MEDIA_ID,
                    LogParameter.TASK_ID,LogParameter.EXCEPTION_REASON})
            ,
            new LogDefinition("INVALID_TRUNK_GROUP", ERROR,
            "Unable to create or access the corresponding ICM trunk "+
      "group for the specified call",
            "Verify and update the configuration, "+
      "restart server and if problem persist contact Cisco "+
      "technical assistance center",
            "The ICM subsystem is unable to create or access the ICM "+
      "trunk group  associated with the specified call",
            new LogParameter[] {TRUNK_GROUP_ID,LogParameter.CONTACT_ID,
                    LogParameter.MEDIA_ID,LogParameter.TASK_ID,
                    LogParameter.EXCEPTION_REASON})
            ,
            new LogDefinition("INVALID_TRUNK", ERROR,
            "Unable to create or access the corresponding ICM trunk "+
      "for the specified call",
            "Verify and update the configuration, "+
      "restart server and if problem persist contact Cisco "+
      "technical assistance center",
            "The ICM subsystem is unable to create or access the ICM "+
      "trunk  associated with the specified call",
            new LogParameter[] {TRUNK_NUM,TRUNK_GROUP_ID,LogParameter.CONTACT_ID,
                    LogParameter.MEDIA_ID,LogParameter.TASK_ID,
                    LogParameter.EXCEPTION_REASON})
            ,
            new LogDefinition("INVALID_SERVICE", ERROR,
            "Unable to create or access the corresponding ICM service "+
      "for the specified call",
            "Verify and update the configuration, "+
      "restart server and if problem persist contact Cisco "+
      "technical assistance center",
            "The ICM subsystem is unable to create or access the ICM "+
      "service  associated with the specified call",
            new LogParameter[] {SERVICE_ID,LogParameter.CONTACT_ID,
                    LogParameter.MEDIA_ID,LogParameter.TASK_ID,
                    LogParameter.EXCEPTION_REASON})
            ,
            new LogDefinition("INVALID_ECC_NAME", WARNING,
            "Unable to create or access the corresponding ICM ECC "+
      "variable for the specified script",
            "Verify and update the configuration",
            "The ICM subsystem is unable to create or access the ICM "+
      "ECC variable  associated with the specified script",
            new LogParameter[] {ECC_NAME,LogParameter.SCRIPT_NAME,
                    LogParameter.EXCEPTION_REASON})
            ,
            new LogDefinition("UNABLE_CREATE_CALL", ERROR,
            "Unable to create corresponding ICM call for the specified call",
            "Verify and update the configuration, "+
      "restart server and if problem persist contact Cisco "+
      "technical assistance center",
            "The ICM subsystem is unable to create an ICM call for the "+
      "specified call",
            new LogParameter[] {LogParameter.CONTACT_ID,LogParameter.MEDIA_ID,
                    LogParameter.TASK_ID,LogParameter.EXCEPTION_REASON})
            ,
            new LogDefinition("UNDEFINED_VRU_SCRIPT", ERROR,
            "Undefined VRU script referenced by the specified call",
            "Verify and update the configuration",
            "The ICM subsystem is unable to access the VRU script "+
      "referenced by the specified call",
            new LogParameter[] {VRU_SCRIPT,LogParameter.CONTACT_ID,
                    LogParameter.MEDIA_ID,LogParameter.TASK_ID})
            ,
            new LogDefinition("CALL_EVENT", XDEBUG,
            "Call event received",
            "No actions needed",
            "The ICM subsystem received an event for the specified call",
            new LogParameter[] {LogParameter.CONTACT_ID,LogParameter.MEDIA_ID,
                    LogParameter.TASK_ID,LogParameter.EVENT})
            ,
            new LogDefinition("GROUP_EVENT", XDEBUG,
            "CTI Port Group event received",
            "No actions needed",
            "The ICM subsystem received an event for the specified "+
      "CTI Port Group",
            new LogParameter[] {LogParameter.GROUP_ID,LogParameter.EVENT})
            ,
            new LogDefinition("CHANNEL_EVENT", XDEBUG,
            "CTI Port Channel event received",
            "No actions needed",
            "The ICM subsystem received an event for the specified "+
      "CTI Port",
            new LogParameter[] {LogParameter.CHANNEL_ID,LogParameter.EVENT})
            ,
            new LogDefinition("APP_EVENT", XDEBUG,
            "Application event received",
            "No actions needed",
            "The ICM subsystem received an event for the specified application",
            new LogParameter[] {LogParameter.APP_NAME,LogParameter.EVENT})
            ,
            new LogDefinition("SCRIPT_EVENT", XDEBUG,
            "Script event received",
            "No actions needed",
            "The ICM subsystem received an event for the specified script",
            new LogParameter[] {LogParameter.SCRIPT_NAME,LogParameter.EVENT})
            ,
            new LogDefinition("SS_EVENT", XDEBUG,
            "Subsystem event received",
            "No actions needed",
            "The ICM subsystem received an event for the specified subsystem",
            new LogParameter[] {LogParameter.SS_NAME,LogParameter.EVENT})
            ,
            new LogDefinition("ICM_PROVIDER_EVENT", XDEBUG,
            "ICM Provider event received",
            "No actions needed",
            "The ICM subsystem received an event for the specified ICM provider",
            new LogParameter[] {ICM_PROVIDER_NAME,LogParameter.EVENT})
            ,
            new LogDefinition("TASK_INIT_ERROR", WARNING,
            "Error in ICM task initializer",
            "If problem persist contact Cisco "+
      "Technical Assistance Center",
            "The ICM task initializer failed to initialize the "+
      "specified task",
            new LogParameter[] {LogParameter.TASK_ID,
                    LogParameter.EXCEPTION_REASON})
            ,
            new LogDefinition("CFG_ACCESS_ERROR", FATAL,
            "Unable to access an ICM configuration",
            "Verify and update the configuration, "+
      "restart server and if problem persist contact Cisco "+
      "technical assistance center",
            "The ICM subsystem was not able to access the ICM configuration",
            LogParameter.EXCEPTION_REASON)
            ,
            new LogDefinition("CFG_READ_ERROR", ERROR,
            "Unable to read an ICM CFG table",
            "Verify and update the configuration, "+
      "restart server and if problem persist contact Cisco "+
      "technical assistance center",
            "The ICM subsystem was not able to read the specified ICM "+
      "CFG table",
            new LogParameter[] {CFG_TABLE,
                    LogParameter.EXCEPTION_REASON})
            ,
            new LogDefinition("CFG_OBJECT_READ_ERROR", ERROR,
            "Unable to read an object from an ICM CFG table",
            "Verify and update the configuration, "+
      "restart server and if problem persist contact Cisco "+
      "technical assistance center",
            "The ICM subsystem was not able to read an object from the "+
      "specified ICM CFG table",
            new LogParameter[] {CFG_OBJECT,CFG_TABLE,LogParameter.EXCEPTION_REASON})
            ,
            new LogDefinition("CFG_EMPTY_TABLE", NOTIFY,
            "Empty ICM CFG table",
            "No actions needed",
            "The specified ICM CFG table is empty",
            CFG_TABLE)
            ,
            new LogDefinition("CFG_DUP_OBJECT", ERROR,
            "Duplicate object in ICM CFG table",
            "Verify and update the configuration, "+
      "restart server and if problem persist contact Cisco "+
      "technical assistance center",
            "The CFG object is duplicated in the specified ICM "+
      "CFG table",
            new LogParameter[] {CFG_OBJECT,CFG_TABLE})
            ,
            new LogDefinition("CFG_UNDEFINED_OBJECT", ERROR,
            "Undefined object in ICM CFG table",
            "Verify and update the configuration, "+
      "restart server and if problem persist contact Cisco "+
      "technical assistance center",
            "The CFG object is not defined in the specified ICM "+
      "CFG table",
            new LogParameter[] {CFG_OBJECT,CFG_TABLE})
            ,
            new LogDefinition("SS_ALREADY_INIT", FATAL,
            "ICM subsystem is already initialized",
            "If problem persist contact Cisco "+
      "Technical Assistance Center",
            "The ICM subsystem is being initialized for the second time",
            LogParameter.EXCEPTION_REASON)
            ,
            new LogDefinition("VRU_SCRIPT_LOADED", INFO,
            "VRU Script loaded",
            "No actions needed",
            "The specified VRU Script was loaded in memory",
            VRU_SCRIPT)
            ,
            new LogDefinition("VRU_SCRIPT_RELOADED", INFO,
            "VRU Script reloaded",
            "No actions needed",
            "The specified VRU Script was reloaded in memory",
            VRU_SCRIPT)
            ,
            new LogDefinition("VRU_SCRIPT_UNLOADED", INFO,
            "VRU Script unloaded",
            "No actions needed",
            "The specified VRU Script was unloaded from memory",
            VRU_SCRIPT)
            ,
            new LogDefinition("VRU_SCRIPT_LOAD_ERROR", ALERT,
            "Failed to load VRU Script",
            "Verify and update the configuration, "+
      "restart server and if problem persist contact Cisco "+
      "technical assistance center",
            "The specified VRU Script failed to be loaded in memory "+
      "with the configured script",
            new LogParameter[] {VRU_SCRIPT,LogParameter.SCRIPT_NAME,
                    LogParameter.EXCEPTION_REASON})
            ,
            new LogDefinition("ICM_ROUTE_LOADED", INFO,
            "ICM route loaded",
            "No actions needed",
            "The specified ICM route was loaded in memory",
            LogParameter.DN)
            ,
            new LogDefinition("ICM_ROUTE_RELOADED", INFO,
            "ICM route reloaded",
            "No actions needed",
            "The specified ICM route was reloaded in memory",
            LogParameter.DN)
            ,
            new LogDefinition("ICM_ROUTE_UNLOADED", INFO,
            "ICM route unloaded",
            "No actions needed",
            "The specified ICM route was unloaded from memory",
            LogParameter.DN)
            ,
            new LogDefinition("ICM_ROUTE_LOAD_ERROR", ALERT,
            "Failed to load ICM route",
            "Verify and update the configuration, "+
      "restart server and if problem persist contact Cisco "+
      "technical assistance center",
            "The specified ICM route failed to be loaded in memory",
            new LogParameter[] {LogParameter.DN,LogParameter.EXCEPTION_REASON})
            ,
            new LogDefinition("UNABLE_INIT_ICM_ROUTE", ERROR,
            "Unable to init ICM route",
            "Restart server and if problem persist "+
      "contact Cisco technical assistance center",
            "The specified ICM route failed to be initialized",
            new LogParameter[] {LogParameter.DN,LogParameter.EXCEPTION_REASON})
            ,
            new LogDefinition("UNABLE_REG_ICM_ROUTE", ERROR,
            "Unable to register ICM route",
            "Verify and update the configuration, "+
      "restart server and if problem persist contact Cisco "+
      "technical assistance center",
            "The specified ICM route failed to be registered",
            new LogParameter[] {LogParameter.DN,LogParameter.EXCEPTION_REASON})
            ,
            new LogDefinition("UNABLE_GET_ICM_PEER", EMERGENCY,
            "Unable to get an ICM Peer object",
            "Restart server and if problem persist "+
      "contact Cisco technical assistance center",
            "The ICM subsystem was uanble to get an ICM Peer object "+
      "which is required to establish communications with the ICM")
            ,
            new LogDefinition("UNABLE_INIT_ICM_PROVIDER", EMERGENCY,
            "Unable to initialize an ICM Provider",
            "Restart server and if problem persist "+
      "contact Cisco technical assistance center",
            "The ICM subsystem was unable to initialize an ICM Provider "+
      "which is required to establish communications with the ICM",
            LogParameter.EXCEPTION_REASON)
            ,
            new LogDefinition("UNABLE_UPDATE_ICM_PROVIDER", ALERT,
            "Unable to update ICM Provider",
            "Verify and update the configuration, "+
      "restart server and if problem persist contact Cisco "+
      "technical assistance center",
            "The ICM subsystem was unable to update the ICM Provider",
            LogParameter.EXCEPTION_REASON)
            ,
            new LogDefinition("SS_STATE_ERROR", ERROR,
            "Unable to process subsystem state",
            "Restart server and if problem persist "+
      "contact Cisco technical assistance center",
            "The ICM subsystem was unable to process a state changed "+
      "for the specified subsystem",
            new LogParameter[] {LogParameter.SS_NAME,LogParameter.SS_STATE,
                    LogParameter.EXCEPTION_REASON})
            ,
            new LogDefinition("SCRIPT_LOADED", INFO,
            "Script loaded",
            "No actions needed",
            "The specified script was loaded in memory for the "+
      "given ICM route",
            new LogParameter[] {LogParameter.SCRIPT_NAME,LogParameter.DN})
            ,
            new LogDefinition("DFLT_SCRIPT_LOADED", INFO,
            "Default script loaded",
            "No actions needed",
            "The specified default script was loaded in memory for the "+
      "given ICM route",
            new LogParameter[] {LogParameter.SCRIPT_NAME,LogParameter.DN})
            ,
            new LogDefinition("SCRIPT_LOAD_ERROR", ALERT,
            "Failed to load script",
            "Verify and update the configuration, "+
      "restart server and if problem persist contact Cisco "+
      "technical assistance center",
            "The specified script failed to be loaded in memory for "+
      "the given ICM route",
            new LogParameter[] {LogParameter.SCRIPT_NAME,LogParameter.DN,
                    LogParameter.EXCEPTION_REASON})
            ,
            new LogDefinition("DFLT_SCRIPT_LOAD_ERROR", ALERT,
            "Failed to load default script",
            "Verify and update the configuration, "+
      "restart server and if problem persist contact Cisco "+
      "technical assistance center",
            "The specified default script failed to be loaded in memory "+
      "for the given ICM route",
            new LogParameter[] {LogParameter.SCRIPT_NAME,
                    LogParameter.EXCEPTION_REASON})
            ,
            new LogDefinition("ICM_REQ_FAILED", WARNING,
            "ICM request failed",
            "No actions needed",
            "The specified ICM request failed",
            new LogParameter[] {ICM_MSG,LogParameter.CONTACT_ID,
                    LogParameter.MEDIA_ID,LogParameter.TASK_ID,
                    LogParameter.EXCEPTION_REASON})
            ,
            new LogDefinition("IGNORING_TERMINATING_KEYS", WARNING,
            "Ignoring the following terminating keys for the microapp request",
            "No actions needed",
            "The specified terminating keys will be ignored while "+
      "processing the specified microapp request",
            new LogParameter[] {new LogParameter("terminating.keys","Terminating keys","String",
                    "List of terminating keys ignored"),ICM_MSG,
                    LogParameter.CONTACT_ID,LogParameter.MEDIA_ID,
                    LogParameter.TASK_ID})
            ,
            new LogDefinition("IGNORING_MICROAPP_GRAMMAR", WARNING,
            "Ignoring the following grammar for the microapp request",
            "No actions needed",
            "The specified grammar will be ignored while "+
      "processing the specified microapp request",
            new LogParameter[] {new LogParameter("grammar","Grammar","String",
                    "Name of the grammar ignored"),ICM_MSG,LogParameter.CONTACT_ID,
                    LogParameter.MEDIA_ID,LogParameter.TASK_ID})
            ,
            new LogDefinition("ICM_REQ_CANCELLED", DEBUG,
            "ICM request cancelled",
            "No actions needed",
            "The specified ICM request was cancelled",
            new LogParameter[] {ICM_MSG,LogParameter.CONTACT_ID,
                    LogParameter.MEDIA_ID,LogParameter.TASK_ID,
                    LogParameter.EXCEPTION_REASON})
            ,
            new LogDefinition("ICM_TIMEOUT", WARNING,
            "Timeout waiting for ICM instructions",
            "Check the ICM or increase the configured timeout",
            "The specified call timed out waiting for instructions "+
      "from the ICM",
            new LogParameter[] {new LogParameter("timeout","Timeout","Long",
                    "Timeout in milliseconds"),LogParameter.CONTACT_ID,
                    LogParameter.MEDIA_ID,LogParameter.TASK_ID})
            ,
            new LogDefinition("ICM_CHANNEL_DUP_EX", ERROR,
            "Duplicated ICM Channel added",
            "No actions needed",
            "The ICM Channel was added to a contact which already has a channel added with the class or type",
            new LogParameter[] {LogParameter.CONTACT_ID,
                    LogParameter.MEDIA_ID,LogParameter.TASK_ID, LogParameter.EXCEPTION_REASON})
            ,
            new LogDefinition("ICM_CHANNEL_ADD_EX", ERROR,
            "Failure in adding ICM Channel to a contact",
            "No actions needed",
            "There is an error when trying to add the ICM Channel to a contact",
            new LogParameter[] {LogParameter.CONTACT_ID,
                    LogParameter.MEDIA_ID,LogParameter.TASK_ID,
                    LogParameter.EXCEPTION_REASON})
            ,
            new LogDefinition("INITIAL_SCRIPT_LOADED", INFO,
            "Initial Script loaded successfully",
            "No actions needed",
            "The Initial Script has been loaded in memory successfully",
            new LogParameter[] {INITIAL_SCRIPT,LogParameter.SCRIPT_NAME})
            ,
            new LogDefinition("INITIAL_SCRIPT_LOAD_ERROR", ERROR,
            "Failed to load the Initial Script loaded",
            "Verify and update the configuration, "+
      "restart server and if problem persist contact Cisco technical"+
      " assistance center",
            "There is an error in loading the Initial Script",
            new LogParameter[] {INITIAL_SCRIPT,LogParameter.SCRIPT_NAME,
                    LogParameter.EXCEPTION_REASON})
            ,
            new LogDefinition("ICM_TIMEOUT_INVALID", ERROR,
            "Timeout value is invalid",
            "Verify and update the configuration, "+
      "restart server and if problem persist contact Cisco technical"+
      " assistance center",
            "The Timeout value is not in the right format",
            new LogParameter[] {LogParameter.EXCEPTION_REASON})
            ,
            new LogDefinition("INVALID_TRIGGER_TYPE", ERROR,
            "Invalid application trigger",
            "Restart server and if problem persist "+
      "contact Cisco technical assistance center",
            "The application trigger received is invalid",
            new LogParameter[] {LogParameter.APP_NAME,INCORRECT_TRIGGER_CLASS,
                    CORRECT_TRIGGER_CLASS,LogParameter.EXCEPTION_REASON})
            ,
            new LogDefinition("CHANNEL_MISSING", ERROR,
            "Channel is missing from contact",
            "Restart server and if problem persist "+
      "contact Cisco technical assistance center",
            "The specified type of channel is not associated with "+
      "the given contact",
            new LogParameter[] {LogParameter.CHANNEL_CLASS,LogParameter.CONTACT_ID,
                    LogParameter.MEDIA_ID,LogParameter.CONTACT_CLASS,
                    LogParameter.CONTACT_TYPE,LogParameter.EXCEPTION_REASON})
            ,
      new LogDefinition("UNABLE_ADD_CFG_LISTENER", ERROR,
      "Unable to add config listener",
      "Restart server and if problem persist "+
      "contact Cisco technical assistance center",
      "The ICM subsystem was unable to register listener to "+
      "receive configuration changes event",
      LogParameter.EXCEPTION_REASON)                                       
        };
    }
}
