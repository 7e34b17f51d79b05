/* Replacement for the maker's com.cisco.log.LogLevels interface, written from the project's calls. */
package com.cisco.log;

/**
 * Log levels, most severe first: a level is enabled when it is at or below the log's threshold.
 * Only the names the project uses are declared.
 */
public interface LogLevels {
    int EMERGENCY = 0;
    int ALERT = 1;
    int FATAL = 2;
    int ERROR = 3;
    int WARNING = 4;
    int NOTIFY = 5;
    int INFO = 6;
    int DEBUG = 7;
    int XDEBUG = 8;
    int XDEBUG3 = 10;
}
