/*
 * Starts one host with three VRU script rows, one of them a repeat, plus an RNA timeout and a bare
 * consult.transfer key. It then walks the subsystem through its properties, script loading,
 * reloading and destruction in name order. Each test builds on the scripts and state the previous
 * one left. The Survey script created by the c_ test is read by both d_ tests, and the quit in the
 * e_ test has to come last. Sessions come from the private open helper, which reads the OPEN_CONF
 * and REGISTER_VARIABLES replies so later expects see only new messages. The tests await state 2
 * for in service and 6 for partial service.
 */
package com.cisco.wf.subsystems.ged125;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.cisco.app.Application;
import com.cisco.config.HostConfiguration;
import com.cisco.ged125.io.Ged125ExpCallVarName;
import com.cisco.ged125.io.Ged125FailureEvent;
import com.cisco.ged125.io.Ged125HeartbeatConf;
import com.cisco.ged125.io.Ged125OpenConf;
import com.cisco.ged125.io.Ged125RegisterVariables;
import com.cisco.wf.subsystems.ged125.cisco.icm.PostRouting;
import com.cisco.wf.subsystems.ged125.cisco.icm.TranslationRouting;
import com.cisco.wfapi.WFWorkflow;

import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.Socket;
import java.util.Iterator;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.HostLauncher;
import standin.LoopbackPeer;

/**
 * The subsystem's configuration (properties over their defaults), its VRU scripts (loaded at init,
 * a duplicate refused, the table reloaded) and its end. The tests run in name order on one start.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScriptConfigTest {
    private static HostLauncher host;
    private static SubsystemGED125 subsystem;

    @BeforeClass
    public static void start() throws Exception {
        // BasicQ is listed twice, so its second row is refused. consult.transfer is given without
        // a value, which the a_ test shows leaves the property at its default.
        host = LoopbackPeer.startHost("vru.scripts=BasicQ,Collect,BasicQ",
            "SubsystemGED125.rna.timeout=7000", "SubsystemGED125.consult.transfer");
        subsystem = SubsystemGED125.instance();
    }

    private static LoopbackPeer open() throws Exception {
        LoopbackPeer peer = new LoopbackPeer();
        peer.send("OPEN_REQ invokeid=1 versionnumber=6 idletimeout=30000");
        peer.expect(Ged125OpenConf.class);
        peer.expect(Ged125RegisterVariables.class);
        return peer;
    }

    @Test
    public void a_propertiesOverTheirDefaults() {
        assertEquals(7000L, SubsystemGED125.rnaTimeout);
        // consult.transfer is not configured: DefaultProperties' "false", not the field's initial true
        assertFalse(SubsystemGED125.doConsultXfer);
    }

    @Test
    public void b_duplicateScriptIsRefusedAndServiceIsPartial() throws Exception {
        assertNotNull(SubsystemGED125.getGED125Script("BasicQ"));
        assertNotNull(SubsystemGED125.getGED125Script("Collect"));
        try (LoopbackPeer peer = open()) {
            // With one of the three script rows refused, the subsystem settles at partial service
            // once a session is open.
            LoopbackPeer.await("partial service", () -> subsystem.getState() == 6);
        }
    }

    @Test
    public void c_reloadLoadsReloadsAndUnloadsAsTheTableSays() throws Exception {
        // The Collect object and its workflow are kept so the test can tell a reload in place,
        // with the same object and a new workflow, from a replacement.
        GED125Script collect = SubsystemGED125.getGED125Script("Collect");
        WFWorkflow before = collect.getWorkflow();
        try (LoopbackPeer peer = open()) {
            // The new table drops BasicQ, keeps Collect and adds Survey, whose ECC must then be
            // registered with the open session.
            LoopbackPeer.reconfigure("vru.scripts=Collect,Survey", "vru.script.Survey.script=Survey.aef",
                "vru.script.Survey.ecc=user.survey.score");
            assertEquals("VRU scripts reloaded", host.command("reload scripts"));
            assertNull(SubsystemGED125.getGED125Script("BasicQ"));
            assertSame(collect, SubsystemGED125.getGED125Script("Collect"));
            assertNotSame(before, collect.getWorkflow());
            assertEquals("Survey.aef", SubsystemGED125.getGED125Script("Survey").getWorkflow().getName());
            // The reload registers only the newly added ECC, so the message holds
            // user.survey.score and nothing else.
            Iterator added = peer.expect(Ged125RegisterVariables.class).variables();
            assertEquals("user.survey.score", ((Ged125ExpCallVarName) added.next()).name);
            assertFalse(added.hasNext());
            // With every listed script loaded, the state is back to 2.
            assertEquals(2, subsystem.getState());
        }
    }

    /** The value of a field that the object keeps to itself. */
    static Object field(Object object, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so a field declared in a
        // superclass is not found.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    @Test
    public void d_rowsReloadedWithoutVariablesDropTheOldOnes() throws Exception {
        String[] keys = {"vru.script.Survey.vars", "application.postrouting.initial.vars",
            "application.postrouting.default.vars", "application.translation.default.vars"};
        GED125Script survey = SubsystemGED125.getGED125Script("Survey");
        PostRouting post = (PostRouting) Application.getApplication(1);
        TranslationRouting translation = (TranslationRouting) Application.getApplication(2);
        // Each key is first given a value and then set with no value, with reloads after each
        // round. Every holder must therefore go from non-null to null, showing that a reload
        // without variables clears the old ones.
        for (boolean given : new boolean[] {true, false}) {
            for (String key : keys) {
                // A given key is written as key=value, with the value greeting=hello. Otherwise
                // the bare key is written, with no value.
                LoopbackPeer.reconfigure(given ? key + "=greeting=hello" : key);
            }
            host.command("reload scripts");
            host.command("reload application postrouting");
            host.command("reload application translation");
            assertEquals(given, field(survey, "vars") != null);
            assertEquals(given, field(post, "initialVars") != null);
            assertEquals(given, post.getDefaultVars() != null);
            assertEquals(given, translation.getDefaultVars() != null);
        }
    }

    @Test
    public void d_scriptThatNoLongerLoadsIsUnloaded() throws Exception {
        try (LoopbackPeer peer = open()) {
            // The session is first waited into service, so the change to state 6 below comes from
            // the reload alone.
            LoopbackPeer.await("in service", () -> subsystem.getState() == 2);
            // With an empty script path Collect no longer loads, so the reload removes it while
            // Survey stays.
            LoopbackPeer.reconfigure("vru.script.Collect.script=");
            host.command("reload scripts");
            assertNull(SubsystemGED125.getGED125Script("Collect"));
            assertNotNull(SubsystemGED125.getGED125Script("Survey"));
            assertEquals(6, subsystem.getState());
        }
    }

    @Test
    public void e_destroyEndsServiceAndClosesTheProvider() throws Exception {
        try (LoopbackPeer peer = open()) {
            // Quit destroys the subsystem and the host answers "destroyed". The peer, still open,
            // then gets its heartbeat answered and after that a failure event.
            assertEquals("destroyed", host.command("quit"));
            assertEquals(5, subsystem.getState());
            peer.send("HEARTBEAT_REQ invokeid=2");
            peer.expect(Ged125HeartbeatConf.class);
            assertEquals(3, peer.expect(Ged125FailureEvent.class).status);
        }
        // The port comes from the host configuration. A connection that succeeds fails the test,
        // and a refused one is the pass.
        try (Socket refused = new Socket("localhost", HostConfiguration.getInt("icm.vru.port", 0))) {
            fail("the VRU port still accepts connections");
        } catch (ConnectException expected) {
        }
    }
}
