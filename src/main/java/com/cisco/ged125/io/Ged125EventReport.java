/*
 * Carries a service control event code with an optional cause code, which is kept both as an
 * Integer and as the Ged125CauseCode field that gets written. The stream constructor reads the
 * event code and then every remaining message field, accepting only a cause code. writeMSG writes
 * the event code and, when a cause is set, the cause field, substituting the code for older
 * protocol versions. The Hashtable constructor maps named event and cause codes to their ids.
 */
package com.cisco.ged125.io;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class Ged125EventReport extends Ged125ServiceControlMessage {
    public final int eventCode;
    /**
     * Null when the report has no cause; causeCodeField is then null too.
     */
    public final Integer causeCode;
    public final Ged125CauseCode causeCodeField;

    Ged125EventReport() {
        this.eventCode = -1;
        this.causeCode = null;
        this.causeCodeField = null;
    }

    Ged125EventReport(
        final Ged125MessageHeader mhdr,
        final Ged125ServiceControlMessageHeader schdr,
        final Ged125InputStream in
    ) throws IOException {
        super(mhdr,schdr);

        this.eventCode = in.readUINT();

        // Optional fields are gathered until the stream reports no bytes available and are then
        // examined. Any tag other than CAUSE_CODE aborts the decode with InvalidObjectException,
        // and if a cause code appears twice, the last one wins.
        final List mfields = new ArrayList();
        while (in.available() > 0) {
            mfields.add(in.readMFIELD());
        }

        Integer causeCode = null;
        Ged125CauseCode causeCodeField = null;

        for (final Iterator i = mfields.iterator(); i.hasNext(); ) {
            final Ged125MessageField mfield = (Ged125MessageField)i.next();

            switch (mfield.tag) {
            case CAUSE_CODE:
                causeCodeField = (Ged125CauseCode)mfield;
                causeCode = causeCodeField.value;
                break;

            default:
                throw new InvalidObjectException("illegal message field of type: " + mfield.tagString());
            }
        }

        this.causeCode = causeCode;
        this.causeCodeField = causeCodeField;
    }

    public Ged125EventReport(final int dialogueId, final int sendSeqNo, final int eventCode) {
        this(dialogueId, sendSeqNo, eventCode, null);
    }

    /**
     * The event code must lie in EVENT_CODE_FIRST..EVENT_CODE_LAST, and the cause code is not
     * range checked here. A null cause gives a report with no cause field.
     */
    public Ged125EventReport(final int dialogueId, final int sendSeqNo, final int eventCode, final Integer causeCode) {
        super(new Ged125ServiceControlMessageHeader(EVENT_REPORT,dialogueId,sendSeqNo));

        if (eventCode < EVENT_CODE_FIRST || eventCode > EVENT_CODE_LAST) {
            throw new IllegalArgumentException("invalid event code: " + eventCode);
        }

        this.eventCode = eventCode;

        if (causeCode != null) {
            this.causeCode = causeCode;
            this.causeCodeField = new Ged125CauseCode(causeCode);
        } else {
            this.causeCode = null;
            this.causeCodeField = null;
        }
    }

    /**
     * causecode is optional and leaves the cause null when absent. eventcode and causecode are
     * names mapped through EVENT_CODE and CAUSE.
     */
    public Ged125EventReport(final Hashtable paramTable) {
        this(
            Integer.parseInt((String)paramTable.get("dialogueid")),
            Integer.parseInt((String)paramTable.get("sendseqno")),
            Ged125MessageConstants.EVENT_CODE.toTagID((String)paramTable.get("eventcode")),
            (paramTable.get("causecode") == null)?null:Integer.valueOf(Ged125MessageConstants.CAUSE.toTagID((String)paramTable.get("causecode")))
        );
    }

    @Override
    protected void writeMSG(final Ged125OutputStream out) throws IOException {
        super.writeMSG(out);
        out.writeUINT(this.eventCode);

        // Nothing is written for a report without a cause, so the message ends after the event
        // code.
        if (this.causeCode != null) {
            if (out.getVersion() < 5 && this.causeCode.intValue() == CAUSE_CALLED_PARTY_DISCONNECTED) {
                // protocol versions before 5 get cause code 2 in place of 13
                out.writeMFIELD(new Ged125CauseCode(Integer.valueOf(CAUSE_CALL_ABANDONED)));
            } else {
                // Every other cause, and every cause on version 5 or later, is written unchanged.
                out.writeMFIELD(this.causeCodeField);
            }
        }
    }

    public final String eventCodeString() {
        return Ged125MessageConstants.EVENT_CODE.toString(this.eventCode);
    }

    public final String causeCodeString() {
        return (this.causeCode == null)?null:Ged125MessageConstants.CAUSE.toString(this.causeCode.intValue());
    }

    @Override
    public String paramString() {
        final StringBuffer buf = new StringBuffer();
        buf.append(super.paramString());
        buf.append(",eventCode=").append(eventCodeString());

        if(this.causeCode != null) {
            buf.append(",causeCode=").append(causeCodeString());
        }

        return buf.toString();
    }
}
