/* Stand-in for the host engine's class com.cisco.prompt.GeneratedTime, written from the project's calls. */
package com.cisco.prompt;

import java.util.Date;

public class GeneratedTime extends Prompt {
    protected final Date time;

    public GeneratedTime(Date time) {
        this.time = time;
    }
}
