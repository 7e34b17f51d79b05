/*
 * Defines the numeric codes of a message protocol: message types, subtypes, field tags, trunk
 * status, cause, label, event, status and error codes, playback settings, DTMF key and
 * call-variable bitmasks, and per-version feature masks. It also defines the bounds used to
 * range-check field values. Most code groups are followed by a nested final class that turns a
 * code into its name, and most of those classes also turn a name back into a code, returning -1
 * when nothing matches. The nested classes hold no state and read only these constants, so their
 * methods can be called in any order from any thread.
 */
package com.cisco.ged125.io;

/**
 * Every constant here is implicitly public, static and final, and every nested class is implicitly
 * static, so callers can use them as Ged125MessageConstants.MSG.toString(x) or inherit the
 * constants by implementing the interface.
 */
public interface Ged125MessageConstants
{
	/**
	 * Signed 8-bit range, -128 to 127, taken straight from Byte so it matches Java's byte type.
	 */
	public static final byte    CHAR_MIN            = Byte.MIN_VALUE;
	public static final byte    CHAR_MAX            = Byte.MAX_VALUE;
	/**
	 * Unsigned 8-bit range, 0 to 255, is held in short because 255 does not fit in a signed byte.
	 */
	public static final short   UCHAR_MIN           = 0;
	public static final short   UCHAR_MAX           = 255;
	/**
	 * Signed 16-bit range, -32768 to 32767, matching Java's short.
	 */
	public static final short   SHORT_MIN           = Short.MIN_VALUE;
	public static final short   SHORT_MAX           = Short.MAX_VALUE;
	/**
	 * Unsigned 16-bit range, 0 to 65535, is held in int because 65535 exceeds Short.MAX_VALUE.
	 */
	public static final int     USHORT_MIN          = 0;
	public static final int     USHORT_MAX          = 65535;
	/**
	 * Signed 32-bit range, taken from Integer.
	 */
	public static final int     INT_MIN             = Integer.MIN_VALUE;
	public static final int     INT_MAX             = Integer.MAX_VALUE;
	public static final int     UINT_MIN            = 0;
	/**
	 * (1L<<31)-1 is computed in long and then cast, giving 2147483647, which equals
	 * Integer.MAX_VALUE and so fits an int without wrapping.
	 */
	public static final int     UINT_MAX            = (int)((1L<<31)-1);
	public static final long    UINT_MIN_L          = 0;
	/**
	 * The full unsigned 32-bit ceiling, (1L<<32)-1 = 4294967295, only fits in a long, which is why
	 * this pair uses the _L suffix and long type.
	 */
	public static final long    UINT_MAX_L          = (1L<<32)-1;
	/**
	 * The trunk group id, trunk number and service id ceilings all reuse USHORT_MAX, so each of
	 * these fields accepts 0 to 65535 at the top end.
	 */
	public static final int     TRKGRPID_MAX        = USHORT_MAX;
	public static final int     TRKNUM_MAX          = USHORT_MAX;
	public static final int     SVCID_MAX           = USHORT_MAX;
	/**
	 * A service id may go one below zero; -1 is the value that NULL_SERVICE_ID reuses further down
	 * to mean no service.
	 */
	public static final int     SVCID_MIN           = -1;

	/**
	 * Message type codes run 1 to 24, then 31 to 47, then 49; 25 to 30 and 48 have no constant, so
	 * MSG.toString reports them as unknown.
	 */
	public static final int     FAILURE_CONF                        = 1;
	public static final int     FAILURE_EVENT                       = 2;
	public static final int     OPEN_REQ                            = 3;
	public static final int     OPEN_CONF                           = 4;
	public static final int     HEARTBEAT_REQ                       = 5;
	public static final int     HEARTBEAT_CONF                      = 6;
	public static final int     CLOSE_REQ                           = 7;
	public static final int     CLOSE_CONF                          = 8;
	public static final int     INIT_DATA_REQ                       = 9;
	public static final int     INIT_DATA_CONF                      = 10;
	public static final int     INIT_TRKGRP_DATA_EVENT              = 11;
	public static final int     INIT_SERVICE_DATA_EVENT             = 12;
	public static final int     INIT_VRU_DATA_EVENT                 = 13;
	public static final int     INIT_DATA_END_EVENT                 = 14;
	public static final int     DELIVERED_EVENT                     = 15;
	public static final int     ORIGINATED_EVENT                    = 16;
	public static final int     CALL_CLEARED_EVENT                  = 17;
	public static final int     CONFERENCE_EVENT                    = 18;
	public static final int     DIVERTED_EVENT                      = 19;
	public static final int     NEW_TRANSACTION_EVENT               = 20;
	public static final int     SET_CALL_VARIABLES_EVENT            = 21;
	public static final int     VRU_STATUS_EVENT                    = 22;
	public static final int     TRKGRP_STATUS_EVENT                 = 23;
	public static final int     SERVICE_STATUS_EVENT                = 24;
	/**
	 * Polling codes come in request, confirm, data event and end event order for trunk groups (31
	 * to 34) and services (35 to 38).
	 */
	public static final int     POLL_TRKGRP_DATA_REQ                = 31;
	public static final int     POLL_TRKGRP_DATA_CONF               = 32;
	public static final int     POLL_TRKGRP_DATA_EVENT              = 33;
	public static final int     POLL_TRKGRP_END_EVENT               = 34;
	public static final int     POLL_SERVICE_DATA_REQ               = 35;
	public static final int     POLL_SERVICE_DATA_CONF              = 36;
	public static final int     POLL_SERVICE_DATA_EVENT             = 37;
	public static final int     POLL_SERVICE_END_EVENT              = 38;
	public static final int     POLL_VRU_STATUS_REQ                 = 39;
	public static final int     POLL_VRU_STATUS_CONF                = 40;
	/**
	 * Routing codes 41 to 44 alternate between an event and the matching reply or end marker.
	 */
	public static final int     ROUTE_REQUEST_EVENT                 = 41;
	public static final int     ROUTE_SELECT                        = 42;
	public static final int     ROUTE_END_EVENT                     = 43;
	public static final int     ROUTE_END                           = 44;
	public static final int     TIME_SYNCH_REQ                      = 45;
	public static final int     TIME_SYNCH_CONF                     = 46;
	public static final int     SERVICE_CONTROL                     = 47;
	/**
	 * REGISTER_VARIABLES skips 48, so a range check from 1 to 49 would still pass 48 even though
	 * no message type uses it.
	 */
	public static final int     REGISTER_VARIABLES                  = 49;

	/**
	 * Reverse lookup from message type code to constant name, mainly for logging and display.
	 */
	public final class MSG
	{
		/**
		 * The switch maps each known type code to the exact spelling of its constant, so the
		 * output can be searched for in this file.
		 */
		public static final String toString(int type)
		{
			switch(type)
			{
			case FAILURE_CONF: return "FAILURE_CONF";
			case FAILURE_EVENT: return "FAILURE_EVENT";
			case OPEN_REQ: return "OPEN_REQ";
			case OPEN_CONF: return "OPEN_CONF";
			case HEARTBEAT_REQ: return "HEARTBEAT_REQ";
			case HEARTBEAT_CONF: return "HEARTBEAT_CONF";
			case CLOSE_REQ: return "CLOSE_REQ";
			case CLOSE_CONF: return "CLOSE_CONF";
			case INIT_DATA_REQ: return "INIT_DATA_REQ";
			case INIT_DATA_CONF: return "INIT_DATA_CONF";
			case INIT_TRKGRP_DATA_EVENT: return "INIT_TRKGRP_DATA_EVENT";
			case INIT_SERVICE_DATA_EVENT: return "INIT_SERVICE_DATA_EVENT";
			case INIT_VRU_DATA_EVENT: return "INIT_VRU_DATA_EVENT";
			case INIT_DATA_END_EVENT: return "INIT_DATA_END_EVENT";
			case DELIVERED_EVENT: return "DELIVERED_EVENT";
			case ORIGINATED_EVENT: return "ORIGINATED_EVENT";
			case CALL_CLEARED_EVENT: return "CALL_CLEARED_EVENT";
			case CONFERENCE_EVENT: return "CONFERENCE_EVENT";
			case DIVERTED_EVENT: return "DIVERTED_EVENT";
			case NEW_TRANSACTION_EVENT: return "NEW_TRANSACTION_EVENT";
			case SET_CALL_VARIABLES_EVENT: return "SET_CALL_VARIABLES_EVENT";
			case VRU_STATUS_EVENT: return "VRU_STATUS_EVENT";
			case TRKGRP_STATUS_EVENT: return "TRKGRP_STATUS_EVENT";
			case SERVICE_STATUS_EVENT: return "SERVICE_STATUS_EVENT";
			case POLL_TRKGRP_DATA_REQ: return "POLL_TRKGRP_DATA_REQ";
			case POLL_TRKGRP_DATA_CONF: return "POLL_TRKGRP_DATA_CONF";
			case POLL_TRKGRP_DATA_EVENT: return "POLL_TRKGRP_DATA_EVENT";
			case POLL_TRKGRP_END_EVENT: return "POLL_TRKGRP_END_EVENT";
			case POLL_SERVICE_DATA_REQ: return "POLL_SERVICE_DATA_REQ";
			case POLL_SERVICE_DATA_CONF: return "POLL_SERVICE_DATA_CONF";
			case POLL_SERVICE_DATA_EVENT: return "POLL_SERVICE_DATA_EVENT";
			case POLL_SERVICE_END_EVENT: return "POLL_SERVICE_END_EVENT";
			case POLL_VRU_STATUS_REQ: return "POLL_VRU_STATUS_REQ";
			case POLL_VRU_STATUS_CONF: return "POLL_VRU_STATUS_CONF";
			case ROUTE_REQUEST_EVENT: return "ROUTE_REQUEST_EVENT";
			case ROUTE_SELECT: return "ROUTE_SELECT";
			case ROUTE_END_EVENT: return "ROUTE_END_EVENT";
			case ROUTE_END: return "ROUTE_END";
			case TIME_SYNCH_REQ: return "TIME_SYNCH_REQ";
			case TIME_SYNCH_CONF: return "TIME_SYNCH_CONF";
			case SERVICE_CONTROL: return "SERVICE_CONTROL";
			case REGISTER_VARIABLES: return "REGISTER_VARIABLES";
			// Unassigned codes are never turned into null; a value of 27, for example, yields
			// "unknown type: 27", so callers can print the result without a null check.
			default: return "unknown type: " + type;
			}
		}
	}


