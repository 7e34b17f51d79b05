/* Replacement for the maker's com.cisco.lang.TrackableObject class, written from the project's calls. */
package com.cisco.lang;

/**
 * Holds one value and a modified flag; both start as null and false. It synchronizes on itself.
 */
public class TrackableObject {
    private Object object;
    private boolean modified;

    public synchronized Object getObject() {
        return object;
    }

    /** Sets the value; the flag is left as it is. */
    public synchronized void setObject(Object object) {
        this.object = object;
    }

    public synchronized boolean isModified() {
        return modified;
    }

    public synchronized void setModified(boolean modified) {
        this.modified = modified;
    }
}
