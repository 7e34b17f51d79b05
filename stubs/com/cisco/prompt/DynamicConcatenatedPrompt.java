/* Stand-in for the host engine's class com.cisco.prompt.DynamicConcatenatedPrompt, written from the project's calls. */
package com.cisco.prompt;

import java.util.ArrayList;
import java.util.List;

public class DynamicConcatenatedPrompt extends Prompt {
    protected final List<Playable> items = new ArrayList<>();
    protected boolean closed;
    protected Throwable error;

    public synchronized void add(Playable item) {
        checkOpen();
        items.add(item);
    }

    public synchronized void close() {
        checkOpen();
        closed = true;
    }

    public synchronized void close(Throwable error) {
        close();
        this.error = error;
    }

    private void checkOpen() {
        if (closed)
            throw new IllegalStateException("prompt is closed");
    }
}