	/**
	 * FIRST_SUBTYPE and LAST_SUBTYPE bound the subtype codes from 1 to 30; since the subtypes
	 * below are contiguous, a check of FIRST_SUBTYPE <= s <= LAST_SUBTYPE accepts exactly the
	 * defined ones.
	 */
	public static final int     FIRST_SUBTYPE                       = 1;
	/**
	 * Subtypes use their own numbering, separate from the message types above: 5 is NEW_CALL as a
	 * subtype but HEARTBEAT_REQ as a type, so the matching lookup class must be chosen by context.
	 */
	public static final int     INIT_SERVICE_CTRL_REQ               = 1;
	public static final int     INIT_SERVICE_CTRL_CONF              = 2;
	public static final int     INIT_SERVICE_CTRL_DATA              = 3;
	public static final int     INIT_SERVICE_CTRL_END               = 4;
	public static final int     NEW_CALL                            = 5;
	public static final int     REQUEST_INSTRUCTION                 = 6;
	public static final int     RUN_SCRIPT_REQ                      = 7;
	public static final int     RUN_SCRIPT_RESULT                   = 8;
	public static final int     CONNECT                             = 9;
	public static final int     EVENT_REPORT                        = 10;
	/**
	 * Subtypes 11 and 12 mirror the message types FAILURE_CONF and FAILURE_EVENT, but at the
	 * subtype level they have their own codes.
	 */
	public static final int     DIALOGUE_FAILURE_CONF               = 11;
	public static final int     DIALOGUE_FAILURE_EVENT              = 12;
	public static final int     INIT_SERVICE_CTRL_TRKGRP            = 13;
	public static final int     INIT_SERVICE_CTRL_SERVICE           = 14;
	public static final int     INIT_SERVICE_CTRL_VRU               = 15;
	public static final int     TRKGRP_STATUS                       = 16;
	public static final int     SERVICE_STATUS                      = 17;
	public static final int     VRU_STATUS                          = 18;
	public static final int     CANCEL                              = 19;
	public static final int     RELEASE                             = 20;
	public static final int     NEW_DIALOGUE                        = 21;
	public static final int     CONNECT_TO_RESOURCE                 = 22;
	public static final int     RESOURCE_CONNECTED                  = 23;
	/**
	 * Subtypes 24 to 29 form the MICROAPP group, which the MICROAPP_* playback, error and DTMF
	 * constants further down are named after.
	 */
	public static final int     MICROAPP_CONTEXT                    = 24;
	public static final int     MICROAPP_PLAY                       = 25;
	public static final int     MICROAPP_PLAY_CONTINUE              = 26;
	public static final int     MICROAPP_COLLECT_DATA               = 27;
	public static final int     MICROAPP_MENU                       = 28;
	public static final int     MICROAPP_RESULT                     = 29;
	public static final int     TEMPORARY_CONNECT                   = 30;
	/**
	 * LAST_SUBTYPE equals TEMPORARY_CONNECT's value, so adding a subtype above 30 also means
	 * raising this bound, or range checks will reject it.
	 */
	public static final int     LAST_SUBTYPE                        = 30;

	/**
	 * Reverse lookup from subtype code to constant name; it has no name-to-code direction.
	 */
	public final class SCMSG
	{
		/**
		 * The default branch keeps the input in the text, so 31 returns "unknown subtype: 31".
		 */
		public static final String toString(int subtype)
		{
			switch(subtype)
			{
				case INIT_SERVICE_CTRL_REQ: return "INIT_SERVICE_CTRL_REQ";
				case INIT_SERVICE_CTRL_CONF: return "INIT_SERVICE_CTRL_CONF";
				case INIT_SERVICE_CTRL_DATA: return "INIT_SERVICE_CTRL_DATA";
				case INIT_SERVICE_CTRL_END: return "INIT_SERVICE_CTRL_END";
				case NEW_CALL: return "NEW_CALL";
				case REQUEST_INSTRUCTION: return "REQUEST_INSTRUCTION";
				case RUN_SCRIPT_REQ: return "RUN_SCRIPT_REQ";
				case RUN_SCRIPT_RESULT: return "RUN_SCRIPT_RESULT";
				case CONNECT: return "CONNECT";
				case EVENT_REPORT: return "EVENT_REPORT";
				case DIALOGUE_FAILURE_CONF: return "DIALOGUE_FAILURE_CONF";
				case DIALOGUE_FAILURE_EVENT: return "DIALOGUE_FAILURE_EVENT";
				case INIT_SERVICE_CTRL_TRKGRP: return "INIT_SERVICE_CTRL_TRKGRP";
				case INIT_SERVICE_CTRL_SERVICE: return "INIT_SERVICE_CTRL_SERVICE";
				case INIT_SERVICE_CTRL_VRU: return "INIT_SERVICE_CTRL_VRU";
				case TRKGRP_STATUS: return "TRKGRP_STATUS";
				case SERVICE_STATUS: return "SERVICE_STATUS";
				case VRU_STATUS: return "VRU_STATUS";
				case CANCEL: return "CANCEL";
				case RELEASE: return "RELEASE";
				case NEW_DIALOGUE: return "NEW_DIALOGUE";
				case CONNECT_TO_RESOURCE: return "CONNECT_TO_RESOURCE";
				case RESOURCE_CONNECTED: return "RESOURCE_CONNECTED";
				case MICROAPP_CONTEXT: return "MICROAPP_CONTEXT";
				case MICROAPP_PLAY: return "MICROAPP_PLAY";
				case MICROAPP_PLAY_CONTINUE: return "MICROAPP_PLAY_CONTINUE";
				case MICROAPP_COLLECT_DATA: return "MICROAPP_COLLECT_DATA";
				case MICROAPP_MENU: return "MICROAPP_MENU";
				case MICROAPP_RESULT: return "MICROAPP_RESULT";
				case TEMPORARY_CONNECT: return "TEMPORARY_CONNECT";
				default: return "unknown subtype: " + subtype;
			}
		}
	}

