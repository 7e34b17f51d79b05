/*
 * Models a new dialogue service control message: call id and service id as fixed UINTs, followed
 * by a dialed number field and an optional UUI field. The stream constructor decodes it, and the
 * public constructors validate the identifiers and build a tag-keyed field map. writeMSG emits the
 * message only when the output stream's protocol version is 4 or later.
 */
package com.cisco.ged125.io;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Ged125NewDialogue extends Ged125ServiceControlMessage {

	public final int callId;
	public final int serviceId;
	public final String dialedNumber;
	public final byte[] uui;

	/**
	 * Holds at most the dialed number and UUI fields, one per tag.
	 */
	private final Map mfields = new HashMap(6);

	Ged125NewDialogue() {
		super();
		this.callId = -1;
		this.serviceId = -1;
		this.dialedNumber = null;
		this.uui = null;
	}

	Ged125NewDialogue(Ged125MessageHeader mhdr, Ged125ServiceControlMessageHeader schdr,
		Ged125InputStream in) throws IOException {
		super(mhdr, schdr);
		this.callId = in.readUINT();
		this.serviceId = in.readUINT();
		List mfields = new ArrayList(2);
		// Reads every remaining field before classifying them, and any tag other than dialed
		// number or UUI throws InvalidObjectException.
		while (in.available() > 0) {
			mfields.add(in.readMFIELD());
		}
		String dialedNumber = null;
		byte[] uui = null;
		for (Iterator i = mfields.iterator(); i.hasNext();) {
			Ged125MessageField mfield = (Ged125MessageField) i.next();
			switch (mfield.tag) {
			case DIALED_NUMBER:
				dialedNumber = ((Ged125DialedNumber) mfield).value;
				this.mfields.put(new Short(mfield.tag), mfield);
				break;
			case UUI:
				uui = ((Ged125UUI) mfield).value;
				this.mfields.put(new Short(mfield.tag), mfield);
				break;
			default:
				throw new InvalidObjectException(
					"illegal message field of type: " + mfield.tagString());
			}
		}
		this.dialedNumber = dialedNumber;
		this.uui = uui;
	}

	// @param[in] uui - UUI content or null to ignore
	public Ged125NewDialogue(
		int dialogueId,
		int sendSeqNo,
		int callId,
		int serviceId,
		String dialedNumber,
		byte[] uui) {
		super(new Ged125ServiceControlMessageHeader(NEW_DIALOGUE, dialogueId, sendSeqNo));
		// Negative call ids are rejected, and the service id must lie from 0 to SVCID_MAX.
		if (callId < 0 || callId > Integer.MAX_VALUE) {
			throw new IllegalArgumentException("invalid call identifier: " + callId);
		}
		if (serviceId < 0 || serviceId > SVCID_MAX) {
			throw new IllegalArgumentException("invalid service identifier: " + serviceId);
		}
		Ged125MessageField mfield;
		this.callId = callId;
		this.serviceId = serviceId;
		this.dialedNumber = dialedNumber;
		// The dialed number field is always added, while UUI is added only when supplied.
		mfield = new Ged125DialedNumber(dialedNumber);
		mfields.put(new Short(mfield.tag), mfield);
		this.uui = uui;
		if (uui != null) {
			mfield = new Ged125UUI(uui);
			mfields.put(new Short(mfield.tag), mfield);
		}
	}

	/**
	 * uui is taken from its string value with String.getBytes in the platform default charset; a
	 * missing or non-numeric dialogueid, sendseqno, callid or serviceid raises
	 * NumberFormatException.
	 */
	public Ged125NewDialogue(Hashtable paramTable) {
		this(
			Integer.parseInt((String) paramTable.get("dialogueid")),
			Integer.parseInt((String) paramTable.get("sendseqno")),
			Integer.parseInt((String) paramTable.get("callid")),
			Integer.parseInt((String) paramTable.get("serviceid")),
			(String) paramTable.get("dialednumber"),
			paramTable.get("uui") == null ? null : ((String)paramTable.get("uui")).getBytes()
			);
	}

	// only written for protocol version 4 and later
	protected void writeMSG(Ged125OutputStream out) throws IOException {
		// Below version 4 nothing at all is written, including the base message.
		if (out.getVersion() >= 4) {
			super.writeMSG(out);
			out.writeUINT(callId);
			out.writeUINT(serviceId);
			for (Iterator i = mfields.values().iterator(); i.hasNext();) {
				out.writeMFIELD((Ged125MessageField) i.next());
			}
		}
	}

	public String paramString() {
		StringBuffer buf = new StringBuffer();
		buf.append(super.paramString())
			.append(",callId=").append(callId)
			.append(",serviceId=").append(serviceId);
		if (dialedNumber != null) {
			buf.append(",dialedNumber=").append(dialedNumber);
		}
		if (uui != null) {
			// UUI bytes print as a bracketed list, e.g. [1, 2].
			buf.append(",uui=").append(Arrays.toString(uui));
		}
		return buf.toString();
	}

}
