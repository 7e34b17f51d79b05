/*
 * A singleton maps each media id to the latest contact id put for it, so callers can tell whether
 * a contact is the last leg of a call. Each put overwrites the earlier value, and an entry stays
 * until removeContactId is called for its media id.
 */
package com.cisco.wf.subsystems.ged125;

import com.cisco.log.LogLevels;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public enum CallLegsMap {

    INSTANCE;

    /**
     * The concurrent map lets legs be added, checked and removed from several threads without
     * extra locking; 10 is only the initial capacity.
     */
    private ConcurrentMap<String, Integer> callIdsMap = new ConcurrentHashMap<String, Integer>(10);

    public void putContactId(String mediaId, int contactId) {
        if (SubsystemGED125.log.isEnabled(LogLevels.XDEBUG3)) {
            SubsystemGED125.log.debug("Adding call leg. Contact id-" + contactId + ", Media id-" + mediaId);
        }
        // A null media id makes ConcurrentHashMap throw NullPointerException.
        this.callIdsMap.put(mediaId, contactId);
    }

    public boolean isLastCallLeg(String mediaId, int contactId) {
        Integer lastContactId = this.callIdsMap.get(mediaId);
        // An unknown media id gives false. Otherwise the result is true only when contactId equals
        // the last value put: after put(m,5) and then put(m,7), contact 5 is no longer last.
        boolean status = (null != lastContactId) ? contactId == lastContactId.intValue() : false;

        if (SubsystemGED125.log.isEnabled(LogLevels.XDEBUG3)) {
            SubsystemGED125.log.debug("Contact id-" + contactId + ", Media id-" + mediaId + ", Is last call leg ? " + status);
        }
        return status;
    }

    public void removeContactId(String mediaId) {
        if (SubsystemGED125.log.isEnabled(LogLevels.XDEBUG3)) {
            SubsystemGED125.log.debug("Removing call leg. Media id-" + mediaId);
        }
        this.callIdsMap.remove(mediaId);
    }

}
