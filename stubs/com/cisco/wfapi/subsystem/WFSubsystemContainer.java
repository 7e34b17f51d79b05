/* Stand-in for the host engine's class com.cisco.wfapi.subsystem.WFSubsystemContainer, written from the project's calls. */
package com.cisco.wfapi.subsystem;

import com.cisco.wf.subsystems.jtapi.SubsystemJTAPI;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The engine's subsystems: the JTAPI stand-in plus those the launcher creates. State events go to
 * the listeners in order on one event thread, so a listener never runs under a subsystem's lock.
 */
public class WFSubsystemContainer {
    private final List<WFGenericSubsystem> subsystems = new CopyOnWriteArrayList<>();
    private final List<WFSubsystemAdapter> listeners = new CopyOnWriteArrayList<>();
    private final ExecutorService events = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "SubsystemEvents");
        t.setDaemon(true);
        return t;
    });

    public WFSubsystemContainer() {
        add(SubsystemJTAPI.instance());
    }

    /** Launcher's hook: constructs the subsystem of this class into the container (init() is next). */
    public WFGenericSubsystem create(String className) throws ReflectiveOperationException {
        WFGenericSubsystem subsystem = (WFGenericSubsystem)Class.forName(className).getDeclaredConstructor().newInstance();
        add(subsystem);
        return subsystem;
    }

    private void add(WFGenericSubsystem subsystem) {
        subsystem.container = this;
        subsystems.add(subsystem);
    }

    public void addSubsystemListener(final WFSubsystemAdapter listener) {
        listeners.add(listener);
        for (WFGenericSubsystem s : subsystems) {
            final WFSubsystemStateEvent event = new WFSubsystemStateEvent(s, s.getState());
            events.execute(() -> listener.ssStateSnapshot(event));
        }
    }

    void stateChanged(WFGenericSubsystem subsystem, int state) {
        final WFSubsystemStateEvent event = new WFSubsystemStateEvent(subsystem, state);
        for (final WFSubsystemAdapter l : listeners) {
            events.execute(() -> l.ssStateChanged(event));
        }
    }
}
