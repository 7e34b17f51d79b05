/* Stand-in for the host engine's class com.cisco.prompt.Prompt, written from the project's calls. */
package com.cisco.prompt;

import java.util.Locale;

public abstract class Prompt implements Playable {
    protected Locale locale;

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    // The stand-in has no media, so no prompt can be queued for playing.
    public void appendTo(PromptQueue queue, PromptContext context) throws PromptException {
        throw new UnsupportedPromptException("no media to play " + getClass().getSimpleName(), null);
    }
}
