/* Replacement for the maker's com.cisco.log.LogParameter class, written from the project's calls. */
package com.cisco.log;

/**
 * A named parameter of a log definition. Log prints parameter values under the display name.
 */
public class LogParameter {
    public static final LogParameter EXCEPTION_REASON =
        new LogParameter("exception.reason", "Exception Reason", "String", "The reason of the exception");
    public static final LogParameter CONTACT_ID = new LogParameter("contact.id", "Contact id", "Int", "Identifier of the contact");
    public static final LogParameter MEDIA_ID = new LogParameter("media.id", "Media id", "String", "Identifier of the media");
    public static final LogParameter CFG_FILE = new LogParameter("cfg.file", "Configuration File", "String", "The configuration file");
    public static final LogParameter CFG_KEY = new LogParameter("cfg.key", "Configuration Key", "String", "The configuration key");
    public static final LogParameter TASK_ID = new LogParameter("task.id", "Task id", "Long", "Identifier of the task");
    public static final LogParameter SCRIPT_NAME = new LogParameter("script.name", "Script Name", "String", "The script name");
    public static final LogParameter EVENT = new LogParameter("event", "Event", "String", "The event");
    public static final LogParameter GROUP_ID = new LogParameter("group.id", "Group id", "Int", "Identifier of the group");
    public static final LogParameter CHANNEL_ID = new LogParameter("channel.id", "Channel id", "Int", "Identifier of the channel");
    public static final LogParameter APP_NAME = new LogParameter("app.name", "Application Name", "String", "The application name");
    public static final LogParameter SS_NAME = new LogParameter("ss.name", "Subsystem Name", "String", "The subsystem name");
    public static final LogParameter DN = new LogParameter("dn", "DN", "String", "The directory number");
    public static final LogParameter SS_STATE = new LogParameter("ss.state", "Subsystem State", "String", "The subsystem state");
    public static final LogParameter CHANNEL_CLASS = new LogParameter("channel.class", "Channel Class", "String", "The channel class");
    public static final LogParameter CONTACT_CLASS = new LogParameter("contact.class", "Contact Class", "String", "The contact class");
    public static final LogParameter CONTACT_TYPE = new LogParameter("contact.type", "Contact Type", "String", "The contact type");

    final String displayName;

    /**
     * The id, type and description are documentation only; the type is not checked.
     */
    public LogParameter(String id, String displayName, String type, String description) {
        this.displayName = displayName;
    }
}
