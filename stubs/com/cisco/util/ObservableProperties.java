/* Replacement for the maker's com.cisco.util.ObservableProperties class, written from the project's calls. */
package com.cisco.util;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Properties with observers. Whoever owns the properties calls fireUpdate after changing them and
 * fireFailure when it can no longer watch their source.
 */
public class ObservableProperties extends Properties {
    private final transient List<PropertiesObserver> observers = new CopyOnWriteArrayList<>();

    public void addObserver(PropertiesObserver observer) {
        observers.add(observer);
    }

    public void removeObserver(PropertiesObserver observer) {
        observers.remove(observer);
    }

    public void fireUpdate() {
        for (PropertiesObserver observer : observers) {
            observer.update(this);
        }
    }

    public void fireFailure() {
        for (PropertiesObserver observer : observers) {
            observer.failure(this);
        }
    }
}
