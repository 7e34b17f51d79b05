/* Stand-in for the host engine's class com.cisco.prompt.FilePrompt, written from the project's calls. */
package com.cisco.prompt;

import java.io.File;
import java.util.Locale;

public class FilePrompt extends Prompt {
    protected final File file;

    public FilePrompt(File file, Locale locale) {
        this.file = file;
        this.locale = locale;
    }
}