	/**
	 * Tag codes are shorts; TEXT is 1 and the rest start at 18, so 2 to 17 are unassigned and fall
	 * to the unknown branch of TAG.toString.
	 */
	public static final short   TEXT                                = 1;
	public static final short   ANI                                 = 18;
	public static final short   UUI                                 = 19;
	public static final short   DNIS                                = 20;
	public static final short   DIGITS_DIALED                       = 21;
	/**
	 * CALL_VARIABLE_n has tag 21 + n, so variable 1 is 22 and variable 10 is 31; code that loops
	 * over the ten variables can compute the tag that way.
	 */
	public static final short   CALL_VARIABLE_1                     = 22;
	public static final short   CALL_VARIABLE_2                     = 23;
	public static final short   CALL_VARIABLE_3                     = 24;
	public static final short   CALL_VARIABLE_4                     = 25;
	public static final short   CALL_VARIABLE_5                     = 26;
	public static final short   CALL_VARIABLE_6                     = 27;
	public static final short   CALL_VARIABLE_7                     = 28;
	public static final short   CALL_VARIABLE_8                     = 29;
	public static final short   CALL_VARIABLE_9                     = 30;
	public static final short   CALL_VARIABLE_10                    = 31;
	public static final short   DIALED_NUMBER                       = 32;
	public static final short   CED                                 = 33;
	public static final short   LABEL                               = 34;
	public static final short   TRUNK_GROUP_ID                      = 35;
	public static final short   TRUNK_NUMBER                        = 36;
	public static final short   CALLED_NUMBER                       = 37;
	public static final short   SCRIPT_ID                           = 38;
	public static final short   SCRIPT_CONFIGURATION                = 39;
	public static final short   CORRELATION_ID                      = 40;
	public static final short   CAUSE_CODE                          = 41;
	/**
	 * Tags 42 to 44 cover named call variables, as separate name and value entries plus an array
	 * form.
	 */
	public static final short   EXP_CALL_VAR_NAME                   = 42;
	public static final short   EXP_CALL_VAR_VALUE                  = 43;
	public static final short   EXP_CALL_VAR_ARRAY                  = 44;
	public static final short   NEW_TRANSACTION                     = 45;
	public static final short   TRANSFER_HINT                       = 46;
	public static final short   MEDIA_SPECIFIER                     = 47;
	/**
	 * Tags 48 to 58 carry the prompt, media, locale and grammar settings used with the MICROAPP
	 * subtypes.
	 */
	public static final short   INITIAL_PROMPT                      = 48;
	public static final short   INVALID_ENTRY_PROMPT                = 49;
	public static final short   TIMEOUT_PROMPT                      = 50;
	public static final short   CUSTOMER_ID                         = 51;
	public static final short   APP_MEDIA_LIBRARY                   = 52;
	public static final short   SYS_MEDIA_LIBRARY                   = 53;
	public static final short   LOCALE                              = 54;
	public static final short   MEDIA_SERVER_SET                    = 55;
	public static final short   MICROAPP_ERROR_TEXT                 = 56;
	public static final short   ASR_GRAMMAR                         = 57;
	public static final short   CURRENCY                            = 58;

	/**
	 * Reverse lookup from tag code to constant name; it has no name-to-code direction.
	 */
	public final class TAG
	{
		/**
		 * The parameter is a short, so a caller holding an int tag must cast it; the case labels
		 * compile because each tag constant is a short constant expression.
		 */
		public static final String toString(short tag)
		{
			switch(tag)
			{
				case TEXT: return "TEXT";
				case ANI: return "ANI";
				case UUI: return "UUI";
				case DNIS: return "DNIS";
				case DIGITS_DIALED: return "DIGITS_DIALED";
				case CALL_VARIABLE_1: return "CALL_VARIABLE_1";
				case CALL_VARIABLE_2: return "CALL_VARIABLE_2";
				case CALL_VARIABLE_3: return "CALL_VARIABLE_3";
				case CALL_VARIABLE_4: return "CALL_VARIABLE_4";
				case CALL_VARIABLE_5: return "CALL_VARIABLE_5";
				case CALL_VARIABLE_6: return "CALL_VARIABLE_6";
				case CALL_VARIABLE_7: return "CALL_VARIABLE_7";
				case CALL_VARIABLE_8: return "CALL_VARIABLE_8";
				case CALL_VARIABLE_9: return "CALL_VARIABLE_9";
				case CALL_VARIABLE_10: return "CALL_VARIABLE_10";
				case DIALED_NUMBER: return "DIALED_NUMBER";
				case CED: return "CED";
				case LABEL: return "LABEL";
				case TRUNK_GROUP_ID: return "TRUNK_GROUP_ID";
				case TRUNK_NUMBER: return "TRUNK_NUMBER";
				case CALLED_NUMBER: return "CALLED_NUMBER";
				case SCRIPT_ID: return "SCRIPT_ID";
				case SCRIPT_CONFIGURATION: return "SCRIPT_CONFIGURATION";
				case CORRELATION_ID: return "CORRELATION_ID";
				case CAUSE_CODE: return "CAUSE_CODE";
				case EXP_CALL_VAR_NAME: return "EXP_CALL_VAR_NAME";
				case EXP_CALL_VAR_VALUE: return "EXP_CALL_VAR_VALUE";
				case EXP_CALL_VAR_ARRAY: return "EXP_CALL_VAR_ARRAY";
				case NEW_TRANSACTION: return "NEW_TRANSACTION";
				case TRANSFER_HINT: return "TRANSFER_HINT";
				case MEDIA_SPECIFIER: return "MEDIA_SPECIFIER";
				case INITIAL_PROMPT: return "INITIAL_PROMPT";
				case INVALID_ENTRY_PROMPT: return "INVALID_ENTRY_PROMPT";
				case TIMEOUT_PROMPT: return "TIMEOUT_PROMPT";
				case CUSTOMER_ID: return "CUSTOMER_ID";
				case APP_MEDIA_LIBRARY: return "APP_MEDIA_LIBRARY";
				case SYS_MEDIA_LIBRARY: return "SYS_MEDIA_LIBRARY";
				case LOCALE: return "LOCALE";
				case MEDIA_SERVER_SET: return "MEDIA_SERVER_SET";
				case MICROAPP_ERROR_TEXT: return "MICROAPP_ERROR_TEXT";
				case ASR_GRAMMAR: return "ASR_GRAMMAR";
				case CURRENCY: return "CURRENCY";
				// An unassigned tag such as 5 gives "unknown tag: 5".
				default: return "unknown tag: " + tag;
			}
		}
	}


	/**
	 * Trunk status codes 1 to 4; 0 and other values have no name.
	 */
	public static final int     TRUNK_OUT_OF_SERVICE                = 1;
	public static final int     TRUNK_IN_USE_INBOUND                = 2;
	public static final int     TRUNK_IN_USE_OUTBOUND               = 3;
	public static final int     TRUNK_IDLE                          = 4;

	/**
	 * Converts trunk status codes to and from text.
	 */
	public final class TRKSTATUS
	{
		/**
		 * The returned names keep the TRUNK_ prefix, e.g. 4 gives "TRUNK_IDLE".
		 */
		public static final String toString(int status)
		{
			switch(status)
			{
				case TRUNK_OUT_OF_SERVICE: return "TRUNK_OUT_OF_SERVICE";
				case TRUNK_IN_USE_INBOUND: return "TRUNK_IN_USE_INBOUND";
				case TRUNK_IN_USE_OUTBOUND: return "TRUNK_IN_USE_OUTBOUND";
				case TRUNK_IDLE: return "TRUNK_IDLE";
				default: return "unknown status: " + status;
			}
		}

		/**
		 * Accepts only the unprefixed spellings OUT_OF_SERVICE, IN_USE_INBOUND, IN_USE_OUTBOUND
		 * and IDLE, compared case-sensitively, so passing toString output such as "TRUNK_IDLE"
		 * returns -1; a null argument throws NullPointerException from equals.
		 */
		public static final int toTagID(String status)
		{
			if(status.equals("OUT_OF_SERVICE")) return TRUNK_OUT_OF_SERVICE;
			else if(status.equals("IN_USE_INBOUND")) return TRUNK_IN_USE_INBOUND;
			else if(status.equals("IN_USE_OUTBOUND")) return TRUNK_IN_USE_OUTBOUND;
			else if(status.equals("IDLE")) return TRUNK_IDLE;
			else return -1;
		}
	}


	/**
	 * Call cause codes 1 to 13; they share values with other code groups (1 is also
	 * CAUSE_NO_ROUTE_TO_DESTINATION), so the lookup class must match the field being read.
	 */
	public static final int     CAUSE_NORMAL_COMPLETION           = 1;
	public static final int     CAUSE_CALL_ABANDONED              = 2;
	public static final int     CAUSE_CALL_TRANSFERRED            = 3;
	public static final int     CAUSE_NEW_TRANSACTION             = 4;
	public static final int     CAUSE_BUSY                        = 5;
	public static final int     CAUSE_NO_ANSWER                   = 6;
	public static final int     CAUSE_MAINTENANCE                 = 7;
	public static final int     CAUSE_NET_CONGESTION              = 8;
	public static final int     CAUSE_NET_NOT_OBTAINABLE          = 9;
	public static final int     CAUSE_REORDER_TONE                = 10;
	public static final int     CAUSE_RESOURCES_NOT_AVAILABLE     = 11;
	public static final int     CAUSE_TRUNKS_BUSY                 = 12;
	public static final int     CAUSE_CALLED_PARTY_DISCONNECTED   = 13;

