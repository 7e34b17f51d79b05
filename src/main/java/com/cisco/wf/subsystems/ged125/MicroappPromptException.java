/*
 * Turns a prompt failure into a microapp exception whose error code depends on the prompt
 * exception's type, passing the message and the original exception to the superclass.
 */
package com.cisco.wf.subsystems.ged125;

import com.cisco.ged125.MicroappException;
import com.cisco.ged125.io.Ged125MessageConstants;
import com.cisco.prompt.InvalidPromptArgumentException;
import com.cisco.prompt.PromptArgumentFormatException;
import com.cisco.prompt.PromptArgumentOutOfRangeException;
import com.cisco.prompt.PromptException;
import com.cisco.prompt.TTSPromptProviderException;
import com.cisco.prompt.UndefinedPromptException;
import com.cisco.prompt.UndefinedPromptGeneratorException;
import com.cisco.prompt.UnsupportedPromptException;
import com.cisco.prompt.UnsupportedTTSPromptException;

class MicroappPromptException extends MicroappException {
    /**
     * The tests run from top to bottom and the first match wins. Where one prompt exception type
     * extends another, its test must stay above the parent's test, or it would get the parent's
     * code.
     */
    private static final int toErrorCode(PromptException e) {
        if ((e instanceof PromptArgumentOutOfRangeException)) {
            return Ged125MessageConstants.MICROAPP_E_DATA_RANGE;
        }

        if ((e instanceof PromptArgumentFormatException)) {
            return Ged125MessageConstants.MICROAPP_E_NUMBER_FORMAT;
        }

        if ((e instanceof InvalidPromptArgumentException)) {
            return Ged125MessageConstants.MICROAPP_E_PARAMETER;
        }

        if ((e instanceof UndefinedPromptGeneratorException)) {
            return Ged125MessageConstants.MICROAPP_E_INTERNAL;
        }

        // UnsupportedMediaTypePromptException and UnsupportedMediaProtocolPromptException are not
        // imported, so they resolve to classes in this package.
        if ((e instanceof UnsupportedMediaTypePromptException)) {
            return Ged125MessageConstants.MICROAPP_E_MEDIA_TYPE;
        }

        if ((e instanceof UnsupportedMediaProtocolPromptException)) {
            return Ged125MessageConstants.MICROAPP_E_MEDIA_PROTOCOL;
        }

        if ((e instanceof UndefinedPromptException)) {
            return Ged125MessageConstants.MICROAPP_E_NO_MEDIA;
        }

        if ((e instanceof TTSPromptProviderException)) {
            return Ged125MessageConstants.MICROAPP_E_NETWORK;
        }

        // Unsupported TTS prompts share MICROAPP_E_MEDIA_PROTOCOL with unsupported media
        // protocols, just as undefined and unsupported prompts share MICROAPP_E_NO_MEDIA.
        if ((e instanceof UnsupportedTTSPromptException)) {
            return Ged125MessageConstants.MICROAPP_E_MEDIA_PROTOCOL;
        }

        if ((e instanceof UnsupportedPromptException)) {
            return Ged125MessageConstants.MICROAPP_E_NO_MEDIA;
        }

        // Any prompt exception that matches none of the tests above, such as a plain
        // PromptException, gets MICROAPP_E_OTHER.
        return Ged125MessageConstants.MICROAPP_E_OTHER;
    }

    public MicroappPromptException(PromptException e) {
        // Reuses the prompt exception's own message.
        this(e.getMessage(), e);
    }

    public MicroappPromptException(String msg, PromptException e) {
        super(msg, e, toErrorCode(e));
    }
}
