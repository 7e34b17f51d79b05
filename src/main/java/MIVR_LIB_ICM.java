/*
 * Builds the log message catalog for the ICM provider. Static fields hold shared LogParameter
 * descriptors, each with a key, a display name, a type tag ("String" or "Int") and a description.
 * getContents returns LogDefinition entries that pair a symbolic message name and a severity with
 * summary, suggested-action and explanation text, plus the parameters that message carries. The
 * constructor fixes the catalog identifiers and locale handed to the ListLogCatalog superclass.
 * Parameters that only one or two messages need are created inline inside the returned array
 * instead of as fields.
 */
import com.cisco.ged125.impl.Mnemonics;
import com.cisco.log.ListLogCatalog;
import com.cisco.log.LogDefinition;
import com.cisco.log.LogParameter;
import com.cisco.wf.subsystems.ged125.Constants;

import java.util.Locale;

/**
 * The severity names used below (ERROR, INFO, DEBUG, WARNING, FATAL, ALERT) are not declared in
 * this class, so they reach it through ListLogCatalog or the Constants and Mnemonics interfaces it
 * implements. Renaming or removing those inherited constants breaks every definition here.
 */
public class MIVR_LIB_ICM extends ListLogCatalog implements Constants, Mnemonics {
	/**
	 * Shared by INVALID_PROVIDER_PARM, OPERATIONAL_STATUS, INVALID_OPERATIONAL_STATUS,
	 * PERIPHERAL_STATUS and INVALID_PERIPHERAL_ID. Like the other static parameters, it is created
	 * once when the class initializes and the same object is reused by every definition that lists
	 * it. Changing its key or text therefore changes all of those messages together.
	 */
	public final static LogParameter ICM_PROVIDER_NAME = new LogParameter("provider.name", "ICM Provider Name", "String", "The name of the ICM Provider");
	/**
	 * Used only by INVALID_PROVIDER_PARM, where it comes first, ahead of the value, the provider
	 * name and the exception reason.
	 */
	public final static LogParameter ICM_PROVIDER_PARM = new LogParameter("parm.name", "Parameter Name", "String", "The name of the ICM Provider parameter");
	/**
	 * Paired with ICM_PROVIDER_PARM in INVALID_PROVIDER_PARM; the parameter's value is typed as
	 * "String" even when the parameter itself is numeric.
	 */
	public final static LogParameter ICM_PROVIDER_PARM_VAL = new LogParameter("parm.val", "Parameter Value", "String", "The value of the ICM Provider parameter");
	/**
	 * Listed by TRUNK_IN_USE, INVALID_TRUNK_GROUP_ID, UNDEFINED_TRUNK_GROUP, TRUNK_GROUP_EMPTY,
	 * NO_IDLE_TRUNKS, UNDEFINED_TRUNK and ABORTING_CALL. Wherever TRUNK_NUM also appears,
	 * TRUNK_NUM is listed before this group id.
	 */
	public final static LogParameter TRUNK_GROUP_ID = new LogParameter("trunk.group.id", "Trunk Group id", "Int", "Identifier of the ICM trunk group");
	/**
	 * Used by TRUNK_IN_USE, INVALID_TRUNK_NUM, UNDEFINED_TRUNK and ABORTING_CALL. A trunk number
	 * is only named together with its group in the three definitions that list both.
	 */
	public final static LogParameter TRUNK_NUM = new LogParameter("trunk.num", "Trunk number", "Int", "Number of the ICM trunk");		
	/**
	 * Carried by SERVICE_UNAVAILABLE, INVALID_SERVICE_ID and UNDEFINED_SERVICE. Only
	 * SERVICE_UNAVAILABLE also lists LogParameter.CONTACT_ID.
	 */
	public final static LogParameter SERVICE_ID = new LogParameter("service.id", "Service id", "Int", "Identifier of the ICM service");	
	/**
	 * Used by INVALID_VAR_ID and INVALID_VAR_LENGTH. The second of these adds inline "var.value"
	 * and "var.length" parameters after this id.
	 */
	public final static LogParameter VAR_ID = new LogParameter("var.id", "Variable id", "Int", "Identifier of the ICM Call variable");	
	/**
	 * Leads the parameter list of INVALID_ECC_NAME, INVALID_ECC_TYPE, INVALID_ECC_ID,
	 * INVALID_ECC_LENGTH and INVALID_ECC_ARRAY_LENGTH. Most of these then add their own inline
	 * parameters for the specific detail that failed.
	 */
	public final static LogParameter ECC_NAME = new LogParameter("ecc.name", "ECC Variable Name", "String", "Name of the Expanded Call variable");	
	/**
	 * Used only by UNDEFINED_VRU_SCRIPT, where it is followed by ICM_MSG, CALL_ID and
	 * LogParameter.MEDIA_ID.
	 */
	public final static LogParameter VRU_SCRIPT = new LogParameter("vru.script", "VRU Script", "String", "The VRU script name");
	/**
	 * The most reused message parameter. It appears in SENDING_MSG, MSG_RECEIVED and
	 * IGNORING_ICM_MSG as their sole parameter, and in array form in ENCODING_ERROR,
	 * INVALID_SEQ_NUM, UNDEFINED_VRU_SCRIPT, NO_INITIAL_MICROAPP_PLAY and UNEXPECTED_ICM_MSG.
	 * DECODING_ERROR does not list it and carries only the exception reason.
	 */
	public final static LogParameter ICM_MSG = new LogParameter("icm.msg", "ICM Message", "String", "The ICM message");
	/**
	 * Together with ICM_FIELD_TAG_ID, this describes the single field that INVALID_MSG_FIELD
	 * reports: the name as a String and the numeric tag as an Int.
	 */
	public final static LogParameter ICM_FIELD_TAG_NAME = new LogParameter("field.tag.name", "Field Tag Name", "String", "The ICM message field tag name");
	/**
	 * Used only by INVALID_MSG_FIELD, between the tag name and LogParameter.EXCEPTION_REASON.
	 */
	public final static LogParameter ICM_FIELD_TAG_ID = new LogParameter("field.tag.id", "Field Tag id", "Int", "The ICM message field tag identifier");
	/**
	 * Used only by INVALID_MSG; it is typed "String", so the message type is recorded as text
	 * rather than as a number.
	 */
	public final static LogParameter ICM_MSG_TYPE = new LogParameter("icm.msg.type", "ICM Message Type", "String", "The ICM message type");
	/**
	 * Passed as a single LogParameter, not inside an array, to UNSUPPORTED_VERSION,
	 * ICM_VRU_PROTOCOL_VERSION and DISABLING_EVENT_FEED. Its key is the bare "version", unlike the
	 * dotted keys of the other fields.
	 */
	public final static LogParameter VRU_PROTOCOL_VERSION = new LogParameter ("version", "Version", "Int", "Version number of the ICM VRU Protocol received");
	/**
	 * Typed "Int" and keyed "provider.status". It is shared by OPERATIONAL_STATUS and
	 * INVALID_OPERATIONAL_STATUS, so the same parameter labels both a valid status change and a
	 * rejected one.
	 */
	public final static LogParameter OP_STATUS = new LogParameter("provider.status", "ICM Provider Status", "Int", "The operational status of the ICM Provider");
	/**
	 * Typed "String", unlike OP_STATUS and PERIPH_STATUS, which are "Int". It is used only by
	 * INVALID_TRUNK_STATUS.
	 */
	public final static LogParameter TRUNK_STATUS = new LogParameter("trunk.status", "ICM Trunk Status", "String", "The status of the ICM Trunk");	
	/**
	 * Used by PERIPHERAL_STATUS and INVALID_PERIPHERAL_ID, both of which also list
	 * ICM_PROVIDER_NAME.
	 */
	public final static LogParameter PERIPH_ID = new LogParameter("peripheral.id", "ICM Peripheral id", "Int", "The peripheral status identifier of the ICM Provider");	
	/**
	 * Appears only in PERIPHERAL_STATUS, the DEBUG-level message, after PERIPH_ID and before the
	 * provider name.
	 */
	public final static LogParameter PERIPH_STATUS = new LogParameter("peripheral.status", "ICM Peripheral Status", "Int", "The peripheral status of the ICM Provider");	
	/**
	 * Listed by most per-call definitions. In every one that lists it except DUPLICATE_CALL_ID, it
	 * is immediately followed by LogParameter.MEDIA_ID. INVALID_CALL_ID does not use this field:
	 * it builds its own parameter with the same key and texts, so edits here do not reach that
	 * message.
	 */
	public final static LogParameter CALL_ID = new LogParameter("call.id", "Call id", "Int", "Identifier of the ICM call");
	/**
	 * Used by INVALID_ECC_ID and INVALID_ECC_ARRAY_LENGTH, in both cases placed right after
	 * ECC_NAME so the name and index are reported side by side.
	 */
	public final static LogParameter ECC_ID = new LogParameter("ecc.id", "ECC Variable Index", "Int", "Index of the Expanded Call variable");
	/**
	 * Shared by the two ALERT definitions, UNABLE_INIT_VRU_PORT and UNABLE_INIT_VRU_IO, each
	 * pairing the port with LogParameter.EXCEPTION_REASON.
	 */
	public final static LogParameter VRU_PORT = new LogParameter("vru.port", "VRU Port", "Int", "The VRU connection port");

