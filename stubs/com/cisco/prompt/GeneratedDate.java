/* Stand-in for the host engine's class com.cisco.prompt.GeneratedDate, written from the project's calls. */
package com.cisco.prompt;

import java.util.Date;

public class GeneratedDate extends Prompt {
    protected final Date date;

    public GeneratedDate(Date date) {
        this.date = date;
    }
}
