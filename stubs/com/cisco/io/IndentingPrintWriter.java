/* Replacement for the maker's com.cisco.io.IndentingPrintWriter class, written from the project's calls. */
package com.cisco.io;

import java.io.FilterWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * A PrintWriter that starts every line with the current indentation. increaseIndent and hang push
 * one level, decreaseIndent pops one; hang prints its prefix and indents the following lines by the
 * prefix's width.
 */
public class IndentingPrintWriter extends PrintWriter {
    private final Indenter indenter;

    public IndentingPrintWriter(Writer out) {
        this(new Indenter(out));
    }

    private IndentingPrintWriter(Indenter indenter) {
        super(indenter, true);
        this.indenter = indenter;
    }

    public void increaseIndent() {
        synchronized (lock) {
            indenter.levels.push("    ");
        }
    }

    public void decreaseIndent() {
        synchronized (lock) {
            indenter.levels.poll();
        }
    }

    public void hang(String prefix) {
        synchronized (lock) {
            print(prefix);
            indenter.levels.push(" ".repeat(prefix.length()));
        }
    }

    /**
     * Inserts the indentation before the first character of each line.
     */
    private static class Indenter extends FilterWriter {
        final Deque<String> levels = new ArrayDeque<>();
        private boolean lineStart = true;

        Indenter(Writer out) {
            super(out);
        }

        @Override
        public void write(int c) throws IOException {
            if (lineStart && c != '\n' && c != '\r') {
                for (String level : levels) {
                    out.write(level);
                }
                lineStart = false;
            }
            out.write(c);
            if (c == '\n') {
                lineStart = true;
            }
        }

        @Override
        public void write(char[] buf, int off, int len) throws IOException {
            for (int i = off; i < off + len; i++) {
                write(buf[i]);
            }
        }

        @Override
        public void write(String str, int off, int len) throws IOException {
            for (int i = off; i < off + len; i++) {
                write(str.charAt(i));
            }
        }
    }
}
