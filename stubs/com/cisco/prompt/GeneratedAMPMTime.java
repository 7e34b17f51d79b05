/* Stand-in for the host engine's class com.cisco.prompt.GeneratedAMPMTime, written from the project's calls. */
package com.cisco.prompt;

import java.util.Date;

public class GeneratedAMPMTime extends GeneratedTime {
    public GeneratedAMPMTime(Date time) {
        super(time);
    }
}
