/*
 * Models a microapp result service control message as a fixed error code followed by optional
 * tagged fields: CED, error text, up to ten numbered call variables and any number of expanded
 * call variables. The package-private stream constructor decodes these fields from a
 * Ged125InputStream. The public constructors build an outgoing message from a request, from raw
 * dialogue and invoke identifiers, or from a string parameter table. Every constructor fills the
 * same two structures, a tag-keyed map of single fields and a separate array of expanded call
 * variables, which writeMSG serializes after the base message and the error code.
 */
package com.cisco.ged125.io;

import com.cisco.util.ArrayIterator;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Ged125MicroappResult extends Ged125ServiceControlInvokeMessage {

	public final int errorCode;
	public final String ced;
	public final String errorText;

	/**
	 * Slot i-1 holds call variable i, so callVariable(3) reads index 2; a null slot means the
	 * variable was not present.
	 */
	private final String[] callVariables = new String[10];
	/**
	 * Null rather than empty when there are no expanded call variables, so writeMSG and
	 * paramString skip them; otherwise it keeps arrival or argument order.
	 */
	private final Ged125ExpCallVariable[] eccs;
	/**
	 * Holds each single-occurrence field keyed by its tag as a Short, so a second field with the
	 * same tag replaces the first; writeMSG writes these fields after the error code.
	 */
	private final Map mfields = new HashMap(15);

	/**
	 * Leaves the error code at -1 and every optional value null, with no entries in the map and no
	 * expanded call variable array.
	 */
	Ged125MicroappResult() {
		super();
		this.errorCode = -1;
		this.ced = null;
		this.errorText = null;
		this.eccs = null;
	}

	Ged125MicroappResult(Ged125MessageHeader mhdr, Ged125ServiceControlMessageHeader schdr,
		Ged125InputStream in) throws IOException {
		super(mhdr, schdr, in);
		this.errorCode = in.readUINT();
		// All remaining fields are read before any is interpreted, so the loop consumes the body
		// until the stream reports nothing available.
		List mfields = new ArrayList();
		while (in.available() > 0) {
			mfields.add(in.readMFIELD());
		}
		String ced = null;
		String errorText = null;
		List eccs = new ArrayList();
		for (Iterator i = mfields.iterator(); i.hasNext();) {
			Ged125MessageField mfield = (Ged125MessageField) i.next();
			// Each known tag sets its typed value and also keeps the field in the map, so a
			// decoded message writes back the same fields.
			switch (mfield.tag) {
			case CED:
				ced = ((Ged125CED) mfield).value;
				this.mfields.put(new Short(mfield.tag), mfield);
				break;
			case MICROAPP_ERROR_TEXT:
				errorText = ((Ged125MicroappErrorText) mfield).value;
				this.mfields.put(new Short(mfield.tag), mfield);
				break;
			// call variables 1 to 10
			case CALL_VARIABLE_1:
			case CALL_VARIABLE_2:
			case CALL_VARIABLE_3:
			case CALL_VARIABLE_4:
			case CALL_VARIABLE_5:
			case CALL_VARIABLE_6:
			case CALL_VARIABLE_7:
			case CALL_VARIABLE_8:
			case CALL_VARIABLE_9:
			case CALL_VARIABLE_10:
				Ged125CallVariable cvfield = (Ged125CallVariable) mfield;
				// The field's own id picks the slot, so a variable with id 10 lands at index 9.
				this.callVariables[cvfield.id - 1] = cvfield.value;
				this.mfields.put(new Short(mfield.tag), mfield);
				break;
			// expanded call variables
			case EXP_CALL_VAR_VALUE:
			case EXP_CALL_VAR_ARRAY:
				// Expanded call variables go to a list rather than the map, because several can
				// share a tag and all of them must be kept in order.
				eccs.add(mfield);
				break;
			default:
				// Any other tag aborts decoding of the whole message.
				throw new InvalidObjectException(
					"illegal message field of type: " + mfield.tagString());
			}
		}
		this.ced = ced;
		this.errorText = errorText;
		// An empty list is stored as null, which matches what the public constructors do.
		if (eccs.isEmpty()) {
			this.eccs = null;
		} else {
			this.eccs = new Ged125ExpCallVariable[eccs.size()];
			eccs.toArray(this.eccs);
		}
	}

	public Ged125MicroappResult(Ged125MicroappRequest msg, int sendSeqNo, int errorCode, String ced,
		String errorText, String[] callVariables, Ged125ExpCallVariable[] eccs) {
		// The header takes the MICROAPP_RESULT type and is derived from the request and the send
		// sequence number; the request is also passed to the base class.
		super(
			new Ged125ServiceControlMessageHeader(
				MICROAPP_RESULT,
				msg,
				sendSeqNo),
			msg);
		// Negative error codes are rejected before any field is built.
		if (errorCode < 0 || errorCode > Integer.MAX_VALUE) {
			throw new IllegalArgumentException("invalid microapp error code: " + errorCode);
		}
		Ged125MessageField mfield;
		this.errorCode = errorCode;
		this.ced = ced;
		if (ced != null) {
			mfield = new Ged125CED(ced);
			mfields.put(new Short(mfield.tag), mfield);
		}
		if (errorText != null) {
			mfield = new Ged125MicroappErrorText(errorText);
			this.errorText = ((Ged125MicroappErrorText) mfield).value;
			mfields.put(new Short(mfield.tag), mfield);
		} else {
			this.errorText = null;
		}
		if (callVariables != null) {
			// At most ten entries are copied, so for a 12-element array the last two are ignored;
			// null entries leave their slot empty and add no field.
			for (int i = 0; i < callVariables.length && i < 10;
				++i) {
				this.callVariables[i] = callVariables[i];
				if (callVariables[i] != null) {
					mfield = new Ged125CallVariable(i + 1, callVariables[i]);
					mfields.put(new Short(mfield.tag), mfield);
				}
			}
		}
		if (eccs == null || eccs.length == 0) {
			this.eccs = null;
		} else {
			List list = new ArrayList(eccs.length);
			for (int i = 0; i < eccs.length; ++i) {
				// Null entries are dropped; every other entry must be a Ged125ExpCallVarValue or a
				// Ged125ExpCallVarArray, or an IllegalArgumentException naming its id is thrown.
				if (eccs[i] != null) {
					if (!(eccs[i] instanceof Ged125ExpCallVarValue)
						&& !(eccs[i] instanceof Ged125ExpCallVarArray)) {
						throw new IllegalArgumentException(
							"invalid expanded call variable: " + eccs[i].id);
					}
					list.add(eccs[i]);
				}
			}
			// An array that holds only nulls is stored as null, the same as passing no array.
			if (list.isEmpty()) {
				this.eccs = null;
			} else {
				this.eccs = new Ged125ExpCallVariable[list.size()];
				list.toArray(this.eccs);
			}
		}
	}

	public Ged125MicroappResult(int dialogueId, int sendSeqNo, long invokeId, int errorCode,
		String ced, String errorText, String[] callVariables, Ged125ExpCallVariable[] eccs) {
		// Applies the same validation and field building as the request-based constructor, but
		// takes the dialogue id and invoke id directly.
		super(
			new Ged125ServiceControlMessageHeader(
				MICROAPP_RESULT,
				dialogueId,
				sendSeqNo),
			invokeId);
		if (errorCode < 0 || errorCode > Integer.MAX_VALUE) {
			throw new IllegalArgumentException("invalid microapp error code: " + errorCode);
		}
		Ged125MessageField mfield;
		this.errorCode = errorCode;
		this.ced = ced;
		if (ced != null) {
			mfield = new Ged125CED(ced);
			mfields.put(new Short(mfield.tag), mfield);
		}
		if (errorText != null) {
			mfield = new Ged125MicroappErrorText(errorText);
			this.errorText = ((Ged125MicroappErrorText) mfield).value;
			mfields.put(new Short(mfield.tag), mfield);
		} else {
			this.errorText = null;
		}
		if (callVariables != null) {
			for (int i = 0; i < callVariables.length && i < 10;
				++i) {
				this.callVariables[i] = callVariables[i];
				if (callVariables[i] != null) {
					mfield = new Ged125CallVariable(i + 1, callVariables[i]);
					mfields.put(new Short(mfield.tag), mfield);
				}
			}
		}
		if (eccs == null || eccs.length == 0) {
			this.eccs = null;
		} else {
			List list = new ArrayList(eccs.length);
			for (int i = 0; i < eccs.length; ++i) {
				if (eccs[i] != null) {
					if (!(eccs[i] instanceof Ged125ExpCallVarValue)
						&& !(eccs[i] instanceof Ged125ExpCallVarArray)) {
						throw new IllegalArgumentException(
							"invalid expanded call variable: " + eccs[i].id);
					}
					list.add(eccs[i]);
				}
			}
			if (list.isEmpty()) {
				this.eccs = null;
			} else {
				this.eccs = new Ged125ExpCallVariable[list.size()];
				list.toArray(this.eccs);
			}
		}
	}

	/**
	 * Keys are lower-case strings. dialogueid, sendseqno and invokeid must parse as numbers, or a
	 * NumberFormatException is thrown. errorcode is mapped through
	 * MICROAPP_ERROR_CODE.toErrorCode, and genCallVariables and genExpCallVars build the variables
	 * from the same table.
	 */
	public Ged125MicroappResult(Hashtable paramTable) {
		this(
			Integer.parseInt((String) paramTable.get("dialogueid")),
			Integer.parseInt((String) paramTable.get("sendseqno")),
			Long.parseLong((String) paramTable.get("invokeid")),
			Ged125MessageConstants.MICROAPP_ERROR_CODE.toErrorCode((String) paramTable.get("errorcode")),
			(String) paramTable.get("ced"),
			(String) paramTable.get("errortext"),
			genCallVariables(paramTable),
			genExpCallVars(paramTable));
	}

	/**
	 * Writes the base message, then the error code as a UINT, then the map fields in HashMap
	 * iteration order, which need not match insertion order, and finally the expanded call
	 * variables in array order.
	 */
	protected void writeMSG(Ged125OutputStream out) throws IOException {
		super.writeMSG(out);
		out.writeUINT(errorCode);
		for (Iterator i = mfields.values().iterator(); i.hasNext();) {
			out.writeMFIELD((Ged125MessageField) i.next());
		}
		if (eccs != null) {
			for (int i = 0; i < eccs.length; ++i) {
				out.writeMFIELD(eccs[i]);
			}
		}
	}

	/**
	 * Indexes are 1-based, and 0 or 11 throws ArrayIndexOutOfBoundsException instead of returning
	 * null.
	 */
	public String callVariable(int i) {
		if (i < 1 || i > 10) {
			throw new ArrayIndexOutOfBoundsException("invalid callVariable index: " + i);
		}
		return callVariables[i - 1];
	}

	public Iterator eccs() {
		return new ArrayIterator(eccs);
	}

	/**
	 * Appends comma-separated name=value pairs to the base string and skips null values; the error
	 * code is rendered through MICROAPP_ERROR_CODE.toString, and each expanded call variable is
	 * bracketed as ",ecc=[...]".
	 */
	public String paramString() {
		StringBuffer buf = new StringBuffer();
		buf.append(super.paramString())
			.append(",errorCode=")
			.append(Ged125MessageConstants.MICROAPP_ERROR_CODE.toString(errorCode));
		if (ced != null) {
			buf.append(",ced=").append(ced);
		}
		if (errorText != null) {
			buf.append(",errorText=").append(errorText);
		}
		if (callVariables != null) {
			for (int i = 0; i < callVariables.length; ++i) {
				String s = callVariables[i];
				if (s != null) {
					buf.append(",callVariable").append(i + 1).append("=").append(s);
				}
			}
		}
		if (eccs != null) {
			for (int i = 0; i < eccs.length; ++i) {
				buf.append(",ecc=[").append(eccs[i]).append("]");
			}
		}
		return buf.toString();
	}

}
