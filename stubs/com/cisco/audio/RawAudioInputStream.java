/* Replacement for the maker's com.cisco.audio.RawAudioInputStream class, written from the project's calls. */
package com.cisco.audio;

import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * Headerless audio data of a given format and unknown length.
 */
public class RawAudioInputStream extends AudioInputStream {
    /**
     * @throws WrongAudioFormatException if there is no format or it gives no frame size
     */
    public RawAudioInputStream(InputStream in, AudioFormat format) throws IOException, WrongAudioFormatException {
        super(in, check(format), AudioSystem.NOT_SPECIFIED);
    }

    private static AudioFormat check(AudioFormat format) throws WrongAudioFormatException {
        if (format == null || format.getFrameSize() <= 0) {
            throw new WrongAudioFormatException("no frame size in audio format " + format);
        }
        return format;
    }
}
