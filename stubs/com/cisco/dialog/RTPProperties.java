/* Stand-in for the host engine's class com.cisco.dialog.RTPProperties, written from the project's calls. */
package com.cisco.dialog;

import javax.sound.sampled.AudioFormat;

public class RTPProperties {
    public static class Payload {
        private final AudioFormat format;

        public Payload(AudioFormat format) {
            this.format = format;
        }

        public static AudioFormat toAudioFormat(Payload payload) {
            return payload.format;
        }
    }
}