	/**
	 * Takes no arguments; every instance is created with the same two identifier strings and
	 * locale, so all instances describe the same catalog.
	 */
	public MIVR_LIB_ICM() {
		// The locale is fixed to Locale.US rather than taken from the platform default, which
		// matches the English-only text in every definition below.
		super("MIVR", "LIB_ICM", Locale.US);
	}

	/**
	 * Builds and returns a new array on each call, so each call also allocates new LogDefinition
	 * objects and new inline LogParameter objects, while the static parameter fields are the same
	 * objects every time. The definitions are grouped by the two block comments: session and
	 * provider situations first, then message, trunk, service, call and variable errors, with
	 * connection and session events at the end. The "ecc.length" key is created inline in three
	 * definitions with two different descriptions: INVALID_ECC_NAME describes the length of the
	 * name, while INVALID_ECC_LENGTH and INVALID_ECC_ARRAY_LENGTH describe the length of the
	 * value.
	 */
	protected LogDefinition[] getContents() {
		// Each entry passes a name, a severity, a summary, a suggested action and an explanation,
		// then optionally either one LogParameter or a LogParameter array. For example,
		// TRUNK_IN_USE lists four parameters in the order TRUNK_NUM, TRUNK_GROUP_ID,
		// LogParameter.CONTACT_ID, LogParameter.EXCEPTION_REASON, while entries such as
		// ICM_SESSION_LOST and PROVIDER_DISABLED stop after the explanation and carry none.
		// INVALID_ECC_ID, INVALID_ECC_LENGTH, INVALID_ECC_ARRAY_LENGTH and INVALID_CED_LENGTH pass
		// null where the others pass a suggested action. FATAL is used only by ICM_SESSION_LOST,
		// and DEBUG only by PERIPHERAL_STATUS, SENDING_MSG and MSG_RECEIVED.
		// LogParameter.EXCEPTION_REASON, CONTACT_ID and MEDIA_ID are static members of
		// LogParameter, not fields of this class.
		return new LogDefinition[] {

				/* ICM life style and situations log definitions */
				new LogDefinition(
						"INVALID_PROVIDER_PARM",
						ERROR,
						"Invalid ICM Provider parameter",
						"Restart server and if problem persist contact Cisco technical assistance center",
						"The ICM Provider is missing the specified mandatory parameter",
						new LogParameter[] { ICM_PROVIDER_PARM, ICM_PROVIDER_PARM_VAL, ICM_PROVIDER_NAME, LogParameter.EXCEPTION_REASON}),
												
				new LogDefinition (
						"OPERATIONAL_STATUS",
						INFO,
						"ICM Provider operational status",
						"No actions needed",
						"The ICM Provider operational status is changing to the given value",
						new LogParameter[] {OP_STATUS,ICM_PROVIDER_NAME}),
						
				new LogDefinition (
						"INVALID_OPERATIONAL_STATUS",
						ERROR,
						"Invalid ICM Provider operational status",
						"Restart server and if problem persist contact Cisco technical assistance center",
						"The specified ICM Provider operational status is invalid",
						new LogParameter[] {OP_STATUS,ICM_PROVIDER_NAME, LogParameter.EXCEPTION_REASON}),
						
				new LogDefinition (
						"INVALID_TRUNK_STATUS",
						ERROR,
						"Invalid ICM Trunk status",
						"Restart server and if problem persist contact Cisco technical assistance center",
						"The specified ICM Trunk status status is invalid",
						new LogParameter[] {TRUNK_STATUS, LogParameter.EXCEPTION_REASON}),
						
				new LogDefinition (
						"PERIPHERAL_STATUS",
						DEBUG,
						"ICM Provider peripheral status",
						"No actions needed",
						"The ICM Provider peripheral status is changing to the given value",
						new LogParameter[] {PERIPH_ID,PERIPH_STATUS,ICM_PROVIDER_NAME}),
	
				new LogDefinition (
						"INVALID_PERIPHERAL_ID",
						ERROR,
						"Invalid ICM Provider peripheral index",
						"Restart server and if problem persist contact Cisco technical assistance center",
						"The specified ICM Provider peripheral index is invalid",
						new LogParameter[] {PERIPH_ID, ICM_PROVIDER_NAME, LogParameter.EXCEPTION_REASON}),
						
				new LogDefinition(
						"TRUNK_IN_USE",
						ERROR,
						"ICM Trunk is already in use",
						"Restart server and if problem persist contact Cisco technical assistance center",
						"The specified ICM Trunk is already in use for the specified call",
						new LogParameter[] { TRUNK_NUM, TRUNK_GROUP_ID, LogParameter.CONTACT_ID, LogParameter.EXCEPTION_REASON }),

				new LogDefinition(
						"SERVICE_UNAVAILABLE",
						ERROR,
						"ICM Service is unavailable",
						"Restart server and if problem persist contact Cisco technical assistance center",
						"The specified ICM Service is unavailable for the specified call",
						new LogParameter[] { SERVICE_ID, LogParameter.CONTACT_ID, LogParameter.EXCEPTION_REASON }),
						
				new LogDefinition(
						"UNSUPPORTED_VERSION",
						WARNING,
						"Unsupported VRU protocol version",
						"No actions needed",
						"An ICM session was rejected because the specified ICM VRU protocol version is not supported by this ICM provider",
						VRU_PROTOCOL_VERSION),
								
				new LogDefinition(
						"ICM_VRU_PROTOCOL_VERSION",
						INFO,
						"The ICM VRU Protocol version received",
						"No actions needed",
						"An ICM session request was received with the specified VRU protocol version",
						VRU_PROTOCOL_VERSION),
								
				new LogDefinition(
						"SENDING_MSG",
						DEBUG,
						"Sending an ICM message",
						"No actions needed",
						"An ICM message is being sent to the ICM",
						ICM_MSG),
								
				new LogDefinition(
						"MSG_RECEIVED",
						DEBUG,
						"ICM message received",
						"No actions needed",
						"An ICM message was received from the ICM",
						ICM_MSG),
										
				new LogDefinition(
						"DISABLING_EVENT_FEED", 
						WARNING,
						"Disabling Event Feed for this ICM session",
						"Verify and update the configuration",
						"The Event Feed protocol is being disabled because the specified VRU protocol " +
                                "version doesn't support both the Service Control and the Event Feed protocols",
						VRU_PROTOCOL_VERSION),
								
				new LogDefinition(
						"EVENT_FEED_DISABLED", 
						WARNING,
						"Rejecting initialization due to disabled Event Feed protocol",
						"Verify and update the configuration",
						"The initialization was rejected because the Event Feed protocol is disabled"),
								
				new LogDefinition(
						"POLLED_FEED_UNSUPPORTED", 
						WARNING,
						"Rejecting initialization due to unsupported Polled Feed protocol",
						"No actions needed",
						"The initialization was rejected because the Polled Feed protocol is unsupported"),
								
				new LogDefinition(
						"TIME_SYNCH_DISABLED", 
						WARNING,
						"Rejecting initialization due to disabled Time Synchronization protocol",
						"Verify and update the configuration",
						"The initialization was rejected because the Time Synchronization protocol is disabled"),
								
				new LogDefinition(
						"IGNORING_ICM_MSG", 
						INFO,
						"Ignoring ICM message received",
						"No actions needed",
						"The specified ICM message was ignored",
						ICM_MSG),
								
				new LogDefinition(
						"SERVICE_CTRL_DISABLED", 
						WARNING,
						"Rejecting initialization due to disabled Service Control protocol",
						"Verify and update the configuration",
						"The initalization was rejected because the Service Control protocol is disabled"),
								
				new LogDefinition(
						"PROVIDER_DISABLED",
						ERROR,
						"Rejecting ICM session due to disabled ICM provider",
						"Verify and update the configuration",
						"The requested ICM session was rejected because the ICM Provider is disabled"),
								
				/* ICM developer oriented log definitions */
				new LogDefinition(
						"INVALID_MSG_FIELD",
						ERROR,
						"Invalid ICM message field",
						"Verify and update the configuration, restart server and if problem persist contact Cisco technical assistance center",
						"The ICM Provider is unable to decode an ICM message field",
						new LogParameter[] { ICM_FIELD_TAG_NAME, ICM_FIELD_TAG_ID, LogParameter.EXCEPTION_REASON}),
									
				new LogDefinition(
						"INVALID_MEDIA_PROTOCOL",
						ERROR,
						"Invalid ICM message media protocol",
						"Verify and update the configuration, restart server and if problem persist contact Cisco technical assistance center",
						"The ICM Provider is unable to decode an ICM media protocol",
						new LogParameter[] { new LogParameter ("media.protocol", "Media Protocol", "String", "The ICM message media protocol"), LogParameter.EXCEPTION_REASON}),

				new LogDefinition(
						"INVALID_MSG",
						ERROR,
						"Invalid ICM message type",
						"Verify and update the configuration, restart server and if problem persist contact Cisco technical assistance center",
						"The ICM Provider is unable to decode an ICM message",
						new LogParameter[] { ICM_MSG_TYPE , LogParameter.EXCEPTION_REASON}),
						
				new LogDefinition(
						"INVALID_TRUNK_GROUP_ID",
						ERROR,
						"Invalid ICM Trunk Group id",
						"Restart server",
						"The specified ICM Trunk Group identifier is invalid",
						new LogParameter[] { TRUNK_GROUP_ID, LogParameter.EXCEPTION_REASON }),

				new LogDefinition(
						"INVALID_TRUNK_NUM",
						ERROR,
						"Invalid ICM Trunk number",
						"Restart server",
						"The specified ICM Trunk number is invalid",
						new LogParameter[] { TRUNK_NUM, LogParameter.EXCEPTION_REASON }),

				new LogDefinition(
						"UNDEFINED_TRUNK_GROUP",
						ERROR,
						"Undefined ICM Trunk Group",
						"Verify and update the configuration, restart server and if problem persist contact Cisco technical assistance center",
						"The specified ICM Trunk Group is undefined in the ICM Provider",
						new LogParameter[] { TRUNK_GROUP_ID, LogParameter.EXCEPTION_REASON }),

				new LogDefinition(
						"TRUNK_GROUP_EMPTY",
						ERROR,
						"ICM Trunk Group is empty",
						"Verify and update the configuration",
						"The specified ICM Trunk Group has no trunks configured",
						new LogParameter[] { TRUNK_GROUP_ID, LogParameter.EXCEPTION_REASON }),	
											
				new LogDefinition(
						"NO_IDLE_TRUNKS",
						ERROR,
						"No idle trunks left in trunk group",
						"Verify and update the configuration, restart server and if problem persist contact Cisco technical assistance center",
						"The specified ICM Trunk Group has no idle trunks left",
						new LogParameter[] { TRUNK_GROUP_ID, LogParameter.EXCEPTION_REASON }),

				new LogDefinition(
						"UNDEFINED_TRUNK",
						ERROR,
						"Undefined ICM Trunk",
						"Verify and update the configuration, restart server and if problem persist contact Cisco technical assistance center",
						"The specified ICM Trunk is undefined in the ICM Provider",
						new LogParameter[] { TRUNK_NUM, TRUNK_GROUP_ID, LogParameter.EXCEPTION_REASON }),

				new LogDefinition(
						"INVALID_SERVICE_ID",
						ERROR,
						"Invalid ICM Service id",
						"Verify and update the configuration",
						"The specified ICM Service identifier is invalid",
						new LogParameter[] { SERVICE_ID, LogParameter.EXCEPTION_REASON }),

				new LogDefinition(
						"UNDEFINED_SERVICE",
						ERROR,
						"Undefined ICM Service",
						"Restart server and if problem persist contact Cisco technical assistance center",
						"The specified ICM Service is undefined in the ICM Provider",
						new LogParameter[] { SERVICE_ID, LogParameter.EXCEPTION_REASON }),
						
				new LogDefinition(
						"INVALID_ECC_NAME",
						ERROR,
						"Invalid ICM ECC variable name",
						"Verify and update the configuration",
						"The specified ICM Expanded Call variable name is invalid",
						new LogParameter[] { ECC_NAME, new LogParameter ("ecc.length", "ECC Variable Length", "Int", "Length of the Expanded Call variable name"), LogParameter.EXCEPTION_REASON }),

				new LogDefinition(
						"INVALID_CALL_ID",
						ERROR,
						"Invalid ICM Call id",
						"Restart server and if problem persist contact Cisco technical assistance center",
						"The specified ICM Call identifier is invalid",
						new LogParameter[] { new LogParameter ("call.id", "Call id", "Int", "Identifier of the ICM call"), LogParameter.EXCEPTION_REASON }),

				new LogDefinition(
						"DUPLICATE_CALL_ID",
						ERROR,
						"Duplicate ICM Call id",
						"Restart server and if problem persist contact Cisco technical assistance center",
						"The specified ICM Call identifier is already in use by another call",
						new LogParameter[] { CALL_ID , LogParameter.EXCEPTION_REASON }),
						
				new LogDefinition(
						"ABORTING_CALL",
						INFO,
						"Aborting ICM Call",
						"No actions needed",
						"The specified ICM Call is beaing aborted",
						new LogParameter[] { CALL_ID, LogParameter.MEDIA_ID, TRUNK_NUM, TRUNK_GROUP_ID }),
						
				new LogDefinition(
						"UNEXPECTED_ECC_FIELD",
						ERROR,
						"Unexpected ECC field",
						"Restart server and if problem persist contact Cisco technical assistance center",
						"The specified ICM Call is being aborted",
						new LogParameter[] { new LogParameter (
								"ecc.field", "ECC Field", "String", "Expanded Call variable field"),
								new LogParameter (
										"ecc.field.class", "ECC Field Class", "String", "Expanded Call variable field class"),CALL_ID, LogParameter.MEDIA_ID }),
						
				new LogDefinition(
						"UNREGISTERED_ECC_VAR",
						ERROR,
						"Unregistered ECC variable",
						"Verify and update the configuration",
						"The specified ICM Expanded Call variable is not registered",
						new LogParameter[] { new LogParameter (
								"ecc.var.id", "ECC Variable id", "Int", "Expanded Call variable identifier"), 
								CALL_ID, LogParameter.MEDIA_ID}),
						
				new LogDefinition(
						"TRUNCATING_ANI",
						INFO,
						"Trancating ANI to 40 characters",
						"No actions needed",
						"The ANI received is longer then 40 characters and must be trancated",
						new LogParameter[] { new LogParameter ("ani", "ANI", "String", "ANI"), CALL_ID, LogParameter.MEDIA_ID}),
						
				new LogDefinition(
						"CALL_NOT_INIT",
						ERROR,
						"ICM Call is not initialized",
						"Verify and update the configuration, restart server and if problem persist contact Cisco technical assistance center",
						"The specified ICM Call is not initialized",
						new LogParameter[] { CALL_ID, LogParameter.MEDIA_ID, LogParameter.EXCEPTION_REASON }),
						
				new LogDefinition(
						"CALL_ALREADY_INIT",
						ERROR,
						"ICM Call is already initialized",
						"Verify and update the configuration, restart server and if problem persist contact Cisco technical assistance center",
						"The specified ICM Call is already initialized",
						new LogParameter[] { CALL_ID, LogParameter.MEDIA_ID, LogParameter.EXCEPTION_REASON }),
						
				new LogDefinition(
						"INVALID_VAR_ID",
						ERROR,
						"Invalid ICM Call variable id",
						"Verify and update the configuration",
						"The specified ICM Call variable identifier is invalid",
						new LogParameter[] { VAR_ID, CALL_ID, LogParameter.MEDIA_ID, LogParameter.EXCEPTION_REASON }),
						
				new LogDefinition(
						"INVALID_VAR_LENGTH",
						ERROR,
						"Invalid ICM Call variable length",
						"Verify and update the configuration",
						"The specified ICM Call variable is of an invalid length",
						new LogParameter[] { VAR_ID, new LogParameter ("var.value", "Variable Value", "String", "Call variable value"), 
								new LogParameter ("var.length", "Variable Length", "Int", "Length of the Call variable value"), CALL_ID, LogParameter.MEDIA_ID, LogParameter.EXCEPTION_REASON }),		
								
				new LogDefinition(
						"INVALID_ECC_TYPE",
						ERROR,
						"Invalid ICM ECC variable type",
						"Restart server and if problem persist contact Cisco technical assistance center",
						"The specified ICM Expanded Call variable type is invalid",
						new LogParameter[] { ECC_NAME, new LogParameter ("ecc.type", "ECC Variable Type", "String", "Type of the Expanded Call variable"), CALL_ID, LogParameter.MEDIA_ID, LogParameter.EXCEPTION_REASON }),
						
				new LogDefinition(
						"INVALID_ECC_ID",
						ERROR,
						"Invalid ICM ECC variable index",
						null,
						"The specified ICM Expanded Call variable index is invalid",
						new LogParameter[] { ECC_NAME, ECC_ID, CALL_ID, LogParameter.MEDIA_ID, LogParameter.EXCEPTION_REASON}),
						
				new LogDefinition(
						"INVALID_ECC_LENGTH",
						ERROR,
						"Invalid ICM ECC variable length",
						null,
						"The specified ICM Expanded Call variable is of an invalid length",
						new LogParameter[] { ECC_NAME, 
								new LogParameter ("ecc.value", "ECC Variable Value", "String", "Expanded Call variable value"), new LogParameter ("ecc.length", "ECC Variable Length", "Int", "Length of the Expanded Call variable value"), CALL_ID, LogParameter.MEDIA_ID, LogParameter.EXCEPTION_REASON}),
								
				new LogDefinition(
						"INVALID_ECC_ARRAY_LENGTH",
						ERROR,
						"Invalid ICM ECC array variable length",
						null,
						"The specified ICM Expanded Call array variable is of an invalid length",
						new LogParameter[] { ECC_NAME, ECC_ID, new LogParameter ("ecc.value", "ECC Variable Value", "String", "Expanded Call variable value"), new LogParameter ("ecc.length", "ECC Variable Length", "Int", "Length of the Expanded Call variable value"), CALL_ID, LogParameter.MEDIA_ID, LogParameter.EXCEPTION_REASON }),																
								
				new LogDefinition(
						"INVALID_CAUSE",
						ERROR,
						"Invalid clearing cause",
						"Restart server and if problem persist contact Cisco technical assistance center",
						"The specified cleraing cause is invalid",
						new LogParameter[] { new LogParameter ("cause", "Cause", "Int", "Clearing cause"),CALL_ID, LogParameter.MEDIA_ID, LogParameter.EXCEPTION_REASON}),
						
				new LogDefinition(
						"INVALID_CED_LENGTH",
						ERROR,
						"Invalid caller-entered digits length",
						null,
						"The specified caller-entered digits are of an invalid length",
						new LogParameter[] { new LogParameter ("ced", "CED", "String", "Caller-entered digits"), new LogParameter ("ced.length", "CED Length", "Int", "Length of the caller-entered digits"), CALL_ID, LogParameter.MEDIA_ID, LogParameter.EXCEPTION_REASON}),
								
				new LogDefinition(
						"ICM_SESSION_LOST",
						FATAL,
						"ICM Session lost",
						"No actions needed",
						"The session with the ICM was lost"),
								
				new LogDefinition(
						"ENCODING_ERROR",
						ERROR,
						"ICM Message encoding error",
						"No actions needed",
						"The ICM provider encountered an error while encoding the specified ICM message",
						new LogParameter[] {ICM_MSG, CALL_ID, LogParameter.MEDIA_ID, LogParameter.EXCEPTION_REASON}),
										
				new LogDefinition(
						"DECODING_ERROR",
						ERROR,
						"ICM Message decoding error",
						"No actions needed",
						"The ICM provider encountered an error while decoding an ICM message",
						LogParameter.EXCEPTION_REASON),
										
				new LogDefinition(
						"INVALID_SEQ_NUM",
						WARNING,
						"Invalid sequence number",
						"No actions needed",
						"The ICM provider received a request from the ICM which with an invalid sequence number",
						new LogParameter[] {ICM_MSG, new LogParameter ("seq.num", "Sequence Number", "Int", "The expected sequence number"), CALL_ID,
								LogParameter.MEDIA_ID, LogParameter.EXCEPTION_REASON}),
										
				new LogDefinition(
						"UNDEFINED_VRU_SCRIPT",
						ERROR,
						"Undefined VRU script referenced by the specified call",
						"No actions needed",
						"The VRU script referenced by the specified call is undefined",
						new LogParameter[] {VRU_SCRIPT, ICM_MSG, CALL_ID, LogParameter.MEDIA_ID}),
										
				new LogDefinition(
						"NO_INITIAL_MICROAPP_PLAY",
						ERROR,
						"No initial microapp play request referenced by the specified call",
						"No actions needed",
						"A microapp play continue request was received without an initial play request referenced by the specified call",
						new LogParameter[] {ICM_MSG, CALL_ID, LogParameter.MEDIA_ID}),
										
				new LogDefinition(
						"UNEXPECTED_ICM_MSG",
						WARNING,
						"Unexpected ICM message received",
						"No actions needed",
						"An unexpected ICM message was received for the specified call",
						new LogParameter[] {ICM_MSG, CALL_ID, LogParameter.MEDIA_ID}),
										
				new LogDefinition(
						"INVALID_CALLBACK",
						ERROR,
						"Invalid callback registered",
						"Restart server and if problem persist contact Cisco technical assistance center",
						"An invalid service control callback was registered",
						new LogParameter[] { CALL_ID, LogParameter.MEDIA_ID, LogParameter.EXCEPTION_REASON}),
										
				new LogDefinition(
						"CALLBACK_ALREADY_INIT",
						ERROR,
						"Callback already registered",
						"Restart server and if problem persist contact Cisco technical assistance center",
						"A service control callback is already registered with the specified call",
						new LogParameter[] { CALL_ID, LogParameter.MEDIA_ID, LogParameter.EXCEPTION_REASON}),
										
				new LogDefinition(
						"UNABLE_INIT_VRU_PORT",
						ALERT,
						"Unable to initialize VRU port",
						"Verify and update the configuration, restart server and if problem persist contact Cisco technical assistance center",
						"The ICM Provider was unable to initialize the configured VRU connection port",
						new LogParameter[] { VRU_PORT , LogParameter.EXCEPTION_REASON}),

				new LogDefinition(
						"UNABLE_INIT_VRU_IO",
						ALERT,
						"Unable to initialize VRU I/O streams",
						"Verify and update the configuration, restart server and if problem persist contact Cisco technical assistance center",
						"The ICM Provider was unable to initialize the VRU I/O streams for the configured VRU connection port",
						new LogParameter[] { VRU_PORT , LogParameter.EXCEPTION_REASON}),

				new LogDefinition(
						"ACCEPTING_VRU_CONN",
						INFO,
						"Accepting VRU connection",
						"No actions needed",
						"The ICM Provider is accepting the specified VRU connection",
						new LogParameter ("vru.conn", "VRU Connection", "String", "The VRU connection")),

				new LogDefinition(
						"VRU_CONN_ESTABLISHED",
						INFO,
						"VRU connection established with ICM",
						"No actions needed",
						"A VRU connection has been established with the ICM",
						new LogParameter ("icm.addr", "ICM Address", "String", "The ICM Address")),	

				new LogDefinition(
						"ICM_SESSION_ESTABLISHED",
						INFO,
						"ICM session established",
						"No actions needed",
						"A session was established with the ICM"),

				new LogDefinition(
						"ICM_SESSION_CLOSED",
						WARNING,
						"ICM session closed",
						"No actions needed",
						"The session was closed by the ICM",
						new LogParameter ("reason", "Reason", "String", "The reason for closing the session")),

				new LogDefinition(
						"PROVIDER_DISABLED_ON_STANDBY",
						ERROR,
						"Rejecting ICM session because CRS is in standby mode",
						"No actions needed",
						"The requested ICM session was rejected because the ICM Provider is in standby mode")
		};

	}

}