	/**
	 * Converts call cause codes to and from text.
	 */
	public final class CAUSE
	{
		/**
		 * The returned names drop the CAUSE_ prefix, e.g. 12 gives "TRUNKS_BUSY".
		 */
		public static final String toString(int cause)
		{
			switch(cause)
			{
				case CAUSE_NORMAL_COMPLETION: return "NORMAL_COMPLETION";
				case CAUSE_CALL_ABANDONED: return "CALL_ABANDONED";
				case CAUSE_CALL_TRANSFERRED: return "CALL_TRANSFERRED";
				case CAUSE_NEW_TRANSACTION: return "NEW_TRANSACTION";
				case CAUSE_BUSY: return "BUSY";
				case CAUSE_NO_ANSWER: return "NO_ANSWER";
				case CAUSE_MAINTENANCE: return "MAINTENANCE";
				case CAUSE_NET_CONGESTION: return "NET_CONGESTION";
				case CAUSE_NET_NOT_OBTAINABLE: return "NET_NOT_OBTAINABLE";
				case CAUSE_REORDER_TONE: return "REORDER_TONE";
				case CAUSE_RESOURCES_NOT_AVAILABLE: return "RESOURCES_NOT_AVAILABLE";
				case CAUSE_TRUNKS_BUSY: return "TRUNKS_BUSY";
				case CAUSE_CALLED_PARTY_DISCONNECTED: return "CALLED_PARTY_DISCONNECTED";
				default: return "unknown cause: " + cause;
			}
		}

		/**
		 * Takes the same unprefixed names that toString produces, so toTagID(toString(c)) returns
		 * c for every defined cause; unknown text gives -1, which no cause uses, and null throws
		 * NullPointerException.
		 */
		public static final int toTagID(String cause)
		{
			if(cause.equals("NORMAL_COMPLETION")) return CAUSE_NORMAL_COMPLETION;
			else if(cause.equals("CALL_ABANDONED")) return CAUSE_CALL_ABANDONED;
			else if(cause.equals("CALL_TRANSFERRED")) return CAUSE_CALL_TRANSFERRED;
			else if(cause.equals("NEW_TRANSACTION")) return CAUSE_NEW_TRANSACTION;
			else if(cause.equals("BUSY")) return CAUSE_BUSY;
			else if(cause.equals("NO_ANSWER")) return CAUSE_NO_ANSWER;
			else if(cause.equals("MAINTENANCE")) return CAUSE_MAINTENANCE;
			else if(cause.equals("NET_CONGESTION")) return CAUSE_NET_CONGESTION;
			else if(cause.equals("NET_NOT_OBTAINABLE")) return CAUSE_NET_NOT_OBTAINABLE;
			else if(cause.equals("REORDER_TONE")) return CAUSE_REORDER_TONE;
			else if(cause.equals("RESOURCES_NOT_AVAILABLE")) return CAUSE_RESOURCES_NOT_AVAILABLE;
			else if(cause.equals("TRUNKS_BUSY")) return CAUSE_TRUNKS_BUSY;
			else if(cause.equals("CALLED_PARTY_DISCONNECTED")) return CAUSE_CALLED_PARTY_DISCONNECTED;
			else return -1;
		}
	}


	/**
	 * Release causes start at 0, unlike the call causes above; a value of 1 means
	 * NO_ROUTE_TO_DESTINATION here but NORMAL_COMPLETION in CAUSE.
	 */
	public static final int     CAUSE_NORMAL_CALL_CLEARING          = 0;
	public static final int     CAUSE_NO_ROUTE_TO_DESTINATION       = 1;

	/**
	 * Converts release cause codes to and from text.
	 */
	public final class RELEASE_CAUSE
	{
		public static final String toString(int cause)
		{
			switch(cause)
			{
				case CAUSE_NORMAL_CALL_CLEARING: return "NORMAL_CALL_CLEARING";
				case CAUSE_NO_ROUTE_TO_DESTINATION: return "NO_ROUTE_TO_DESTINATION";
				default: return "unknown cause: " + cause;
			}
		}

		/**
		 * Returns -1 on no match, which cannot be confused with NORMAL_CALL_CLEARING because that
		 * code is 0, not -1.
		 */
		public static final int toTagID(String cause)
		{
			if(cause.equals("NORMAL_CALL_CLEARING")) return CAUSE_NORMAL_CALL_CLEARING;
			else if(cause.equals("NO_ROUTE_TO_DESTINATION")) return CAUSE_NO_ROUTE_TO_DESTINATION;
			else return -1;
		}
	}


	/**
	 * LABEL_TYPE_FIRST and LABEL_TYPE_LAST bound the contiguous label types 1 to 5, so a value v
	 * is defined exactly when FIRST <= v <= LAST.
	 */
	public static final int     LABEL_TYPE_FIRST                    = 1;
	public static final int     LABEL_TYPE_NORMAL                   = 1;
	public static final int     LABEL_TYPE_BUSY                     = 2;
	public static final int     LABEL_TYPE_RING                     = 3;
	public static final int     LABEL_TYPE_PAUSE_QUERY              = 4;
	public static final int     LABEL_TYPE_DEFAULT                  = 5;
	public static final int     LABEL_TYPE_LAST                     = 5;

	/**
	 * Converts label types to and from the names NORMAL, BUSY, RING, PAUSE_QUERY and DEFAULT.
	 */
	public final class LABEL_TYPE
	{
		/**
		 * The names drop the LABEL_TYPE_ prefix; 3 gives "RING".
		 */
		public static final String toString(int type)
		{
			switch(type)
			{
				case LABEL_TYPE_NORMAL: return "NORMAL";
				case LABEL_TYPE_BUSY: return "BUSY";
				case LABEL_TYPE_RING: return "RING";
				case LABEL_TYPE_PAUSE_QUERY: return "PAUSE_QUERY";
				case LABEL_TYPE_DEFAULT: return "DEFAULT";
				default: return "unknown label type: " + type;
			}
		}

		/**
		 * Matches the names toString produces, so the two directions round-trip; anything else,
		 * including lower case, gives -1, and null throws NullPointerException.
		 */
		public static final int toTagID(String type)
		{
			if(type.equals("NORMAL")) return LABEL_TYPE_NORMAL;
			else if(type.equals("BUSY")) return LABEL_TYPE_BUSY;
			else if(type.equals("RING")) return LABEL_TYPE_RING;
			else if(type.equals("PAUSE_QUERY")) return LABEL_TYPE_PAUSE_QUERY;
			else if(type.equals("DEFAULT")) return LABEL_TYPE_DEFAULT;
			else return -1;
		}
	}


	/**
	 * EVENT_CODE_FIRST and EVENT_CODE_LAST bound the contiguous event codes 1 to 7.
	 */
	public static final int     EVENT_CODE_FIRST                    = 1;
	public static final int     EVENT_CODE_CONNECT_FAILURE          = 1;
	public static final int     EVENT_CODE_BUSY                     = 2;
	public static final int     EVENT_CODE_NO_ANSWER                = 3;
	public static final int     EVENT_CODE_ANSWER                   = 4;
	public static final int     EVENT_CODE_ABANDON                  = 5;
	public static final int     EVENT_CODE_DISCONNECT               = 6;
	public static final int     EVENT_CODE_CONNECT_INVALID          = 7;	
	/**
	 * EVENT_CODE_LAST must move with any event code added after CONNECT_INVALID, or range checks
	 * will reject the new code.
	 */
	public static final int     EVENT_CODE_LAST                     = 7;

	/**
	 * Converts event codes to and from text; BUSY and NO_ANSWER are spelled the same as call cause
	 * names but map to different numbers here.
	 */
	public final class EVENT_CODE
	{
		/**
		 * 2 gives "BUSY", the event code, not the call cause CAUSE_BUSY, which is 5.
		 */
		public static final String toString(int code)
		{
			switch(code)
			{
				case EVENT_CODE_CONNECT_FAILURE: return "CONNECT_FAILURE";
				case EVENT_CODE_BUSY: return "BUSY";
				case EVENT_CODE_NO_ANSWER: return "NO_ANSWER";
				case EVENT_CODE_ANSWER: return "ANSWER";
				case EVENT_CODE_ABANDON: return "ABANDON";
				case EVENT_CODE_DISCONNECT: return "DISCONNECT";
				case EVENT_CODE_CONNECT_INVALID: return "CONNECT_INVALID";
				default: return "unknown event code: " + code;
			}
		}

