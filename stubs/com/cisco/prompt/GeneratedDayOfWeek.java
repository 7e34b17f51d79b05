/* Stand-in for the host engine's class com.cisco.prompt.GeneratedDayOfWeek, written from the project's calls. */
package com.cisco.prompt;

public class GeneratedDayOfWeek extends Prompt {
    protected final int day;

    public GeneratedDayOfWeek(int day) {
        this.day = day;
    }
}
