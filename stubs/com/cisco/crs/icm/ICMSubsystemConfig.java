/* Stand-in for the host engine's class com.cisco.crs.icm.ICMSubsystemConfig, written from the project's calls. */
package com.cisco.crs.icm;

import com.cisco.config.Config;
import com.cisco.config.ConfigAdapter;
import com.cisco.config.ConfigEvent;
import com.cisco.config.ConfigException;
import com.cisco.config.HostConfiguration;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The ICM subsystem row ("icm.*" of the host configuration), read when fetched. */
public class ICMSubsystemConfig extends Config {
    private static final List<ConfigAdapter> LISTENERS = new CopyOnWriteArrayList<>();

    private final int vruPort = HostConfiguration.getInt("icm.vru.port", 5100);
    private final boolean scEnabled = HostConfiguration.getBoolean("icm.service.control", true);
    private final boolean eventDatafeed = HostConfiguration.getBoolean("icm.event.datafeed", false);
    private final boolean timeSync = HostConfiguration.getBoolean("icm.time.sync", false);
    private final boolean taskId = HostConfiguration.getBoolean("icm.flag.taskid", false);
    private final boolean mediaId = HostConfiguration.getBoolean("icm.flag.mediaid", false);
    private final boolean lastRedirect = HostConfiguration.getBoolean("icm.flag.lastredirect", false);
    private final boolean arrivalType = HostConfiguration.getBoolean("icm.flag.arrivaltype", false);
    private final boolean sessHandled = HostConfiguration.getBoolean("icm.flag.sesshandled", false);
    private final boolean scriptName = HostConfiguration.getBoolean("icm.flag.scriptname", false);
    private final boolean configParam = HostConfiguration.getBoolean("icm.flag.configparam", false);
    private final boolean agentWhisper = HostConfiguration.getBoolean("icm.flag.agentwhisper", false);

    public static ICMSubsystemConfig getICMSubsystem() {
        return new ICMSubsystemConfig();
    }

    public static void addConfigListener(ConfigAdapter listener) throws ConfigException {
        LISTENERS.add(listener);
    }

    /** Launcher's hook: the row changed (configModified). */
    public static void modified() {
        ConfigEvent event = new ConfigEvent("ICM subsystem");
        for (ConfigAdapter l : LISTENERS) {
            l.configModified(event);
        }
    }

    public int getVRUPort() {
        return vruPort;
    }

    public boolean isSCEnabled() {
        return scEnabled;
    }

    public boolean getEventDatafeed() {
        return eventDatafeed;
    }

    public boolean getTimeSync() {
        return timeSync;
    }

    public boolean getTaskIDFlag() {
        return taskId;
    }

    public boolean getMediaIDFlag() {
        return mediaId;
    }

    public boolean getLastRedirectFlag() {
        return lastRedirect;
    }

    public boolean getArrivalTypeFlag() {
        return arrivalType;
    }

    public boolean getSessHandledFlag() {
        return sessHandled;
    }

    public boolean getScriptNameFlag() {
        return scriptName;
    }

    public boolean getConfigParamFlag() {
        return configParam;
    }

    public boolean getAgentWhisperFlag() {
        return agentWhisper;
    }
}
