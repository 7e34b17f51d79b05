/* Replacement for the maker's com.cisco.audio.WrongAudioFormatException class, written from the project's calls. */
package com.cisco.audio;

/**
 * The audio format does not fit the stream. Not an IOException: callers catch both apart.
 */
public class WrongAudioFormatException extends Exception {
    public WrongAudioFormatException(String message) {
        super(message);
    }
}
