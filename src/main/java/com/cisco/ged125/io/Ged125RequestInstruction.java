/*
 * Models an instruction request with three mandatory UINTs (trunk group, trunk number and service
 * id) followed by up to five optional message fields. Each optional value is exposed both as a
 * public final field and as a field object in a tag-keyed map. The map is what writeMSG
 * serialises, while the public fields serve readers and paramString. A null optional value means
 * the field is absent: it is neither stored in the map nor written. The decoding constructor
 * rejects any tag outside the five supported ones.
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

/**
 * A GED-125 Request Instruction service control message.
 */
public class Ged125RequestInstruction
    extends Ged125ServiceControlMessage
{
    /**
     * Placeholder values are needed because every final field must be assigned; the mfields map
     * stays empty.
     */
    Ged125RequestInstruction() {
        this.trunkGroupId = -1;
        this.trunkNumber = -1;
        this.serviceId = -1;
        this.correlationId = null;
        this.ani = null;
        this.uui = null;
        this.calledNumber = null;
        this.dnis = null;
    }

    /**
     * The mfields map is created by its field initializer, which runs after super() and before
     * this body, so it is ready to fill here.
     */
    Ged125RequestInstruction(Ged125MessageHeader mhdr,
                             Ged125ServiceControlMessageHeader schdr,
                             Ged125InputStream in)
            throws IOException {
        super(mhdr, schdr);
        // The three mandatory values come first in fixed order, before any optional field.
        this.trunkGroupId = in.readUINT();
        this.trunkNumber = in.readUINT();
        this.serviceId = in.readUINT();
        // All remaining fields are read before any is interpreted, so a stream error surfaces
        // before tag dispatch.
        List mfields = new ArrayList();
        while (in.available() > 0) {
            mfields.add(in.readMFIELD());
        }
        String correlationId = null;
        String ani = null;
        byte[] uui = null;
        String calledNumber = null;
        String dnis = null;
        Iterator i = mfields.iterator();
        while (i.hasNext()) {
            Ged125MessageField mfield = (Ged125MessageField) i.next();
            // Each tag is cast to its matching field class. If a tag repeats, the later field
            // overwrites both the local value and the map entry, so the last one wins.
            switch (mfield.tag) {
                case CORRELATION_ID:
                    correlationId = ((Ged125CorrelationId)mfield).value;
                    this.mfields.put(mfield.tag, mfield);
                    break;
                case ANI:
                    ani = ((Ged125ANI)mfield).value;
                    this.mfields.put(mfield.tag, mfield);
                    break;
                case UUI:
                    uui = ((Ged125UUI)mfield).value;
                    this.mfields.put(mfield.tag, mfield);
                    break;
                case CALLED_NUMBER:
                    calledNumber = ((Ged125CalledNumber)mfield).value;
                    this.mfields.put(mfield.tag, mfield);
                    break;
                case DNIS:
                    dnis = ((Ged125DNIS)mfield).value;
                    this.mfields.put(mfield.tag, mfield);
                    break;
                default:
                    // Any tag other than the five optional kinds aborts decoding with
                    // InvalidObjectException.
                    throw new InvalidObjectException("illegal message field of type: " +
                                                     mfield.tagString());
            }
        }
        // Locals are collected first because a final field can be assigned only once, while a
        // repeated tag may replace a value.
        this.correlationId = correlationId;
        this.ani = ani;
        this.uui = uui;
        this.calledNumber = calledNumber;
        this.dnis = dnis;
    }

    /**
     * Creates a new Ged125RequestInstruction message.
     *
     * @param dialogueId the dialogue identifier of this dialogue.
     * @param sendSeqNo the sequence number of this message on this dialogue.
     * @param trunkGroupId the trunk group identifier.
     * @param trunkNumber the trunk number.
     * @param serviceId the service identifier (0..65535).
     * @param correlationId an optional correlation identifier.
     * @param ani the optional calling party number.
     * @param uui the optional user-to-user information.
     * @param calledNumber the optional called number.
     * @param dnis the optional dialed number.
     */
    public Ged125RequestInstruction(int dialogueId,
                                    int sendSeqNo,
                                    int trunkGroupId,
                                    int trunkNumber,
                                    int serviceId,
                                    String correlationId,
                                    String ani,
                                    byte[] uui,
                                    String calledNumber,
                                    String dnis) {
        super(new Ged125ServiceControlMessageHeader(REQUEST_INSTRUCTION,
                                                    dialogueId, sendSeqNo));
        // Each mandatory value must lie between 0 and its protocol maximum constant; a value
        // outside that range throws before the message is built.
        if ((trunkGroupId < 0) || (trunkGroupId > TRKGRPID_MAX)) {
            throw new IllegalArgumentException("invalid trunk group identifier: " +
                                               trunkGroupId);
        }
        if ((trunkNumber < 0) || (trunkNumber > TRKNUM_MAX)) {
            throw new IllegalArgumentException("invalid trunk number: " +
                                               trunkNumber);
        }
        if ((serviceId < 0) || (serviceId > SVCID_MAX)) {
            throw new IllegalArgumentException("invalid service identifier: " +
                                               serviceId);
        }
        this.trunkGroupId = trunkGroupId;
        this.trunkNumber = trunkNumber;
        this.serviceId = serviceId;
        // The public field keeps the argument as given, null included, and only non-null values
        // get a map entry and are sent.
        this.correlationId = correlationId;
        if (correlationId != null) {
            Ged125MessageField mfield = new Ged125CorrelationId(correlationId);
            this.mfields.put(mfield.tag, mfield);
        }
        this.ani = ani;
        if (ani != null) {
            Ged125MessageField mfield = new Ged125ANI(ani);
            this.mfields.put(mfield.tag, mfield);
        }
        this.uui = uui;
        // The array reference itself is stored in the public field.
        if (uui != null) {
            Ged125MessageField mfield = new Ged125UUI(uui);
            this.mfields.put(mfield.tag, mfield);
        }
        this.calledNumber = calledNumber;
        if (calledNumber != null) {
            Ged125MessageField mfield = new Ged125CalledNumber(calledNumber);
            this.mfields.put(mfield.tag, mfield);
        }
        this.dnis = dnis;
        if (dnis != null) {
            Ged125MessageField mfield = new Ged125DNIS(dnis);
            this.mfields.put(mfield.tag, mfield);
        }
    }

    protected void writeMSG(Ged125OutputStream out)
            throws IOException {
        super.writeMSG(out);
        out.writeUINT(trunkGroupId);
        out.writeUINT(trunkNumber);
        out.writeUINT(serviceId);
        // HashMap iteration follows the hashing of the boxed tags, not the order in which the
        // fields were added, so the order of optional fields on the wire comes from the map.
        Iterator i = this.mfields.values().iterator();
        while (i.hasNext()) {
            out.writeMFIELD((Ged125MessageField) i.next());
        }
    }

    /**
     * The numeric keys must be decimal text, or parseInt throws NumberFormatException. A missing
     * optional key yields null and so an absent field. The uui text is converted with getBytes()
     * in the platform default charset.
     */
    public Ged125RequestInstruction(Hashtable paramTable)
    {
        this(Integer.parseInt((String)paramTable.get("dialogueid")),
             Integer.parseInt((String)paramTable.get("sendseqno")),
             Integer.parseInt((String)paramTable.get("trunkgroupid")),
             Integer.parseInt((String)paramTable.get("trunknumber")),
             Integer.parseInt((String)paramTable.get("serviceid")),
             (String)paramTable.get("correlationid"),
             (String)paramTable.get("ani"),
             (paramTable.get("uui") == null) ? null : ((String)paramTable.get("uui")).getBytes(),
             (String)paramTable.get("callednumber"),
             (String)paramTable.get("dnis")
             );
    }

    public final int trunkGroupId;
    public final int trunkNumber;
    public final int serviceId;
    public final String correlationId;
    public final String ani;
    public final byte[] uui;
    public final String calledNumber;
    public final String dnis;

    /**
     * Keyed by boxed tag, so the map holds at most one field per tag; the capacity of 5 matches
     * the five optional kinds.
     */
    private final Map mfields = new HashMap(5); // of Ged125MessageField

    /**
     * Optional values appear only when non-null, and uui is printed element by element, for
     * example [1, 2].
     */
    public String paramString() {
        StringBuffer buf = new StringBuffer();
        buf.append(super.paramString()).
            append(",trunkGroupId=").append(trunkGroupId).
            append(",trunkNumber=").append(trunkNumber).
            append(",serviceId=").append(serviceId);
        if (correlationId != null)
            buf.append(",correlationId=").append(correlationId);
        if (ani != null)
            buf.append(",ani=").append(ani);
        if (uui != null)
            buf.append(",uui=").append(Arrays.toString(uui));
        if (calledNumber != null)
            buf.append(",calledNumber=").append(calledNumber);
        if (dnis != null)
            buf.append(",dnis=").append(dnis);
        return (buf.toString());
    }
}