		/**
		 * Same names as toString, so the two directions round-trip; unmatched text gives -1 and
		 * null throws NullPointerException.
		 */
		public static final int toTagID(String code)
		{
			if(code.equals("CONNECT_FAILURE")) return EVENT_CODE_CONNECT_FAILURE;
			else if(code.equals("BUSY")) return EVENT_CODE_BUSY;
			else if(code.equals("NO_ANSWER")) return EVENT_CODE_NO_ANSWER;
			else if(code.equals("ANSWER")) return EVENT_CODE_ANSWER;
			else if(code.equals("ABANDON")) return EVENT_CODE_ABANDON;
			else if(code.equals("DISCONNECT")) return EVENT_CODE_DISCONNECT;
			else if(code.equals("CONNECT_INVALID")) return EVENT_CODE_CONNECT_INVALID;
			else return -1;
		}
	}


	/**
	 * Status codes run 0 to 37 with no gaps; E_FIRST is 0 so that E_NO_ERROR falls inside the
	 * checked range.
	 */
	public static final int     E_FIRST                             = 0;
	public static final int     E_NO_ERROR                          = 0;
	public static final int     E_INVALID_VERSION                   = 1;
	public static final int     E_SESSION_ALREADY_ACTIVE            = 2;
	public static final int     E_VRU_OFFLINE                       = 3;
	public static final int     E_SESSION_NOT_ACTIVE                = 4;
	public static final int     E_INVALID_DIALED_NUMBER             = 5;
	public static final int     E_EVENTS_NOT_SUPPORTED              = 6;
	public static final int     E_POLLING_NOT_SUPPORTED             = 7;
	public static final int     E_ROUTING_NOT_SUPPORTED             = 8;
	public static final int     E_TIME_SYNCH_NOT_SUPPORTED          = 9;
	public static final int     E_TIMEOUT                           = 10;
	public static final int     E_PG_OFFLINE                        = 11;
	public static final int     E_REQUEST_REFUSED                   = 12;
	public static final int     E_ROUTING_NOT_AVAILABLE             = 13;
	public static final int     E_ROUTE_NOT_ACCEPTED                = 14;
	public static final int     E_UNSPECIFIED_FAILURE               = 15;
	public static final int     E_INVALID_INVOKEID                  = 16;
	public static final int     E_SERVICE_CTRL_NOT_SUPPORTED        = 17;
	public static final int     E_NO_SCRIPT                         = 18;
	/**
	 * E_CALL_VARIABLEn is 18 + n, so variable 1 is 19 and variable 10 is 28, one status per call
	 * variable.
	 */
	public static final int     E_CALL_VARIABLE1                    = 19;
	public static final int     E_CALL_VARIABLE2                    = 20;
	public static final int     E_CALL_VARIABLE3                    = 21;
	public static final int     E_CALL_VARIABLE4                    = 22;
	public static final int     E_CALL_VARIABLE5                    = 23;
	public static final int     E_CALL_VARIABLE6                    = 24;
	public static final int     E_CALL_VARIABLE7                    = 25;
	public static final int     E_CALL_VARIABLE8                    = 26;
	public static final int     E_CALL_VARIABLE9                    = 27;
	public static final int     E_CALL_VARIABLE10                   = 28;
	public static final int     E_INVALID_SCRIPT                    = 29;
	public static final int     E_INVALID_CALLID                    = 30;
	public static final int     E_DUPLICATE_DIALOGUEID              = 31;
	public static final int     E_INVALID_MESSAGE                   = 32;
	public static final int     E_INVALID_DIALOGUEID                = 33;
	public static final int     E_OPERATION_CANCELLED               = 34;
	public static final int     E_OPERATION_NOT_CANCELLED           = 35;
	public static final int     E_SIMULATOR_RESET                   = 36;
	public static final int     E_SIMULATOR_REINIT                  = 37;
	/**
	 * E_LAST equals E_SIMULATOR_REINIT; a new status must raise it to stay inside range checks.
	 */
	public static final int     E_LAST                              = 37;

	/**
	 * Converts status codes to and from text.
	 */
	public final class STATUS
	{
		/**
		 * Unlike the other lookups, these names keep their E_ prefix, and the unknown case uses "
		 * = ", e.g. 99 gives "unknown status = 99".
		 */
		public static final String toString(int status)
		{
			switch(status)
			{
				case E_NO_ERROR: return "E_NO_ERROR";
				case E_INVALID_VERSION: return "E_INVALID_VERSION";
				case E_SESSION_ALREADY_ACTIVE: return "E_SESSION_ALREADY_ACTIVE";
				case E_VRU_OFFLINE: return "E_VRU_OFFLINE";
				case E_SESSION_NOT_ACTIVE: return "E_SESSION_NOT_ACTIVE";
				case E_INVALID_DIALED_NUMBER: return "E_INVALID_DIALED_NUMBER";
				case E_EVENTS_NOT_SUPPORTED: return "E_EVENTS_NOT_SUPPORTED";
				case E_POLLING_NOT_SUPPORTED: return "E_POLLING_NOT_SUPPORTED";
				case E_ROUTING_NOT_SUPPORTED: return "E_ROUTING_NOT_SUPPORTED";
				case E_TIME_SYNCH_NOT_SUPPORTED: return "E_TIME_SYNCH_NOT_SUPPORTED";
				case E_TIMEOUT: return "E_TIMEOUT";
				case E_PG_OFFLINE: return "E_PG_OFFLINE";
				case E_REQUEST_REFUSED: return "E_REQUEST_REFUSED";
				case E_ROUTING_NOT_AVAILABLE: return "E_ROUTING_NOT_AVAILABLE";
				case E_ROUTE_NOT_ACCEPTED: return "E_ROUTE_NOT_ACCEPTED";
				case E_UNSPECIFIED_FAILURE: return "E_UNSPECIFIED_FAILURE";
				case E_INVALID_INVOKEID: return "E_INVALID_INVOKEID";
				case E_SERVICE_CTRL_NOT_SUPPORTED: return "E_SERVICE_CTRL_NOT_SUPPORTED";
				case E_NO_SCRIPT: return "E_NO_SCRIPT";
				case E_CALL_VARIABLE1: return "E_CALL_VARIABLE1";
				case E_CALL_VARIABLE2: return "E_CALL_VARIABLE2";
				case E_CALL_VARIABLE3: return "E_CALL_VARIABLE3";
				case E_CALL_VARIABLE4: return "E_CALL_VARIABLE4";
				case E_CALL_VARIABLE5: return "E_CALL_VARIABLE5";
				case E_CALL_VARIABLE6: return "E_CALL_VARIABLE6";
				case E_CALL_VARIABLE7: return "E_CALL_VARIABLE7";
				case E_CALL_VARIABLE8: return "E_CALL_VARIABLE8";
				case E_CALL_VARIABLE9: return "E_CALL_VARIABLE9";
				case E_CALL_VARIABLE10: return "E_CALL_VARIABLE10";
				case E_INVALID_SCRIPT: return "E_INVALID_SCRIPT";
				case E_INVALID_CALLID: return "E_INVALID_CALLID";
				case E_DUPLICATE_DIALOGUEID: return "E_DUPLICATE_DIALOGUEID";
				case E_INVALID_MESSAGE: return "E_INVALID_MESSAGE";
				case E_INVALID_DIALOGUEID: return "E_INVALID_DIALOGUEID";
				case E_OPERATION_CANCELLED: return "E_OPERATION_CANCELLED";
				case E_OPERATION_NOT_CANCELLED: return "E_OPERATION_NOT_CANCELLED";
				case E_SIMULATOR_RESET: return "E_SIMULATOR_RESET";
				case E_SIMULATOR_REINIT: return "E_SIMULATOR_REINIT";
				default: return "unknown status = " + status;
			}
		}

