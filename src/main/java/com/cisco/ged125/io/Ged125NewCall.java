/*
 * Models a new call service control message: three fixed UINTs for trunk group, trunk number and
 * service id, followed by optional tagged fields. These fields are dialed number, ANI, UUI, called
 * number, DNIS, CED, ten numbered call variables and expanded call variables. The stream
 * constructor decodes them from a Ged125InputStream, and the public constructors validate the
 * identifiers and build the same tag-keyed field map plus a separate expanded variable array.
 * writeMSG serializes the base message, the three identifiers and then the fields, and paramString
 * renders all of them as text.
 */
package com.cisco.ged125.io;

import com.cisco.util.ArrayIterator;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Ged125NewCall extends Ged125ServiceControlMessage {

	/**
	 * Set to -1 by the no-argument constructor; otherwise it is read from the stream or
	 * range-checked against TRKGRPID_MAX.
	 */
	public final int trunkGroupId;
	public final int trunkNumber;
	public final int serviceId;
	public final String dialedNumber;
	public final String ani;
	public final byte[] uui;
	public final String calledNumber;
	public final String dnis;
	public final String ced;

	/**
	 * Slot i-1 holds call variable i, and null means absent.
	 */
	private final String[] callVariables = new String[10];
	private final Ged125ExpCallVariable[] eccs;
	/**
	 * One field per tag, keyed by the tag as a Short; a repeated tag keeps only the last field.
	 */
	private final Map mfields = new HashMap(15);

	Ged125NewCall() {
		super();
		this.trunkGroupId = -1;
		this.trunkNumber = -1;
		this.serviceId = -1;
		this.dialedNumber = null;
		this.ani = null;
		this.uui = null;
		this.calledNumber = null;
		this.dnis = null;
		this.ced = null;
		this.eccs = null;
	}

	Ged125NewCall(Ged125MessageHeader mhdr, Ged125ServiceControlMessageHeader schdr,
		Ged125InputStream in) throws IOException {
		// Only the headers go to the base class, and the three identifiers are read here in wire
		// order before the tagged fields.
		super(mhdr, schdr);
		this.trunkGroupId = in.readUINT();
		this.trunkNumber = in.readUINT();
		this.serviceId = in.readUINT();
		List mfields = new ArrayList();
		// The whole remaining body is collected first, and each field is classified afterwards.
		while (in.available() > 0) {
			mfields.add(in.readMFIELD());
		}
		String dialedNumber = null;
		String ani = null;
		byte[] uui = null;
		String calledNumber = null;
		String dnis = null;
		String ced = null;
		List eccs = new ArrayList();
		for (Iterator i = mfields.iterator(); i.hasNext();) {
			Ged125MessageField mfield = (Ged125MessageField) i.next();
			switch (mfield.tag) {
			case DIALED_NUMBER:
				dialedNumber = ((Ged125DialedNumber) mfield).value;
				this.mfields.put(new Short(mfield.tag), mfield);
				break;
			case ANI:
				ani = ((Ged125ANI) mfield).value;
				this.mfields.put(new Short(mfield.tag), mfield);
				break;
			case UUI:
				// The UUI value stays as raw bytes, and paramString shows it with Arrays.toString.
				uui = ((Ged125UUI) mfield).value;
				this.mfields.put(new Short(mfield.tag), mfield);
				break;
			case CALLED_NUMBER:
				calledNumber = ((Ged125CalledNumber) mfield).value;
				this.mfields.put(new Short(mfield.tag), mfield);
				break;
			case DNIS:
				dnis = ((Ged125DNIS) mfield).value;
				this.mfields.put(new Short(mfield.tag), mfield);
				break;
			case CED:
				ced = ((Ged125CED) mfield).value;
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
				// The field id selects the slot, so id 1 is stored at index 0.
				this.callVariables[cvfield.id - 1] = cvfield.value;
				this.mfields.put(new Short(mfield.tag), mfield);
				break;
			// expanded call variables
			case EXP_CALL_VAR_VALUE:
			case EXP_CALL_VAR_ARRAY:
				// Kept in a list rather than the map, so repeated expanded variables are all
				// preserved in arrival order.
				eccs.add(mfield);
				break;
			default:
				// Any tag not listed here rejects the whole message with InvalidObjectException.
				throw new InvalidObjectException(
					"illegal message field of type: " + mfield.tagString());
			}
		}
		this.dialedNumber = dialedNumber;
		this.ani = ani;
		this.uui = uui;
		this.calledNumber = calledNumber;
		this.dnis = dnis;
		this.ced = ced;
		if (eccs.isEmpty()) {
			this.eccs = null;
		} else {
			this.eccs = new Ged125ExpCallVariable[eccs.size()];
			eccs.toArray(this.eccs);
		}
	}

	public Ged125NewCall(int dialogueId, int sendSeqNo, int trunkGroupId, int trunkNumber,
		int serviceId, String dialedNumber, String ani, byte[] uui, String calledNumber,
		String dnis, String ced, String[] callVariables, Ged125ExpCallVariable[] eccs) {
		super(
			new Ged125ServiceControlMessageHeader(
				NEW_CALL,
				dialogueId,
				sendSeqNo));
		// Each identifier must lie between 0 and its MAX constant inclusive; a trunk number of -1,
		// for example, is rejected before any field is created.
		if (trunkGroupId < 0 || trunkGroupId > TRKGRPID_MAX) {
			throw new IllegalArgumentException("invalid trunk group identifier: " + trunkGroupId);
		}
		if (trunkNumber < 0 || trunkNumber > TRKNUM_MAX) {
			throw new IllegalArgumentException("invalid trunk number: " + trunkNumber);
		}
		if (serviceId < 0 || serviceId > SVCID_MAX) {
			throw new IllegalArgumentException("invalid service identifier: " + serviceId);
		}
		Ged125MessageField mfield;
		this.trunkGroupId = trunkGroupId;
		this.trunkNumber = trunkNumber;
		this.serviceId = serviceId;
		this.dialedNumber = dialedNumber;
		// The dialed number field is created even when the argument is null, while the string
		// fields below are added only when non-null.
		mfield = new Ged125DialedNumber(dialedNumber);
		mfields.put(new Short(mfield.tag), mfield);
		this.ani = ani;
		if (ani != null) {
			mfield = new Ged125ANI(ani);
			mfields.put(new Short(mfield.tag), mfield);
		}
		this.uui = uui;
		if (uui != null) {
			mfield = new Ged125UUI(uui);
			mfields.put(new Short(mfield.tag), mfield);
		}
		this.calledNumber = calledNumber;
		if (calledNumber != null) {
			mfield = new Ged125CalledNumber(calledNumber);
			mfields.put(new Short(mfield.tag), mfield);
		}
		this.dnis = dnis;
		if (dnis != null) {
			mfield = new Ged125DNIS(dnis);
			mfields.put(new Short(mfield.tag), mfield);
		}
		this.ced = ced;
		if (ced != null) {
			mfield = new Ged125CED(ced);
			mfields.put(new Short(mfield.tag), mfield);
		}
		if (callVariables != null) {
			// Copies at most ten call variables; extra entries are ignored and null entries add no
			// field.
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
				// Nulls are skipped and only the value and array subtypes are accepted; if every
				// entry is null, the array is stored as null.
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
	 * Reads lower-case keys, and the five numeric keys must parse or a NumberFormatException is
	 * thrown. uui is converted with String.getBytes in the platform default charset, and
	 * genCallVariables and genExpCallVars supply the call variables.
	 */
	public Ged125NewCall(Hashtable paramTable) {
		this(
			Integer.parseInt((String) paramTable.get("dialogueid")),
			Integer.parseInt((String) paramTable.get("sendseqno")),
			Integer.parseInt((String) paramTable.get("trunkgroupid")),
			Integer.parseInt((String) paramTable.get("trunknumber")),
			Integer.parseInt((String) paramTable.get("serviceid")),
			(String) paramTable.get("dialednumber"),
			(String) paramTable.get("ani"),
			paramTable.get("uui") == null ? null : ((String)paramTable.get("uui")).getBytes(),
			(String) paramTable.get("callednumber"),
			(String) paramTable.get("dnis"),
			(String) paramTable.get("ced"),
			genCallVariables(paramTable), 
			genExpCallVars(paramTable));
	}


	/**
	 * Map entries follow HashMap iteration order, so the tagged fields need not go out in
	 * insertion order; expanded call variables are written last.
	 */
	protected void writeMSG(Ged125OutputStream out) throws IOException {
		super.writeMSG(out);
		out.writeUINT(trunkGroupId);
		out.writeUINT(trunkNumber);
		out.writeUINT(serviceId);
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
	 * Takes a 1-based index from 1 to 10, and any other value throws instead of returning null.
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
	 * The three identifiers are always printed, and each optional value appears only when
	 * non-null; for example, ",ani=..." is omitted when ANI is null.
	 */
	public String paramString() {
		StringBuffer buf = new StringBuffer();
		buf
			.append(super.paramString())
			.append(",trunkGroupId=")
			.append(trunkGroupId)
			.append(",trunkNumber=")
			.append(trunkNumber)
			.append(",serviceId=")
			.append(serviceId);
		if (dialedNumber != null) {
			buf.append(",dialedNumber=").append(dialedNumber);
		}
		if (ani != null) {
			buf.append(",ani=").append(ani);
		}
		if (uui != null) {
			buf.append(",uui=").append(Arrays.toString(uui));
		}
		if (calledNumber != null) {
			buf.append(",calledNumber=").append(calledNumber);
		}
		if (dnis != null) {
			buf.append(",dnis=").append(dnis);
		}
		if (ced != null) {
			buf.append(",ced=").append(ced);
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
