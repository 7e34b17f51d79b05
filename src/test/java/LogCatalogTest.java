/*
 * Checks what Log prints to standard output for catalog keys. Before each test, System.out is
 * redirected into a byte buffer. Each test then logs through a named log and searches the printed
 * text for the log name, severity, key, message and named parameters. The last test only needs a
 * key found in no catalog, and wrong parameter counts, to finish without throwing.
 */
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.cisco.log.Log;

public class LogCatalogTest {
    /**
     * Kept so restore() can put the real stream back after each test; otherwise the output of
     * later test classes would stay in this buffer.
     */
    private final PrintStream stdout = System.out;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @Before
    public void capture() {
        // Autoflush sends every println to the buffer before the assertions read it.
        System.setOut(new PrintStream(printed, true));
    }

    @After
    public void restore() {
        System.setOut(stdout);
    }

    @Test
    public void libraryKeyIsPrintedWithSeverityAndParameters() {
        Log.getLog("LIB_ICM").log("ICM_VRU_PROTOCOL_VERSION", new Object[] {Integer.valueOf(3)});

        String line = printed.toString();
        assertTrue(line, line.contains("LIB_ICM INFO ICM_VRU_PROTOCOL_VERSION"));
        assertTrue(line, line.contains("Version=3"));
    }

    @Test
    public void subsystemKeyIsPrintedWithSeverityAndParameters() {
        Log.getLog("SS_ICM").log("UNDEFINED_VRU_SCRIPT", new Object[] {"greet", Integer.valueOf(12), null, Long.valueOf(7)});

        String line = printed.toString();
        assertTrue(line, line.contains("SS_ICM ERROR UNDEFINED_VRU_SCRIPT: Undefined VRU script"));
        assertTrue(line, line.contains("VRU Script=greet, Contact id=12, Media id=null, Task id=7"));
    }

    @Test
    public void keyInNoCatalogAndMismatchedCountDoNotThrow() {
        Log.getLog("SS_ICM").log("ModuleStart");
        Log.getLog("LIB_ICM").log("NO_IDLE_TRUNKS", new Object[] {null});
        Log.getLog("SS_ICM").log("ModuleRunTimeFailure", new Object[] {"info", null, "reason"});

        assertTrue(printed.toString().contains("ModuleRunTimeFailure"));
    }
}