		/**
		 * Tests the names one after another with equals, so up to 38 string comparisons run before
		 * -1 is returned; -1 stays distinct from E_NO_ERROR (0), and null input throws
		 * NullPointerException.
		 */
		public static final int toTagID(String status)
		{
			if(status.equals("E_NO_ERROR")) return E_NO_ERROR;
			else if(status.equals("E_INVALID_VERSION")) return E_INVALID_VERSION;
			else if(status.equals("E_SESSION_ALREADY_ACTIVE")) return E_SESSION_ALREADY_ACTIVE;
			else if(status.equals("E_VRU_OFFLINE")) return E_VRU_OFFLINE;
			else if(status.equals("E_SESSION_NOT_ACTIVE")) return E_SESSION_NOT_ACTIVE;
			else if(status.equals("E_INVALID_DIALED_NUMBER")) return E_INVALID_DIALED_NUMBER;
			else if(status.equals("E_EVENTS_NOT_SUPPORTED")) return E_EVENTS_NOT_SUPPORTED;
			else if(status.equals("E_POLLING_NOT_SUPPORTED")) return E_POLLING_NOT_SUPPORTED;
			else if(status.equals("E_ROUTING_NOT_SUPPORTED")) return E_ROUTING_NOT_SUPPORTED;
			else if(status.equals("E_TIME_SYNCH_NOT_SUPPORTED")) return E_TIME_SYNCH_NOT_SUPPORTED;
			else if(status.equals("E_TIMEOUT")) return E_TIMEOUT;
			else if(status.equals("E_PG_OFFLINE")) return E_PG_OFFLINE;
			else if(status.equals("E_REQUEST_REFUSED")) return E_REQUEST_REFUSED;
			else if(status.equals("E_ROUTING_NOT_AVAILABLE")) return E_ROUTING_NOT_AVAILABLE;
			else if(status.equals("E_ROUTE_NOT_ACCEPTED")) return E_ROUTE_NOT_ACCEPTED;
			else if(status.equals("E_UNSPECIFIED_FAILURE")) return E_UNSPECIFIED_FAILURE;
			else if(status.equals("E_INVALID_INVOKEID")) return E_INVALID_INVOKEID;
			else if(status.equals("E_SERVICE_CTRL_NOT_SUPPORTED")) return E_SERVICE_CTRL_NOT_SUPPORTED;
			else if(status.equals("E_NO_SCRIPT")) return E_NO_SCRIPT;
			else if(status.equals("E_CALL_VARIABLE1")) return E_CALL_VARIABLE1;
			else if(status.equals("E_CALL_VARIABLE2")) return E_CALL_VARIABLE2;
			else if(status.equals("E_CALL_VARIABLE3")) return E_CALL_VARIABLE3;
			else if(status.equals("E_CALL_VARIABLE4")) return E_CALL_VARIABLE4;
			else if(status.equals("E_CALL_VARIABLE5")) return E_CALL_VARIABLE5;
			else if(status.equals("E_CALL_VARIABLE6")) return E_CALL_VARIABLE6;
			else if(status.equals("E_CALL_VARIABLE7")) return E_CALL_VARIABLE7;
			else if(status.equals("E_CALL_VARIABLE8")) return E_CALL_VARIABLE8;
			else if(status.equals("E_CALL_VARIABLE9")) return E_CALL_VARIABLE9;
			else if(status.equals("E_CALL_VARIABLE10")) return E_CALL_VARIABLE10;
			else if(status.equals("E_INVALID_SCRIPT")) return E_INVALID_SCRIPT;
			else if(status.equals("E_INVALID_CALLID")) return E_INVALID_CALLID;
			else if(status.equals("E_DUPLICATE_DIALOGUEID")) return E_DUPLICATE_DIALOGUEID;
			else if(status.equals("E_INVALID_MESSAGE")) return E_INVALID_MESSAGE;
			else if(status.equals("E_INVALID_DIALOGUEID")) return E_INVALID_DIALOGUEID;
			else if(status.equals("E_OPERATION_CANCELLED")) return E_OPERATION_CANCELLED;
			else if(status.equals("E_OPERATION_NOT_CANCELLED")) return E_OPERATION_NOT_CANCELLED;
			else if(status.equals("E_SIMULATOR_RESET")) return E_SIMULATOR_RESET;
			else if(status.equals("E_SIMULATOR_REINIT")) return E_SIMULATOR_REINIT;
			else return -1;
		}
	}


	/**
	 * MICROAPP_E_FIRST is 1001, so a FIRST to LAST range check treats MICROAPP_E_OK (0) as outside
	 * the error range; 1015 to 1098 are unassigned and MICROAPP_E_OTHER sits at the top.
	 */
	public static final int     MICROAPP_E_FIRST                    = 1001;
	public static final int     MICROAPP_E_OK                       = 0;
	public static final int     MICROAPP_E_INTERNAL                 = 1001;
	public static final int     MICROAPP_E_MAX_INVALID              = 1002;
	public static final int     MICROAPP_E_MAX_NO_ENTRY             = 1003;
	public static final int     MICROAPP_E_MEDIA_PROTOCOL           = 1004;
	public static final int     MICROAPP_E_MEDIA_TYPE               = 1005;
	public static final int     MICROAPP_E_NETWORK                  = 1006;
	public static final int     MICROAPP_E_NO_MEDIA                 = 1007;
	public static final int     MICROAPP_E_NUMBER_FORMAT            = 1008;
	public static final int     MICROAPP_E_PARAMETER                = 1009;
	public static final int     MICROAPP_E_SYSTEM                   = 1010;
	public static final int     MICROAPP_E_UNSUPPORTED              = 1011;
	public static final int     MICROAPP_E_DATA_RANGE               = 1012;
	public static final int     MICROAPP_E_INTERNAL_TIMEOUT         = 1013;
	public static final int     MICROAPP_E_RECOGNITION              = 1014;
	public static final int     MICROAPP_E_OTHER                    = 1099;
	public static final int     MICROAPP_E_LAST                     = 1099;

	/**
	 * Converts microapp error codes to and from their full constant names.
	 */
	public final class MICROAPP_ERROR_CODE
	{
		/**
		 * Names keep the MICROAPP_E_ prefix; 1003 gives "MICROAPP_E_MAX_NO_ENTRY" and 1050 gives
		 * "unknown error code = 1050".
		 */
		public static final String toString(int code)
		{
			switch(code)
			{
				case MICROAPP_E_OK: return "MICROAPP_E_OK";
				case MICROAPP_E_INTERNAL: return "MICROAPP_E_INTERNAL";
				case MICROAPP_E_MAX_INVALID: return "MICROAPP_E_MAX_INVALID";
				case MICROAPP_E_MAX_NO_ENTRY: return "MICROAPP_E_MAX_NO_ENTRY";
				case MICROAPP_E_MEDIA_PROTOCOL: return "MICROAPP_E_MEDIA_PROTOCOL";
				case MICROAPP_E_MEDIA_TYPE: return "MICROAPP_E_MEDIA_TYPE";
				case MICROAPP_E_NETWORK: return "MICROAPP_E_NETWORK";
				case MICROAPP_E_NO_MEDIA: return "MICROAPP_E_NO_MEDIA";
				case MICROAPP_E_NUMBER_FORMAT: return "MICROAPP_E_NUMBER_FORMAT";
				case MICROAPP_E_PARAMETER: return "MICROAPP_E_PARAMETER";
				case MICROAPP_E_SYSTEM: return "MICROAPP_E_SYSTEM";
				case MICROAPP_E_UNSUPPORTED: return "MICROAPP_E_UNSUPPORTED";
				case MICROAPP_E_DATA_RANGE: return "MICROAPP_E_DATA_RANGE";
				case MICROAPP_E_INTERNAL_TIMEOUT: return "MICROAPP_E_INTERNAL_TIMEOUT";
				case MICROAPP_E_RECOGNITION: return "MICROAPP_E_RECOGNITION";
				case MICROAPP_E_OTHER: return "MICROAPP_E_OTHER";
				default: return "unknown error code = " + code;
			}
		}


