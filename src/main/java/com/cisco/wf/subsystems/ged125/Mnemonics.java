package com.cisco.wf.subsystems.ged125;

import com.cisco.log.LogMnemonics;

/**
 * Interface of all log mnemonics used in the GED-125 subsystem.
 */
public interface Mnemonics
   extends LogMnemonics, Constants {
   /**
    * Message ignoring terminating keys.
    * This message is sent once for each contact.
    *
    * IGNORING_TERMINATING_KEYS
    * <channelid>
    */
   final String IGNORING_TERMINATING_KEYS = "IGNORING_TERMINATING_KEYS";

   /**
    * Message ignoring grammar for microapp.
    * This message is sent once for each microapp on each prompt server
    *
    * IGNORING_MICROAPP_GRAMMAR
    * <grammar-url>
    * <prompt-id>
    * <microapp-ecc-name>
    */
   final String IGNORING_MICROAPP_GRAMMAR = "IGNORING_MICROAPP_GRAMMAR";

   /**
    * Message indicating error when started configuration monitor
    * thread.
    *
    * ICM_CFG_MONITOR_FAIL
    * <exception>
    */
   final String ICM_CFG_MONITOR_FAIL = "ICM_CFG_MONITOR_FAIL";

   /**
    * Message indicating error during ICM configuration validation.
    *
    * ICM_CFG_ERROR
    * <exception>
    */
   final String ICM_CFG_ERROR = "ICM_CFG_ERROR";

   /**
    * Message indicating incorrect GED-125 ECC variables.
    *
    * UNABLE_ACCESS_CHANNEL
    * <exception>
    */
   final String UNABLE_ACCESS_CHANNEL = "UNABLE_ACCESS_CHANNEL";

   /**
    * Message indicating ICM trunk group does not exist.
    *
    * INVALID_TRUNK_GROUP
    * <contactid>
    * <trunkgroupid>
    * <cfg-exception>
    */
   final String INVALID_TRUNK_GROUP = "INVALID_TRUNK_GROUP";

   /**
    * Message indicating ICM trunk does not exist.
    *
    * INVALID_TRUNK
    * <contactid>
    * <trunkgroupid>
    * <trunknum>
    * <cfg-exception>
    */
   final String INVALID_TRUNK = "INVALID_TRUNK";

   /**
    * Message indicating ICM service does not exist.
    *
    * INVALID_SERVICE
    * <contactid>
    * <serviceid>
    * <cfg-exception>
    */
   final String INVALID_SERVICE = "INVALID_SERVICE";

   /**
    * Message indicating the ECC variable defining ICM call parameters.
    *
    * INVALID_ECC_NAME
    * <variable-name>
    */
   final String INVALID_ECC_NAME = "INVALID_ECC_NAME";

   /**
    * Message indicating the ECC variable for an undefined script defined by ICM.
    *
    * UNDEFINED_VRU_SCRIPT
    * <variable-name>
    */
   final String UNDEFINED_VRU_SCRIPT = "UNDEFINED_VRU_SCRIPT";

   /**
    * Message indicating an error occured while creating an ICM call.
    *
    * UNABLE_CREATE_CALL
    * <contactid>
    * <name>
    * <callid>
    * <exception>
    */
   final String UNABLE_CREATE_CALL = "UNABLE_CREATE_CALL";

   /**
    * Indicates an exception occurred while processing a CallEvent.
    *
    * CALL_EVENT
    * <contactid>
    * <callid>
    * <channelid>
    * <exception>
    */
   final String CALL_EVENT = "CALL_EVENT";

   /**
    * Indicates an exception occurred while processing a GroupEvent.
    *
    * GROUP_EVENT
    * <contactid>
    * <channelid>
    * <exception>
    */
   final String GROUP_EVENT = "GROUP_EVENT";

   /**
    * Indicates an exception occurred while processing a ChannelEvent.
    *
    * CHANNEL_EVENT
    * <contactid>
    * <channelid>
    * <exception>
    */
   final String CHANNEL_EVENT = "CHANNEL_EVENT";

   /**
    * Indicates an exception occurred while processing a AppEvent.
    *
    * APP_EVENT
    * <contactid>
    * <appid>
    * <exception>
    */
   final String APP_EVENT = "APP_EVENT";

   /**
    * Indicates an exception occurred while processing a ScriptEvent.
    *
    * SCRIPT_EVENT
    * <contactid>
    * <appid>
    * <exception>
    */
   final String SCRIPT_EVENT = "SCRIPT_EVENT";

   /**
    * Indicates an exception occurred while processing an interrupted Microapp.
    *
    * SS_EVENT
    * <contactid>
    * <icmid>
    * <channelid>
    * <cepid>
    * <reason>
    * <exception>
    */
   final String SS_EVENT = "SS_EVENT";

   /**
    * Indicates an exception occurred while processing an ICM provider event.
    *
    * ICM_PROVIDER_EVENT
    * <contactid>
    * <name>
    * <exception>
    */
   final String ICM_PROVIDER_EVENT = "ICM_PROVIDER_EVENT";

   /**
    * Indicates the task failed to initialize.
    *
    * TASK_INIT_ERROR
    * <contactid>
    * <exception>
    */
   final String TASK_INIT_ERROR = "TASK_INIT_ERROR";

   /**
    * Warning that the channel is already initialized to a microapp.
    *
    * SS_ALREADY_INIT
    * <task-id>
    * <name>
    * <MicroAppContainer-value>
    * <cepid>
    * <interruptid>
    */
   final String SS_ALREADY_INIT = "SS_ALREADY_INIT";

   /**
    * Message indicating error while reading VRU script information
    * from ICM configuration.
    *
    * CFG_ACCESS_ERROR
    */
   final String CFG_ACCESS_ERROR = "CFG_ACCESS_ERROR";

   /**
    * Message indicating error while reading ICM configuration table.
    *
    * CFG_READ_ERROR
    * <table name>
    * <exception>
    */
   final String CFG_READ_ERROR = "CFG_READ_ERROR";

   /**
    * Message indicating error while reading ICM configuration table entry.
    *
    * CFG_OBJECT_READ_ERROR
    * <table name>
    * <dbid>
    * <exception>
    */
   final String CFG_OBJECT_READ_ERROR = "CFG_OBJECT_READ_ERROR";

   /**
    * Message indicating undefined ICM configuration table.
    *
    * CFG_UNDEFINED_OBJECT
    * <table name>
    */
   final String CFG_UNDEFINED_OBJECT = "CFG_UNDEFINED_OBJECT";

   /**
    * Message indicating empty ICM configuration table.
    *
    * CFG_EMPTY_TABLE
    * <table name>
    */
   final String CFG_EMPTY_TABLE = "CFG_EMPTY_TABLE";

   /**
    * Message indicating duplicate ICM configuration table entry.
    *
    * CFG_DUP_OBJECT
    * <table name>
    * <dbid>
    * <objA-name>
    * <objB-name>
    */
   final String CFG_DUP_OBJECT = "CFG_DUP_OBJECT";

   /**
    * Message indicating a VRU script has been loaded.
    *
    * VRU_SCRIPT_LOADED
    * <ged-script-path>
    */
   final String VRU_SCRIPT_LOADED = "VRU_SCRIPT_LOADED";

   /**
    * Message indicating an error loading a VRU script.
    *
    * VRU_SCRIPT_LOAD_ERROR
    * <ged-script-id>
    * <ged-script-path>
    * <exception>
    */
   final String VRU_SCRIPT_LOAD_ERROR = "VRU_SCRIPT_LOAD_ERROR";

   /**
    * Message indicating a VRU script has been reloaded.
    *
    * VRU_SCRIPT_RELOADED
    * <ged-script-path>
    */
   final String VRU_SCRIPT_RELOADED = "VRU_SCRIPT_RELOADED";

   /**
    * Message indicating a VRU script has been unloaded.
    *
    * VRU_SCRIPT_UNLOADED
    * <ged-script-path>
    */
   final String VRU_SCRIPT_UNLOADED = "VRU_SCRIPT_UNLOADED";

   /**
    * Message indicating the ICM route configuration is loaded.
    *
    * ICM_ROUTE_LOADED
    */
   final String ICM_ROUTE_LOADED = "ICM_ROUTE_LOADED";

   /**
    * Message indicating an error loading an ICM route configuration.
    *
    * ICM_ROUTE_LOAD_ERROR
    * <exception>
    */
   final String ICM_ROUTE_LOAD_ERROR = "ICM_ROUTE_LOAD_ERROR";

   /**
    * Message indicating the ICM route configuration is reloaded.
    *
    * ICM_ROUTE_RELOADED
    */
   final String ICM_ROUTE_RELOADED = "ICM_ROUTE_RELOADED";

   /**
    * Message indicating the ICM route configuration is unloaded.
    *
    * ICM_ROUTE_UNLOADED
    */
   final String ICM_ROUTE_UNLOADED = "ICM_ROUTE_UNLOADED";

   /**
    * Message indicating failure when initializing route.
    *
    * UNABLE_INIT_ICM_ROUTE
    * <exception>
    */
   final String UNABLE_INIT_ICM_ROUTE = "UNABLE_INIT_ICM_ROUTE";

   /**
    * Message indicating failure when registering route.
    *
    * UNABLE_REG_ICM_ROUTE
    * <exception>
    */
   final String UNABLE_REG_ICM_ROUTE = "UNABLE_REG_ICM_ROUTE";

   /**
    * Message indicating failure when Getting an ICM peer.
    *
    * UNABLE_GET_ICM_PEER
    * <exception>
    */
   final String UNABLE_GET_ICM_PEER = "UNABLE_GET_ICM_PEER";

   /**
    * Error message indicating provider initialization failure.
    *
    * UNABLE_INIT_ICM_PROVIDER
    * <peer-name>
    * <exception>
    */
   final String UNABLE_INIT_ICM_PROVIDER = "UNABLE_INIT_ICM_PROVIDER";

   /**
    * Message indicating failure when updating an ICM provider.
    *
    * UNABLE_UPDATE_ICM_PROVIDER
    * <exception>
    */
   final String UNABLE_UPDATE_ICM_PROVIDER = "UNABLE_UPDATE_ICM_PROVIDER";

   /**
    * Message indicating state mismatch on the channel.
    *
    * SS_STATE_ERROR
    * <channelid>
    * <logical-state>
    * <cti-state>
    * <current-microapp-function>
    */
   final String SS_STATE_ERROR = "SS_STATE_ERROR";

   /**
    * Message indicating a script is loaded.
    *
    * SCRIPT_LOADED
    * <appid>
    * <cepid>
    */
   final String SCRIPT_LOADED = "SCRIPT_LOADED";

   /**
    * Message indicating the default script is loaded.
    *
    * DFLT_SCRIPT_LOADED
    * <appexpr>
    */
   final String DFLT_SCRIPT_LOADED = "DFLT_SCRIPT_LOADED";

   /**
    * Message indicating a script load error.
    *
    * SCRIPT_LOAD_ERROR
    * <appid>
    * <cepid>
    * <exception>
    */
   final String SCRIPT_LOAD_ERROR = "SCRIPT_LOAD_ERROR";

   /**
    * Message indicating a default script load error.
    *
    * DFLT_SCRIPT_LOAD_ERROR
    * <appexpr>
    * <exception>
    */
   final String DFLT_SCRIPT_LOAD_ERROR = "DFLT_SCRIPT_LOAD_ERROR";

   /**
    * Message indicating a failure of one of the ICM C++ requests.
    *
    * ICM_REQ_FAILED
    * <exception>
    * <cepid>
    * <request-name>
    * <error-code>
    * <error-text>
    */
   final String ICM_REQ_FAILED = "ICM_REQ_FAILED";

   /**
    * Message indicating a cancellation of one of the ICM C++ requests.
    *
    * ICM_REQ_CANCELLED
    * <exception>
    * <cepid>
    * <request-name>
    */
   final String ICM_REQ_CANCELLED = "ICM_REQ_CANCELLED";

   /**
    * Message indicating that the dialog has timed out.
    *
    * ICM_TIMEOUT
    * <contactid>
    * <cepid>
    * <appid>
    * <timeout>
    * <exception>
    */
   final String ICM_TIMEOUT = "ICM_TIMEOUT";

   /**
    * Indicates a channel with the same interruptId already exists.
    *
    * ICM_CHANNEL_DUP_EX
    * <threadId>
    * <contactid>
    * <interrupId>
    * <exception>
    */
   final String ICM_CHANNEL_DUP_EX = "ICM_CHANNEL_DUP_EX";

   /**
    * Message indicating an initial script is loaded.
    *
    * INITIAL_SCRIPT_LOADED
    * <appexpr>
    */
   final String INITIAL_SCRIPT_LOADED = "INITIAL_SCRIPT_LOADED";

   /**
    * Message indicating an intial script load error.
    *
    * INITIAL_SCRIPT_LOAD_ERROR
    * <appexpr>
    * <exception>
    */
   final String INITIAL_SCRIPT_LOAD_ERROR = "INITIAL_SCRIPT_LOAD_ERROR";

   /**
    * Message indicating the ICM route timeout value is invalid.
    *
    * ICM_TIMEOUT_INVALID
    * <timeout>
    * <default-timeout>
    */
   final String ICM_TIMEOUT_INVALID = "ICM_TIMEOUT_INVALID";

   /**
    * Message indicating the that the trigger is of invalid type.
    *
    * INVALID_TRIGGER_TYPE
    * <app-name>
    * <trigger-type>
    * <expected-type>
    * <exception>
    */
   final String INVALID_TRIGGER_TYPE = "INVALID_TRIGGER_TYPE";

   /**
    * Message indicating the that the contact has no ICM channel.
    *
    * CHANNEL_MISSING
    * <channeltype>
    * <contactid>
    * <implid>
    * <contact-class>
    * <contact-type>
    * <exception>
    */
   final String CHANNEL_MISSING = "CHANNEL_MISSING";

   /**
    * Indicates a channel with the same interruptId already exists.
    *
    * ICM_CHANNEL_ADD_EX
    * <threadId>
    * <interrupId>
    * <exception>
    */
   final String ICM_CHANNEL_ADD_EX = "ICM_CHANNEL_ADD_EX";

   /**
    * Message indicating that the provider failed to
    * add config listener to the CtxFactory.
    *
    * UNABLE_ADD_CFG_LISTENER
    * <exception>
    */
   final String UNABLE_ADD_CFG_LISTENER = "UNABLE_ADD_CFG_LISTENER";
}
