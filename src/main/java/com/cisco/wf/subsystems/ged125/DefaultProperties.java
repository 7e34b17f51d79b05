/*
 * Supplies default configuration entries as key-value pairs: consult.transfer as the string
 * "false" and rna.timeout as the Long 5000.
 */
package com.cisco.wf.subsystems.ged125;

import com.cisco.util.ListProperties;

public class DefaultProperties extends ListProperties implements Constants {
    private static final Object[][] CONTENTS = {{CONFIG_CONSULT_XFER, "false"}, {CONFIG_RNA_TIMEOUT, Long.valueOf(5000L)}};

    protected Object[][] getContents() {
        return CONTENTS;
    }
}