		/**
		 * Matches the names toString produces, so the two directions round-trip; -1 is returned on
		 * no match and differs from MICROAPP_E_OK (0), and null throws NullPointerException.
		 */
		public static final int toErrorCode(String code)
		{
			if(code.equals("MICROAPP_E_OK")) return MICROAPP_E_OK;
			else if(code.equals("MICROAPP_E_INTERNAL")) return MICROAPP_E_INTERNAL;
			else if(code.equals("MICROAPP_E_MAX_INVALID")) return MICROAPP_E_MAX_INVALID;
			else if(code.equals("MICROAPP_E_MAX_NO_ENTRY")) return MICROAPP_E_MAX_NO_ENTRY;
			else if(code.equals("MICROAPP_E_MEDIA_PROTOCOL")) return MICROAPP_E_MEDIA_PROTOCOL;
			else if(code.equals("MICROAPP_E_MEDIA_TYPE")) return MICROAPP_E_MEDIA_TYPE;
			else if(code.equals("MICROAPP_E_NETWORK")) return MICROAPP_E_NETWORK;
			else if(code.equals("MICROAPP_E_NO_MEDIA")) return MICROAPP_E_NO_MEDIA;
			else if(code.equals("MICROAPP_E_NUMBER_FORMAT")) return MICROAPP_E_NUMBER_FORMAT;
			else if(code.equals("MICROAPP_E_PARAMETER")) return MICROAPP_E_PARAMETER;
			else if(code.equals("MICROAPP_E_SYSTEM")) return MICROAPP_E_SYSTEM;
			else if(code.equals("MICROAPP_E_UNSUPPORTED")) return MICROAPP_E_UNSUPPORTED;
			else if(code.equals("MICROAPP_E_DATA_RANGE")) return MICROAPP_E_DATA_RANGE;
			else if(code.equals("MICROAPP_E_INTERNAL_TIMEOUT")) return MICROAPP_E_INTERNAL_TIMEOUT;
			else if(code.equals("MICROAPP_E_RECOGNITION")) return MICROAPP_E_RECOGNITION;
			else if(code.equals("MICROAPP_E_OTHER")) return MICROAPP_E_OTHER;
			else return -1;
		}
	}


	/**
	 * Playback types are contiguous from 1 to 9 between PLAYBACK_TYPE_FIRST and
	 * PLAYBACK_TYPE_LAST.
	 */
	public static final int     PLAYBACK_TYPE_FIRST                 = 1;
	public static final int     PLAYBACK_TYPE_NUMBER                = 1;
	public static final int     PLAYBACK_TYPE_CHAR                  = 2;
	public static final int     PLAYBACK_TYPE_ETIME                 = 3;
	public static final int     PLAYBACK_TYPE_TOD                   = 4;
	public static final int     PLAYBACK_TYPE_24TOD                 = 5;
	public static final int     PLAYBACK_TYPE_DOW                   = 6;
	public static final int     PLAYBACK_TYPE_DATE                  = 7;
	public static final int     PLAYBACK_TYPE_CURRENCY              = 8;
	public static final int     PLAYBACK_TYPE_TEXT                  = 9;
	public static final int     PLAYBACK_TYPE_LAST                  = 9;

	/**
	 * Converts playback types to and from short names such as NUMBER, TOD and 24TOD.
	 */
	public final class PLAYBACK_TYPE
	{
		/**
		 * 5 gives "24TOD", a name that begins with a digit because it mirrors the
		 * PLAYBACK_TYPE_24TOD constant with its prefix removed.
		 */
		public static final String toString(int type)
		{
			switch(type)
			{
				case PLAYBACK_TYPE_NUMBER: return "NUMBER";
				case PLAYBACK_TYPE_CHAR: return "CHAR";
				case PLAYBACK_TYPE_ETIME: return "ETIME";
				case PLAYBACK_TYPE_TOD: return "TOD";
				case PLAYBACK_TYPE_24TOD: return "24TOD";
				case PLAYBACK_TYPE_DOW: return "DOW";
				case PLAYBACK_TYPE_DATE: return "DATE";
				case PLAYBACK_TYPE_CURRENCY: return "CURRENCY";
				case PLAYBACK_TYPE_TEXT: return "TEXT";
				default: return "unknown playback type = " + type;
			}
		}

		/**
		 * Exact, case-sensitive match against the names toString produces; "tod" or an unknown
		 * word gives -1, and null throws NullPointerException.
		 */
		public static final int toType(String type)
		{
			if(type.equals("NUMBER")) return PLAYBACK_TYPE_NUMBER;
			else if(type.equals("CHAR")) return PLAYBACK_TYPE_CHAR;
			else if(type.equals("ETIME")) return PLAYBACK_TYPE_ETIME;
			else if(type.equals("TOD")) return PLAYBACK_TYPE_TOD;
			else if(type.equals("24TOD")) return PLAYBACK_TYPE_24TOD;
			else if(type.equals("DOW")) return PLAYBACK_TYPE_DOW;
			else if(type.equals("DATE")) return PLAYBACK_TYPE_DATE;
			else if(type.equals("CURRENCY")) return PLAYBACK_TYPE_CURRENCY;
			else if(type.equals("TEXT")) return PLAYBACK_TYPE_TEXT;
			else return -1;
		}
	}


	/**
	 * Playback formats run from 0 to 3, and OTHER takes 0, so a zeroed format field reads as
	 * OTHER, not as unset.
	 */
	public static final int     PLAYBACK_FORMAT_FIRST               = 0;
	public static final int     PLAYBACK_FORMAT_OTHER               = 0;
	public static final int     PLAYBACK_FORMAT_HHMM                = 1;
	public static final int     PLAYBACK_FORMAT_HHMMSS              = 2;
	public static final int     PLAYBACK_FORMAT_HHMMAP              = 3;
	public static final int     PLAYBACK_FORMAT_LAST                = 3;

	/**
	 * Converts playback formats to and from OTHER, HHMM, HHMMSS and HHMMAP.
	 */
	public final class PLAYBACK_FORMAT
	{
		/**
		 * 2 gives "HHMMSS"; values outside 0 to 3 give "unknown playback format = " followed by
		 * the value.
		 */
		public static final String toString(int format)
		{
			switch(format)
			{
				case PLAYBACK_FORMAT_OTHER: return "OTHER";
				case PLAYBACK_FORMAT_HHMM: return "HHMM";
				case PLAYBACK_FORMAT_HHMMSS: return "HHMMSS";
				case PLAYBACK_FORMAT_HHMMAP: return "HHMMAP";
				default: return "unknown playback format = " + format;
			}
		}

		/**
		 * Inverse of toString; -1 marks no match and cannot clash with OTHER (0); null throws
		 * NullPointerException.
		 */
		public static final int toFormat(String format)
		{
			if(format.equals("OTHER")) return PLAYBACK_FORMAT_OTHER;
			else if(format.equals("HHMM")) return PLAYBACK_FORMAT_HHMM;
			else if(format.equals("HHMMSS")) return PLAYBACK_FORMAT_HHMMSS;
			else if(format.equals("HHMMAP")) return PLAYBACK_FORMAT_HHMMAP;
			else return -1;
		}
	}


	/**
	 * Each DTMF key takes one bit, 0 to 9 at 0x0001 to 0x0200, then * at 0x0400 and # at 0x0800,
	 * so any set of keys fits in the low 12 bits of an int and keys can be combined with OR.
	 */
	public static final int     DTMF_KEY_NONE                       = 0x0000;
	public static final int     DTMF_KEY_0                          = 0x0001;
	public static final int     DTMF_KEY_1                          = 0x0002;
	public static final int     DTMF_KEY_2                          = 0x0004;
	public static final int     DTMF_KEY_3                          = 0x0008;
	public static final int     DTMF_KEY_4                          = 0x0010;
	public static final int     DTMF_KEY_5                          = 0x0020;
	public static final int     DTMF_KEY_6                          = 0x0040;
	public static final int     DTMF_KEY_7                          = 0x0080;
	public static final int     DTMF_KEY_8                          = 0x0100;
	public static final int     DTMF_KEY_9                          = 0x0200;
	public static final int     DTMF_KEY_STAR                       = 0x0400;
	public static final int     DTMF_KEY_POUND                      = 0x0800;

	/**
	 * Converts DTMF key bitmasks to digit strings, to readable flag lists, and back from digit
	 * strings.
	 */
	public final class DTMF_KEY
	{
		/**
		 * Tests each key bit in the fixed order 0 to 9, *, #, so the output order ignores the
		 * order keys were pressed; for example, 0x0403 (keys 0, 1 and *) gives "01*".
		 */
		public static final String toDTMFString(int dtmfBits)
		{
			StringBuffer buf = new StringBuffer();
			if(((dtmfBits & DTMF_KEY_0) == DTMF_KEY_0)) buf.append('0');
			if(((dtmfBits & DTMF_KEY_1) == DTMF_KEY_1)) buf.append('1');
			if(((dtmfBits & DTMF_KEY_2) == DTMF_KEY_2)) buf.append('2');
			if(((dtmfBits & DTMF_KEY_3) == DTMF_KEY_3)) buf.append('3');
			if(((dtmfBits & DTMF_KEY_4) == DTMF_KEY_4)) buf.append('4');
			if(((dtmfBits & DTMF_KEY_5) == DTMF_KEY_5)) buf.append('5');
			if(((dtmfBits & DTMF_KEY_6) == DTMF_KEY_6)) buf.append('6');
			if(((dtmfBits & DTMF_KEY_7) == DTMF_KEY_7)) buf.append('7');
			if(((dtmfBits & DTMF_KEY_8) == DTMF_KEY_8)) buf.append('8');
			if(((dtmfBits & DTMF_KEY_9) == DTMF_KEY_9)) buf.append('9');
			if(((dtmfBits & DTMF_KEY_STAR) == DTMF_KEY_STAR)) buf.append('*');
			if(((dtmfBits & DTMF_KEY_POUND) == DTMF_KEY_POUND)) buf.append('#');
			// Returns null, not an empty string, when no key bit is set, including for 0 or for a
			// mask with only bits above 0x0800, so callers must check for null.
			return (buf.length() == 0) ? null : buf.toString();
		}

