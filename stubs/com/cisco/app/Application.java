/* Stand-in for the host engine's class com.cisco.app.Application, written from the project's calls. */
package com.cisco.app;

import com.cisco.config.HostConfiguration;
import com.cisco.crs.app.icm.ApplicationConfig;
import com.cisco.crs.app.icm.PostRoutingConfig;
import com.cisco.script.Script;
import com.cisco.wfapi.WFException;
import com.cisco.wfapi.WFTask;
import com.cisco.wfapi.WFWorkflow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An application of the engine, loaded from its row in the host configuration
 * ("application.NAME.type", ".id", ".enabled", ".max.sessions", ".idle.timeout", ".initial.script",
 * ".default.script", ".initial.vars", ".default.vars"); the type names the class in
 * com.cisco.wf.subsystems.ged125.cisco.icm.
 */
public abstract class Application {
    static final String PACKAGE = "com.cisco.wf.subsystems.ged125.cisco.icm.";

    private static final Map<String, Application> APPLICATIONS = new LinkedHashMap<>();
    private static final List<ApplicationAdapter> LISTENERS = new CopyOnWriteArrayList<>();

    private String name;
    private ApplicationConfig.Cfg cfg;
    private boolean enabled;
    private boolean valid;
    private List<WFWorkflow> workflows = new ArrayList<>();

    public static void addAllApplicationListener(ApplicationAdapter listener) {
        LISTENERS.add(listener);
    }

    /** The loaded application with this id, or null. */
    public static synchronized Application getApplication(int id) {
        for (Application app : APPLICATIONS.values()) {
            if (app.cfg.getId() == id) {
                return app;
            }
        }
        return null;
    }

    public static synchronized Iterator getApplications() {
        return new ArrayList<>(APPLICATIONS.values()).iterator();
    }

    /** Launcher's hook: loads every application named by "applications". */
    public static void loadAll() throws InvalidApplicationException {
        for (String name : HostConfiguration.list("applications")) {
            load(name);
        }
    }

    /**
     * Launcher's hook: loads the application of this name from its row (appLoaded), or, when it is
     * loaded already, reloads it from its row (appReloaded).
     */
    public static Application load(String name) throws InvalidApplicationException {
        Application app;
        synchronized (Application.class) {
            app = APPLICATIONS.get(name);
        }
        if (app != null) {
            app.reload();
            return app;
        }
        String type = HostConfiguration.get("application." + name + ".type", "");
        try {
            app = (Application)Class.forName(PACKAGE + type).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new InvalidApplicationException("invalid application type: " + type, e);
        }
        app.name = name;
        app.configure();
        synchronized (Application.class) {
            APPLICATIONS.put(name, app);
        }
        ApplicationEvent event = new ApplicationEvent(app, null);
        for (ApplicationAdapter l : LISTENERS) {
            l.appLoaded(event);
        }
        return app;
    }

    /** Launcher's hook: unloads the application of this name (appUnloaded). */
    public static void unload(String name) {
        Application app;
        synchronized (Application.class) {
            app = APPLICATIONS.remove(name);
        }
        if (app != null) {
            ApplicationEvent event = new ApplicationEvent(app, app.cfg);
            for (ApplicationAdapter l : LISTENERS) {
                l.appUnloaded(event);
            }
        }
    }

    /** Launcher's hook: a workflow file changed; every application is told with reload(fileName). */
    public static void fileChanged(String fileName) throws InvalidApplicationException {
        for (Iterator i = getApplications(); i.hasNext(); ) {
            ((Application)i.next()).reload(fileName);
        }
    }

    /**
     * Reads the row again and applies it with initCfg. The application is valid when initCfg
     * succeeded; otherwise its failure is returned.
     */
    private ApplicationException configure() {
        String key = "application." + name + ".";
        enabled = HostConfiguration.getBoolean(key + "enabled", true);
        cfg = "PostRouting".equals(HostConfiguration.get(key + "type", ""))
            ? new PostRoutingConfig.Cfg(name) : new ApplicationConfig.Cfg(name);
        try {
            initCfg();
            valid = true;
            return null;
        } catch (ApplicationException e) {
            valid = false;
            return e;
        }
    }

    /**
     * Launcher's hook for a task: creates the task for this trigger (createTask); start() runs it.
     */
    public ApplicationTask newTask(ApplicationTrigger trigger) throws WFException {
        return new ApplicationTask(this, trigger, createTask(trigger));
    }

    protected abstract WFTask createTask(ApplicationTrigger trigger) throws WFException;

    protected WFTask createDefaultTask(ApplicationTrigger trigger) throws WFException {
        return null;
    }

    /** Applies getCfg(): the workflows of its scripts that load make getWorkflows(). */
    protected void initCfg() throws ApplicationException {
        List<WFWorkflow> wfs = new ArrayList<>();
        if (cfg instanceof PostRoutingConfig.Cfg) {
            try {
                add(wfs, ((PostRoutingConfig.Cfg)cfg).getInitialScript());
            } catch (WFException e) {
                // the subclass reports it
            }
        }
        try {
            add(wfs, cfg.getDefaultScript());
        } catch (WFException e) {
            // the subclass reports it
        }
        workflows = wfs;
    }

    private static void add(List<WFWorkflow> wfs, Script script) throws WFException {
        if (script != null) {
            wfs.add(script.load());
        }
    }

    /** Reloads this application from its row (appReloaded with the configuration before). */
    protected void reload() throws ApplicationNotFoundException, InvalidApplicationException {
        synchronized (Application.class) {
            if (APPLICATIONS.get(name) != this) {
                throw new ApplicationNotFoundException("application not loaded: " + name);
            }
        }
        ApplicationConfig.Cfg original = cfg;
        ApplicationException failure = configure();
        ApplicationEvent event = new ApplicationEvent(this, original);
        for (ApplicationAdapter l : LISTENERS) {
            l.appReloaded(event);
        }
        if (failure != null) {
            throw new InvalidApplicationException("unable to reload application " + name, failure);
        }
    }

    /** Called when the workflow file of this name changed. */
    protected void reload(String fileName) throws ApplicationNotFoundException, InvalidApplicationException {
    }

    public String getName() {
        return name;
    }

    public ApplicationConfig.Cfg getCfg() {
        return cfg;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isValid() {
        return valid;
    }

    public Iterator getWorkflows() {
        return new ArrayList<>(workflows).iterator();
    }

    public Class getApplicationClass() {
        return getClass();
    }

    /** Runs the task synchronously on the calling task thread, between two checkpoints. */
    public void subinvoke(WFTask task) throws WFException, InterruptedException {
        ApplicationTask current = ApplicationTask.current();
        if (current != null) {
            current.isInterrupting();
        }
        task.execute();
        if (current != null) {
            current.isInterrupting();
        }
    }

    /** Runs the default task (createDefaultTask) for the trigger of the calling task. */
    public void invokeDefault() throws WFException, InterruptedException {
        ApplicationTask current = ApplicationTask.current();
        if (current == null) {
            throw new WFException("no task of application " + name + " runs on this thread");
        }
        WFTask task = createDefaultTask(current.getTrigger());
        if (task != null) {
            subinvoke(task);
        }
    }
}
