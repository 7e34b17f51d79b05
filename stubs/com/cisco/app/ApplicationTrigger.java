/* Stand-in for the host engine's class com.cisco.app.ApplicationTrigger, written from the project's calls. */
package com.cisco.app;

/** What starts a task of an application; the contact package's ContactApplicationTrigger is one. */
public class ApplicationTrigger {
}
