/*
 * Wraps a Ged125MicroappContext message as a MicroappContext, reading each value from the
 * message's fields on every call rather than copying them when constructed; toString reuses the
 * message's own paramString.
 */
package com.cisco.ged125.impl;

import com.cisco.ged125.MicroappContext;
import com.cisco.ged125.io.Ged125MicroappContext;
import com.cisco.util.Currency;

import java.util.Locale;

class MicroappContextImpl implements MicroappContext {

    private final Ged125MicroappContext cmsg;

    MicroappContextImpl(Ged125MicroappContext cmsg) {
        this.cmsg = cmsg;
    }

    public String getCustomerId() {
        return cmsg.customerId;
    }

    public String getMediaServerSet() {
        return cmsg.mediaServerSet;
    }


    public Locale getLocale() {
        return cmsg.locale;
    }

    public String getSystemPromptLibrary() {
        return cmsg.sysMediaLibrary;
    }

    /**
     * The user prompt library is taken from the message's application media library field, unlike
     * the system one.
     */
    public String getUserPromptLibrary() {
        return cmsg.appMediaLibrary;
    }
    
    public Currency getCurrency() {
        return cmsg.currency;
    }

    public String toString() {
        return "MicroappContext[" + cmsg.paramString() + "]";
    }
}
