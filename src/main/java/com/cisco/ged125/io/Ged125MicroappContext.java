/*
 * Models a context message that sets customer, media server set, locale, media library and
 * currency values for a dialogue. The stream constructor reads only tagged fields after the
 * headers, with no fixed block, and keeps each known field in a tag-keyed map while rejecting any
 * other tag. The value and table constructors fill the same map, and writeMSG writes the headers
 * followed by the map's fields. paramString lists only the values that are present.
 */
package com.cisco.ged125.io;

import com.cisco.text.LocaleFormat;
import com.cisco.util.Currency;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Ged125MicroappContext
extends Ged125ServiceControlMessage
{
    /**
     * Decoded or supplied values; from the stream each one is null when its field was absent.
     */
    public final String customerId;
    public final String mediaServerSet;
    public final Locale locale;
    public final String sysMediaLibrary;
    public final String appMediaLibrary;
    public final Currency currency;
    /**
     * At most one field per tag; a repeated tag replaces the earlier entry.
     */
    private final Map mfields = new HashMap(15);

    /**
     * Package-private empty instance with every value null and no fields.
     */
    Ged125MicroappContext()
    {
        this.customerId = null;
        this.mediaServerSet = null;
        this.locale = null;
        this.sysMediaLibrary = null;
        this.appMediaLibrary = null;
        this.currency = null;
    }
    /**
     * The superclass takes only the headers, so every remaining byte is read as tagged fields
     * until the stream is empty.
     */
    Ged125MicroappContext(Ged125MessageHeader mhdr, Ged125ServiceControlMessageHeader schdr, Ged125InputStream in)
    throws IOException
    {
        super(mhdr, schdr);
        List mfields = new ArrayList(6);
        while (in.available() > 0)
        {
            mfields.add(in.readMFIELD());
        }
        // Values are gathered in locals so each final field is set once after the loop; if a tag
        // repeats, the last field wins both here and in the map.
        String customerId = null;
        String mediaServerSet = null;
        Locale locale = null;
        String sysMediaLibrary = null;
        String appMediaLibrary = null;
        Currency currency = null;
        Iterator i = mfields.iterator();
        while (i.hasNext())
        {
            Ged125MessageField mfield = (Ged125MessageField)i.next();
            switch (mfield.tag)
            {
            case CUSTOMER_ID:
                customerId = ((Ged125CustomerId)mfield).value;
                this.mfields.put(mfield.tag, mfield);
                continue;
            case MEDIA_SERVER_SET:
                mediaServerSet = ((Ged125MediaServerSet)mfield).value;
                this.mfields.put(mfield.tag, mfield);
                continue;
            case LOCALE:
                locale = ((Ged125Locale)mfield).value;
                this.mfields.put(mfield.tag, mfield);
                continue;
            case SYS_MEDIA_LIBRARY:
                sysMediaLibrary = ((Ged125SysMediaLibrary)mfield).value;
                this.mfields.put(mfield.tag, mfield);
                continue;
            case APP_MEDIA_LIBRARY:
                appMediaLibrary = ((Ged125AppMediaLibrary)mfield).value;
                this.mfields.put(mfield.tag, mfield);
                continue;
            case CURRENCY:
                currency = ((Ged125Currency)mfield).value;
                this.mfields.put(mfield.tag, mfield);
                continue;
            // Any tag outside the six context fields stops decoding with InvalidObjectException.
            default:
                throw new InvalidObjectException("illegal message field of type: " + mfield.tagString());
            }
        }
        this.customerId = customerId;
        this.mediaServerSet = mediaServerSet;
        this.locale = locale;
        this.sysMediaLibrary = sysMediaLibrary;
        this.appMediaLibrary = appMediaLibrary;
        this.currency = currency;
    }
    /**
     * All six fields are added to the map even when their value is null, so writeMSG writes each
     * of them.
     */
    public Ged125MicroappContext(int dialogueId,
                                 int sendSeqNo,
                                 String customerId,
                                 String mediaServerSet,
                                 Locale locale,
                                 String sysMediaLibrary,
                                 String appMediaLibrary,
                                 Currency currency)
    {
        super(new Ged125ServiceControlMessageHeader(MICROAPP_CONTEXT, dialogueId, sendSeqNo));
        this.customerId = customerId;
        Ged125MessageField mfield = new Ged125CustomerId(customerId);
        this.mfields.put(mfield.tag, mfield);
        this.mediaServerSet = mediaServerSet;
        mfield = new Ged125MediaServerSet(mediaServerSet);
        this.mfields.put(mfield.tag, mfield);
        this.locale = locale;
        mfield = new Ged125Locale(locale);
        this.mfields.put(mfield.tag, mfield);
        this.sysMediaLibrary = sysMediaLibrary;
        mfield = new Ged125SysMediaLibrary(sysMediaLibrary);
        this.mfields.put(mfield.tag, mfield);
        this.appMediaLibrary = appMediaLibrary;
        mfield = new Ged125AppMediaLibrary(appMediaLibrary);
        this.mfields.put(mfield.tag, mfield);
        this.currency = currency;
        mfield = new Ged125Currency(currency);
        this.mfields.put(mfield.tag, mfield);
    }
    /**
     * Reads each value by lower-case key; a missing dialogueid or sendseqno makes Integer.parseInt
     * throw NumberFormatException, and the locale and currency strings are converted by
     * LocaleFormat.parseLocale and the Currency constructor.
     */
    public Ged125MicroappContext(Hashtable paramTable)
    {
        this(Integer.parseInt((String) (paramTable.get("dialogueid"))), Integer.parseInt((String) (paramTable.get("sendseqno"))), (String) (paramTable.get("customerid")), (String) (paramTable.get("mediaserverset")), LocaleFormat.parseLocale((String) (paramTable.get("locale"))), (String) (paramTable.get("sysmedialibrary")), (String) (paramTable.get("appmedialibrary")), new Currency((String) (paramTable.get("currency"))));
    }
    @Override
    protected void writeMSG(Ged125OutputStream out)
    throws IOException
    {
        // Headers come first from the superclass, then the fields in HashMap iteration order,
        // which the stream constructor accepts in any order.
        super.writeMSG(out);
        Iterator i = this.mfields.values().iterator();
        while (i.hasNext())
        {
            out.writeMFIELD((Ged125MessageField)i.next());
        }
    }
    @Override
    public String paramString()
    {
        // Each value is appended only when non-null, so a partly filled context prints just the
        // fields it has.
        StringBuffer buf = new StringBuffer();
        buf.append(super.paramString());
        if (this.customerId != null)
        {
            buf.append(",customerId=").append(this.customerId);
        }
        if (this.mediaServerSet != null)
        {
            buf.append(",mediaServerSet=").append(this.mediaServerSet);
        }
        if (this.locale != null)
        {
            buf.append(",locale=").append(this.locale);
        }
        if (this.sysMediaLibrary != null)
        {
            buf.append(",sysMediaLibrary=").append(this.sysMediaLibrary);
        }
        if (this.appMediaLibrary != null)
        {
            buf.append(",appMediaLibrary=").append(this.appMediaLibrary);
        }
        if (this.currency != null)
        {
            buf.append(",currency=").append(this.currency);
        }
        return buf.toString();
    }
}