		/**
		 * Builds a "|"-separated list of key names in the same fixed order; 0x0403 gives
		 * "KEY_0|KEY_1|KEY_STAR".
		 */
		public static final String toString(int dtmfBits)
		{
			// buf stays null until the first set bit is found, which lets each later branch decide
			// whether to add a leading "|" separator.
			StringBuffer buf = null;
			if(((dtmfBits & DTMF_KEY_0) == DTMF_KEY_0))
				buf = new StringBuffer("KEY_0");
			if(((dtmfBits & DTMF_KEY_1) == DTMF_KEY_1))
			{
				if(buf == null) buf = new StringBuffer("KEY_1");
				else buf.append("|KEY_1");
			}
			if(((dtmfBits & DTMF_KEY_2) == DTMF_KEY_2))
			{
				if(buf == null) buf = new StringBuffer("KEY_2");
				else buf.append("|KEY_2");
			}
			if(((dtmfBits & DTMF_KEY_3) == DTMF_KEY_3))
			{
				if(buf == null) buf = new StringBuffer("KEY_3");
				else buf.append("|KEY_3");
			}
			if(((dtmfBits & DTMF_KEY_4) == DTMF_KEY_4))
			{
				if(buf == null) buf = new StringBuffer("KEY_4");
				else buf.append("|KEY_4");
			}
			if(((dtmfBits & DTMF_KEY_5) == DTMF_KEY_5))
			{
				if(buf == null) buf = new StringBuffer("KEY_5");
				else buf.append("|KEY_5");
			}
			if(((dtmfBits & DTMF_KEY_6) == DTMF_KEY_6))
			{
				if(buf == null) buf = new StringBuffer("KEY_6");
				else buf.append("|KEY_6");
			}
			if(((dtmfBits & DTMF_KEY_7) == DTMF_KEY_7))
			{
				if(buf == null) buf = new StringBuffer("KEY_7");
				else buf.append("|KEY_7");
			}
			if(((dtmfBits & DTMF_KEY_8) == DTMF_KEY_8))
			{
				if(buf == null) buf = new StringBuffer("KEY_8");
				else buf.append("|KEY_8");
			}
			if(((dtmfBits & DTMF_KEY_9) == DTMF_KEY_9))
			{
				if(buf == null) buf = new StringBuffer("KEY_9");
				else buf.append("|KEY_9");
			}
			if(((dtmfBits & DTMF_KEY_STAR) == DTMF_KEY_STAR))
			{
				if(buf == null) buf = new StringBuffer("KEY_STAR");
				else buf.append("|KEY_STAR");
			}
			if(((dtmfBits & DTMF_KEY_POUND) == DTMF_KEY_POUND))
			{
				if(buf == null) buf = new StringBuffer("KEY_POUND");
				else buf.append("|KEY_POUND");
			}

			// With no key bit set, the result is the fixed text "KEY_NONE", never null, unlike
			// toDTMFString.
			return (buf == null) ? "KEY_NONE" : buf.toString();
		}

		/**
		 * Turns a digit string into a key bitmask by ORing in the bit for each recognised
		 * character; it is the inverse of toDTMFString for non-empty results.
		 */
		public static final int toDtmfBits(String dtmfBits)
		{
			int bits = 0;
			// An empty string skips the loop and yields 0 (DTMF_KEY_NONE); a null string throws
			// NullPointerException on length().
			for(int ii=0;ii<dtmfBits.length();ii++)
			{
				char c = dtmfBits.charAt(ii);
				// Repeated keys set the same bit again, and characters other than 0 to 9, * and #
				// are ignored, so "#1#x" gives 0x0802.
				if(c == '0') bits |= DTMF_KEY_0;
				else if(c == '1') bits |= DTMF_KEY_1;
				else if(c == '2') bits |= DTMF_KEY_2;
				else if(c == '3') bits |= DTMF_KEY_3;
				else if(c == '4') bits |= DTMF_KEY_4;
				else if(c == '5') bits |= DTMF_KEY_5;
				else if(c == '6') bits |= DTMF_KEY_6;
				else if(c == '7') bits |= DTMF_KEY_7;
				else if(c == '8') bits |= DTMF_KEY_8;
				else if(c == '9') bits |= DTMF_KEY_9;
				else if(c == '*') bits |= DTMF_KEY_STAR;
				else if(c == '#') bits |= DTMF_KEY_POUND;
			}
			// The key order in the input is lost, since only which bits are set is kept.
			return bits;
		}
	}


	/**
	 * BIT_CALL_VARIABLE_n is 1 << (n - 1), so variable 1 is bit 0 and variable 10 is bit 9.
	 */
	public static final int     BIT_CALL_VARIABLE_1                 = 0x0001;
	public static final int     BIT_CALL_VARIABLE_2                 = 0x0002;
	public static final int     BIT_CALL_VARIABLE_3                 = 0x0004;
	public static final int     BIT_CALL_VARIABLE_4                 = 0x0008;
	public static final int     BIT_CALL_VARIABLE_5                 = 0x0010;
	public static final int     BIT_CALL_VARIABLE_6                 = 0x0020;
	public static final int     BIT_CALL_VARIABLE_7                 = 0x0040;
	public static final int     BIT_CALL_VARIABLE_8                 = 0x0080;
	public static final int     BIT_CALL_VARIABLE_9                 = 0x0100;
	public static final int     BIT_CALL_VARIABLE_10                = 0x0200;
	/**
	 * 0x03ff is the OR of all ten call variable bits (bits 0 to 9), used to select every call
	 * variable at once.
	 */
	public static final int     ALL_CALL_VARIABLES                  = 0x03ff;

	/**
	 * Protocol versions 3 to 6 are accepted; these bounds also keep lookups into ALL_FEATURES and
	 * SUPPORTED_FEATURES within their seven entries.
	 */
	public static final int     MIN_VERSION                         = 3;
	public static final int     MAX_VERSION                         = 6;

	/**
	 * Feature flags are single bits that can be combined with OR and tested with AND against the
	 * per-version masks below.
	 */
	public static final int     BIT_FEATURE_RUN_SCRIPT              = 0x0001;
	public static final int     BIT_FEATURE_CONNECT                 = 0x0002;
	public static final int     BIT_FEATURE_CANCEL                  = 0x0004;
	public static final int     BIT_FEATURE_RELEASE                 = 0x0008;
	public static final int     BIT_FEATURE_BLIND_TRANSFER          = 0x0010;  // version >= 4
	/**
	 * Bit 0x20 first appears in ALL_FEATURES at index 4, so it belongs to version 4 and later even
	 * though it has no trailing note.
	 */
	public static final int     BIT_FEATURE_NEED_RELEASE            = 0x0020;
	public static final int     BIT_FEATURE_RUN_MICROAPP            = 0x0040;  // version >= 6

	// feature bits, indexed by protocol version
	public static final int[]   ALL_FEATURES                        = {0, 0, 0, 0xF, 0x3F, 0x3F, 0x7F};

	/**
	 * Per-version mask of the features actually offered: every version from 3 to 6 gets 0xF, which
	 * is RUN_SCRIPT, CONNECT, CANCEL and RELEASE, while ALL_FEATURES grows to 0x3F at 4 and 0x7F
	 * at 6. Indexing with a version above 6 throws ArrayIndexOutOfBoundsException.
	 */
	public static final int[]   SUPPORTED_FEATURES                  = {0, 0, 0, 0xF,  0xF,  0xF,  0xF};

	/**
	 * -1 marks an absent data element, a value outside the non-negative ranges defined above.
	 */
	public static final int     NULL_DATA_ELEMENT                   = -1;
	/**
	 * Reuses SVCID_MIN, so the service id range's lower end (-1) means no service and real ids
	 * start at 0.
	 */
	public static final int     NULL_SERVICE_ID                     = Ged125MessageConstants.SVCID_MIN;
	/**
	 * -1 marks the absence of a call id.
	 */
	public static final int     NULL_CALL_ID                        = -1;

}
