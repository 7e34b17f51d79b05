/* Stand-in for the host engine's class com.cisco.prompt.URLPrompt, written from the project's calls. */
package com.cisco.prompt;

import java.net.URL;
import java.util.Locale;

public class URLPrompt extends Prompt {
    protected final URL url;

    public URLPrompt(URL url, Locale locale) {
        this.url = url;
        this.locale = locale;
    }
}
