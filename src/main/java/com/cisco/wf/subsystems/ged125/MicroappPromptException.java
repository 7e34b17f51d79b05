package com.cisco.wf.subsystems.ged125;

import com.cisco.ged125.MicroappException;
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
     * The first match wins, so a more specific exception type must stay above any type it extends.
     */
    private static final int toErrorCode(PromptException e) {
        if ((e instanceof PromptArgumentOutOfRangeException)) {
            return 1012;
        }

        if ((e instanceof PromptArgumentFormatException)) {
            return 1008;
        }

        if ((e instanceof InvalidPromptArgumentException)) {
            return 1009;
        }

        if ((e instanceof UndefinedPromptGeneratorException)) {
            return 1001;
        }

        if ((e instanceof UnsupportedMediaTypePromptException)) {
            return 1005;
        }

        if ((e instanceof UnsupportedMediaProtocolPromptException)) {
            return 1004;
        }

        if ((e instanceof UndefinedPromptException)) {
            return 1007;
        }

        if ((e instanceof TTSPromptProviderException)) {
            return 1006;
        }

        if ((e instanceof UnsupportedTTSPromptException)) {
            return 1004;
        }

        if ((e instanceof UnsupportedPromptException)) {
            return 1007;
        }

        // Fallback for prompt errors not listed above.
        return 1099;
    }

    public MicroappPromptException(PromptException e) {
        this(e.getMessage(), e);
    }

    public MicroappPromptException(String msg, PromptException e) {
        super(msg, e, toErrorCode(e));
    }
}
