/* Stand-in for the host engine's class com.cisco.prompt.GeneratedNumber, written from the project's calls. */
package com.cisco.prompt;

public class GeneratedNumber extends Prompt {
    protected final String number;

    public GeneratedNumber(String number) {
        this.number = number;
    }
}
